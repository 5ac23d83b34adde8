package com.daldevo.realtimecallrecorderpro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.daldevo.realtimecallrecorderpro.Activities.MainActivity;
import com.daldevo.realtimecallrecorderpro.Activities.Recordings;
import com.daldevo.realtimecallrecorderpro.Activities.SyncSettings;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.Receivers.RecordingsPruningBroadcastReceiver;
import com.daldevo.realtimecallrecorderpro.Services.SyncBackgroundService;
import com.daldevo.realtimecallrecorderpro.Utility.RTSimpleCrypto;
import com.dropbox.client2.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync settings (Gmail, Dropbox), the background sync service and the auto-delete alarm. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Application app;
    private SharedPreferences prefs;
    private File folder;

    @Before
    public void setUp() throws Exception {
        // mkdirs creates the recordings folder before recording() writes any file into it.
        folder = new File(Phone.setUp(), "RTCallRecorder");
        folder.mkdirs();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each file holds "audio of <name>", so no two recordings share content. The lock value is 1
     * for an ordinary recording and 2 for the favourite that the pruning test expects to keep its
     * file. The item is not saved here.
     */
    private RecordedItem recording(String name, long date, int lock) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), ("audio of " + name).getBytes("UTF-8"));
        RecordedItem item = new RecordedItem();
        item.setFileDate(String.valueOf(date));
        item.setPath(file.getPath());
        item.setPhoneNumber("5551234");
        item.setName("Alice");
        item.setCallType("INCOMING");
        item.setDuration(42);
        item.setLock(lock);
        return item;
    }

    /**
     * A new RTRecDB is made on every call, so each check reads the database as it is now.
     */
    private ArrayList<RecordedItem> stored() {
        return new RTRecDB(app).RetrieveAllRecordings(app);
    }

    @Test
    public void gmailIsAuthorisedWithTheGoogleAccountAndClearedWhenOff() {
        AccountManager accounts = AccountManager.get(app);
        Account me = new Account("me@gmail.example", "com.google");
        shadowOf(accounts).addAccount(me);
        // The token is stored under the Gmail OAuth2 scope; the test expects SyncSettings to fetch
        // it and save it as GMailOAuth.
        accounts.setAuthToken(me, "oauth2:https://mail.google.com/", "token-1");
        SyncSettings sync = Robolectric.buildActivity(SyncSettings.class).setup().get();
        ((Switch) sync.findViewById(R.id.tglAutoEmail)).setChecked(true);
        // The token and the toast come from posted work, so the looper is drained before
        // asserting.
        idle();
        assertEquals("token-1", prefs.getString("GMailOAuth", ""));
        assertEquals("me@gmail.example", prefs.getString("GMAIL", ""));
        assertTrue(prefs.getBoolean("AutoMailCallValue", false));
        assertEquals("me@gmail.example has been authorized to receive your recorded calls.", ShadowToast.getTextOfLatestToast());

        ((Switch) sync.findViewById(R.id.tglAutoEmail)).setChecked(false);
        // Switching off takes effect at once, with no idle(). The checks that use a null default
        // and expect "" show the keys are overwritten with empty strings, not removed.
        assertFalse(prefs.getBoolean("AutoMailCallValue", true));
        assertEquals("", prefs.getString("GMailOAuth", null));
        assertEquals("", prefs.getString("GMAIL", null));
    }

    @Test
    public void gmailWithoutAGoogleAccountSaysSo() {
        // No account is added, so turning Gmail on must fail with a toast and leave
        // AutoMailCallValue false.
        SyncSettings sync = Robolectric.buildActivity(SyncSettings.class).setup().get();
        ((Switch) sync.findViewById(R.id.tglAutoEmail)).setChecked(true);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No google account found on your device."));
        assertFalse(prefs.getBoolean("AutoMailCallValue", false));
    }

    @Test
    public void dropboxLinksThroughItsSignInAndUnlinks() {
        ActivityController<SyncSettings> controller = Robolectric.buildActivity(SyncSettings.class).setup();
        SyncSettings sync = controller.get();
        Switch dropbox = (Switch) sync.findViewById(R.id.tglDropBoxSync);
        assertFalse(dropbox.isChecked());
        dropbox.setChecked(true);
        // Turning the switch on starts the sign-in activity instead of closing the settings.
        assertFalse(sync.isFinishing());
        Intent signIn = shadowOf(sync).getNextStartedActivity();
        assertEquals(new ComponentName(app, AuthActivity.class), signIn.getComponent());
        // Running AuthActivity with the captured intent produces the sign-in result. Pausing and
        // resuming SyncSettings then mimics coming back from sign-in, after which the key, the
        // secret and the switch value must be saved.
        Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        controller.pause().resume();
        assertEquals("oauth2:", prefs.getString("ACCESS_KEY", null));
        assertTrue(prefs.getString("ACCESS_SECRET", "").length() > 0);
        assertTrue(prefs.getBoolean("dropBoxSyncValue", false));

        // A fresh activity must read the linked state back and show the switch on.
        sync = Robolectric.buildActivity(SyncSettings.class).setup().get();
        dropbox = (Switch) sync.findViewById(R.id.tglDropBoxSync);
        assertTrue(dropbox.isChecked());
        dropbox.setChecked(false);
        // Unlinking removes the Dropbox keys outright (null), unlike Gmail, whose keys are set to
        // "".
        assertNull(prefs.getString("ACCESS_KEY", null));
        assertNull(prefs.getString("ACCESS_SECRET", null));
        assertFalse(prefs.getBoolean("dropBoxSyncValue", true));
    }

    /** Starts the sync service as the phone would and waits until its work is done. */
    private void sync(String done) throws Exception {
        // Flags 0 and start id 1 are what a first start by the system would pass.
        Robolectric.buildService(SyncBackgroundService.class).create().startCommand(0, 1);
        // Polling runs up to 200 rounds of 50 ms, about ten seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            idle();
            RecordedItem item = stored().get(0);
            // Only the first stored row is checked. The empty string forces string concatenation,
            // so statuses 2, 2 and 2 give "222" rather than the sum 6. The order is encryption,
            // email, Dropbox.
            String state = item.getEncryptionStatusStatus() + "" + item.getEmailStatus() + item.getDropboxsyncStatus();
            if (state.equals(done)) {
                return;
            }
            // The sleep gives the service's worker thread time to run between looper drains.
            Thread.sleep(50);
        }
        throw new AssertionError("sync did not reach " + done);
    }

    @Test
    public void backgroundSyncEncryptsMailsAndUploadsPendingRecordings() throws Exception {
        // Constructing Smtp points the gmail.smtp host and port properties at this local server.
        Smtp smtp = new Smtp(true);
        File dropbox = Files.createTempDirectory("dropbox").toFile();
        // The Dropbox stub writes uploads under this folder.
        System.setProperty("dropbox.folder", dropbox.getPath());
        // PassCodeValue is the key the file is encrypted with, as the decrypt check below shows;
        // the Gmail and Dropbox entries make both targets look authorised.
        prefs.edit().putString("PassCodeValue", "1234").putString("GMAIL", "me@gmail.example")
                .putString("GMailOAuth", "token-1").putString("ACCESS_KEY", "oauth2:").putString("ACCESS_SECRET", "dropbox-token").commit();
        RecordedItem item = recording("In_5551234_1700000000000.3gp", 1700000000000L, 1);
        // The original bytes are kept because encryption rewrites the file at the same path.
        byte[] audio = Files.readAllBytes(new File(item.getPath()).toPath());
        // Status 1 marks each step pending; sync("222") waits for all three to reach 2.
        item.setEncryptionStatus(1);
        item.setEmailStatus(1);
        item.setDropboxsyncStatus(1);
        new RTRecDB(app).saveRecording(app, item);

        sync("222");
        byte[] encrypted = Files.readAllBytes(new File(item.getPath()).toPath());
        assertArrayEquals(audio, RTSimpleCrypto.decrypt("1234", encrypted));
        String message = smtp.messages.get(0);
        // The subject carries the call type, number, name and duration set in recording().
        assertTrue(message, message.contains("Subject: INCOMING:5551234:Alice @42"));
        assertTrue(message, message.contains("filename=In_5551234_1700000000000.3gp"));
        assertTrue(smtp.logins.get(0), smtp.logins.get(0).contains("auth=Bearer token-1"));
        // The uploaded copy equals the encrypted file, so encryption ran before the upload.
        assertArrayEquals(encrypted, Files.readAllBytes(new File(dropbox, "Recordings/In_5551234_1700000000000.3gp").toPath()));
        smtp.close();

        Recordings screen = Robolectric.buildActivity(Recordings.class).setup().get();
        idle();
        // RecyclerView creates view holders only during layout, so without this step
        // findViewHolderForAdapterPosition would return null.
        Phone.layout(screen.getWindow().getDecorView());
        View row = ((RecyclerView) screen.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView;
        // Both icons show the done state once every status is 2.
        assertEquals(R.drawable.ic_cloud_done_black_24dp, shadowOf(((ImageView) row.findViewById(R.id.btn_cloud)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_enhanced_encryption_black_24dp, shadowOf(((ImageView) row.findViewById(R.id.btn_encrypted)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aMailTheServerRefusesStaysPending() throws Exception {
        // This server refuses every sign-in, so the stale token fails.
        Smtp smtp = new Smtp(false);
        prefs.edit().putString("GMAIL", "me@gmail.example").putString("GMailOAuth", "stale").commit();
        RecordedItem item = recording("In_5551234_1700000000000.3gp", 1700000000000L, 1);
        // Only the mail step is pending, and its status never reaches a done value that sync()
        // could wait for, so the loop below waits for the failure toast instead.
        item.setEmailStatus(1);
        new RTRecDB(app).saveRecording(app, item);
        Robolectric.buildService(SyncBackgroundService.class).create().startCommand(0, 1);
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // There is one sign-in attempt and no message sent, and the row stays pending for a later
        // run.
        assertEquals(1, smtp.logins.size());
        assertTrue(smtp.messages.isEmpty());
        assertEquals(1, stored().get(0).getEmailStatus());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording could not be mailed"));
        smtp.close();
    }

    @Test
    public void theHomeScreenSchedulesThePruningAlarmWhichRemovesOldRecordings() throws Exception {
        // A day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long day = 24L * 60 * 60 * 1000;
        // The three recordings are 20, 21 and 1 days old; only the favourite has lock 2.
        RecordedItem old = recording("old.3gp", System.currentTimeMillis() - 20 * day, 1);
        RecordedItem favourite = recording("favourite.3gp", System.currentTimeMillis() - 21 * day, 2);
        RecordedItem recent = recording("recent.3gp", System.currentTimeMillis() - day, 1);
        for (RecordedItem item : new RecordedItem[]{old, favourite, recent}) {
            new RTRecDB(app).saveRecording(app, item);
        }
        // Starting the home screen is what schedules the alarm checked below.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm repeats every 12 hours, that is 43,200,000 ms.
        assertEquals(12 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(new ComponentName(app, RecordingsPruningBroadcastReceiver.class),
                shadowOf(alarm.operation).getSavedIntent().getComponent());

        // Before AutoDeleteCallValue is set, firing the alarm removes nothing.
        alarm.operation.send();
        idle();
        assertEquals(3, stored().size());

        // With a 10-day limit, old (20 days, lock 1) is past the limit and its file is deleted.
        // The favourite is older still but has lock 2, so it keeps its file, as does recent at one
        // day.
        prefs.edit().putInt("AutoDeleteCallValue", 10).commit();
        alarm.operation.send();
        idle();
        assertEquals(1, stored().size());
        assertFalse(new File(old.getPath()).exists());
        assertTrue(new File(favourite.getPath()).exists());
        assertTrue(new File(recent.getPath()).exists());
    }
}
