/*
 * Emails one recording as an attachment in the background using GMailOAuthSender, with the Gmail
 * address and OAuth token read from preferences. The caller builds the task with a context and a
 * RecordedItem and runs it. doInBackground returns true only when sendMail succeeds. On success,
 * onPostExecute shows a toast and marks the recording's mail as sent in the database, using its
 * file date as the key; otherwise it shows the error text in a toast.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.daldevo.realtimecallrecorderpro.Core.GMailOAuthSender;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;

public class SendRecordingToGmail extends AsyncTask<Void, Long, Boolean> {
    private String mErrorMsg;
    private RecordedItem mFile;
    private Context mContext;
    private SharedPreferences prefs;

    public SendRecordingToGmail(Context context, RecordedItem file) {
        // Keeps the application context, so the task does not hold on to an activity while it
        // runs.
        mContext = context.getApplicationContext();
        mFile = file;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            GMailOAuthSender sender = new GMailOAuthSender();
            String gmailToken = prefs.getString("GMailOAuth", "");
            String gmail = prefs.getString("GMAIL", "recorder@mail.example");
            // For an incoming call from 5551234 with name "Unknown", this gives
            // "INCOMING:5551234:Unknown @" followed by the duration.
            String subject = mFile.getCallType()+ ":" + mFile.getPhoneNumber() + ":" +  mFile.getName() + " @" + mFile.getDuration();
            // The stored address is passed in two argument positions, along with the token and the
            // recording's file path.
            Boolean sent = sender.sendMail(subject, "Find attached recorded Call.  Sent via " + mContext.getResources().getString(R.string.app_name), gmail, gmailToken, gmail, mFile.getPath());
            if (sent) {
                return true;
            }
        } catch (Exception e) {
            // The exception's message is kept for the failure toast shown in onPostExecute.
            mErrorMsg = "Recording could not be mailed: " + e.getMessage();
            return false;
        }
        // A false return from sendMail reaches here without setting mErrorMsg.
        return false;

    }

    @Override
    protected void onProgressUpdate(Long... progress) {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            showToast("File successfully uploaded to Gmail");
            RTRecDB db = new RTRecDB(mContext);
            // The recording is found by its file date, so that value serves as its key in the
            // database.
            db.updatePendingMail(mContext, mFile.getFileDate());
        } else {
            showToast(mErrorMsg);
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
}
