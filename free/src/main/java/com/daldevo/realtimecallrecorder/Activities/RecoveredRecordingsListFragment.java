/*
 * Finds audio files in the recordings folder whose paths the app database does not list, and shows
 * them in a RecyclerView. onCreateView prepares the list and starts FetchRecordingsTask. The
 * task's background step reads the folder path from the default preferences and builds
 * RecordedItem entries through getRecordedPathFromFileSystem. onPostExecute then hands the result
 * to RecoveredRecordingListAdapter on the main thread. prefs must be set before the task starts,
 * because the background step reads it.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldevo.realtimecallrecorder.Adapters.RecoveredRecordingListAdapter;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class RecoveredRecordingsListFragment extends Fragment {


    private DrawerLayout mDrawerLayout;
    private RecyclerView recyclerView;
    /**
     * Replaced on the background thread by doInBackground and read in onPostExecute; the empty
     * list set in onCreateView stays until the task finishes.
     */
    private ArrayList<RecordedItem> itemList;
    /**
     * Set while a fetch runs and cleared when it finishes or is cancelled; an AsyncTask can run
     * only once, so every fetch builds a new one.
     */
    private FetchRecordingsTask mFetchTask;
    private SharedPreferences prefs;
    private View rootView;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rootView = inflater.inflate(R.layout.activity_recordings_from_db, container, false);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.main_content);
        itemList = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        recyclerView.hasFixedSize();
        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(llm);

        // A new task is built and started each time the view is created, whether or not one is
        // still held.
        if (mFetchTask != null) {
            mFetchTask = new FetchRecordingsTask();
            mFetchTask.execute((Void) null);
        } else {
            mFetchTask = new FetchRecordingsTask();
            mFetchTask.execute((Void) null);
        }
        return rootView;
    }

    /**
     * Keeps each audio file in MEDIA_PATH whose full path is not among the paths RTRecDB returns;
     * if that call returns null, every audio file is taken. If the folder does not exist,
     * listFiles returns null and the exception is caught, so an empty list comes back; an
     * exception during the loop returns the items built so far.
     */
    private ArrayList<RecordedItem> getRecordedPathFromFileSystem(String MEDIA_PATH) {
        ArrayList<RecordedItem> list = new ArrayList<>();
        try {
            ArrayList<String> itemList_db;
            File home = new File(MEDIA_PATH);
            RTRecDB myDB = new RTRecDB(getActivity());
            itemList_db = myDB.RetrieveAllRecordingPaths(getActivity());
            if(itemList_db != null) {

                FilenameFilter filter = new callaudioFilter();
                if (home.listFiles(filter).length > 0) {
                    for (File file : home.listFiles(filter)) {
                        if (!itemList_db.contains(file.getPath())) {
                            RecordedItem rec = new RecordedItem();
                            // Only names with exactly three underscore-separated parts are used:
                            // "CallIn_5551234_x.amr" gives name "5551234" and INCOMING because the
                            // first part ends with "In", "Out_5551234_x.amr" gives OUTGOING, and a
                            // name with two or four parts is skipped.
                            String[] parts = file.getName().split("_");
                            if(parts.length == 3) {
                                rec.setName(parts[1]);
                                // The date is the file's last-modified time in milliseconds,
                                // written as a decimal string.
                                rec.setFileDate(String.valueOf(file.lastModified()));
                                rec.setCallType(parts[0].endsWith("In") ? "INCOMING" : "OUTGOING");
                                rec.setPath(file.getPath());
                                list.add(rec);
                            }
                        }
                    }
                }
            }
            else {
                FilenameFilter filter = new callaudioFilter();
                if (home.listFiles(filter).length > 0) {
                    for (File file : home.listFiles(filter)) {
                        RecordedItem rec = new RecordedItem();
                        String[] parts = file.getName().split("_");
                        if(parts.length == 3) {
                            rec.setName(parts[1]);
                            rec.setFileDate(String.valueOf(file.lastModified()));
                            rec.setCallType(parts[0].endsWith("In") ? "INCOMING" : "OUTGOING");
                            rec.setPath(file.getPath());
                            list.add(rec);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Matches by suffix only and case-sensitively, so "a.wav" passes and "a.WAV" does not.
     */
    class callaudioFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return (name.endsWith(".3gp") || name.endsWith(".mp4") || name.endsWith(".amr") || name.endsWith(".wav"));
        }
    }

    public class FetchRecordingsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Used only when no folder path has been stored; a stored path is used as it stands.
            String dPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RTCallRecorder/";
            String curPath = prefs.getString("RecordingPathValue", dPath);
            itemList = getRecordedPathFromFileSystem(curPath);
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            mFetchTask = null;

            if (itemList != null) {
                // Each finished fetch builds a new adapter, replacing any earlier one on the
                // RecyclerView.
                RecoveredRecordingListAdapter adapter = new RecoveredRecordingListAdapter(getActivity(), itemList);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mFetchTask = null;
        }
    }

}
