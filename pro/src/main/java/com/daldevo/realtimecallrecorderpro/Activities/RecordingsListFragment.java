/*
 * Shows the recordings stored in the app database as a scrolling list, with an optional search
 * panel. onCreateView builds the list and wires a button that opens the search panel, a button
 * that clears and hides it, a text watcher and a swipe-to-refresh listener, then starts the first
 * load. Each load runs a FetchRecordingsTask in the background, passing either a single space
 * (load everything) or the typed text. The task writes the shared itemList field, and
 * onPostExecute, on the UI thread, resets mFetchTask, stops the spinner and installs a new
 * adapter.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldevo.realtimecallrecorderpro.Adapters.RecordingListAdapter;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;
import com.daldevo.realtimecallrecorderpro.Utility.SwipeToRefreshHelper;
import com.daldevo.realtimecallrecorderpro.Widgets.CustomSwipeRefreshLayout;

import java.util.ArrayList;

public class RecordingsListFragment extends Fragment {
    private DrawerLayout mDrawerLayout;

    /**
     * Static, so one adapter reference is shared by every instance of this fragment; it is
     * replaced on each completed load.
     */
    private static RecordingListAdapter adapter;
    private SharedPreferences prefs;
    private EditText txtSearch;
    private View rootView;
    /**
     * Set when a load starts and reset to null by onPostExecute or onCancelled.
     */
    private FetchRecordingsTask mFetchTask;
    private SwipeToRefreshHelper mSwipeToRefreshHelper;
    private RecyclerView recyclerView;
    /**
     * Written by the background task and read in onPostExecute once that task has finished.
     */
    private ArrayList<RecordedItem> itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_recordings_from_db, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        CoordinatorLayout mainContent = (CoordinatorLayout) rootView.findViewById(R.id.main_content);

        itemList = new ArrayList<>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        recyclerView.hasFixedSize();
        LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(llm);

        // Final because both click listeners below show or hide this search panel.
        final FrameLayout fr = (FrameLayout) rootView.findViewById(R.id.search_layout);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fr.setVisibility(View.VISIBLE);
                txtSearch.setFocusable(true);
            }
        });

        Button btnSearch = (Button) rootView.findViewById(R.id.searchButton);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged with length 0, which is under the search
                // threshold, so no search runs and the list keeps its last results.
                txtSearch.setText("");
                fr.setVisibility(View.GONE);
            }
        });

        txtSearch = (EditText) rootView.findViewById(R.id.editText);
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Search only once more than two characters are typed
                if (s.length() > 2) {
                    // Typing "ab" does nothing, "abc" searches for "abc", and "abcd" starts a
                    // further search for "abcd". The helper used here is assigned later in
                    // onCreateView, so it must exist before any text change reaches this watcher.
                    mSwipeToRefreshHelper.setRefreshing(true);
                    // Both branches start a fresh task, so every qualifying keystroke begins a
                    // load whether or not one is still running.
                    if (mFetchTask != null) {
                        mFetchTask = new FetchRecordingsTask();
                        String[] param = new String[1];
                        param[0] = s.toString();
                        mFetchTask.execute(param);
                    } else {
                        mFetchTask = new FetchRecordingsTask();
                        String[] param = new String[1];
                        param[0] = s.toString();
                        mFetchTask.execute(param);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A pull-to-refresh always reloads every recording with the single-space marker, whatever
        // text is in the search field.
        mSwipeToRefreshHelper = new SwipeToRefreshHelper(this.getActivity(), (CustomSwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout), new SwipeToRefreshHelper.RefreshListener() {
            @Override
            public void onRefreshStarted() {
                if (mFetchTask != null) {
                    mFetchTask = new FetchRecordingsTask();
                    String[] param = new String[1];
                    param[0] = " ";
                    mFetchTask.execute(param);
                } else {
                    mFetchTask = new FetchRecordingsTask();
                    String[] param = new String[1];
                    param[0] = " ";
                    mFetchTask.execute(param);
                }
            }
        });

        // Shows the spinner before the first load; onPostExecute or onCancelled turns it off.
        mSwipeToRefreshHelper.setRefreshing(true);
        if (mFetchTask != null) {
            mFetchTask = new FetchRecordingsTask();
            String[] param = new String[1];
            param[0] = " ";
            mFetchTask.execute(param);
        } else {
            mFetchTask = new FetchRecordingsTask();
            String[] param = new String[1];
            param[0] = " ";
            mFetchTask.execute(param);
        }
        return rootView;
    }

    public class FetchRecordingsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... pParams) {
            String searchString = pParams[0];
            // Opens a new database helper for each load.
            RTRecDB db = new RTRecDB(getActivity());
            // A single space means "load all recordings"
            if (" ".equals(searchString)) {
                itemList = db.RetrieveAllRecordings(getActivity());
            } else {
                itemList = db.SearchRecordings(getActivity(), searchString);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mFetchTask = null;
            mSwipeToRefreshHelper.setRefreshing(false);

            // A null result leaves the previous adapter and its rows on screen.
            if (itemList != null) {
                adapter = new RecordingListAdapter(getActivity(), itemList);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        protected void onCancelled() {
            mFetchTask = null;
            mSwipeToRefreshHelper.setRefreshing(false);
        }


    }
}
