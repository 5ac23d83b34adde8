/*
 * Lists recording files in the recordings folder that have no matching path in the database, so
 * they can be recovered. onCreateView sets up the list and swipe-to-refresh, then starts a
 * FetchRecordingsTask. The task reads the folder from the "RecordingPathValue" preference and
 * scans it with getRecordedPathFromFileSystem, which keeps only files accepted by callaudioFilter
 * and named in three underscore-separated parts. It stores the result in itemList, and
 * onPostExecute turns that list into a RecoveredRecordingListAdapter.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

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

import com.daldevo.realtimecallrecorderpro.Adapters.RecoveredRecordingListAdapter;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;
import com.daldevo.realtimecallrecorderpro.Utility.SwipeToRefreshHelper;
import com.daldevo.realtimecallrecorderpro.Widgets.CustomSwipeRefreshLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class RecoveredRecordingsListFragment extends Fragment {
    private DrawerLayout mDrawerLayout;

    private SharedPreferences prefs;
    private View rootView;
    private FetchRecordingsTask mFetchTask;
    private SwipeToRefreshHelper mSwipeToRefreshHelper;
    private RecyclerView recyclerView;
    /**
     * Filled by the background scan and read in onPostExecute after it finishes.
     */
    private ArrayList<RecordedItem> itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        rootView = inflater.inflate(R.layout.activity_recordings_from_file, container, false);

        CoordinatorLayout mainContent = (CoordinatorLayout) rootView.findViewById(R.id.main_content);

        itemList = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        recyclerView.hasFixedSize();
        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(llm);

        // Each pull-to-refresh rescans the whole folder; the task takes no parameters.
        mSwipeToRefreshHelper = new SwipeToRefreshHelper(this.getActivity(), (CustomSwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout), new SwipeToRefreshHelper.RefreshListener() {
            @Override
            public void onRefreshStarted() {
                if (mFetchTask != null) {
                    mFetchTask = new FetchRecordingsTask();
                    mFetchTask.execute();
                } else {
                    mFetchTask = new FetchRecordingsTask();
                    mFetchTask.execute();
                }
            }
        });

        // The spinner is shown before the first scan and hidden by onPostExecute or onCancelled.
        mSwipeToRefreshHelper.setRefreshing(true);
        if (mFetchTask != null) {
            mFetchTask = new FetchRecordingsTask();
            mFetchTask.execute();
        } else {
            mFetchTask = new FetchRecordingsTask();
            mFetchTask.execute();
        }
        return rootView;
    }

    public class FetchRecordingsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... pParams) {
            // If no folder was chosen, the default is the external storage directory followed by
            // "/RTCallRecorder/".
            String path = prefs.getString("RecordingPathValue", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RTCallRecorder/");
            itemList = getRecordedPathFromFileSystem(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mFetchTask = null;
            mSwipeToRefreshHelper.setRefreshing(false);

            if (itemList != null) {
                // A new adapter is created for each scan and held only by the RecyclerView.
                RecoveredRecordingListAdapter adapter = new RecoveredRecordingListAdapter(getActivity(), itemList);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mFetchTask = null;
            mSwipeToRefreshHelper.setRefreshing(false);
        }


    }

    // Lists recording files in the folder that are not (yet) known to the database
    private ArrayList<RecordedItem> getRecordedPathFromFileSystem(String MEDIA_PATH) {
        // If the folder does not exist, listFiles returns null and the length check throws; the
        // catch below turns that into an empty list.
        ArrayList<RecordedItem> items = new ArrayList<>();
        try {
            File home = new File(MEDIA_PATH);
            RTRecDB db = new RTRecDB(getActivity());
            // Matching is by exact string equality with File.getPath(). A stored path is
            // recognised only if it was written in the same form as the folder path joined to the
            // file name.
            ArrayList<String> itemList_db = db.RetrieveAllRecordingPaths(getActivity());
            RecordedItem item;
            if (itemList_db != null) {
                FilenameFilter filenameFilter;
                filenameFilter = new callaudioFilter();
                // The folder is listed once for the size check and again for the loop, so the
                // filter runs twice per scan.
                if (home.listFiles(filenameFilter).length > 0) {
                    for (File file : home.listFiles(filenameFilter)) {
                        if (!itemList_db.contains(file.getPath())) {
                            item = new RecordedItem();
                            // Only the file name is split, so "In_5551234_1234.3gp" gives
                            // ["In", "5551234", "1234.3gp"] whatever the folder is called. Any
                            // other number of parts skips the file.
                            String parts[] = file.getName().split("_");
                            if(parts.length==3){
                                // Recovered files have no contact name, so the name is fixed and
                                // the middle part of the file name becomes the phone number.
                                item.setName("Unknown");
                                item.setPhoneNumber(parts[1]);
                                // The date is the file's last-modified time in milliseconds,
                                // stored as a decimal string.
                                item.setFileDate(String.valueOf(file.lastModified()));
                                // "In_5551234_1234.3gp" gives INCOMING; any first part not ending
                                // in "In", such as "Out", gives OUTGOING.
                                item.setCallType((parts[0].endsWith("In")) ? "INCOMING" : "OUTGOING");
                                item.setPath(file.getPath());
                                items.add(item);
                            }
                        }
                    }
                }
            } else {
                // Runs when the database returns no path list: every matching file is listed, and
                // nothing is filtered out against the database.
                FilenameFilter filenameFilter;
                filenameFilter = new callaudioFilter();
                if (home.listFiles(filenameFilter).length > 0) {
                    for (File file : home.listFiles(filenameFilter)) {
                        item = new RecordedItem();
                        String parts[] = file.getName().split("_");
                        if(parts.length==3){
                            // In this branch the middle part goes into the name and no phone
                            // number is set.
                            item.setName(parts[1]);
                            item.setFileDate(String.valueOf(file.lastModified()));
                            item.setCallType((parts[0].endsWith("In")) ? "INCOMING" : "OUTGOING");
                            item.setPath(file.getPath());
                            items.add(item);
                        }
                    }
                }

            }

        } catch (Exception e) {
        }
        // If an exception is thrown partway through, the items added before it are still returned.
        return items;
    }

    /**
     * Accepts only .3gp, .mp4, .amr and .wav names; the check is case-sensitive, so "call.3GP" is
     * rejected.
     */
    class callaudioFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".3gp") || name.endsWith(".mp4") || name.endsWith(".amr") || name.endsWith(".wav"));
        }
    }
}
