// Small working replacement for the RateThisApp library, which no registry here serves, written
// from the app's calls. onCreate counts the launches and keeps the first one's time; the dialog is
// due from the 3rd launch or 3 days after the first. Rate opens the app's store page, Later starts
// the count again, and No, thanks never asks again.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String FIRST_LAUNCH = "firstLaunch";
    private static final String LAUNCHES = "launches";
    private static final String OPT_OUT = "optOut";
    /**
     * These are fixed at 3 launches or 3 days (TIME_DUE is 259,200,000 ms). The library defaults
     * to 10 launches or 7 days, set through its Config.
     */
    private static final int LAUNCHES_DUE = 3;
    private static final long TIME_DUE = 3L * 24 * 60 * 60 * 1000;

    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(FIRST_LAUNCH)) {
            editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = prefs(context);
        boolean due = prefs.getInt(LAUNCHES, 0) >= LAUNCHES_DUE
                || System.currentTimeMillis() - prefs.getLong(FIRST_LAUNCH, System.currentTimeMillis()) >= TIME_DUE;
        if (prefs.getBoolean(OPT_OUT, false) || !due) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy it, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(OPT_OUT, true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().remove(FIRST_LAUNCH).remove(LAUNCHES).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(OPT_OUT, true).apply();
                    }
                })
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
