/*
 * Formats numbers into display text: a count of seconds into a clock-style length, and epoch
 * milliseconds into a localised date or a 24-hour time.
 */
package com.daldevo.realtimecallrecorder.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text for the list rows: a call's length and the date and time of an epoch-millisecond value.
 */
public class TimeUtilsStatic {

    /** 75 gives "01:15", 3725 gives "1:02:05". */
    public static String ConvertSecondsToDurationTimeFormat(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        // The hours field appears only when it is non-zero, so the two-field form covers up to
        // 3599 seconds, which gives 59:59.
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String FormatLongDateOnly(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    public static String FormatLongDateToTimeOnly(long millis) {
        // HH gives a 24-hour clock even in locales that prefer 12-hour time.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
