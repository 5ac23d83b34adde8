/*
 * Runs the home screen of the call recorder: it inflates the layout, wires the toolbar, the
 * navigation drawer and the shortcut buttons to the other settings screens, and binds preference
 * switches that write straight into the default SharedPreferences. onCreate builds a pie chart of
 * recording counts from RTRecDB and may block entry behind a free-version notice or a passcode
 * dialog. It then schedules the pruning alarm. onResume runs after onCreate and on every return
 * from another screen, so it refreshes the recent-calls card and the status colours from the same
 * shared preferences that the settings screens change.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevo.realtimecallrecorderpro.Adapters.LatestRecordingListAdapter;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;
import com.daldevo.realtimecallrecorderpro.Receivers.RecordingsPruningBroadcastReceiver;
import com.daldevo.realtimecallrecorderpro.Utility.Constants;
import com.daldevo.realtimecallrecorderpro.Utility.util;
import com.daldevo.realtimecallrecorderpro.Widgets.PostListButton;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class MainActivity extends AppCompatActivity{

    private DrawerLayout mDrawerLayout;
    /**
     * Kept as fields so that onResume can show or hide the recent-calls card after onCreate has
     * looked it up.
     */
    private CardView card_Dashboard, card_RecentCalls;
    /**
     * Slice colours by position: index 0 for the total slice, 1 for incoming and 2 for outgoing,
     * matching the order in which DisplayPieChart adds the series values.
     */
    static  int[] COLORS = new int[] { Color.parseColor("#d54e21"), Color.parseColor("#4ab866"), Color.parseColor("#005082")};
    /**
     * The chart data and its renderer are created once per activity instance and shared by the
     * chart view and its click listener, so the index of a series item lines up with the index of
     * its series renderer.
     */
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    private GraphicalView mChartView;
    /**
     * Default shared preferences, read and written by every switch and status indicator here; set
     * in onCreate before anything else uses it.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialise the main layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setup Shared Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        // The check runs on every launch; because the dialog cannot be cancelled, its only button
        // finishes this activity.
        if(util.isPackageInstalled(this, "com.daldevo.realtimecallrecorder"))
        {
            new AlertDialog.Builder(this).setIcon(R.drawable.theme_icon_premium).setTitle(R.string.app_name)
                    .setCancelable(false).setMessage("Free version detected. You must uninstall " +
                    "the free version before using the paid version.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            MainActivity.this.finish();
                        }
                    }).show();
        }

        // This local duplicates the drawer lookup stored in mDrawerLayout; the menu handlers use
        // the field, so the field assignment must stay.
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu); // set a custom icon for the default home button
        ab.setDisplayHomeAsUpEnabled(true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        // setupDrawerContent is only wired when the layout actually contains a navigation view, so
        // a layout without one does not crash here.
        if(navigationView != null) {
            setupDrawerContent(navigationView);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Recordings.class));
            }
        });

        card_Dashboard = (CardView) findViewById(R.id.cardDashboard);
        card_RecentCalls = (CardView) findViewById(R.id.card_recentCalls);
        Switch tglService = (Switch) findViewById(R.id.tglService);
        // The default of true means recording counts as on until the user first turns it off;
        // SetCurrentConfig uses the same default so the switch and the status colour agree.
        tglService.setChecked(prefs.getBoolean("EnableCallRecordingValue", true));
        tglService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener reads isChecked() rather than the supplied flag; both give the new
                // state. commit() writes synchronously, so the value is stored before any other
                // screen reads it.
                if(tglService.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableCallRecordingValue", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableCallRecordingValue", false);
                    editor.commit();
                }
            }
        });

        // The chart is built here and not in onResume, so its counts reflect the database at
        // creation time and are not reloaded when the user returns from another screen.
        DisplayPieChart();
        // When the passcode lock is on, a modal dialog is shown over the already-built screen. It
        // cannot be cancelled, so the only way to keep the activity open is to enter text that
        // equals the stored PassCodeValue.
        if(prefs.getBoolean("Enable_PassCode",false))
        {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle("App Locked");
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(getBaseContext() );
            // The dialog container is passed only to supply layout parameters; attachToRoot is
            // false because the builder attaches the view itself through setView.
            final View viewInflated = inflater.inflate(R.layout.layout_enter_passcode, (ViewGroup)
                    this.findViewById(R.id.dialog), false);
            final EditText input = (EditText) viewInflated.findViewById(R.id.input);
            builder.setView(viewInflated);

            // Set up the buttons
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String PASSCODE = input.getText().toString();
                    // An exact string match dismisses the dialog. Any other input shows a toast
                    // and finishes the activity, so there is no retry: the user must relaunch the
                    // screen.
                    if(PASSCODE.equals(prefs.getString("PassCodeValue", ""))) {
                        dialog.dismiss();
                    }
                    else{
                        Toast.makeText(MainActivity.this, "Incorrect PassCode", Toast.LENGTH_LONG).show();
                        MainActivity.this.finish();
                        }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                }
            });
            builder.show();
        }

        PostListButton btnAudio = (PostListButton) findViewById(R.id.btn_audio);
        PostListButton btnMore = (PostListButton) findViewById(R.id.btn_more);
        PostListButton btnSync = (PostListButton) findViewById(R.id.btn_sync);

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AudioSettings.class));
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SyncSettings.class));
            }
        });

        // Called on every onCreate. Because the PendingIntent below is identical each time,
        // AlarmManager replaces the earlier alarm instead of adding another.
        StartPendingIntents();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sample_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home icon and the settings action both open the same drawer; START
                // and LEFT resolve to the same side in left-to-right layouts.
                mDrawerLayout.openDrawer(GravityCompat.START); // OPEN DRAWER
                return true;
            case R.id.action_settings:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Every entry closes the drawer and marks itself checked. Each entry
                        // except nav_home then opens its own screen; nav_home only closes the
                        // drawer, since this activity is already home. Ids not listed fall through
                        // and still return true.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                break;
                            case R.id.nav_messages:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                startActivity(new Intent(MainActivity.this,Recordings.class));
                                break;
                            case R.id.nav_general_settings:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                startActivity(new Intent(MainActivity.this,GeneralSettings.class));
                                break;
                            case R.id.nav_audio_settings:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                startActivity(new Intent(MainActivity.this,AudioSettings.class));
                                break;
                            case R.id.nav_sync:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                startActivity(new Intent(MainActivity.this,SyncSettings.class));
                                break;
                            case R.id.nav_storage:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                startActivity(new Intent(MainActivity.this,StorageSettings.class));
                                break;
                            case R.id.nav_security:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                startActivity(new Intent(MainActivity.this,SecuritySettings.class));
                                break;
                            case R.id.nav_help:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                startActivity(new Intent(MainActivity.this, Help.class));
                                break;
                        }
                        return true;
                    }
                });
    }

    @Override
    protected void onResume() {
        // The list is rebuilt on every resume so that recordings made while the user was on
        // another screen show up. The layout manager is reset each time along with the adapter.
        RecyclerView rv=(RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(rv.getContext());
        rv.setLayoutManager(llm);
        RTRecDB db = new RTRecDB(getApplicationContext());
        // Asks the database for a fixed number of latest recordings, here 2, which keeps the card
        // short.
        ArrayList<RecordedItem> rs = db.RetrieveLatestnRecordings(getApplicationContext(), 2);
        // The card is hidden only when the lookup returns null; a non-null result shows the card
        // with whatever list came back.
        if(rs != null)
        {
            LatestRecordingListAdapter adapter = new LatestRecordingListAdapter(getBaseContext(),rs);
            rv.setAdapter(adapter);
            card_RecentCalls.setVisibility(View.VISIBLE);
        }
        else
        {
            card_RecentCalls.setVisibility(View.GONE);
        }

        // Status colours are recomputed after the list, so toggles changed in the settings screens
        // are visible as soon as the user comes back.
        SetCurrentConfig();
        // super.onResume() runs after the view updates; the updates only touch views, not
        // lifecycle state.
        super.onResume();
    }


    private  void DisplayPieChart()
    {
        // These renderer settings apply on every call. The ones inside the null branch below run
        // only when the chart view is first created.
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setStartAngle(180);
        // Overridden by setDisplayValues(false) inside the branch below, so values end up hidden
        // on a first build.
        mRenderer.setDisplayValues(true);
        // disable panning
        mRenderer.setPanEnabled(false);
        mRenderer.setShowGrid(false);

        // In this class DisplayPieChart is only called from onCreate, when mChartView is still
        // null, so the build branch is the path taken; the else branch only repaints an existing
        // chart.
        if (mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chartView);
            mChartView = ChartFactory.getPieChartView(getBaseContext(), mSeries, mRenderer);

            mRenderer.setClickEnabled(true);
            mRenderer.setLegendTextSize(10);
            mRenderer.setMargins(new int[] {2, 3, 1, 0});
            mRenderer.setAxesColor(Color.MAGENTA);
            mRenderer.setLabelsColor(Color.WHITE);
            mRenderer.setLabelsTextSize(30);
            mRenderer.setChartTitleTextSize(30);
            mRenderer.setShowLabels(false);
            mRenderer.setShowLegend(false);
            mRenderer.setChartTitle("");
            mRenderer.setDisplayValues(false);

            mChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights the touched slice. getCurrentSeriesAndPoint returns null when the
                    // touch missed every slice, and in that case nothing changes. Otherwise each
                    // renderer is highlighted only if its index equals the touched point index;
                    // for example, touching the incoming slice (index 1) highlights renderer 1 and
                    // clears 0 and 2.
                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null)
                    {
                        for (int i = 0; i < mSeries.getItemCount(); i++)
                        {
                            mRenderer.getSeriesRendererAt(i).setHighlighted(i== seriesSelection.getPointIndex());
                        }
                        mChartView.repaint();
                    }
                }
            });
            // Removing before adding keeps the chart from appearing twice in the container; a view
            // that is not a child of the layout is simply not removed.
            layout.removeView(mChartView);
            layout.addView(mChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            RTRecDB db = new RTRecDB(this);
            int Total = 0;
            int Inc = 0;

            // Inc stays 0 when there are no recordings, so the incoming count is only queried when
            // Total is positive. With an empty database all three slices and labels read 0.
            Total = db.RetrieveAllRecordingCount(this);
            if(Total > 0){
                Inc = db.RetrieveIncomingCallsCount(this);
            }
            // add a new series of data
            mSeries.add("Total: ", Total);
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            renderer.setColor(COLORS[0]);
            mRenderer.addSeriesRenderer(renderer);
            mChartView.repaint();

            mSeries.add("inc: ", Inc);
            SimpleSeriesRenderer renderer1 = new SimpleSeriesRenderer();
            renderer1.setColor(COLORS[1]);
            mRenderer.addSeriesRenderer(renderer1);
            mChartView.repaint();

            // Outgoing is not counted separately; it is derived as Total minus Inc, so it assumes
            // every recording counted in Total is either incoming or outgoing.
            mSeries.add("out: ", (Total - Inc));
            SimpleSeriesRenderer renderer2 = new SimpleSeriesRenderer();
            renderer2.setColor(COLORS[2]);
            mRenderer.addSeriesRenderer(renderer2);
            mChartView.repaint();

            TextView txt1 = (TextView) findViewById(R.id.txt1);
            TextView txt2 = (TextView) findViewById(R.id.txt2);
            TextView txt3 = (TextView) findViewById(R.id.txt3);

            // The text labels repeat the slice values because the chart itself hides labels, the
            // legend and values.
            txt1.setText("Total Recorded Calls: " + Total);
            txt2.setText("Recorded Incoming Calls: " + Inc);
            txt3.setText("Recorded Outgoing Calls: " + (Total - Inc));

        } else {
            mChartView.repaint();
        }

        // These three switches are bound here rather than in onCreate, but they behave the same
        // way: each one reflects its preference and writes changes back with commit().
        final Switch tglSave = (Switch) findViewById(R.id.tglSaveCall);
        // The default of false means the save prompt stays off until it is enabled here or
        // elsewhere.
        Boolean savePrompt_Enabled = prefs.getBoolean("PromptSaveCallDialog", false);
        tglSave.setChecked(savePrompt_Enabled);
        tglSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(tglSave.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", false);
                    editor.commit();
                }
            }
        });
        // Beep and speaker both default to off, matching the false defaults in these getBoolean
        // calls.
        Switch tglBeep = (Switch) findViewById(R.id.tglBeep);
        tglBeep.setChecked(prefs.getBoolean("BeepDuringCallValue", false));
        tglBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(tglBeep.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", false);
                    editor.commit();
                }
            }
        });
        Switch tglSpeaker = (Switch) findViewById(R.id.tglSpeaker);
        tglSpeaker.setChecked(prefs.getBoolean("EnableSpeakerValue", false));
        tglSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(tglSpeaker.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", false);
                    editor.commit();
                }
            }
        });
    }


    /**
     * Schedules the recording-pruning broadcast, repeating every 12 hours
     * (Constants.PRUNING_ALARM_INTERVAL). ELAPSED_REALTIME_WAKEUP counts time since boot, so the
     * first trigger value is read as time since boot and wakes the device. Any failure is
     * swallowed so that scheduling never stops the home screen from opening.
     */
    private void StartPendingIntents()
    {
        try {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(this, RecordingsPruningBroadcastReceiver.class);
            // Request code 0 with no flags returns the same PendingIntent on every launch for this
            // receiver, which is what lets setRepeating replace the existing alarm instead of
            // stacking new ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    Constants.ALARM_TRIGGER_AT_TIME,
                    Constants.PRUNING_ALARM_INTERVAL,
                    pendingIntent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Each indicator turns green or red from a single preference value. The defaults here must
     * match those used by the screens that write these keys, or the colours will disagree with
     * those screens until a value is first saved.
     */
    private void  SetCurrentConfig()
    {
        TextView txtCallStatus = (TextView) findViewById(R.id.text_recording_status);
        TextView txtDropbox = (TextView) findViewById(R.id.txt_dropbox_status);
        TextView txtEmail = (TextView) findViewById(R.id.txt_Email_Status);
        TextView txtDelete = (TextView) findViewById(R.id.txt_Auto_Delete);
        TextView txtEncrypt = (TextView) findViewById(R.id.txt_Encrypt);
        TextView txtLock = (TextView) findViewById(R.id.txt_Lock);
        // Default true, matching the service switch in onCreate, so a fresh install shows
        // recording as active.
        txtCallStatus.setBackgroundColor(prefs.getBoolean("EnableCallRecordingValue", true) ? Color.GREEN : Color.RED);
        txtDropbox.setBackgroundColor(prefs.getBoolean("dropBoxSyncValue", false) ? Color.GREEN : Color.RED);
        txtEmail.setBackgroundColor(prefs.getBoolean("AutoMailCallValue", false) ? Color.GREEN : Color.RED);
        // Auto-delete is stored as an int rather than a boolean. Any positive value shows green;
        // 0, the default, and negative values show red. For example, 7 gives green and 0 gives
        // red.
        txtDelete.setBackgroundColor(prefs.getInt("AutoDeleteCallValue", 0) > 0 ? Color.GREEN : Color.RED);
        txtEncrypt.setBackgroundColor(prefs.getBoolean("EncryptionStatusValue", false) ? Color.GREEN : Color.RED);
        // Uses the same Enable_PassCode key that onCreate checks before showing the lock dialog,
        // so green here means that dialog will appear on the next launch.
        txtLock.setBackgroundColor(prefs.getBoolean("Enable_PassCode", false) ? Color.GREEN : Color.RED);
    }

}
