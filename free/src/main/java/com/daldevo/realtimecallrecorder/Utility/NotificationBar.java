/*
 * Posts or clears the app's finished-recording notification, depending on the ShowNotification
 * preference read from the passed SharedPreferences. When that preference is true it posts one
 * notification whose tap opens the Recordings screen. Otherwise it cancels every notification this
 * app has showing.
 */
package com.daldevo.realtimecallrecorder.Utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.daldevo.realtimecallrecorder.Activities.Recordings;
import com.daldevo.realtimecallrecorder.R;

/**
 * Shows the finished-recording notification, or clears all notifications
 * when notifications are disabled.
 */
public class NotificationBar {

    public static void handleNotificationBar(Context context, SharedPreferences mPref, String number) {
        NotificationManager nm;
        // Defaults to false, so a missing preference clears notifications rather than posting one.
        if (mPref.getBoolean(Constants.ShowNotification_KEY,
                false)) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(context,
                    Recordings.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent on each call
            // instead of creating new ones.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Not ongoing, so the user can dismiss it; a null number shows as "null" through
            // string concatenation.
            NotificationCompat.Builder notification =  new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Finished recording call - " + number)
                    .setOngoing(false)
            .setContentIntent(contentIntent);

            // The fixed id 1 makes each new call's notification replace the previous one.
            nm.notify(1, notification.build());

        } else {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes all of this app's notifications, not only id 1.
            notificationManager.cancelAll();
        }
    }

}
