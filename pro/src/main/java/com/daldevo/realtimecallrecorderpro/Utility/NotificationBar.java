/*
 * Posts or clears the app's status-bar notification after a call recording finishes, depending on
 * the show-notification setting.
 */
package com.daldevo.realtimecallrecorderpro.Utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.daldevo.realtimecallrecorderpro.Activities.Recordings;
import com.daldevo.realtimecallrecorderpro.R;

public class NotificationBar {
    /**
     * When the setting is off, or missing since the default is false, every notification this app
     * posted is cancelled. When it is on, a dismissible notification naming the number is shown,
     * and tapping it opens the Recordings screen.
     */
    public static void handleNotificationBar(Context context, SharedPreferences settings, String phoneNumber){
        if (!settings.getBoolean(Constants.ShowNotification_KEY, false)){
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        else
        {
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, Recordings.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
            // each call.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String notificationText = "Finished recording call - " + phoneNumber;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name)).setContentText(notificationText)
                    .setOngoing(false)
                    .setContentIntent(contentIntent);
            Notification n = mBuilder.build();
            // The id is always 1, so each new notification replaces the previous one rather than
            // stacking.
            nm.notify(1, n);
        }
    }
}
