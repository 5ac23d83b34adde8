/*
 * Plain data holder with public, unchecked fields and no behaviour; its users read and write the
 * fields directly.
 */
package com.daldevo.realtimecallrecorder.Model;

import java.util.Date;

/**
 * One call-log row, filled column by column in util.LoadCallRecord.
 */
public class PhoneLogRecord {
    public int aplr_id;
    public String aplr_number;
    public String aplr_name;
    public int aplr_type;
    public int aplr_duration;
    public Date aplr_time;
    public long aplr_photo_id;
}
