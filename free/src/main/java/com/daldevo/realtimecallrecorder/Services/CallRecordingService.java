/*
 * Keeps the call state in fields across separate start commands, so the order of broadcasts
 * (RINGING or OUTGOING, then OFFHOOK, then IDLE) decides the call type, the number and the file
 * name. Two recording paths share one lifecycle: a MediaRecorder for compressed formats, and an
 * AudioRecord with a writer thread for .wav. In both cases a non-null recorder field marks a
 * recording in progress. Stopping releases the audio resources, restores the speaker, measures the
 * duration, and then either opens the save dialog or saves straight to the database, which may
 * start SyncBackgroundService.
 */
package com.daldevo.realtimecallrecorder.Services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldevo.realtimecallrecorder.Activities.saveCallDialog;
import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;
import com.daldevo.realtimecallrecorder.Utility.NotificationBar;
import com.daldevo.realtimecallrecorder.Utility.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records one call at a time. PhoneStateReceiver passes each call state: the recording starts
 * when the call goes off-hook and stops when it goes idle; then the call is offered in
 * saveCallDialog, or saved at once when the save prompt is off. A .wav file is recorded as 16-bit
 * PCM through an AudioRecord, at SampleRateValue with RecordMonoValue's channels; the RIFF/WAVE
 * header's sizes are filled in when the recording stops.
 */
public class CallRecordingService extends Service {

    /**
     * Extra keys and the made-up outgoing state shared with PhoneStateReceiver; changing a value
     * on one side breaks the other.
     */
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_NUMBER = "number";
    public static final String STATE_OUTGOING = "OUTGOING";

    /** AudioSourceValue 0..5, in the order of AudioSettings' fields. */
    private static final int[] AUDIO_SOURCES = {MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.VOICE_CALL,
            MediaRecorder.AudioSource.VOICE_DOWNLINK, MediaRecorder.AudioSource.VOICE_UPLINK,
            MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.AudioSource.CAMCORDER};

    private SharedPreferences prefs;
    private MediaRecorder recorder;
    /**
     * callType and phoneNumber carry the current call from one start command to the next and are
     * cleared on IDLE; path and datecreated stay set until the next recording starts.
     */
    private String phoneNumber, callType, path, datecreated;
    private long startedAt;
    private boolean speakerOn;
    private AudioRecord wavRecord;
    private RandomAccessFile wavFile;
    private Thread wavWriter;
    /**
     * volatile, so the writer thread sees the stop request that the main thread sets.
     */
    private volatile boolean wavRecording;
    private int wavRate, wavChannels;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null state, which matches no branch and changes nothing.
        String state = intent == null ? null : intent.getStringExtra(EXTRA_STATE);
        String number = intent == null ? null : intent.getStringExtra(EXTRA_NUMBER);
        if (STATE_OUTGOING.equals(state)) {
            callType = "OUTGOING";
            phoneNumber = number;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callType = "INCOMING";
            phoneNumber = number;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // OFFHOOK with no RINGING or OUTGOING before it is treated as outgoing and takes its
            // number from this broadcast.
            if (callType == null) {
                callType = "OUTGOING";
            }
            if (phoneNumber == null) {
                phoneNumber = number;
            }
            startRecording();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // IDLE ends the call: the recording is finished, the per-call fields are reset so the
            // next call starts fresh, and the service stops itself.
            stopRecording();
            callType = null;
            phoneNumber = null;
            stopSelf();
        }
        // Not sticky: a service that is killed is not recreated until a new broadcast arrives.
        return START_NOT_STICKY;
    }

    private void startRecording() {
        // A non-null recorder means a recording is already running, so a repeated OFFHOOK during
        // one call does not start a second one.
        if (recorder != null || !prefs.getBoolean("EnableCallRecordingValue", true)) {
            return;
        }
        // Without mounted external storage nothing is recorded and recorder stays null, so the
        // later IDLE saves nothing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        String folder = prefs.getString("RecordingPathValue", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "RTCallRecorder/");
        datecreated = String.valueOf(System.currentTimeMillis());
        // The name is built as In_ or Out_, then the number, an underscore, the creation time in
        // milliseconds and the format extension, for example Out_<number>_<millis>.3gp.
        path = new File(folder, ("INCOMING".equals(callType) ? "In_" : "Out_") + phoneNumber + "_" + datecreated
                + "." + prefs.getString("FileFormatValue", "3gp")).getPath();
        // An index into AUDIO_SOURCES that defaults to 1 (VOICE_CALL); an out-of-range value
        // throws inside the try and aborts the start.
        int source = prefs.getInt("AudioSourceValue", 1);
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            File directory = new File(path).getParentFile();
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Path to file could not be created.");
            }
            // With HideCallValue on (the default), a .nomedia file keeps media scanners out of the folder.
            if (prefs.getBoolean("HideCallValue", true)) {
                util.WriteToPath(".nomedia", "", path, this);
            } else {
                util.DeleteFileFromSDCard(new File(directory, ".nomedia"));
            }
            if (path.endsWith(".wav")) {
                // For .wav the MediaRecorder is never configured; it is kept only as the running
                // marker and released on stop.
                if (!startWav(AUDIO_SOURCES[source])) {
                    throw new IOException("WAV recording could not start.");
                }
            } else {
                // MediaRecorder requires this order of calls: source, output format, encoder,
                // output file, prepare, start.
                mediaRecorder.setAudioSource(AUDIO_SOURCES[source]);
                if (path.endsWith(".3gp")) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                }
                if (path.endsWith(".mp4")) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                }
                if (path.endsWith(".amr")) {
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                }
                // Every compressed format uses the AMR_NB encoder, .mp4 included.
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(path);
                mediaRecorder.prepare();
                mediaRecorder.start();
            }
        } catch (Exception e) {
            Log.e("RTCallRecorder", "Recording could not start", e);
            // On any failure the unused recorder is released and the field stays null, so IDLE
            // finds no recording to stop.
            mediaRecorder.release();
            return;
        }
        recorder = mediaRecorder;
        startedAt = SystemClock.elapsedRealtime();
        // The speaker state is remembered, so stopRecording turns the speaker off only when this
        // service turned it on.
        if (prefs.getBoolean("EnableSpeakerValue", false)) {
            util.TurnOnSpeaker(this);
            speakerOn = true;
        }
        if (prefs.getBoolean("BeepDuringCallValue", false)) {
            // Plays a 200 ms beep on the call stream at full ToneGenerator volume (100) to mark
            // the start.
            new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        }
    }

    private void stopRecording() {
        // When there is no recording, for example after a missed call or a failed start, there is
        // nothing to stop or save.
        if (recorder == null) {
            return;
        }
        // A failed stop is only logged, so the resources are still released and the call is still
        // saved or offered.
        try {
            if (wavRecord != null) {
                stopWav();
            } else {
                recorder.stop();
            }
        } catch (Exception e) {
            Log.e("RTCallRecorder", "Recording could not stop", e);
        }
        recorder.release();
        recorder = null;
        wavRecord = null;
        if (speakerOn) {
            util.TurnOffSpeaker(this);
            speakerOn = false;
        }
        // Whole seconds, truncated: 65,900 ms elapsed gives 65.
        int duration = (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
        String name = contactName(phoneNumber);
        if (prefs.getBoolean("PromptSaveCallDialog", false)) {
            // popUpShownValue is reset and committed synchronously before the dialog starts.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("popUpShownValue", false);
            editor.commit();
            Intent dialog = new Intent(this, saveCallDialog.class);
            dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.putExtra("name", name);
            dialog.putExtra("Path", path);
            dialog.putExtra("phonenumber", phoneNumber);
            dialog.putExtra("date", datecreated);
            dialog.putExtra("calltype", callType);
            dialog.putExtra("duration", duration);
            startActivity(dialog);
        } else {
            saveRecording(name, duration);
        }
    }

    /** The contact's name for the number, or "" when the contacts app has none. */
    private String contactName(String number) {
        String name = "";
        try {
            Cursor c = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (c.moveToFirst()) {
                name = c.getString(0);
            }
            c.close();
        } catch (Exception e) {
            Log.e("RTCallRecorder", "Contact lookup failed", e);
        }
        return name;
    }

    private boolean startWav(int audioSource) {
        String sampleRate = prefs.getString("SampleRateValue", "44.1KHz");
        // Maps the setting's label to hertz: 11KHz gives 11025, 16KHz gives 16000, 22KHz gives
        // 22050, and anything else, including the default 44.1KHz, gives 44100.
        wavRate = "11KHz".equals(sampleRate) ? 11025 : "16KHz".equals(sampleRate) ? 16000 : "22KHz".equals(sampleRate) ? 22050 : 44100;
        int channelMask = prefs.getInt("RecordMonoValue", AudioFormat.CHANNEL_IN_STEREO);
        // Only the exact mono mask counts as one channel; any other stored mask is written to the
        // header as two channels.
        wavChannels = channelMask == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        // This minimum buffer size is also the chunk size that the writer thread reads.
        final int bufferSize = AudioRecord.getMinBufferSize(wavRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        wavRecord = new AudioRecord(audioSource, wavRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            wavRecord.startRecording();
            // startRecording can fail without throwing, so the recording state is checked
            // explicitly.
            if (wavRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord did not start.");
            }
            wavFile = new RandomAccessFile(path, "rw");
            // Truncates any old file and writes a placeholder header with a data length of zero,
            // so the audio starts at byte 44.
            wavFile.setLength(0);
            wavFile.write(wavHeader(0));
        } catch (Exception e) {
            Log.e("RTCallRecorder", "WAV recording could not start", e);
            wavRecord.release();
            wavRecord = null;
            return false;
        }
        wavRecording = true;
        wavWriter = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try {
                    while (wavRecording) {
                        // read blocks until data is available; results of zero or less (error
                        // codes) are skipped rather than written.
                        int read = wavRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            wavFile.write(buffer, 0, read);
                        }
                    }
                } catch (IOException e) {
                    Log.e("RTCallRecorder", "WAV data could not be written", e);
                }
            }
        });
        wavWriter.start();
        return true;
    }

    private void stopWav() throws IOException {
        wavRecording = false;
        // Clearing the flag first lets the loop exit after its current read.
        wavRecord.stop();
        try {
            // Joining before the header is rewritten ensures that no audio write lands after the
            // seek to 0.
            wavWriter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        wavRecord.release();
        wavFile.seek(0);
        // The data length is everything after the 44-byte header; a 176,444-byte file gives
        // 176,400 bytes, one second of 44.1 kHz stereo.
        wavFile.write(wavHeader(wavFile.length() - 44));
        wavFile.close();
    }

    /** The 44-byte RIFF/WAVE header of 16-bit PCM with the given data length. */
    private byte[] wavHeader(long dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data length, which is the file size minus the 8 bytes of
        // the RIFF id and size field.
        header.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        // The fmt chunk holds size 16, format 1 (PCM), the channel count, the rate, a byte rate of
        // rate×channels×2 (176,400 for 44,100 Hz stereo), a block align of channels×2, and 16 bits
        // per sample.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) wavChannels).putInt(wavRate)
                .putInt(wavRate * wavChannels * 2).putShort((short) (wavChannels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataLength);
        return header.array();
    }

    /** Stores the call as saveCallDialog's Yes does. */
    private void saveRecording(String name, int duration) {
        boolean autoSendMail = prefs.getBoolean("AutoMailCallValue", false);
        boolean dropBoxSync = prefs.getBoolean("dropBoxSyncValue", false);
        boolean encryptCall = prefs.getBoolean("EncryptionStatusValue", false);
        RecordedItem recordedItem = new RecordedItem();
        recordedItem.setDuration(duration);
        recordedItem.setFileDate(datecreated);
        // Every new item gets lock 1; each status field set to 1 marks work pending for
        // SyncBackgroundService.
        recordedItem.setLock(1);
        recordedItem.setPath(path);
        recordedItem.setName(name);
        recordedItem.setTitle("");
        recordedItem.setDescription("");
        recordedItem.setPhoneNumber(phoneNumber);
        if (autoSendMail) {
            recordedItem.setEmailStatus(1);
        }
        if (dropBoxSync) {
            recordedItem.setDropboxsyncStatus(1);
        }
        if (encryptCall) {
            recordedItem.setEncryptionStatus(1);
        }
        recordedItem.setCallType(callType);
        recordedItem.setFileType(prefs.getString("FileFormatValue", "3gp"));
        new RTRecDB(this).saveRecording(this, recordedItem);

        if (prefs.getBoolean("ShowNotificationValue", false)) {
            NotificationBar.handleNotificationBar(this, prefs, phoneNumber);
        }
        // The sync service is started only when some pending work has just been flagged.
        if (autoSendMail || encryptCall || dropBoxSync) {
            startService(new Intent(this, SyncBackgroundService.class));
        }
    }
}
