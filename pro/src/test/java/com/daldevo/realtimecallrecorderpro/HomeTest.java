/*
 * Robolectric tests for the home screen. They cover the counts and status colours on a fresh
 * install, the counts and recent-calls card after rows are saved straight into RTRecDB, the
 * auto-delete colour, the block when the free edition is installed, and that every navigation
 * target opens. Each test starts from Phone.setUp's fake storage, contacts and media. It then
 * builds MainActivity and drains the main looper, so posted work has run before any view is read.
 * start, save and assertOpens are static package-level helpers.
 */
package com.daldevo.realtimecallrecorderpro;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.daldevo.realtimecallrecorderpro.Activities.AudioSettings;
import com.daldevo.realtimecallrecorderpro.Activities.GeneralSettings;
import com.daldevo.realtimecallrecorderpro.Activities.Help;
import com.daldevo.realtimecallrecorderpro.Activities.MainActivity;
import com.daldevo.realtimecallrecorderpro.Activities.Recordings;
import com.daldevo.realtimecallrecorderpro.Activities.SecuritySettings;
import com.daldevo.realtimecallrecorderpro.Activities.StorageSettings;
import com.daldevo.realtimecallrecorderpro.Activities.SyncSettings;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, so that storage, contacts and the background
        // executor are in place when MainActivity first reads them.
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work posted during creation; without it the views could
        // still show their initial state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecordedItem save(Context context, String date, String number, String name, String type) {
        RecordedItem item = new RecordedItem();
        item.setFileDate(date);
        // The path is built from the configured recording folder, with /sdcard as fallback; only
        // the database row is written, never a file.
        item.setPath(PreferenceManager.getDefaultSharedPreferences(context).getString("RecordingPathValue", "/sdcard") + "/" + number + ".3gp");
        item.setPhoneNumber(number);
        item.setName(name);
        item.setCallType(type);
        // Every row gets duration 65 and lock 1; only the date, number, name and type vary.
        item.setDuration(65);
        item.setLock(1);
        new RTRecDB(context).saveRecording(context, item);
        return item;
    }

    private static int colour(View view) {
        // Assumes the background is a plain ColorDrawable; any other drawable type throws
        // ClassCastException here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void newInstallShowsEmptyCountsAndStatusColoursThenTheRecentCardOnceACallIsRecorded() {
        // The controller is kept so the same activity can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = controller.get();
        String texts = Phone.texts(home.getWindow().getDecorView());
        assertTrue(texts.contains("Total Recorded Calls: 0"));
        assertTrue(texts.contains("Recorded Outgoing Calls: 0"));
        assertEquals(View.GONE, home.findViewById(R.id.card_recentCalls).getVisibility());
        assertEquals(Color.GREEN, colour(home.findViewById(R.id.text_recording_status)));
        assertEquals(Color.RED, colour(home.findViewById(R.id.txt_Lock)));
        assertTrue(((Switch) home.findViewById(R.id.tglService)).isChecked());
        save(app, "1700000000000", "5551234", "Alice", "INCOMING");
        // The card turns visible only after this pause and resume, which shows that resuming reads
        // the new row from the database.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_recentCalls).getVisibility());
    }

    @Test
    public void recordingsShowInChartAndRecentCard() {
        // Three rows, one incoming and two outgoing, with increasing file dates.
        save(app, "1700000000000", "5551234", "Alice", "INCOMING");
        save(app, "1700000100000", "5559876", "Bob", "OUTGOING");
        save(app, "1700000200000", "5550000", "Carol", "OUTGOING");
        MainActivity home = start();
        assertEquals("Total Recorded Calls: 3", ((TextView) home.findViewById(R.id.txt1)).getText().toString());
        assertEquals("Recorded Incoming Calls: 1", ((TextView) home.findViewById(R.id.txt2)).getText().toString());
        assertEquals("Recorded Outgoing Calls: 2", ((TextView) home.findViewById(R.id.txt3)).getText().toString());
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv);
        // The card holds two of the three rows: the newest is listed and the oldest is not.
        assertEquals(2, rv.getAdapter().getItemCount());
        String texts = Phone.texts(rv);
        assertTrue(texts.contains("Carol"));
        assertFalse(texts.contains("Alice"));
        // The 65-second duration gives 65 / 60 = 1 minute and 65 % 60 = 5 seconds, so it reads
        // 01:05.
        assertTrue(texts.contains("01:05"));
    }

    @Test
    public void autoDeleteAgeShowsGreen() {
        // commit stores synchronously, so MainActivity reads 10 when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("AutoDeleteCallValue", 10).commit();
        MainActivity home = start();
        assertEquals(Color.GREEN, colour(home.findViewById(R.id.txt_Auto_Delete)));
    }

    @Test
    public void freeVersionInstalledBlocksUse() {
        PackageInfo free = new PackageInfo();
        free.packageName = "com.daldevo.realtimecallrecorder";
        // Installing a package under the free edition's name into the shadow PackageManager is all
        // MainActivity needs to see.
        shadowOf(app.getPackageManager()).installPackage(free);
        MainActivity home = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Free version detected"));
        // The positive button, followed by an idle loop, is what lets the activity finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void navigationOpensEveryScreenAndTheBackArrowReturnsHome() {
        MainActivity home = start();
        home.findViewById(R.id.fab).performClick();
        assertOpens(home, Recordings.class);
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: menu entry i must open screens[i], so the two
        // lists must change together.
        int[] items = {R.id.nav_messages, R.id.nav_general_settings, R.id.nav_audio_settings, R.id.nav_sync,
                R.id.nav_storage, R.id.nav_security, R.id.nav_help};
        Class<?>[] screens = {Recordings.class, GeneralSettings.class, AudioSettings.class, SyncSettings.class,
                StorageSettings.class, SecuritySettings.class, Help.class};
        for (int i = 0; i < items.length; i++) {
            // Fires the item as if it were tapped. assertOpens then consumes the started intent,
            // so an item that started two activities would throw off the next check.
            nav.getMenu().performIdentifierAction(items[i], 0);
            android.app.Activity screen = assertOpens(home, screens[i]);
            View opened = screen.getWindow().getDecorView();
            // The toolbar's back arrow goes to the declared parent (the phone carries it out).
            assertEquals(new ComponentName(app, MainActivity.class), NavUtils.getParentActivityIntent(screen).getComponent());
            if (screens[i] == Help.class) {
                assertTrue(Phone.texts(opened).contains("Calls are recorded while recording is switched on"));
            }
        }
        // The home card's Audio and Sync buttons must reach the same screens as their menu
        // entries.
        home.findViewById(R.id.btn_audio).performClick();
        assertOpens(home, AudioSettings.class);
        home.findViewById(R.id.btn_sync).performClick();
        assertOpens(home, SyncSettings.class);
    }

    /** The screen was started, and opens without an exception. */
    static android.app.Activity assertOpens(android.app.Activity from, Class<?> screen) {
        // Consumes the recorded intent; when nothing was started it is null, and the next line
        // fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(new ComponentName(from, screen), intent.getComponent());
        // The screen is built from the very intent that was sent, so any extras it reads are
        // present. asSubclass turns the Class<?> into an activity type for buildActivity.
        android.app.Activity opened = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finishes itself during setup counts as not opening.
        assertFalse(opened.isFinishing());
        return opened;
    }
}
