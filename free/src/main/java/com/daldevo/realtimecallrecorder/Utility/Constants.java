/*
 * Holds the string keys under which settings are saved in SharedPreferences, plus a few fixed file
 * and folder names and two alarm timing values. The quoted strings, not the constant names, are
 * what gets stored, so changing a string makes values saved under the old one unreachable.
 */
package com.daldevo.realtimecallrecorder.Utility;

import android.app.AlarmManager;
import android.os.SystemClock;

/**
 *	This class blocks all elements that are common through out the application and
 *	ease at the time of modification. Like all key used in Shared Preference.
 */
public class Constants {
	// ----------------------------------- Messages ------------------------------------
	public static final String LOG_TAG = "RTCallRecorder";

	// ---------------------------------------------------------------------------------
	// Listed all the keys that are used in shared preference.

	public static final String EnableCallRecording_KEY="EnableCallRecordingValue";
	public static final String EnableNumberFiltering_KEY="EnableNumberFilteringValue";
	public static final String DropBox_Sync_KEY ="dropBoxSyncValue";
	public static final String FileFormat_KEY = "FileFormatValue";
	public static final String Beep_DuringCall_KEY = "BeepDuringCallValue";
	public static final String AutoAdjustVolume_KEY = "AutoAdjustVolumeValue";
	public static final String EnableSpeaker_KEY = "EnableSpeakerValue";
	public static final String Sample_Rate_KEY="SampleRateValue";
	public static final String Audio_Source_KEY="AudioSourceValue";
	public static final String EncryptionStatus_KEY = "EncryptionStatusValue";
	public static final String RecordingPath_KEY = "RecordingPathValue";
	/**
	 * Not a preference key but a file name: DecryptAudio writes decrypted audio to this name in
	 * the recording's own folder, deleting any earlier copy first.
	 */
	public static final String Temp_Decrypted_KEY = "tempdecrytedValue.3gp";
	/**
	 * A folder path with leading and trailing slashes, not a preference key.
	 */
	public static final String DropBox_Path_KEY = "/Recordings/";
	public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	public static final String AutoSendMail_KEY = "AutoMailCallValue";
	public static final String AutoDelete_Call_KEY = "AutoDeleteCallValue";
	public static final String Hide_Call_KEY = "HideCallValue";
	public static final String addLocation_Call_KEY = "addLocation_CallValue";
	public static final String PausePlayback_KEY = "PausePlaybackValue";
	public static final String popUp_Shown_KEY = "popUpShownValue";
	public static final String PromptSaveCallDialog_KEY = "PromptSaveCallDialog";
	public static final String ShowNotification_KEY = "ShowNotificationValue";
	public static final String Enable_PassCode_KEY = "Enable_PassCode";
	public static final String PassCode_KEY = "PassCodeValue";
	public static final String Hide_toast_KEY = "HideToastValue";
	/**
	 * The stored string differs from the constant name, so search for both when tracing this
	 * setting.
	 */
	public static final String Recording_Channel_KEY = "RecordMonoValue";
	public static final String ShowContactPhoto = "ContactPhotoValue";
	public static final String RecordAllInList_KEY = "RecordAllInListValue";
	public static final String RecordAllExceptList_KEY = "RecordAllExceptListValue";
	public static final String WIFI_KEY = "WIFIValue";

	/**
	 * Computed once when the class is initialized, from the elapsedRealtime clock, so every later
	 * read returns the same instant. That instant is 30,000 ms after first load and may already be
	 * past.
	 */
	public static final long ALARM_TRIGGER_AT_TIME = SystemClock
			.elapsedRealtime() + 30000; // 30 seconds from now.
	/**
	 * 12 × INTERVAL_HOUR = 12 × 3,600,000 ms = 43,200,000 ms.
	 */
	public static final long PRUNING_ALARM_INTERVAL = 12 * AlarmManager.INTERVAL_HOUR; // 12 hours


}
