/*
 * Runs as an IntentService, so start requests are handled one after another on a single worker
 * thread, and the service ends when none remain. The work runs in a fixed order: encryption, then
 * mail, then Dropbox upload. Each stage goes over the rows the database reports as pending, and
 * the encryption and upload stages mark finished rows by their file date.
 */
package com.daldevo.realtimecallrecorder.Services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daldevo.realtimecallrecorder.Activities.SendRecordingToGmail;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.Utility.Constants;
import com.daldevo.realtimecallrecorder.Utility.util;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Works off the recordings marked pending (status 1) on a worker thread: encrypts them with the
 * passcode, mails them through Gmail and uploads them to Dropbox, then stops itself.
 */
public class SyncBackgroundService extends IntentService {

    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    /**
     * The platform creates the service through this no-argument constructor; the string names the
     * worker thread.
     */
    public SyncBackgroundService() {
        super("SyncBackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        RTRecDB db = new RTRecDB(this);

        // A null result from any of the queries simply skips that stage.
        ArrayList<RecordedItem> pending = db.RetrievePendingEncryptionFiles(this);
        if (pending != null) {
            for (RecordedItem item : pending) {
                // Only a successful encryption marks the row; a failed one is left unmarked for
                // the next run.
                if (util.EncryptAudio(item.getPath(), prefs.getString("PassCodeValue", ""))) {
                    db.updateEncryptionStatus(this, item.getFileDate());
                }
            }
        }

        pending = db.RetrievePendingMails(this);
        if (pending != null) {
            for (RecordedItem item : pending) {
                // Each pending mail gets its own SendRecordingToGmail, started with execute; no
                // mail status is changed here.
                new SendRecordingToGmail(this, item).execute();
            }
        }

        pending = db.RetrievePendingDropBoxFiles(this);
        if (pending != null) {
            DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(buildSession(prefs));
            for (RecordedItem item : pending) {
                File file = new File(item.getPath());
                try {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        // The remote path is the DropBox_Path_KEY prefix followed by the local
                        // file name, and the file length is given up front.
                        api.putFile(Constants.DropBox_Path_KEY + file.getName(), in, file.length());
                    } finally {
                        in.close();
                    }
                    // A row is marked synced only after putFile returns; any exception is logged,
                    // leaves the row unmarked and moves on to the next file.
                    db.updateDropBoxSyncedFile(this, item.getFileDate());
                } catch (Exception e) {
                    Log.e(Constants.LOG_TAG, "Dropbox upload failed", e);
                }
            }
        }
    }

    /** The session that SyncSettings linked, restored from the stored tokens. */
    private AndroidAuthSession buildSession(SharedPreferences prefs) {
        AndroidAuthSession session = new AndroidAuthSession(new AppKeyPair(APP_KEY, APP_SECRET));
        String key = prefs.getString(Constants.ACCESS_KEY_NAME, null);
        String secret = prefs.getString(Constants.ACCESS_SECRET_NAME, null);
        // With no stored tokens, the session is returned without any token set.
        if (key != null && secret != null && key.length() > 0 && secret.length() > 0) {
            // A key of oauth2: means an OAuth2 token is kept in the secret slot; any other key is
            // one half of an OAuth1 token pair.
            if (key.equals("oauth2:")) {
                session.setOAuth2AccessToken(secret);
            } else {
                session.setAccessTokenPair(new AccessTokenPair(key, secret));
            }
        }
        return session;
    }
}
