/*
 * Drives the call recorder end to end under Robolectric. Each test sets preferences, then sends
 * the phone-state and outgoing-call broadcasts a phone would send, and checks the recorder, the
 * save prompt, the recordings database and the files on storage. broadcast() is the hub: it
 * delivers an intent, then routes every service start the receiver asked for. Starts of
 * CallRecordingService go to the single controller built in setUp, and all others go to
 * otherServices. Because one service instance gets every command, state set at OFFHOOK is still
 * there at IDLE. incomingCall and dial build the state sequences of real calls, and recorder()
 * reads the recorder the service holds.
 */
package com.daldevo.realtimecallrecorderpro;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.daldevo.realtimecallrecorderpro.Activities.Recordings;
import com.daldevo.realtimecallrecorderpro.Activities.saveCallDialog;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.Services.CallRecordingService;
import com.daldevo.realtimecallrecorderpro.Services.SyncBackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls as the phone broadcasts them, through PhoneStateReceiver and CallRecordingService. */
@RunWith(RobolectricTestRunner.class)
public class RecordCallTest {

    private Application app;
    private SharedPreferences prefs;
    private File storage;
    /**
     * One service instance per test receives every start command, so what it stored at OFFHOOK can
     * be read back when IDLE arrives.
     */
    private ServiceController<CallRecordingService> service;
    /**
     * Starts of any service other than the recorder are kept here in order, so a test can check
     * which side services a call set off.
     */
    private final List<Intent> otherServices = new ArrayList<Intent>();
    /**
     * Counts start commands so each one gets a new, increasing start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        // The returned folder is the storage root; the tests expect new recordings in its
        // RTCallRecorder subfolder.
        storage = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The service is created here but only ever gets commands through broadcast(), so a test
        // that sends nothing leaves it idle.
        service = Robolectric.buildService(CallRecordingService.class).create();
    }

    /** Sends a broadcast as the phone does and starts the services it asks for. */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcast delivery runs on the main looper, so the looper is idled first and only then
        // are the services the receiver started collected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedService removes each intent it returns, so this loop drains every pending
        // start and ends on null.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CallRecordingService.class.getName())) {
                // The recorder's own intent goes to the shared controller instead of creating a
                // new service, which keeps the recording state across broadcasts.
                service.withIntent(started).startCommand(0, ++startId);
            } else {
                otherServices.add(started);
            }
        }
        // Idles again so any work the service posted while handling the commands finishes before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both extras are always put, even a null number; dial() and the outgoing tests use this to
     * send state changes that carry no number.
     */
    private void state(String state, String number) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private void incomingCall(String number, int seconds) {
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        // Moving the main looper clock is what gives the call its length; in the first test, 42
        // seconds of idling become a duration extra of 42.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        state(TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    private void dial(String number) {
        // The outgoing broadcast carries the number and the OFFHOOK after it has none, so the
        // service must keep the number from this first step.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
    }

    /**
     * Reads the service's private recorder field. A MediaRecorder or null is returned as it is;
     * any other object is opened by its own recorder field and the MediaRecorder inside is
     * returned.
     */
    private MediaRecorder recorder() throws Exception {
        Field field = CallRecordingService.class.getDeclaredField("recorder");
        field.setAccessible(true);
        Object recorder = field.get(service.get());
        if (recorder instanceof MediaRecorder || recorder == null) {
            return (MediaRecorder) recorder;
        }
        // If the wrapper has no such field, NoSuchFieldException fails the test, and if the inner
        // value is not a MediaRecorder, a ClassCastException does.
        Field inner = recorder.getClass().getDeclaredField("recorder");
        inner.setAccessible(true);
        return (MediaRecorder) inner.get(recorder);
    }

    /**
     * Returns null when nothing has been saved, which is why the tests use assertNull for an empty
     * database instead of checking the size.
     */
    private ArrayList<RecordedItem> stored() {
        return new RTRecDB(app).RetrieveAllRecordings(app);
    }

    @Test
    public void incomingCallWithPromptOffersTheCallAndYesStoresIt() throws Exception {
        // The prompt's name extra is expected to come from this contact entry.
        Phone.CONTACTS.put("5551234", "Alice");
        // PromptSaveCallDialog makes the service send the finished call to saveCallDialog instead
        // of saving it straight away.
        prefs.edit().putBoolean("PromptSaveCallDialog", true).putBoolean("popUpShownValue", true).commit();
        state(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        state(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
        // The recorder already exists at OFFHOOK, and with no AudioSourceValue stored it records
        // the voice-call source.
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, shadowOf(recorder()).getAudioSource());
        shadowOf(Looper.getMainLooper()).idleFor(42, TimeUnit.SECONDS);
        state(TelephonyManager.EXTRA_STATE_IDLE, "5551234");

        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, saveCallDialog.class), prompt.getComponent());
        String path = prompt.getStringExtra("Path");
        // The file name joins direction, number and a digit date, for example In_5551234_ followed
        // by digits and .3gp, inside RTCallRecorder under storage.
        assertTrue(path, path.matches(storage.getPath() + "/RTCallRecorder/In_5551234_\\d+\\.3gp"));
        assertEquals("5551234", prompt.getStringExtra("phonenumber"));
        assertEquals("Alice", prompt.getStringExtra("name"));
        assertEquals("INCOMING", prompt.getStringExtra("calltype"));
        assertEquals(42, prompt.getIntExtra("duration", 0));
        // The date extra must be exactly the digits that end the file name before .3gp.
        assertTrue(path.endsWith(prompt.getStringExtra("date") + ".3gp"));
        // Nothing reaches the database until the user answers the prompt.
        assertNull(stored());

        // Built from the very intent the service started, so the dialog sees the same path, name,
        // type and duration extras.
        Robolectric.buildActivity(saveCallDialog.class, prompt).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to save this call - 5551234?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes stores one row whose fields match the prompt's extras, including the 42-second
        // duration.
        RecordedItem item = stored().get(0);
        assertEquals("INCOMING", item.getCallType());
        assertEquals("Alice", item.getName());
        assertEquals(path, item.getPath());
        assertEquals(Integer.valueOf(42), item.getDuration());
    }

    @Test
    public void noInThePromptDeletesTheFile() throws Exception {
        prefs.edit().putBoolean("PromptSaveCallDialog", true).commit();
        incomingCall("5551234", 5);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        File file = new File(prompt.getStringExtra("Path"));
        // The recording leaves no file at this path, so one is created for the No button to
        // remove; createNewFile returning true confirms it did not exist before.
        assertTrue(file.createNewFile());
        Robolectric.buildActivity(saveCallDialog.class, prompt).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No deletes the file and stores nothing.
        assertFalse(file.exists());
        assertNull(stored());
    }

    @Test
    public void outgoingCallWithoutPromptIsStoredAtOnceInTheChosenFormat() throws Exception {
        // Registers a null provider for the contacts authority, so looking up the dialled number
        // finds no contact.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", null);
        // AudioSourceValue 0 selects the microphone, as the next check shows, and amr sets the
        // file extension.
        prefs.edit().putString("FileFormatValue", "amr").putInt("AudioSourceValue", 0).commit();
        dial("5559876");
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder()).getAudioSource());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Without the prompt no activity starts, and the item is saved as soon as IDLE arrives.
        assertNull(shadowOf(app).getNextStartedActivity());
        RecordedItem item = stored().get(0);
        assertEquals("OUTGOING", item.getCallType());
        assertEquals("5559876", item.getPhoneNumber());
        assertTrue(item.getPath(), item.getPath().matches(".*/Out_5559876_\\d+\\.amr"));
        // With AutoMailCallValue unset, the email status stays 0 and no other service is started.
        assertEquals(0, item.getEmailStatus());
        assertTrue(otherServices.isEmpty());
    }

    @Test
    public void wavRecordsPcmFromTheChosenSourceAtTheChosenRateAndChannels() throws Exception {
        // wav makes the service record through AudioRecord; 16KHz and mono should appear in the
        // header as 16000 Hz and one channel.
        prefs.edit().putString("FileFormatValue", "wav").putString("SampleRateValue", "16KHz")
                .putInt("RecordMonoValue", AudioFormat.CHANNEL_IN_MONO).commit();
        // 3200 bytes of a repeating ramp, so the data chunk can be compared byte for byte; at
        // 16000 Hz, mono and 16 bits that is 0.1 s.
        final byte[] pcm = new byte[3200];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        final AtomicInteger given = new AtomicInteger();
        final List<AudioRecord> records = new ArrayList<AudioRecord>();
        // Every AudioRecord the service creates is remembered and fed from pcm; once pcm is used
        // up, reads return 0.
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                records.add(record);
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // given counts the bytes handed out across all reads and threads, so n
                        // shrinks to what is left; a 4096-byte read after 3000 bytes gets 200.
                        int n = Math.min(size, pcm.length - given.get());
                        System.arraycopy(pcm, given.get(), data, offset, n);
                        given.addAndGet(n);
                        return n;
                    }
                };
            }
        });
        try {
            dial("5559876");
            // Reading does not happen on the test thread, so this waits up to 500 × 10 ms for all
            // of pcm to be taken before hanging up.
            for (int wait = 0; given.get() < pcm.length && wait < 500; wait++) {
                Thread.sleep(10);
            }
            state(TelephonyManager.EXTRA_STATE_IDLE, null);
        } finally {
            // The source provider is static, so it is cleared even when the test fails, which
            // keeps it out of later tests.
            ShadowAudioRecord.clearSource();
        }
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, records.get(0).getAudioSource());
        File wav = new File(stored().get(0).getPath());
        assertTrue(wav.getName(), wav.getName().endsWith(".wav"));
        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size counts the 36 header bytes after this field plus the data: 36 + 3200 =
        // 3236.
        assertEquals(36 + pcm.length, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        // Format code 1 is PCM, followed by a channel count of 1.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Byte rate is 16000 samples × 2 bytes × 1 channel = 32000, and the bits-per-sample field
        // is 16.
        assertEquals(32000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(pcm.length, header.getInt(40));
        // Everything after the 44-byte header must equal pcm, so no data may be dropped, padded or
        // reordered.
        assertArrayEquals(pcm, Arrays.copyOfRange(bytes, 44, bytes.length));
    }

    @Test
    public void recordingSwitchedOffRecordsNothing() throws Exception {
        prefs.edit().putBoolean("EnableCallRecordingValue", false).commit();
        dial("5559876");
        // No recorder is made while recording is switched off, and the IDLE that follows saves
        // nothing and prompts nothing.
        assertNull(recorder());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(stored());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRecorderThatCannotStartRecordsAndSavesNothing() throws Exception {
        // With storage reported as removed, the service ends up holding no recorder, so the later
        // IDLE has nothing to save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        dial("5559876");
        assertNull(recorder());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(stored());
    }

    @Test
    public void speakerIsOnDuringTheCallOnlyAndABeepMarksTheStart() throws Exception {
        prefs.edit().putBoolean("EnableSpeakerValue", true).putBoolean("BeepDuringCallValue", true).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        dial("5559876");
        assertTrue(audio.isSpeakerphoneOn());
        // Exactly one tone is played when recording starts.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The speaker is switched back off at IDLE.
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void notificationTellsOfTheRecordingAndOpensRecordings() {
        prefs.edit().putBoolean("ShowNotificationValue", true).commit();
        dial("5559876");
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification text names the number of the finished call, and tapping it opens
        // Recordings.
        assertEquals("Finished recording call - 5559876", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(app, Recordings.class), tap.getComponent());
    }

    @Test
    public void syncOptionsMarkTheRecordingAndStartTheSyncService() {
        prefs.edit().putBoolean("AutoMailCallValue", true).putBoolean("dropBoxSyncValue", true)
                .putBoolean("EncryptionStatusValue", true).commit();
        // Each of the three flags sets its own status to 1 on the saved item, and broadcast()
        // catches the start of SyncBackgroundService in otherServices.
        dial("5559876");
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        RecordedItem item = stored().get(0);
        assertEquals(1, item.getEmailStatus());
        assertEquals(1, item.getDropboxsyncStatus());
        assertEquals(1, item.getEncryptionStatusStatus());
        assertEquals(new ComponentName(app, SyncBackgroundService.class), otherServices.get(0).getComponent());
    }
}
