/*
 * Asks once whether a just-recorded call should be kept, using call details passed in the
 * launching intent's extras. Yes builds a RecordedItem from those details and the current sync
 * settings and saves it with RTRecDB. It can also show a notification, and it starts
 * SyncBackgroundService when mailing, encryption or Dropbox sync is enabled. No deletes the
 * recording file. Both answers set popUpShownValue, and once that is true later launches skip the
 * question and open MainActivity instead; with no extras the activity only shows its layout.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;
import com.daldevo.realtimecallrecorderpro.Services.SyncBackgroundService;
import com.daldevo.realtimecallrecorderpro.Utility.NotificationBar;
import com.daldevo.realtimecallrecorderpro.Utility.util;

import java.io.File;

public class saveCallDialog extends Activity {

    private String path;
    private int duration;
    private String phoneNumber;
    private String name, datecreated, calltype;
    /**
     * Sync settings read once in onCreate; they decide which status flags the saved item starts
     * with.
     */
    private Boolean boolautoSendMail, boolDropBoxSync, boolEncryptCall;
    private SharedPreferences prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_save_prompt);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolautoSendMail = prefs.getBoolean("AutoMailCallValue", false);
        boolDropBoxSync = prefs.getBoolean("dropBoxSyncValue", false);
        boolEncryptCall = prefs.getBoolean("EncryptionStatusValue", false);

        // A missing string extra comes back as null, and a missing duration as 0.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            name = b.getString("name");
            path = b.getString("Path");
            phoneNumber = b.getString("phonenumber");
            datecreated = b.getString("date");
            calltype = b.getString("calltype");
            duration = b.getInt("duration");

            if (!prefs.getBoolean("popUpShownValue", false)) {
                // The dialog cannot be cancelled, so the activity ends only through Yes or No.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_menu_save)
                        .setTitle(R.string.app_name)
                        .setCancelable(false)
                        .setMessage("Do you want to save this call - " + phoneNumber + "?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                RecordedItem recordedItem = new RecordedItem();
                                recordedItem.setDuration(duration);
                                recordedItem.setFileDate(datecreated);
                                recordedItem.setLock(1);
                                recordedItem.setPath(path);
                                recordedItem.setName(name);
                                recordedItem.setTitle("");
                                recordedItem.setDescription("");
                                recordedItem.setPhoneNumber(phoneNumber);
                                // Each status field is set only when its setting is on; otherwise
                                // it keeps whatever value RecordedItem starts with.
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
                                // Records the format setting at save time, with 3gp as the default
                                // when none is stored.
                                recordedItem.setFileType(prefs.getString("FileFormatValue", "3gp"));
                                RTRecDB db = new RTRecDB(saveCallDialog.this);
                                db.saveRecording(saveCallDialog.this, recordedItem);

                                if (prefs.getBoolean("ShowNotificationValue", false)) {
                                    NotificationBar.handleNotificationBar(saveCallDialog.this, prefs, phoneNumber);
                                }

                                // Re-reads the preferences at click time instead of using the
                                // fields from onCreate; any one of the three settings being on
                                // starts the service.
                                if (prefs.getBoolean("AutoMailCallValue", false) || prefs.getBoolean("EncryptionStatusValue", false) || prefs.getBoolean("dropBoxSyncValue", false)) {
                                    Intent recIntent = new Intent(saveCallDialog.this,
                                            SyncBackgroundService.class);
                                    startService(recIntent);
                                }
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("popUpShownValue", true);
                                editor.commit();
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                try {
                                    // A null path makes new File throw NullPointerException. The
                                    // empty catch ignores that and any deletion error, so the flag
                                    // is still written and the activity finishes.
                                    util.DeleteFileFromSDCard(new File(path));
                                } catch (Exception e) {

                                }


                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("popUpShownValue", true);
                                editor.commit();
                                finish();

                            }
                        }).show();
            } else {
                // FLAG_ACTIVITY_NEW_TASK starts MainActivity in its own task before this screen
                // finishes.
                Intent notIntent = new Intent(this, MainActivity.class);
                notIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notIntent);
                finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
