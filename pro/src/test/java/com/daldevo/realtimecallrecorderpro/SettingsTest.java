/*
 * Checks that the home screen and the general, audio, storage and security settings screens store
 * each choice in default SharedPreferences and show it again when reopened. It also checks that
 * stored values change what the app does: CallRecordingService uses the chosen folder, auto delete
 * removes old recordings, and the passcode locks the app. open builds and idles an activity, click
 * presses a view by id and idles, and answer fills in whichever passcode dialog is showing.
 */
package com.daldevo.realtimecallrecorderpro;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.daldevo.realtimecallrecorderpro.Activities.AudioSettings;
import com.daldevo.realtimecallrecorderpro.Activities.GeneralSettings;
import com.daldevo.realtimecallrecorderpro.Activities.MainActivity;
import com.daldevo.realtimecallrecorderpro.Activities.SecuritySettings;
import com.daldevo.realtimecallrecorderpro.Activities.StorageSettings;
import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.Utility.util;
import com.daldevo.realtimecallrecorderpro.Services.CallRecordingService;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home switches, the settings screens and the app lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPreferences prefs;
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Builds the activity through setup and idles, so posted work is done before any check.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none matches, so a missing label ends in a NullPointerException at the caller.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the codes into the passcode dialog on screen and presses a button. */
    private static void answer(int button, String... codes) {
        // Takes the newest dialog, which must be the support AlertDialog. With no codes the first
        // field is set empty, and a second code fills the confirmation field.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(codes.length > 0 ? codes[0] : "");
        if (codes.length > 1) {
            ((EditText) dialog.findViewById(R.id.input_confirm)).setText(codes[1]);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void homeSwitchesAreStoredAndShownAgainWithTheirColours() {
        MainActivity home = open(MainActivity.class);
        // Each switch is clicked once from its default, so each is inverted: recording goes off,
        // and the prompt, beep and speaker go on.
        int[] switches = {R.id.tglService, R.id.tglSaveCall, R.id.tglBeep, R.id.tglSpeaker};
        for (int id : switches) {
            click(home, id);
        }
        assertFalse(prefs.getBoolean("EnableCallRecordingValue", true));
        assertTrue(prefs.getBoolean("PromptSaveCallDialog", false));
        assertTrue(prefs.getBoolean("BeepDuringCallValue", false));
        assertTrue(prefs.getBoolean("EnableSpeakerValue", false));
        // Encryption is set directly so the status colour can be checked after reopening.
        prefs.edit().putBoolean("EncryptionStatusValue", true).commit();
        home = open(MainActivity.class);
        assertFalse(checked(home, R.id.tglService));
        assertTrue(checked(home, R.id.tglSaveCall) && checked(home, R.id.tglBeep) && checked(home, R.id.tglSpeaker));
        // Recording off shows red and encryption on shows green.
        assertEquals(Color.RED, ((ColorDrawable) home.findViewById(R.id.text_recording_status).getBackground()).getColor());
        assertEquals(Color.GREEN, ((ColorDrawable) home.findViewById(R.id.txt_Encrypt).getBackground()).getColor());
    }

    @Test
    public void generalSwitchesAreStoredAndShownAgain() {
        GeneralSettings general = open(GeneralSettings.class);
        int[] switches = {R.id.tglNotification, R.id.tglSaveCall, R.id.tglHide, R.id.tglBeep, R.id.tglDisplayPix, R.id.tglSpeaker};
        String[] keys = {"ShowNotificationValue", "PromptSaveCallDialog", "HideCallValue", "BeepDuringCallValue",
                "ContactPhotoValue", "EnableSpeakerValue"};
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            // Whatever a switch starts as, one click must store the opposite; passing before[i] as
            // the default makes a missing key fail the check.
            before[i] = checked(general, switches[i]);
            click(general, switches[i]);
            assertEquals(keys[i], !before[i], prefs.getBoolean(keys[i], before[i]));
        }
        general = open(GeneralSettings.class);
        for (int i = 0; i < switches.length; i++) {
            assertEquals(keys[i], !before[i], checked(general, switches[i]));
        }
    }

    @Test
    public void audioChoicesAreStoredAndComeBackChecked() {
        AudioSettings audio = open(AudioSettings.class);
        // The defaults are 3gp and the phone line.
        assertTrue(checked(audio, R.id.opt3gp) && checked(audio, R.id.optphoneline));
        // wav shows the sample-rate and channel cards, and amr hides them again.
        click(audio, R.id.optwav);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.cardSampleRate).getVisibility());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.cardChannel).getVisibility());
        click(audio, R.id.opt11k);
        click(audio, R.id.optmono);
        click(audio, R.id.optrecognition);
        click(audio, R.id.optamr);
        assertEquals(View.GONE, audio.findViewById(R.id.cardSampleRate).getVisibility());
        assertEquals("amr", prefs.getString("FileFormatValue", ""));
        // Choosing recognition stores AudioSourceValue 4, and amr stores the format string.
        assertEquals(4, prefs.getInt("AudioSourceValue", -1));

        // Rate and channel choices made while wav was selected stay stored after switching to amr.
        audio = open(AudioSettings.class);
        assertTrue(checked(audio, R.id.optamr));
        assertTrue(checked(audio, R.id.opt11k));
        assertTrue(checked(audio, R.id.optmono));
        assertTrue(checked(audio, R.id.optrecognition));
        assertFalse(checked(audio, R.id.opt44k));
    }

    @Test
    public void storageFolderIsChosenStoredAndUsedForNewRecordings() throws Exception {
        StorageSettings screen = open(StorageSettings.class);
        // The button is found by its label.
        withText(screen.getWindow().getDecorView(), "Choose folder").performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(app, DirectoryChooserActivity.class), chooser.getComponent());
        // The chooser can be built from this intent and stays open.
        assertFalse(Robolectric.buildActivity(DirectoryChooserActivity.class, chooser).setup().get().isFinishing());

        File music = new File(storage, "Music");
        // Feeds the chosen directory back as the chooser's result.
        shadowOf(screen).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, music.getPath()));
        // A confirmation dialog follows; accepting it stores the folder with RTCallRecorder
        // appended.
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(music.getPath() + "/RTCallRecorder", prefs.getString("RecordingPathValue", ""));
        assertEquals(music.getPath() + "/RTCallRecorder", ((TextView) screen.findViewById(R.id.editText)).getText().toString());

        // The service is driven directly with its own extras, outgoing then OFFHOOK then IDLE,
        // with no broadcast, and the saved file must land in Music/RTCallRecorder.
        ServiceController<CallRecordingService> service = Robolectric.buildService(CallRecordingService.class).create();
        service.withIntent(new Intent().putExtra(CallRecordingService.EXTRA_STATE, CallRecordingService.STATE_OUTGOING)
                .putExtra(CallRecordingService.EXTRA_NUMBER, "5559876")).startCommand(0, 1);
        service.withIntent(new Intent().putExtra(CallRecordingService.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)).startCommand(0, 2);
        service.withIntent(new Intent().putExtra(CallRecordingService.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)).startCommand(0, 3);
        RecordedItem item = new RTRecDB(app).RetrieveAllRecordings(app).get(0);
        assertEquals(new File(music, "RTCallRecorder"), new File(item.getPath()).getParentFile());
    }

    /**
     * Writes a 3-byte file straight under storage and saves a row dated age milliseconds back from
     * now; lock 2 makes it a favourite.
     */
    private File recording(String name, long age, int lock) throws Exception {
        File file = new File(storage, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        RecordedItem item = new RecordedItem();
        item.setFileDate(String.valueOf(System.currentTimeMillis() - age));
        item.setPath(file.getPath());
        item.setLock(lock);
        item.setCallType("INCOMING");
        new RTRecDB(app).saveRecording(app, item);
        return file;
    }

    @Test
    public void autoDeleteAgeIsStoredAndDeleteNowRemovesOlderRecordings() throws Exception {
        // Ages of 20 days and 1 day are checked against a 10-day limit.
        long day = 24L * 60 * 60 * 1000;
        File old = recording("old.3gp", 20 * day, 1);
        File favourite = recording("favourite.3gp", 20 * day, 2);
        File recent = recording("recent.3gp", day, 1);
        StorageSettings screen = open(StorageSettings.class);
        assertTrue(checked(screen, R.id.optnever));
        click(screen, R.id.opt10days);
        assertEquals(10, prefs.getInt("AutoDeleteCallValue", 0));
        // The first press is not followed by idle and the second is, so the checks see the effect
        // of both presses.
        screen.findViewById(R.id.btnDeleteNow).performClick();
        click(screen, R.id.btnDeleteNow);
        assertFalse(old.exists());
        assertTrue(favourite.exists());
        assertTrue(recent.exists());
        assertEquals(1, new RTRecDB(app).RetrieveAllRecordings(app).size());
        // Reopening the screen shows the 10-day option still checked.
        assertTrue(checked(open(StorageSettings.class), R.id.opt10days));
        assertEquals(5L * 1024 * 1024 * 4096, util.getUsedSpace(app), 0);
    }

    @Test
    public void encryptionAsksForAPasscodeAndStoresMatchingCodes() {
        SecuritySettings security = open(SecuritySettings.class);
        // Turning encryption on opens the passcode dialog, and matching codes store both the
        // switch and the code.
        click(security, R.id.tglEncrypt);
        answer(DialogInterface.BUTTON_POSITIVE, "1234", "1234");
        assertTrue(prefs.getBoolean("EncryptionStatusValue", false));
        assertEquals("1234", prefs.getString("PassCodeValue", ""));
        assertEquals("PassCode Successfully Set", ShadowToast.getTextOfLatestToast());
        // With a code already stored, the passcode lock switches on without answering a dialog.
        click(security, R.id.tglPassCode);
        assertTrue(prefs.getBoolean("Enable_PassCode", false));
        security = open(SecuritySettings.class);
        assertTrue(checked(security, R.id.tglEncrypt) && checked(security, R.id.tglPassCode));
        // Two clicks turn encryption off and back on; the second click needs no dialog answer, and
        // encryption stays stored on.
        click(security, R.id.tglEncrypt);
        click(security, R.id.tglEncrypt);
        assertTrue(prefs.getBoolean("EncryptionStatusValue", false));
    }

    @Test
    public void aMismatchedOrEmptyPasscodeIsRefusedAndTheSwitchGoesBackOff() {
        SecuritySettings security = open(SecuritySettings.class);
        click(security, R.id.tglPassCode);
        // Different codes are refused with a toast, and the switch and its preference stay off.
        answer(DialogInterface.BUTTON_POSITIVE, "1234", "4321");
        assertEquals("PassCode do not match or invalid", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(security, R.id.tglPassCode));
        assertFalse(prefs.getBoolean("Enable_PassCode", false));
        click(security, R.id.tglEncrypt);
        // Empty codes are refused too: the switch goes back off and no code is stored.
        answer(DialogInterface.BUTTON_POSITIVE, "", "");
        assertFalse(checked(security, R.id.tglEncrypt));
        assertEquals("", prefs.getString("PassCodeValue", ""));
    }

    @Test
    public void changePasscodeStoresTheNewCode() {
        prefs.edit().putString("PassCodeValue", "1234").commit();
        SecuritySettings security = open(SecuritySettings.class);
        click(security, R.id.btnSave_PassCode);
        // Matching codes replace the stored 1234.
        answer(DialogInterface.BUTTON_POSITIVE, "5678", "5678");
        assertEquals("5678", prefs.getString("PassCodeValue", ""));
        click(security, R.id.btnSave_PassCode);
        // Mismatched codes leave 5678 in place.
        answer(DialogInterface.BUTTON_POSITIVE, "1111", "2222");
        assertEquals("5678", prefs.getString("PassCodeValue", ""));
    }

    @Test
    public void appLockLetsTheRightCodeInAndClosesOnAWrongCodeOrCancel() {
        prefs.edit().putBoolean("Enable_PassCode", true).putString("PassCodeValue", "1234").commit();
        MainActivity home = open(MainActivity.class);
        // The lock dialog shows when home opens, and the right code dismisses it and leaves home
        // running.
        answer(DialogInterface.BUTTON_POSITIVE, "1234");
        assertFalse(home.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        home = open(MainActivity.class);
        // A wrong code finishes home and shows a toast.
        answer(DialogInterface.BUTTON_POSITIVE, "9999");
        assertTrue(home.isFinishing());
        assertEquals("Incorrect PassCode", ShadowToast.getTextOfLatestToast());

        home = open(MainActivity.class);
        // Cancelling with nothing typed also finishes home.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
    }
}
