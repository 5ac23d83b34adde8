/*
 * Keeps app-wide state set up in onCreate: the default SharedPreferences, a ConnectivityManager,
 * and the application Context in the static appContext for code that has no Context of its own.
 */
package com.daldevo.realtimecallrecorderpro.Core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class RTApp extends Application {
    private ConnectivityManager cMgr;
    private SharedPreferences prefs;
    /**
     * Null until onCreate runs.
     */
    public static volatile Context appContext;

    public SharedPreferences getPrefs(){
        return prefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        appContext = getApplicationContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Only CONNECTED counts; no active network, a null state, or CONNECTING gives false.
     */
    public boolean connectionPresent() {
        NetworkInfo netInfo = cMgr.getActiveNetworkInfo();

        if (netInfo != null && netInfo.getState() != null)
            return netInfo.getState().equals(NetworkInfo.State.CONNECTED);
        return false;
    }

}
