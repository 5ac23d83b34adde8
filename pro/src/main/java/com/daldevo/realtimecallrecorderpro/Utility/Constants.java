/*
 * Holds the names under which settings are stored and read, such as the recording path, encryption
 * status, passcode and filtering options. It also holds the log tag and two alarm timing values.
 * Everything is static and final, so callers read these directly without creating an instance.
 */
package com.daldevo.realtimecallrecorderpro.Utility;

import android.os.SystemClock;

public class Constants {

    public static final String LOG_TAG = "RTCallRecorder";

    public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    public static final String ACCESS_KEY_NAME = "ACCESS_KEY";

    public static final String RecordingPath_KEY = "RecordingPathValue";
    public static final String EncryptionStatus_KEY = "EncryptionStatusValue";
    public static final String PassCode_KEY = "PassCodeValue";
    public static final String EnableSpeaker_KEY = "EnableSpeakerValue";
    public static final String RecordAllInList_KEY = "RecordAllInListValue";
    public static final String RecordAllExceptList_KEY = "RecordAllExceptListValue";
    public static final String Sample_Rate_KEY = "SampleRateValue";
    public static final String EnableCallRecording_KEY = "EnableCallRecordingValue";
    public static final String Audio_Source_KEY = "AudioSourceValue";
    public static final String Recording_Channel_KEY = "RecordMonoValue";
    public static final String FileFormat_KEY = "FileFormatValue";
    public static final String DropBox_Sync_KEY = "dropBoxSyncValue";
    /**
     * Unlike its neighbours, this holds a folder path, not a setting name.
     */
    public static final String DropBox_Path_KEY = "/Recordings/";
    public static final String Beep_DuringCall_KEY = "BeepDuringCallValue";
    public static final String PausePlayback_KEY = "PausePlaybackValue";
    public static final String AutoAdjustVolume_KEY = "AutoAdjustVolumeValue";
    public static final String Hide_Call_KEY = "HideCallValue";
    public static final String AutoSendMail_KEY = "AutoMailCallValue";
    public static final String AutoDelete_Call_KEY = "AutoDeleteCallValue";
    public static final String WIFI_KEY = "WIFIValue";
    public static final String ShowNotification_KEY = "ShowNotificationValue";
    public static final String Hide_toast_KEY = "HideToastValue";
    /**
     * util.DecryptAudio uses this as the fixed file name for the decrypted copy, written into the
     * same folder as the encrypted recording.
     */
    public static final String Temp_Decrypted_KEY = "tempdecrytedValue.3gp";
    public static final String EnableNumberFiltering_KEY = "EnableNumberFilteringValue";
    public static final String PromptSaveCallDialog_KEY = "PromptSaveCallDialog";
    public static final String Enable_PassCode_KEY = "Enable_PassCode";
    public static final String ShowContactPhoto = "ContactPhotoValue";

    public static final String popUp_Shown_KEY = "popUpShownValue";

    public static final String addLocation_Call_KEY = "addLocation_CallValue";

    /**
     * 12 hours in milliseconds: 1000 × 60 × 60 × 12 = 43,200,000, which still fits in int
     * arithmetic before widening to long.
     */
    public static final long PRUNING_ALARM_INTERVAL = 1000 * 60 * 60 * 12;
    /**
     * Evaluated once, when this class is first initialized. It is that moment's elapsed-realtime
     * reading plus 30,000 ms, not a time measured from each later use.
     */
    public static final long ALARM_TRIGGER_AT_TIME = SystemClock.elapsedRealtime() + 30 * 1000;

}
