/*
 * Robolectric tests of the home screen. Each test starts from the device prepared by Phone.setUp,
 * may seed recordings through RTRecDB or preferences, and then launches MainActivity to check what
 * it shows or which screens it starts. start and assertOpens idle the main looper, so posted work
 * is finished before any assertion runs. Because Phone reports a 32 GB volume, the storage texts
 * are matched against GB figures.
 */
package com.daldevo.realtimecallrecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.daldevo.realtimecallrecorder.Activities.AudioSettings;
import com.daldevo.realtimecallrecorder.Activities.GeneralSettings;
import com.daldevo.realtimecallrecorder.Activities.Help;
import com.daldevo.realtimecallrecorder.Activities.MainActivity;
import com.daldevo.realtimecallrecorder.Activities.Recordings;
import com.daldevo.realtimecallrecorder.Activities.SecuritySettings;
import com.daldevo.realtimecallrecorder.Activities.StorageSettings;
import com.daldevo.realtimecallrecorder.Activities.SyncSettings;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // This must run before any activity is built, so that storage, contacts and the immediate
        // task executor exist when MainActivity first reads them.
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling flushes work the activity posted to the main thread during setup, such as results
        // of background loads.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecordedItem save(Context context, String date, String number, String name, String type) {
        RecordedItem item = new RecordedItem();
        item.setFileDate(date);
        // The path follows the stored RecordingPathValue, falling back to /sdcard, with the number
        // as the file name; the file itself is never created.
        item.setPath(PreferenceManager.getDefaultSharedPreferences(context).getString("RecordingPathValue", "/sdcard") + "/" + number + ".3gp");
        item.setPhoneNumber(number);
        item.setName(name);
        item.setCallType(type);
        // 65 seconds is what the recent card shows as 01:05.
        item.setDuration(65);
        item.setLock(1);
        new RTRecDB(context).saveRecording(context, item);
        return item;
    }

    private static int colour(View view) {
        // This works only for views whose background is a ColorDrawable; any other background
        // throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void newInstallShowsStorageAndStatusColoursThenTheRecentCardOnceACallIsRecorded() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = controller.get();
        String texts = Phone.texts(home.getWindow().getDecorView());
        // (?s) lets .* cross the newlines that Phone.texts puts between texts.
        assertTrue(texts, texts.matches("(?s).*Total storage capacity: \\d+GB.*"));
        assertTrue(texts, texts.matches("(?s).*Remaining storage capacity: \\d+[GM]B.*"));
        assertEquals(View.GONE, home.findViewById(R.id.card_recentCalls).getVisibility());
        assertEquals(Color.GREEN, colour(home.findViewById(R.id.text_recording_status)));
        assertEquals(Color.RED, colour(home.findViewById(R.id.txt_Lock)));
        assertTrue(((Switch) home.findViewById(R.id.tglService)).isChecked());
        save(app, "1700000000000", "5551234", "Alice", "INCOMING");
        // The card must be visible after pause and resume alone, so the home screen has to re-read
        // recordings on resume, not only in onCreate.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_recentCalls).getVisibility());
    }

    @Test
    public void recordingsShowInRecentCard() {
        save(app, "1700000000000", "5551234", "Alice", "INCOMING");
        save(app, "1700000100000", "5559876", "Bob", "OUTGOING");
        save(app, "1700000200000", "5550000", "Carol", "OUTGOING");
        MainActivity home = start();
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.rv);
        // Three calls are saved but the card holds two, and the oldest is the one left out, as the
        // next asserts show.
        assertEquals(2, rv.getAdapter().getItemCount());
        String texts = Phone.texts(rv);
        assertTrue(texts.contains("Carol"));
        assertFalse(texts.contains("Alice"));
        assertTrue(texts.contains("01:05"));
    }

    @Test
    public void autoDeleteAgeShowsGreen() {
        // commit writes synchronously, so the value is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("AutoDeleteCallValue", 10).commit();
        MainActivity home = start();
        assertEquals(Color.GREEN, colour(home.findViewById(R.id.txt_Auto_Delete)));
    }

    @Test
    public void navigationOpensEveryScreenAndTheBackArrowReturnsHome() {
        MainActivity home = start();
        home.findViewById(R.id.fab).performClick();
        // assertOpens also removes the started intent from the queue, so each later check sees
        // only the intent the drawer item started.
        assertOpens(home, Recordings.class);
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: drawer entry i must start screens[i].
        int[] items = {R.id.nav_messages, R.id.nav_general_settings, R.id.nav_audio_settings, R.id.nav_sync,
                R.id.nav_storage, R.id.nav_security, R.id.nav_help};
        Class<?>[] screens = {Recordings.class, GeneralSettings.class, AudioSettings.class, SyncSettings.class,
                StorageSettings.class, SecuritySettings.class, Help.class};
        for (int i = 0; i < items.length; i++) {
            // With flags 0 the menu item runs as a tap would, through the drawer's selection
            // listener.
            nav.getMenu().performIdentifierAction(items[i], 0);
            android.app.Activity screen = assertOpens(home, screens[i]);
            View opened = screen.getWindow().getDecorView();
            // The toolbar's back arrow goes to the declared parent (the phone carries it out).
            assertEquals(new ComponentName(app, MainActivity.class), NavUtils.getParentActivityIntent(screen).getComponent());
            if (screens[i] == Help.class) {
                assertTrue(Phone.texts(opened).contains("Calls are recorded while recording is switched on"));
            }
        }
        // The home card's audio and sync buttons must lead to the same screens as their drawer
        // items.
        home.findViewById(R.id.btn_audio).performClick();
        assertOpens(home, AudioSettings.class);
        home.findViewById(R.id.btn_sync).performClick();
        assertOpens(home, SyncSettings.class);
    }

    /** The screen was started, and opens without an exception. */
    static android.app.Activity assertOpens(android.app.Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check starts
        // in order; if nothing was started, the next line fails with a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(new ComponentName(from, screen), intent.getComponent());
        // The screen is built with the very intent it was started with, so any extras the caller
        // added reach it.
        android.app.Activity opened = Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finishes itself during setup, for example on a missing extra, fails here.
        assertFalse(opened.isFinishing());
        return opened;
    }
}
