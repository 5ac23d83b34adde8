/*
 * Loads recordings from RTRecDB on a background AsyncTask and shows them in a RecyclerView, with a
 * search panel, swipe-to-refresh and a context menu. The first load, a swipe refresh, search text
 * of three or more characters and a confirmed delete each start a new FetchRecordingsTask. That
 * task replaces itemList on the worker thread and then, on the UI thread, builds a fresh adapter
 * from it. The context menu handler reads the selected item back through the static adapter, so it
 * depends on a fetch having completed first.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daldevo.realtimecallrecorder.Adapters.RecordingListAdapter;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.R;
import com.daldevo.realtimecallrecorder.Utility.SwipeToRefreshHelper;
import com.daldevo.realtimecallrecorder.Utility.util;
import com.daldevo.realtimecallrecorder.Widgets.CustomSwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;

public class RecordingsListFragment extends Fragment {


    /**
     * Static, so it is shared across fragment instances; it is set only in onPostExecute and stays
     * null until the first fetch has finished.
     */
    private static RecordingListAdapter adapter;
    private DrawerLayout mDrawerLayout;
    private RecyclerView recyclerView;
    /**
     * Replaced wholesale by each fetch, never edited in place; if the database returns null the
     * previous adapter stays on screen.
     */
    private ArrayList<RecordedItem> itemList;
    /**
     * Holds the task in flight and is reset to null when a task finishes or is cancelled.
     */
    private FetchRecordingsTask mFetchTask;
    private SwipeToRefreshHelper mSwipeToRefreshHelper;
    private SharedPreferences prefs;
    private View rootView;
    private EditText txtSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_recordings_from_db, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.main_content);
        itemList = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        recyclerView.hasFixedSize();
        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(llm);

        final FrameLayout fr = (FrameLayout) rootView.findViewById(R.id.search_layout);

        final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Only reveals the search panel; searching starts from the text watcher, not from
                // this button.
                fr.setVisibility(View.VISIBLE);
                txtSearch.setFocusable(true);
            }
        });

        Button btnSearch = (Button) rootView.findViewById(R.id.searchButton);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with length 0, which starts no fetch, so
                // the last filtered list stays until a refresh.
                txtSearch.setText("");
                fr.setVisibility(View.GONE);
            }
        });

        // Assigned after the fab listener that uses it, which works because that listener runs
        // only on a later click.
        txtSearch = (EditText)rootView.findViewById(R.id.editText);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search needs at least three characters: "ab" does nothing, "abc" searches.
                // Every later keystroke starts another task.
                if (s.length() > 2)
                {
                    mSwipeToRefreshHelper.setRefreshing(true);
                    String filterPattern = s.toString();
                    // Both branches do the same thing: a new task starts whether or not one is
                    // running, and the last to finish sets the adapter.
                    if (mFetchTask != null) {
                        mFetchTask = new FetchRecordingsTask();
                        mFetchTask.execute(filterPattern);
                    } else {
                        mFetchTask = new FetchRecordingsTask();
                        mFetchTask.execute(filterPattern);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSwipeToRefreshHelper = new SwipeToRefreshHelper(getActivity(), (CustomSwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout), new SwipeToRefreshHelper.RefreshListener() {
	    @Override
            public void onRefreshStarted()
            {
                if (mFetchTask != null) {

                    mFetchTask = new FetchRecordingsTask();
                    // A single space counts as blank in doInBackground, so a swipe reloads every
                    // recording and ignores any search text.
                    mFetchTask.execute(" ");
                } else {
                    mFetchTask = new FetchRecordingsTask();
                    mFetchTask.execute(" ");
                }
            }
        });
        // Shows the spinner before the first load; onPostExecute or onCancelled turns it off.
        mSwipeToRefreshHelper.setRefreshing(true);
        if (mFetchTask != null) {
            mFetchTask = new FetchRecordingsTask();
            mFetchTask.execute(" ");
        } else {
            mFetchTask = new FetchRecordingsTask();
            mFetchTask.execute(" ");
        }
        return rootView;
    }

    private boolean IsLocked(RecordedItem item) {
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The target item comes from the position the adapter last recorded, not from the menu
        // item, whose ids are the plain numbers 0 to 5.
        final RecordedItem bean = adapter.getValueAt(adapter.getItemPosition());
        switch (item.getItemId()) {
            // Only id 0 (play) and id 2 (delete) act on the item; ids 1, 3, 4 and 5 just log its
            // call type.
            case 0:
                Intent intent = new Intent(getActivity(), RTMusicPlayerActivity.class);
                intent.putExtra("file_name", bean.getPath());
                startActivity(intent);
                return true;
            case 1:
                Log.i("RTCallRecorder",bean.getCallType());
                return true;
            case 2:
                if (IsLocked(bean)) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_lock_lock)
                            .setTitle("Locked")
                            .setMessage("This recording is locked")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    return;
                                }

                            }).show();
                    return true;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm")
                        .setMessage("Are you sure you want to delete " + bean.getName())
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The database row is removed only when the file deletion reports
                                // success; on failure nothing changes and no message appears.
                                if(util.DeleteFileFromSDCard(new File(bean.getPath()))) {
                                    // Toasts are shown unless HideToastValue has been set to true.
                                    if(!prefs.getBoolean("HideToastValue",false)) {
                                        Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();
                                    }
                                    RefreshList(true,bean);
                                }
                            }

                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        return;
                    }
                }).show();
                return true;
            case 3:
                Log.i("RTCallRecorder",bean.getCallType());
                return true;
            case 4:
                Log.i("RTCallRecorder",bean.getCallType());
                return true;
            case 5:
                Log.i("RTCallRecorder",bean.getCallType());
                return true;
        }

        return false;
    }

    /**
     * When delete is true, removes the row by its id as a string, then reloads the full list.
     */
    private void RefreshList(Boolean delete, RecordedItem bean) {
        if (delete) {
            RTRecDB myDB = new RTRecDB(getActivity());
            myDB.deleteRecording(getActivity(), String.valueOf(bean.getId()));
        }

        mSwipeToRefreshHelper.setRefreshing(true);
        if (mFetchTask != null) {
            mFetchTask = new FetchRecordingsTask();
            // The cast passes an array holding one null rather than a null array, so params[0] is
            // null and the task loads everything.
            mFetchTask.execute((String)null);
        } else {
            mFetchTask = new FetchRecordingsTask();
            mFetchTask.execute((String)null);
        }
    }


    public class FetchRecordingsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Every caller passes exactly one argument, so index 0 is always present.
            String search = params[0];
            RTRecDB myDB = new RTRecDB(getActivity());
            // a null or blank search string (first load, list refresh) loads every recording
            if (search == null || search.trim().length() == 0) {
                itemList = myDB.RetrieveAllRecordings(getActivity());
            } else {
                itemList = myDB.SearchRecordings(getActivity(), search);
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so clearing the field here cannot race with the code that
            // starts the next task.
            mFetchTask = null;
            mSwipeToRefreshHelper.setRefreshing(false);

            if (itemList != null) {
                // A new adapter on every completed fetch also resets the static field that
                // onContextItemSelected reads.
                adapter = new RecordingListAdapter(getActivity(), itemList);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            // Does the same cleanup as onPostExecute, but leaves the list and the adapter as they
            // were.
            mFetchTask = null;
            mSwipeToRefreshHelper.setRefreshing(false);
        }
    }

}
