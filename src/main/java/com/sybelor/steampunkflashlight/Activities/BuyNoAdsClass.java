/*
 * Shows a three-choice dialog offering to remove ads and stores the user's answer through
 * SavedSettingsClass. The constructor reads the stored number once, but checkBuyNoAds reads the
 * stored flag again on every call. OK and never both store number 10 with the flag set to true.
 * Later and the back key store the flag as false with number 0. Only OK also calls
 * MainActivity.purchaseNoAds.
 */
package com.sybelor.steampunkflashlight.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.sybelor.steampunkflashlight.R;
import com.sybelor.steampunkflashlight.Social.SavedSettingsClass;

public class BuyNoAdsClass {
    Activity activity;
    SavedSettingsClass savedSettingsClass;

    /**
     * Read once in the constructor. The sub-functions write through their own new
     * SavedSettingsClass instances, so this cached value does not change after a choice is made.
     */
    private Integer buyNoAdsNumber;

    public BuyNoAdsClass(Activity activity) {
        this.activity = activity;

        savedSettingsClass = new SavedSettingsClass(activity);
        this.buyNoAdsNumber = savedSettingsClass.getBuyNoAdsNumber();
    }

    public Integer getBuyNoAdsNumber() {
        return this.buyNoAdsNumber;
    }

    /**
     * Reads the flag from the settings on each call, so it reflects a choice made after
     * construction.
     */
    public boolean checkBuyNoAds() {
        if (savedSettingsClass.getBuyNoAds()) {
            return true;
        }
        return false;
    }

    public void buyNoAds() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(activity.getString(R.string.buy_title));
        alert.setMessage(activity.getString(R.string.buy_msg));

        // The listener returns true for every key, so the dialog consumes all key events. Back
        // also dismisses the dialog and records the same answer as "later".
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    subFunctionBuyNoAdsLater(0);
                }
                return true;
            }
        });

        alert.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subFunctionBuyNoAds();
                dialog.dismiss();
            }
        });

        alert.setNeutralButton(activity.getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subFunctionBuyNoAdsLater(0);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(
                activity.getString(R.string.never),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        subFunctionBuyNoAdsNever();
                        dialog.dismiss();
                    }
                });

        alert.create().show();
    }

    /**
     * Stores the answer before starting the purchase, so the flag is already true by the time
     * MainActivity.purchaseNoAds runs.
     */
    public void subFunctionBuyNoAds() {
        SavedSettingsClass ssc = new SavedSettingsClass(activity);
        ssc.setBuyNoAdsNumber(10);
        ssc.setBuyNoAds(true);
        MainActivity.purchaseNoAds();
    }

    /**
     * Callers here always pass 0, which resets the stored number while clearing the flag.
     */
    private void subFunctionBuyNoAdsLater(Integer number) {
        SavedSettingsClass ssc = new SavedSettingsClass(activity);
        ssc.setBuyNoAds(false);
        ssc.setBuyNoAdsNumber(number);
    }

    private void subFunctionBuyNoAdsNever() {
        SavedSettingsClass ssc = new SavedSettingsClass(activity);
        ssc.setBuyNoAdsNumber(10);
        ssc.setBuyNoAds(true);
    }
}
