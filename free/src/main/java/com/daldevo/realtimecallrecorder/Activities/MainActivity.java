/*
 * Runs the app's home screen. It builds the toolbar, the navigation drawer and the shortcut
 * buttons that open the other settings and recordings screens. It also shows a pie chart and two
 * text lines with the total and remaining storage at the recordings folder, and switches that
 * mirror boolean flags in the default SharedPreferences and write them back at once. onCreate must
 * assign prefs before DisplayPieChart and the switch bindings read it; it may show a passcode
 * dialog and schedules a repeating pruning broadcast. Each onResume reloads the two latest
 * recordings and recolours the status labels, so changes made on other screens appear on return.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevo.realtimecallrecorder.Adapters.LatestRecordingListAdapter;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.R;
import com.daldevo.realtimecallrecorder.Receivers.RecordingsPruningBroadcastReceiver;
import com.daldevo.realtimecallrecorder.Utility.Constants;
import com.daldevo.realtimecallrecorder.Utility.util;
import com.daldevo.realtimecallrecorder.Widgets.PostListButton;

import java.io.File;
import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Home activity; the chart fields and prefs are shared between onCreate, onResume and the helper
 * methods below.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used by the options menu, the "more" button and the drawer
     * listener, so those handlers rely on onCreate having run first.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Stays null until the first DisplayPieChart call; that null check decides whether the chart
     * is built and filled or only repainted.
     */
    private GraphicalView mChartView;
    private CardView card_Dashboard;
    /**
     * Default shared preferences, assigned first in onCreate; every switch listener, the passcode
     * check, the chart path lookup and SetCurrentConfig read or write through it.
     */
    private SharedPreferences prefs;
    /**
     * Shown or hidden in onResume depending on whether the database returned a recent-recordings
     * list.
     */
    private CardView card_RecentCalls;
    /**
     * Slice colours picked by slice index modulo the array length: slice 0 (total) is red and
     * slice 1 (remaining) is light grey.
     */
    static  int[] COLORS = {Color.RED,Color.LTGRAY};

    /**
     * Slice i of this series is drawn by series renderer i of mRenderer, so every add here must be
     * matched by one addSeriesRenderer call, and the click handler relies on the two indexes
     * agreeing.
     */
    private CategorySeries mSeries = new CategorySeries("");

    private DefaultRenderer mRenderer = new DefaultRenderer();


    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before any read of prefs below, including the switch setup inside
        // DisplayPieChart.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //creating the stylish toolbar
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        // Kept in a field so listeners created later in this method can open and close the drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //creating the navigationview
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item handling is wired only when the layout contains a navigation view.
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        //creating the floatingButton
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Recordings.class);
                startActivity(intent);
            }
        });


        card_Dashboard = (CardView) findViewById(R.id.cardDashboard);

        card_RecentCalls = (CardView) findViewById(R.id.card_recentCalls);

        final Switch tglService = (Switch)findViewById(R.id.tglService);
        // Defaults to true, the same default SetCurrentConfig uses, so the switch and the status
        // label agree before the key is ever written.
        tglService.setChecked(prefs.getBoolean("EnableCallRecordingValue", true));
        tglService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                // Reads the switch itself rather than the status argument; both hold the new
                // state. commit writes synchronously on the UI thread and its boolean result is
                // not checked.
                if(tglService.isChecked()){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableCallRecordingValue", true);
                    editor.commit();
                }else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableCallRecordingValue", false);
                    editor.commit();
                }
            }});

        //Create Chart
        DisplayPieChart();

        // The passcode gate runs after the screen is already built; the dialog only covers it.
        if(prefs.getBoolean("Enable_PassCode", false)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("App Locked");
            // Not cancelable, so Back and outside taps cannot dismiss it; only the two buttons
            // close it.
            builder.setCancelable(false);
            // The dialog root is passed only for layout parameters, with attach set to false;
            // builder.setView then attaches the inflated view.
            View viewInflated = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_enter_passcode, (ViewGroup) findViewById(R.id.dialog), false);
            final EditText input = (EditText) viewInflated.findViewById(R.id.input);
            builder.setView(viewInflated);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String PASSCODE = input.getText().toString();
                    // Plain string comparison of the typed text with the stored PassCodeValue.
                    if(PASSCODE.equals(prefs.getString("PassCodeValue",""))){
                        dialog.dismiss();
                    }else{
                        // A wrong code gives no retry: a toast is shown and the activity finishes.
                        Toast.makeText(MainActivity.this, "Incorrect PassCode", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling also closes the activity, so the screen is usable only after a
                    // matching code.
                    finish();
                }
            });
            // show() does not block, so the button setup and alarm scheduling below run whatever
            // the passcode outcome.
            builder.show();
        }



        PostListButton btnAudio = (PostListButton)findViewById(R.id.btn_audio);
        PostListButton btnMore = (PostListButton)findViewById(R.id.btn_more);
        PostListButton btnSync = (PostListButton)findViewById(R.id.btn_sync);

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AudioSettings.class);
                startActivity(intent);
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer on the left edge, the same drawer the toolbar home button
                // opens.
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SyncSettings.class);
                startActivity(intent);
            }
        });

        // Runs on every onCreate, including recreation after rotation; see StartPendingIntents for
        // why that does not stack alarms.
        StartPendingIntents();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu and returning true makes the toolbar show the action items.
        getMenuInflater().inflate(R.menu.sample_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other item is passed to the superclass,
        // whose answer is returned.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button shows the menu icon set in onCreate, so tapping it opens the
                // drawer at the start edge.
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.action_settings:
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Every branch closes the drawer and checks the chosen item; all but nav_home also start the
     * matching screen. The listener returns true even for unknown ids, so the tapped item is
     * always shown as selected.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // Home is this screen, so nothing is started.
                            case R.id.nav_home:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                break;
                            case R.id.nav_messages:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                Intent intent = new Intent(MainActivity.this, Recordings.class);
                                startActivity(intent);
                                break;
                            case R.id.nav_general_settings:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                Intent intentgs = new Intent(MainActivity.this, GeneralSettings.class);
                                startActivity(intentgs);
                                break;
                            case R.id.nav_audio_settings:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                Intent intentas = new Intent(MainActivity.this, AudioSettings.class);
                                startActivity(intentas);
                                break;
                            case R.id.nav_sync:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                Intent intentsync = new Intent(MainActivity.this, SyncSettings.class);
                                startActivity(intentsync);
                                break;
                            case R.id.nav_storage:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                Intent intentstorage = new Intent(MainActivity.this, StorageSettings.class);
                                startActivity(intentstorage);
                                break;
                            case R.id.nav_security:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                Intent intenttsec = new Intent(MainActivity.this, SecuritySettings.class);
                                startActivity(intenttsec);
                                break;
                            case R.id.nav_help:
                                mDrawerLayout.closeDrawers();
                                menuItem.setChecked(true);
                                Intent intentHelp = new Intent(MainActivity.this, Help.class);
                                startActivity(intentHelp);
                                break;
                        }
                        return true;
                    }
                });
    }
    @Override
    protected void onResume() {

        // A new layout manager and adapter are created on every resume, so recordings added while
        // away appear on return.
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(rv.getContext());
        rv.setLayoutManager(llm);

        RTRecDB db = new RTRecDB(getApplicationContext());
        // Asks the database for the 2 newest recordings. Null hides the card; a non-null list,
        // even an empty one, shows it.
        ArrayList<RecordedItem> itemList = db.RetrieveLatestnRecordings(getApplicationContext(), 2);
        if (itemList != null){
            LatestRecordingListAdapter adapter = new LatestRecordingListAdapter(getBaseContext(), itemList);
            rv.setAdapter(adapter);
            card_RecentCalls.setVisibility(View.VISIBLE);
        }else{
            //hide card
            card_RecentCalls.setVisibility(View.GONE);
        }

        // Refreshed here rather than in onCreate so flags changed on the settings screens show on
        // return.
        SetCurrentConfig();


        // super.onResume is called last, after the views are refreshed.
        super.onResume();
    }
    /**
     * Called once from onCreate. It styles the renderer, builds and fills the chart on the first
     * call and only repaints on later calls, then binds three preference switches whose bindings
     * run on every call.
     */
    private void DisplayPieChart(){

        // These settings apply on every call; setDisplayValues is set again to false in the
        // first-build branch, so on that path false wins.
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setStartAngle(180);
        mRenderer.setDisplayValues(true);
        mRenderer.setPanEnabled(false);
        mRenderer.setShowGrid(false);
        // Slices are added only inside this branch, so the series gets exactly two entries and
        // never grows on repeated calls.
        if (mChartView == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.chartView);
            mChartView = ChartFactory.getPieChartView(getBaseContext(), mSeries, mRenderer);
            mRenderer.setClickEnabled(true);
            mRenderer.setLegendTextSize(10);
            mRenderer.setMargins(new int[]{2, 3, 1, 0});
            mRenderer.setAxesColor(Color.MAGENTA);
            mRenderer.setLabelsColor(Color.WHITE);
            mRenderer.setLabelsTextSize(30);
            mRenderer.setChartTitleTextSize(30);
            mRenderer.setShowLabels(false);
            mRenderer.setShowLegend(false);
            mRenderer.setChartTitle("");
            mRenderer.setDisplayValues(false);
            // On a tap, getCurrentSeriesAndPoint gives the touched slice, or null if none. The
            // loop highlights only the matching index; tapping the remaining slice gives index 1,
            // so renderer 0 is cleared and renderer 1 highlighted.
            mChartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){


                    SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
                    if (seriesSelection != null) {
                        for (int i = 0; i < mSeries.getItemCount(); i++) {
                            mRenderer.getSeriesRendererAt(i).setHighlighted(i == seriesSelection.getPointIndex());
                        }
                        mChartView.repaint();

                    }
                }

            });
            // addView throws if the view already has a parent; removing it first avoids that, and
            // it does nothing when the view is not a child.
            layout.removeView(mChartView);
            layout.addView(mChartView, new ViewGroup.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.MATCH_PARENT));
            long totalspace;
            // This starting value is overwritten in both branches below.
            long availablespace = 1073741824;
            long availablespace_GB;
            // The chart measures the volume at the configured recordings path, defaulting to an
            // RTCallRecorder folder on external storage. If that folder does not exist, the util
            // helpers supply the totals instead.
            String PATH = prefs.getString("RecordingPathValue", Environment.getExternalStorageDirectory().getAbsolutePath() + "/RTCallRecorder/");
            File file = new File(PATH);
            if(file.exists()){
                totalspace = new File(PATH).getTotalSpace();
                availablespace = new File(PATH).getUsableSpace();
                // Division by 1073741824 bytes (one GiB) truncates, e.g. 5.5 GiB gives 5 and 0.8
                // GiB gives 0, which sends the remaining figure to the sub-GB branch below.
                availablespace_GB = availablespace / 1073741824;
            }else{
                totalspace = util.getTotalSpace(this);
                availablespace = util.getFreeSpace(this);
                availablespace_GB = availablespace / 1073741824;
            }
            // The slice value is whole GiB after truncation. Both total and remaining are slices,
            // so total 32 and remaining 8 draw as 80% and 20%.
            mSeries.add("Total storage capacity: ", totalspace / 1073741824);
            SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
            // Item count is now 1, so index 0 picks red.
            renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            mRenderer.addSeriesRenderer(renderer);
            mChartView.repaint();
            // below one GB the remaining space is shown in MB
            if(availablespace_GB < 1) {
                long availablespace_MB = availablespace / 1073741;
                availablespace = availablespace_MB;
            }else{
                // At least one GiB left, so the truncated GiB count is used as is.
                availablespace = availablespace_GB;
            }
            mSeries.add("Remaining storage capacity: ", availablespace);
            SimpleSeriesRenderer renderer2 = new SimpleSeriesRenderer();
            // Item count is now 2, so index 1 picks light grey.
            renderer2.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
            mRenderer.addSeriesRenderer(renderer2);
            mChartView.repaint();

            //txt1, txt2
            TextView txt1 = (TextView) findViewById(R.id.txt1);
            TextView txt2 = (TextView) findViewById(R.id.txt2);
            // Uses the same truncated GiB figure as the first slice.
            txt1.setText("Total storage capacity: " + totalspace / 1073741824 + "GB");
            // The unit follows the same availablespace_GB test that chose the number, so the label
            // and its value always agree.
            if(availablespace_GB >= 1) {
                txt2.setText("Remaining storage capacity: " + availablespace + "GB");
            }else{
                txt2.setText("Remaining storage capacity: " + availablespace + "MB");
            }

        } else {
            // Later calls only redraw the slices already added.
            mChartView.repaint();
        }

        //Save Switch
        final Switch tglSave = (Switch)findViewById(R.id.tglSaveCall);
        // Defaults to false; the boxed Boolean is unboxed by setChecked.
        Boolean savePrompt_Enabled = prefs.getBoolean("PromptSaveCallDialog",false);
        // setChecked runs before the listener is attached, so loading the stored state does not
        // trigger a write back.
        tglSave.setChecked(savePrompt_Enabled);
        tglSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                // As with the other switches, the current checked state is written straight back
                // under the same key it was read from.
                if(tglSave.isChecked()){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", true);
                    editor.commit();
                }else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", false);
                    editor.commit();

                }
            }});

        //BeepDuringCallValue
        final Switch tglBeep = (Switch)findViewById(R.id.tglBeep);
        // Defaults to false; setting it here before attaching the listener avoids a redundant
        // write.
        tglBeep.setChecked(prefs.getBoolean("BeepDuringCallValue", false));
        tglBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                if(tglBeep.isChecked()){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", true);
                    editor.commit();
                }else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", false);
                    editor.commit();
                }
            }});

        //EnableSpeakerValue
        final Switch tglSpeaker = (Switch)findViewById(R.id.tglSpeaker);
        // Defaults to false; setting it here before attaching the listener avoids a redundant
        // write.
        tglSpeaker.setChecked(prefs.getBoolean("EnableSpeakerValue", false));
        tglSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                if(tglSpeaker.isChecked()){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", true);
                    editor.commit();
                }else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", false);
                    editor.commit();
                }
            }});
    }

    /**
     * Schedules the pruning receiver on the elapsed-realtime clock with wakeup, first at
     * Constants.ALARM_TRIGGER_AT_TIME and then every Constants.PRUNING_ALARM_INTERVAL. Setting an
     * alarm with an equal PendingIntent replaces the earlier one, so repeated calls keep a single
     * schedule. Any exception is caught and ignored, which leaves no alarm and shows no message.
     */
    private void StartPendingIntents(){
        try {
            AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(MainActivity.this, RecordingsPruningBroadcastReceiver.class);
            // Request code 0 and flags 0 make every call resolve to the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, 0);
            // repeat every 12 hours
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, Constants.ALARM_TRIGGER_AT_TIME,
                    Constants.PRUNING_ALARM_INTERVAL, pendingIntent);
        }catch(Exception e){

        }
    }
    /**
     * Colours each status label green when its feature is on and red when off. It uses the same
     * keys and defaults as the switches and passcode check, so a key never written still matches
     * what those show.
     */
    private void SetCurrentConfig(){
        TextView txtCallStatus = (TextView) findViewById(R.id.text_recording_status);
        TextView txtDropbox = (TextView) findViewById(R.id.txt_dropbox_status);
        TextView txtEmail = (TextView) findViewById(R.id.txt_Email_Status);
        TextView txtDelete = (TextView) findViewById(R.id.txt_Auto_Delete);
        TextView txtEncrypt = (TextView) findViewById(R.id.txt_Encrypt);
        TextView txtLock = (TextView) findViewById(R.id.txt_Lock);
        //current call recording status
        txtCallStatus.setBackgroundColor(prefs.getBoolean("EnableCallRecordingValue", true) ? Color.GREEN:Color.RED);
        //current Dropbox status
        txtDropbox.setBackgroundColor(prefs.getBoolean("dropBoxSyncValue", false) ? Color.GREEN:Color.RED);
        //current Email Upload status
        txtEmail.setBackgroundColor(prefs.getBoolean("AutoMailCallValue", false) ? Color.GREEN:Color.RED);
        //current Auto delete status
        txtDelete.setBackgroundColor(prefs.getInt("AutoDeleteCallValue", 0) > 0 ? Color.GREEN:Color.RED);

        // Encryption status comes from a flag that this screen only reads, never writes.
        txtEncrypt.setBackgroundColor(prefs.getBoolean("EncryptionStatusValue", false) ? Color.GREEN:Color.RED);

        // Reads the same key onCreate uses to decide whether to show the passcode dialog.
        txtLock.setBackgroundColor(prefs.getBoolean("Enable_PassCode", false) ? Color.GREEN:Color.RED);
    }
}
