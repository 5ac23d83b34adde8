/*
 * Lets the user choose where recordings are stored and how many days old a recording must be
 * before it is deleted automatically. Both settings are saved in the default shared preferences
 * under RecordingPathValue and AutoDeleteCallValue. The folder is picked in a directory-chooser
 * activity whose result returns to onActivityResult, and a dialog confirms the change before the
 * path is written. The radio buttons are restored from the stored day count and write it back on
 * each change. A delete-now button runs DeleteRecordingsTask off the main thread with the stored
 * day count while the swipe-refresh spinner shows progress.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldevo.realtimecallrecorderpro.R;
import com.daldevo.realtimecallrecorderpro.Utility.SwipeToRefreshHelper;
import com.daldevo.realtimecallrecorderpro.Utility.util;
import com.daldevo.realtimecallrecorderpro.Widgets.CustomSwipeRefreshLayout;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class StorageSettings extends AppCompatActivity {

    private static final String TAG = "DirChooser";
    /**
     * Request code passed to startActivityForResult in getfile and matched in onActivityResult.
     */
    private static final int REQUEST_DIRECTORY = 0;
    EditText edittext;
    /**
     * Folder returned by the chooser, kept in a field so the confirmation dialog's Yes handler can
     * still read it after onActivityResult has returned.
     */
    String curFileName;
    private RadioGroup radioGroup_delete;
    private RadioButton rbnever, rb5d, rb10d, rb20d, rb30d;
    private SharedPreferences prefs;
    private static final int REQUEST_PATH = 1;
    /**
     * Task started by the delete-now button; onPostExecute and onCancelled set it back to null.
     */
    private DeleteRecordingsTask mDeleteTask = null;
    private SwipeToRefreshHelper mSwipeToRefreshHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_settings);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The helper is used only to show and hide the spinner around a manual delete; its refresh
        // callback is empty, so pulling to refresh starts no work.
        mSwipeToRefreshHelper = new SwipeToRefreshHelper(this,
                (CustomSwipeRefreshLayout) findViewById(R.id.ptr_layout),
                new SwipeToRefreshHelper.RefreshListener() {
                    @Override
                    public void onRefreshStarted() {
                    }
                });
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        edittext = (EditText) findViewById(R.id.editText);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtPath = (TextView) findViewById(R.id.txtPath);
        // Shows the stored path, or the RTCallRecorder folder on external storage when no path has
        // been chosen yet.
        txtPath.setText
                (prefs.getString("RecordingPathValue", Environment.getExternalStorageDirectory().getAbsolutePath() + "/RTCallRecorder/"));

        radioGroup_delete = (RadioGroup) findViewById(R.id.rdbGp2);
        rbnever = (RadioButton) findViewById(R.id.optnever);
        rb5d = (RadioButton) findViewById(R.id.opt5days);
        rb10d = (RadioButton) findViewById(R.id.opt10days);
        rb20d = (RadioButton) findViewById(R.id.opt20days);
        rb30d = (RadioButton) findViewById(R.id.opt30days);

        // Stored as a day count, and only 0, 5, 10, 20 and 30 match a button, so any other stored
        // value leaves all five setChecked calls below unrun.
        int auto_delete = prefs.getInt("AutoDeleteCallValue", 0);

        if (auto_delete == 0) {
            rbnever.setChecked(true);
        }

        if (auto_delete == 10) {
            rb10d.setChecked(true);
        }
        if (auto_delete == 20) {
            rb20d.setChecked(true);
        }
        if (auto_delete == 30) {
            rb30d.setChecked(true);
        }
        if (auto_delete == 5) {
            rb5d.setChecked(true);
        }

        // Attached after the checked button is restored, so restoring it does not trigger a write.
        // On each change the listener checks every button and puts the day count of the checked
        // one, for example 20 when the 20-days option is picked; if none is checked, nothing is
        // put and commit writes no change.
        radioGroup_delete.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = prefs.edit();
                if (rbnever.isChecked()) {
                    editor.putInt("AutoDeleteCallValue", 0);
                }

                if (rb5d.isChecked()) {
                    editor.putInt("AutoDeleteCallValue", 5);
                }
                if (rb10d.isChecked()) {
                    editor.putInt("AutoDeleteCallValue", 10);
                }
                if (rb20d.isChecked()) {
                    editor.putInt("AutoDeleteCallValue", 20);
                }
                if (rb30d.isChecked()) {
                    editor.putInt("AutoDeleteCallValue", 30);
                }
                editor.commit();

            }
        });

        Button btnDelete_now = (Button) findViewById(R.id.btnDeleteNow);

        btnDelete_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The spinner is turned on here and turned off again in DeleteRecordingsTask when
                // the task finishes or is cancelled.
                mSwipeToRefreshHelper.setRefreshing(true);

                // Each tap creates and starts a new task, because an AsyncTask instance can be
                // executed only once.
                if (mDeleteTask != null) {
                    mDeleteTask = new DeleteRecordingsTask();
                    mDeleteTask.execute((Void) null);
                } else {
                    mDeleteTask = new DeleteRecordingsTask();
                    mDeleteTask.execute((Void) null);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void getfile(View view) {
        final Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);

        // Allows read-only folders to be picked, and lets the user rename the default name offered
        // for a new folder.
        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
                .newDirectoryName("DirChooserSample")
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

        startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        switch (requestCode) {
            case REQUEST_DIRECTORY:
                if (requestCode == REQUEST_DIRECTORY) {
                    // Only the chooser's selected-folder result counts as a selection. Any other
                    // code, such as a cancel, does nothing, and result is read only in this branch.
                    if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                        // The chooser returns the folder without the app subfolder, and the Yes
                        // handler appends /RTCallRecorder, so choosing /sdcard/Music stores
                        // /sdcard/Music/RTCallRecorder. Choosing No leaves the stored path
                        // unchanged.
                        curFileName = result.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_menu_save)
                                .setTitle(R.string.app_name)
                                .setCancelable(false)
                                .setMessage("Are you sure you want to change the path where recordings are stored to " + curFileName + "/RTCallRecorder?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("RecordingPathValue", curFileName + "/RTCallRecorder");
                                        editor.commit();
                                        // Updates the edit text field, not txtPath, which still
                                        // shows the path read in onCreate.
                                        edittext.setText(curFileName + "/RTCallRecorder");
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    }
                }
                break;
        }
    }

    /**
     * Runs util.deleteOlderRecordsFromDB on a background thread with the day count read when the
     * task runs, so a radio change made before tapping delete-now is used.
     */
    public class DeleteRecordingsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            util.deleteOlderRecordsFromDB(StorageSettings.this, prefs.getInt("AutoDeleteCallValue", 0));
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            // Runs on the main thread after the deletion returns, so the button can start a fresh
            // task and the spinner stops.
            mDeleteTask = null;

            mSwipeToRefreshHelper.setRefreshing(false);


        }

        @Override
        protected void onCancelled() {
            // Same reset as onPostExecute, so the spinner also stops when the task is cancelled.
            mDeleteTask = null;
            mSwipeToRefreshHelper.setRefreshing(false);

        }
    }
}
