/*
 * Posts and removes a single ongoing notification under a fixed id, with isActive recording
 * whether it was last posted or cancelled. create_notification builds a notification whose tap
 * reopens the activity through a PendingIntent wrapping the activity's current intent. On Lollipop
 * and newer it also sets an accent colour; otherwise both builders are identical. Because the id
 * is constant, calling create again replaces the shown notification instead of adding a second
 * one.
 */
package com.sybelor.steampunkflashlight;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationClass {
    Activity activity;
    boolean isActive;
    int PRIORITY_HIGH = 1; //documentation -> -2 lowest, -1 low, 0 default, 1 high 2 Max
    /**
     * The same id is passed to notify and cancel, which is what lets cancel_notification remove
     * exactly what create_notification posted.
     */
    Integer mNotificationId = 20467;
    NotificationManager mNotifyMgr;
    NotificationCompat.Builder mBuilder;

    public NotificationClass(Activity activity) {
        this.activity = activity;
        this.isActive = false;
        this.mNotifyMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void create_notification() {
        Intent intent = activity.getIntent();
        // With request code 0, FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and
        // replaces its extras with those of the current intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //comprobar la versión valor en color
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // setOngoing stops the user from swiping the notification away, while setAutoCancel
            // removes it when it is tapped.
            mBuilder =
                    new NotificationCompat.Builder(activity)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(activity.getString(R.string.app_name))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setPriority(PRIORITY_HIGH)
                            .setOngoing(true)
                            .setContentText(activity.getString(R.string.notification_subtext));
        }else {
            mBuilder =
                    new NotificationCompat.Builder(activity)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setColor(Color.parseColor("#BE9E73"))
                            .setContentTitle(activity.getString(R.string.app_name))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setPriority(PRIORITY_HIGH)
                            .setOngoing(true)
                            .setContentText(activity.getString(R.string.notification_subtext));
        }
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
        // Set only after notify returns, so the flag is left unchanged if building or posting
        // throws.
        isActive = true;
    }

    public void cancel_notification() {
        mNotifyMgr.cancel(mNotificationId);
        isActive = false;
    }
}
