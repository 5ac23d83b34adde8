/*
 * Shows a save-or-discard prompt for a call recording whose details arrive as intent extras, then
 * closes itself. It reads the auto-mail, Dropbox-sync and encryption preferences first, then
 * checks the stored "popUpShownValue" flag. If the flag is false, a non-cancelable dialog opens:
 * "Yes" stores a RecordedItem through RTRecDB and may post a notification and start
 * SyncBackgroundService, while "No" deletes the audio file. Both answers set the flag to true and
 * finish the screen. If the flag is already true, MainActivity is opened instead, and with no
 * extras neither path runs.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.R;
import com.daldevo.realtimecallrecorder.Services.SyncBackgroundService;
import com.daldevo.realtimecallrecorder.Utility.NotificationBar;
import com.daldevo.realtimecallrecorder.Utility.util;

import java.io.File;

public class saveCallDialog extends Activity {
    private String path;
    private int duration;
    private int photoId;
    private String datecreated;
    private String calltype;
    private String phoneNumber;
    private String name;
    private int contactId;
    private SharedPreferences prefs;
    /**
     * These three fields cache preference values read once in onCreate. getBoolean returns a
     * primitive that is boxed here, so the fields are never null once onCreate has run.
     */
    private Boolean boolautoSendMail;
    private Boolean boolDropBoxSync;
    private Boolean boolEncryptCall;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_save_prompt);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolautoSendMail = prefs.getBoolean("AutoMailCallValue", false);
        boolDropBoxSync = prefs.getBoolean("dropBoxSyncValue", false);
        boolEncryptCall = prefs.getBoolean("EncryptionStatusValue", false);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = extras.getString("name");
            path = extras.getString("Path");
            phoneNumber = extras.getString("phonenumber");
            datecreated = extras.getString("date");
            calltype = extras.getString("calltype");
            // Bundle.getInt returns 0 for a missing key, so absent duration, photoId or contactId
            // values become 0 rather than failing.
            duration = extras.getInt("duration");
            photoId = extras.getInt("photoId");
            contactId = extras.getInt("contactId");

            //checks if weve shown the prompt already to avoid duplication.
            if (!(prefs.getBoolean("popUpShownValue", false))) {

                // Because setCancelable(false) is set, the back key cannot dismiss the dialog;
                // only the two buttons close it, and each one writes the flag.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_menu_save)
                        .setTitle(R.string.app_name)
                        .setCancelable(false)
                        .setMessage("Do you want to save this call - " + phoneNumber + "?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                                RecordedItem recordedItem = new RecordedItem();
                                recordedItem.setDuration(duration);
                                recordedItem.setFileDate(datecreated);
                                // Lock 1 means "not favorite": the list adapter shows the active
                                // star only for 2 and refuses deletion only when lock is 2 or
                                // more.
                                recordedItem.setLock(1);
                                recordedItem.setPath(path);
                                recordedItem.setName(name);
                                recordedItem.setTitle("");
                                recordedItem.setDescription("");
                                recordedItem.setPhoneNumber(phoneNumber);
                                // Each status is set to 1 only when its preference is on;
                                // otherwise the RecordedItem default is kept. In the list adapter,
                                // a value of 1 shows the pending icon and 2 shows the finished
                                // one.
                                if (boolautoSendMail) {
                                    recordedItem.setEmailStatus(1);
                                }
                                if (boolDropBoxSync) {
                                    recordedItem.setDropboxsyncStatus(1);
                                }
                                if (boolEncryptCall) {
                                    recordedItem.setEncryptionStatus(1);
                                }
                                recordedItem.setCallType(calltype);
                                // Stores the chosen recording format, falling back to "3gp" when
                                // no format preference is saved.
                                recordedItem.setFileType(prefs.getString("FileFormatValue", "3gp"));
                                RTRecDB db = new RTRecDB(saveCallDialog.this);

                                db.saveRecording(saveCallDialog.this, recordedItem);

                                if (prefs.getBoolean("ShowNotificationValue", false)) {
                                    NotificationBar.handleNotificationBar(saveCallDialog.this, prefs, phoneNumber);
                                }
                                // Reads the same three keys that were cached in onCreate. The
                                // background service starts when at least one of mail, encryption
                                // or Dropbox sync is enabled.
                                if (prefs.getBoolean("AutoMailCallValue", false) || prefs.getBoolean("EncryptionStatusValue", false) || prefs.getBoolean("dropBoxSyncValue", false)) {
                                    Intent syncIntent = new Intent(saveCallDialog.this, SyncBackgroundService.class);
                                    startService(syncIntent);
                                }
                                // commit writes synchronously, so the flag is already saved by the
                                // time finish runs.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("popUpShownValue", true);
                                editor.commit();

                                finish();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // A null path makes the File constructor throw, and deletion
                                // errors also land in the empty catch. In both cases the flag is
                                // still written and the screen still closes.
                                try {
                                    File mCallFile = new File(path);
                                    util.DeleteFileFromSDCard(mCallFile);
                                } catch (Exception ex) {
                                }

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("popUpShownValue", true);
                                editor.commit();
                                finish();
                            }
                        })
                        .show();
            } else {
                // Reached when the prompt was already answered. NEW_TASK is set on the intent
                // before starting MainActivity, and this empty screen closes.
                Intent notificationIntent = new Intent(saveCallDialog.this, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);
                finish();
            }
        }
    }

    /**
     * Only calls the superclass; no state is refreshed when the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
