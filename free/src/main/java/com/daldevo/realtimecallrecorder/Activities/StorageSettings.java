/*
 * Settings screen for where recordings are stored and how old they may get before deletion. The
 * radio group reads and writes the integer "AutoDeleteCallValue" (5, 10, 20 or 30, with 0 for
 * never). The directory picker flow runs from getfile through onActivityResult and writes
 * "RecordingPathValue" after a confirm dialog. The Delete now button runs DeleteRecordingsTask,
 * which calls util.deleteOlderRecordsFromDB with the saved value while the swipe-refresh spinner
 * shows.
 */
package com.daldevo.realtimecallrecorder.Activities;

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

import com.daldevo.realtimecallrecorder.R;
import com.daldevo.realtimecallrecorder.Utility.SwipeToRefreshHelper;
import com.daldevo.realtimecallrecorder.Utility.util;
import com.daldevo.realtimecallrecorder.Widgets.CustomSwipeRefreshLayout;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class StorageSettings extends AppCompatActivity {

	private RadioGroup radioGroup_delete;
	private RadioButton rb10d,rb20d, rb30d, rbnever, rb5d;
	private SharedPreferences prefs;
	/**
	 * Passed to startActivityForResult in getfile and matched again in onActivityResult.
	 */
	private static final int REQUEST_DIRECTORY = 0;
	private static final int REQUEST_PATH = 1;
	private static final String TAG = "DirChooser";
	/**
	 * Holds the chosen directory from onActivityResult until the confirm dialog's Yes handler
	 * reads it, which happens later.
	 */
	String curFileName;

	EditText edittext;
	private DeleteRecordingsTask mDeleteTask;
	private SwipeToRefreshHelper mSwipeToRefreshHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage_settings);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The refresh listener does nothing; the helper is used only to show and hide the spinner
		// around DeleteRecordingsTask.
		mSwipeToRefreshHelper = new SwipeToRefreshHelper(this,
				(CustomSwipeRefreshLayout) findViewById(R.id.ptr_layout),
				new SwipeToRefreshHelper.RefreshListener() {
					@Override
					public void onRefreshStarted() {
					}
				});

		CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.main_content);
		edittext= (EditText) findViewById(R.id.editText);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView txtPath = (TextView)findViewById(R.id.txtPath);
		// Shows the saved path, or the RTCallRecorder folder under external storage when nothing
		// has been saved yet.
		txtPath.setText(prefs.getString("RecordingPathValue", 
						Environment.getExternalStorageDirectory().getAbsolutePath()+"/RTCallRecorder/"));
		
		radioGroup_delete = (RadioGroup) findViewById(R.id.rdbGp2);
		rbnever = (RadioButton)findViewById(R.id.optnever);
		rb5d = (RadioButton)findViewById(R.id.opt5days);
		rb10d = (RadioButton)findViewById(R.id.opt10days);
		rb20d = (RadioButton)findViewById(R.id.opt20days);
		rb30d = (RadioButton)findViewById(R.id.opt30days);
	
		// Each check is separate, so a stored value outside 0, 5, 10, 20 and 30 (say 15) leaves
		// every button unchecked.
		int auto_delete = prefs.getInt("AutoDeleteCallValue",0);
		
		if(auto_delete == 0)
			rbnever.setChecked(true);
		if(auto_delete == 10)
			rb10d.setChecked(true);
		if(auto_delete == 20)
			rb20d.setChecked(true);
		if(auto_delete == 30)
			rb30d.setChecked(true);
		if(auto_delete == 5)
			rb5d.setChecked(true);
		
		radioGroup_delete.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {          
			@Override
			public void onCheckedChanged ( RadioGroup radioGroup, int i ) {
				// Runs on every selection and writes the value of whichever button is checked, so
				// picking the 20 button stores 20. commit writes before returning, so the next
				// Delete now run reads the new value.
				SharedPreferences.Editor editor = prefs.edit();
				if(rbnever.isChecked()){
					editor.putInt("AutoDeleteCallValue", 0);
				}
				if(rb5d.isChecked()){
					editor.putInt("AutoDeleteCallValue", 5);
				}
				if(rb10d.isChecked()){
					editor.putInt("AutoDeleteCallValue", 10);
				}
				if(rb20d.isChecked()){
					editor.putInt("AutoDeleteCallValue", 20);
				}
				if(rb30d.isChecked()){
					editor.putInt("AutoDeleteCallValue", 30);
				}
				editor.commit(); 
			}
		}); 
		
		Button btnDelete_now = (Button) findViewById(R.id.btnDeleteNow);
		btnDelete_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner turned on here is turned off again by the task's onPostExecute or
				// onCancelled.
				mSwipeToRefreshHelper.setRefreshing(true);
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

	/**
	 * Opens the directory chooser; its config lets the user create a new folder, rename it, and
	 * pick read-only folders. The choice returns in onActivityResult under REQUEST_DIRECTORY.
	 */
	public void getfile(View view)
	{
        Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);

        final DirectoryChooserConfig config = DirectoryChooserConfig.builder()
            .newDirectoryName("DirChooserSample")
            .allowReadOnlyDirectory(true)
            .allowNewDirectoryNameModification(true)
            .build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);

        startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
			case REQUEST_DIRECTORY:
				// Any other result code, such as the user backing out, leaves the preferences
				// unchanged.
				if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
					curFileName = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
					new AlertDialog.Builder(StorageSettings.this)
							.setIcon(android.R.drawable.ic_menu_save)
							.setTitle(R.string.app_name)
							.setCancelable(false)
							.setMessage("Are you sure you want to change the path where recordings are stored"+
									" to " + curFileName+"/RTCallRecorder" + "?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int whichButton) {
											SharedPreferences.Editor editor = prefs
													.edit();
											// The folder name is appended to the chosen directory,
											// so picking /sdcard/Music stores
											// /sdcard/Music/RTCallRecorder.
											editor.putString("RecordingPathValue", curFileName + "/RTCallRecorder");
											editor.commit();

											edittext.setText(curFileName+"/RTCallRecorder");
										}
									})

							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int whichButton) {

										}
									}).show();


				}
				break;
        }
    }

	// delete recordings
	public class DeleteRecordingsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The day count is read when the task runs, so whatever the radio group last committed
			// is used.
			util.deleteOlderRecordsFromDB(StorageSettings.this, prefs.getInt("AutoDeleteCallValue",0));
			return null;
		}

		@Override
		protected void onPostExecute(final Void success) {
			// Cleared so the field only refers to a task that is still running.
			mDeleteTask = null;
			mSwipeToRefreshHelper.setRefreshing(false);
		}

		@Override
		protected void onCancelled() {
			mDeleteTask = null;
			mSwipeToRefreshHelper.setRefreshing(false);
		}
	}
}
