/*
 * Plain bean whose setters store values without checks. CallRecordingService fills one for each
 * finished call, the adapters read it for display and playback, and SyncBackgroundService reads
 * the pending items through its getters.
 */
package com.daldevo.realtimecallrecorder.Model;

/**
 * One recorded call as stored in the recordings table. The status fields are flags: 0 unset,
 * 1 pending, 2 done (lock: 2 means favourite).
 */
public class RecordedItem {

    private int Id;
    /**
     * Epoch milliseconds as text: LatestRecordingListAdapter parses it with Long.parseLong, and
     * SyncBackgroundService passes it to RTRecDB's status updates to select the row.
     */
    private String FileDate;
    /**
     * Full path of the file; CallRecordingService chooses the recording format from its extension.
     */
    private String Path;
    private String Description;
    private String CallType;
    private String PhoneNumber;
    private String Location;
    private String Title;
    private String Size;
    private String FileType;
    private String Name;
    /**
     * Whole seconds; defaults to 0 so that callers which unbox it still work on an item never
     * given a duration.
     */
    private Integer Duration = 0;
    /**
     * CallRecordingService sets this to 1 on every save.
     */
    private int Lock;
    /**
     * EmailStatus and DropboxsyncStatus are set to 1 when auto-mail or Dropbox sync is on, which
     * marks the item as pending for SyncBackgroundService.
     */
    private int EmailStatus;
    private int DropboxsyncStatus;
    /**
     * Reaches RTMusicPlayerActivity as the status extra, where a value of 2 makes it decrypt
     * before playing.
     */
    private int EncryptionStatus;
    private int Contact_Id;
    private int Photo_Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getFileDate() {
        return FileDate;
    }

    public void setFileDate(String fileDate) {
        FileDate = fileDate;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCallType() {
        return CallType;
    }

    public void setCallType(String callType) {
        CallType = callType;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public Integer getDuration() {
        return Duration;
    }

    public void setDuration(Integer duration) {
        Duration = duration;
    }

    public int getLock() {
        return Lock;
    }

    public void setLock(int lock) {
        Lock = lock;
    }

    public int getEmailStatus() {
        return EmailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        EmailStatus = emailStatus;
    }

    public int getDropboxsyncStatus() {
        return DropboxsyncStatus;
    }

    public void setDropboxsyncStatus(int dropboxsyncStatus) {
        DropboxsyncStatus = dropboxsyncStatus;
    }

    public int getEncryptionStatusStatus() {
        return EncryptionStatus;
    }

    public void setEncryptionStatus(int encryptionStatus) {
        EncryptionStatus = encryptionStatus;
    }

    /**
     * Contact_Id and Photo_Id have setters but no getters, so nothing can read them back through
     * this class.
     */
    public void setContact_Id(int contact_Id) {
        Contact_Id = contact_Id;
    }

    public void setPhoto_Id(int photo_Id) {
        Photo_Id = photo_Id;
    }
}
