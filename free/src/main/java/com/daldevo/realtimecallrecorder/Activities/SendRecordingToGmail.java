/*
 * Mails one recording in the background through GMailOAuthSender. It uses the Google account
 * address and OAuth token kept in default shared preferences, and it passes that address as both
 * sender and recipient, with the recording's path as the attachment. Back on the UI thread, it
 * shows a toast and, on success, marks the recording's pending-mail entry through RTRecDB, keyed
 * by the file date.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.daldevo.realtimecallrecorder.Core.GMailOAuthSender;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.R;

public class SendRecordingToGmail extends AsyncTask<Void, Long, Boolean> {

	private RecordedItem mFile;
	private Context mContext;
	private String mErrorMsg;
	private SharedPreferences prefs;
	
	public SendRecordingToGmail(Context context, RecordedItem file){
		// The application context is kept so the task does not hold the caller's Activity for as
		// long as the background send runs.
		mContext = context.getApplicationContext();
		mFile = file;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		try
		{
			GMailOAuthSender sender = new GMailOAuthSender();
			String gmailToken = prefs.getString("GMailOAuth", "");
			String gmail = prefs.getString("GMAIL", "user@mail.example");
			// For example: call type, phone number and name joined by colons, then " @" and the
			// duration.
			String subject = mFile.getCallType() + ":"
					+ mFile.getPhoneNumber() + ":" + mFile.getName()
					+ " @" + mFile.getDuration();
			Boolean sent =  sender.sendMail(subject,
					"Find attached recorded Call.  Sent via " + mContext.getResources().getString(R.string.app_name),
					gmail, 
					gmailToken, 
					gmail, 
			mFile.getPath());
			if(sent)
				return true;
		}
		catch(Exception e)
		{
			// The message is kept in a field because doInBackground cannot show UI; onPostExecute
			// shows it on the UI thread.
			mErrorMsg = "Recording could not be mailed: " + e.getMessage();
			return false;
		}
		return success;
	}

	@Override
	protected void onProgressUpdate(Long... values){ }

	@Override
	protected void onPostExecute(final Boolean success) { 
		if(success){
			showToast("File successfully uploaded to Gmail");
			RTRecDB db = new RTRecDB(mContext);
			// Only a successful send reaches this call, so a failed recording stays marked
			// pending.
			db.updatePendingMail(mContext,mFile.getFileDate());
		}
		else{
			showToast(mErrorMsg);
		}
	}
		
	private void showToast(String msg){
		Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		error.show();
	}
}
