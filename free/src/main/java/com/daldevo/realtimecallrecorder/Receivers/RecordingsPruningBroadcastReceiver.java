/*
 * Does no work itself: it reads one setting and passes it to util.deleteOlderRecordsFromDB.
 */
package com.daldevo.realtimecallrecorder.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daldevo.realtimecallrecorder.Utility.util;

/**
 * Fired by the repeating alarm that MainActivity schedules: removes recordings older than the
 * age chosen in Storage settings (0 means never).
 */
public class RecordingsPruningBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A setting that was never saved reads as 0, which is the never-delete value.
        util.deleteOlderRecordsFromDB(context, prefs.getInt("AutoDeleteCallValue", 0));
    }
}
