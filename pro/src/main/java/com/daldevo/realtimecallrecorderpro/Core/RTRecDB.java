/*
 * Keeps recording metadata, a list of filter phone numbers and a pending-mail list in one private
 * SQLite database named RTRecDB. Constructing an instance creates the three tables, so the other
 * methods can assume they exist; each method then opens its own handle and closes it before
 * returning. saveRecording inserts a recording with its email, sync and encryption flags; the
 * matching Retrieve queries pick rows whose flag is 1; the update methods, keyed by the
 * datecreated text, set the flag to 2 so the row drops out of the next query. The filter and
 * pendingmail tables are plain lists, read and pruned by their own methods.
 */
package com.daldevo.realtimecallrecorderpro.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;

import java.util.ArrayList;

/**
 * Each method opens the database by name, works, then closes it, so the db field only holds the
 * handle of the latest call and nothing stays open between calls.
 */
public class RTRecDB {

    /**
     * Every method opens the database by this name through the Context it is given, so all
     * instances and callers share one file in the app's private storage.
     */
    private static final String DATABASE_NAME = "RTRecDB";
    /**
     * Holds one phone number per row. RetrievePhoneNumbers, checkMatch, getPhoneNumber and the two
     * delete methods read or prune it; nothing else in this class touches it.
     */
    private static final String FILTER_TABLE = "tbl_rtrc_filter";

    /**
     * Holds one row per recording. Most queries and updates in this class work on this table, and
     * many of them locate a row by its datecreated text rather than by id.
     */
    private static final String RECORDINGS_TABLE = "recordings";
    /**
     * Written by savePendingMail, read by RetrieveLockedPaths and pruned by deletePendingMail and
     * deletePendingMailByPath. RetrievePendingMails does not read this table.
     */
    private static final String PENDINGMAIL_TABLE = "pendingmail";

    private SQLiteDatabase db;



    /**
     * checkMatch and getPhoneNumber compare the stored text exactly, so "+15551234" and "5551234"
     * count as different numbers.
     */
    private static final String CREATE_TABLE_RTCR_FILTER =
            "create table if not exists " + FILTER_TABLE + " (id integer primary key autoincrement, "
                    + "phonenumber text" + ");";

    /**
     * The emailstatus, syncstatus and status columns act as flags: the Retrieve queries below pick
     * rows where they are 1, and the matching update methods set them to 2.
     */
    private static final String CREATE_TABLE_RECORDINGS =
            "create table if not exists " + RECORDINGS_TABLE + " (id integer primary key autoincrement, "
                    + "datecreated text, path text,"
                    + "description text,calltype text,phonenumber text,location text,title text, size text, filetype text,name text,lockstatus integer,emailstatus integer,syncstatus integer,status integer,duration integer,contactid integer,photoid integer,freetext1 text,freetext2 text,freetext3 text"
                    + ");";

    /**
     * savePendingMail writes only datecreated and path, so description stays null for rows added
     * through this class.
     */
    private static final String CREATE_TABLE_PENDINGMAIL =
            "create table if not exists " + PENDINGMAIL_TABLE + " (id integer primary key autoincrement, "
                    + "datecreated text, path text,"
                    + "description text"
                    + ");";


    /**
     * Creates the three tables on first use; "if not exists" makes a second construction harmless.
     * An SQLException is printed and ignored, and the handle is still closed afterwards.
     */
    public RTRecDB(Context ctx)
    {
        try
        {
            // MODE_PRIVATE keeps the file private to the app.
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Each statement is independent; if one throws, the tables after it in this order are
            // not created during this construction, though a later construction tries again.
            db.execSQL(CREATE_TABLE_RTCR_FILTER);
            db.execSQL(CREATE_TABLE_RECORDINGS);
            db.execSQL(CREATE_TABLE_PENDINGMAIL);

        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // The handle is closed at once, so every other method must open the database again before
        // it works.
        db.close();
    }

    /**
     * Duplicate numbers are not rejected: the filter table has no unique constraint, so each call
     * adds a row.
     */
    public boolean saveRecord(Context ctx, String phoneNumber)
    {
        boolean isValid = false;
        try{
            // Each method reopens by name rather than keeping a handle, so no state from an
            // earlier call is needed.
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("phonenumber", phoneNumber);
            // A failed insert either returns -1 or throws; both paths leave isValid false.
            long rowId= db.insert(FILTER_TABLE, null, values);
            // insert returns -1 on failure; autoincrement ids start at 1, so any successful insert
            // gives a value above 0.
            if (rowId > 0) {
                isValid = true;
            }
            db.close();
        }
        catch(Exception ex)
        {
            // Closing in the catch as well as in the try keeps the handle from staying open when
            // building the values or inserting throws.
            db.close();
            isValid = false;
        }
        return isValid;
    }

    public ArrayList<String> RetrievePhoneNumbers(Context ctx)
    {
        // The list is built fresh on each call, so changes by other callers are seen the next
        // time.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        ArrayList<String> returnHash = new ArrayList<String>();
        // No order is requested, so numbers come back in whatever order SQLite returns them.
        Cursor c = db.query (
                FILTER_TABLE,
                new String[] { "phonenumber" },
                null, null, null, null, null);
        // Returns null, not an empty list, when the table has no rows. Rows with a null number are
        // skipped, so a non-empty table can still give an empty list.
        int numRows = c.getCount();
        // moveToFirst followed by numRows calls to moveToNext visits each row once. The loop index
        // does not pick a list position, so skipped null rows simply make the list shorter.
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {

                returnHash.add(c.getString(0));

            }
            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnHash = null;
        return returnHash;
    }

    /**
     * Check if authorized phone number
     *
     */
    public boolean checkMatch(Context ctx, String phoneNumber)
    {
        // The number goes in as a bound argument, so its text is matched literally and never read
        // as SQL.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Cursor c = db.query (
                FILTER_TABLE,
                new String[] { "phonenumber" },
                "phonenumber=?", new String[] { phoneNumber }, null, null, null);
        // One matching row is enough. A number saved twice gives a count of 2 and still returns
        // true.
        int numRows = c.getCount();
         boolean result=false;
        if (numRows > 0) {
         result=true;
        }

        c.close();
        db.close();

        return result;
    }


    /**
     * Get phone number to match
     *
     */
    public String getPhoneNumber(Context ctx, String phoneNumber)
    {
        // On a match this returns the stored text, which equals the argument; on no match it
        // returns the empty string, so the result works as a membership test.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String accountName="";
        Cursor c = db.query (
                FILTER_TABLE,
                new String[] { "phonenumber" },
                "phonenumber=?", new String[] { phoneNumber }, null, null, null);
            // moveToFirst is false when the query found nothing, which leaves accountName as "".
            if (c.moveToFirst() && c.getString(0) != null) {
                accountName=c.getString(0);
            }
        c.close();
        db.close();
        return accountName;

    }

    /**
     * Delete all PhoneNumbers
     *
     */
    public boolean deleteAllPhoneNumbers(Context ctx) {
        boolean returnValue = false;
        // Passing null as the where clause removes every row, and delete then reports how many
        // rows went.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        int rowsAffected = db.delete(FILTER_TABLE,
                null, null);

        // Deleting from an already empty table returns false even though nothing failed.
        if (rowsAffected > 0)returnValue = true;
        db.close();
        return returnValue;

    }

    /**
     * Delete a phoneNumber
     *
     */
    public boolean deletePhoneNumber(Context ctx, String phoneNumber) {
        // Removes every row holding this exact number, duplicates included, and returns true when
        // at least one was removed.
        boolean returnValue = false;
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        int rowsAffected = db.delete(FILTER_TABLE,
                "phonenumber=?", new String[] { phoneNumber });

        if (rowsAffected > 0)returnValue = true;
        db.close();
        return returnValue;
    }

    /**
     * Returns true only when the insert produced a row id. Any exception closes the handle and
     * returns false.
     */
    public boolean savePendingMail(Context ctx, String path)
    {
        boolean isValid = false;
        try{
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            // Stores the current time in milliseconds. deletePendingMail later removes the row by
            // this same value.
            values.put("datecreated", System.currentTimeMillis());
            // The path is stored as given. RetrieveLockedPaths later prefixes the external storage
            // root, so a path stored as "/RTCallRecorder/a.amr" comes back as that root followed
            // by "/RTCallRecorder/a.amr".
            values.put("path", path);
            long rowId= db.insert(PENDINGMAIL_TABLE, null, values);
            if (rowId > 0) {
                isValid = true;
            }
            db.close();
        }
        catch(Exception ex)
        {
            db.close();
            isValid = false;
        }
        return isValid;
    }


    /**
     * Reads the recordings table, not pendingmail: a row is pending while emailstatus is 1, and
     * updatePendingMail sets it to 2.
     */
    public ArrayList<RecordedItem> RetrievePendingMails(Context ctx){


        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();


        // Sorting on a text column compares character by character, so newest-first holds while
        // every stored timestamp has the same number of digits.
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","calltype","phonenumber","title","name","duration","id","path" },
                "emailstatus=1",
                null, null, null,"datecreated DESC",null);
        int numRows = c.getCount();
        c.moveToFirst();
        // The getters below read by position in the projection, so changing the column array means
        // renumbering every index.
        for (int i = 0; i < numRows; ++i) {
            // Rows whose datecreated is null are left out of the result.
            if (c.getString(0) != null) {
                RecordedItem returnHash = new RecordedItem();
                returnHash.setFileDate(c.getString(0));
                returnHash.setCallType(c.getString(1));
                returnHash.setPhoneNumber(c.getString(2));
                returnHash.setTitle(c.getString(3));
                returnHash.setName(c.getString(4));
                returnHash.setDuration(c.getInt(5));
                returnHash.setId(c.getInt(6));
                returnHash.setPath(c.getString(7));
                // While no row has been skipped, i equals the current list size, so each item is
                // appended in cursor order.
                returnVector.add(i,returnHash);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        // An empty result gives null rather than an empty list, so callers must check for null
        // before iterating.
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }

    /**
     * Rows with syncstatus 1 are waiting to be synced; updateDropBoxSyncedFile sets them to 2.
     */
    public ArrayList<RecordedItem> RetrievePendingDropBoxFiles(Context ctx){


        // Only datecreated and path are read; every other field of each returned item keeps the
        // value a new RecordedItem starts with.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();


        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","path" },
                "syncstatus=1",
                null, null, null,"datecreated DESC",null);
        int numRows = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                RecordedItem returnHash = new RecordedItem();
                returnHash.setFileDate(c.getString(0));
                // The date set here is the key that updateDropBoxSyncedFile takes to mark this row
                // as synced.
                returnHash.setPath(c.getString(1));
                returnVector.add(i,returnHash);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }

    /**
     * Rows with status 1 are waiting for encryption; updateEncryptionStatus sets them to 2.
     */
    public ArrayList<RecordedItem> RetrievePendingEncryptionFiles(Context ctx){


        // Same shape as RetrievePendingDropBoxFiles, but the filter is the status column; the
        // returned date is the key updateEncryptionStatus expects.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();


        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","path" },
                "status=1",
                null, null, null,"datecreated DESC",null);
        int numRows = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                RecordedItem returnHash = new RecordedItem();
                returnHash.setFileDate(c.getString(0));
                returnHash.setPath(c.getString(1));
                returnVector.add(i,returnHash);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }


    /**
     * get Locked File Paths
     *
     */
    public ArrayList<String> RetrieveLockedPaths(Context ctx)
    {


        // Reads the pendingmail table, not the lockstatus column of recordings, and returns full
        // paths built from the stored relative paths.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<String> returnVector = new ArrayList<String>();


        Cursor c = db.query (
                PENDINGMAIL_TABLE,
                new String[] { "path" },
                null, null, null, null, null);
        int numRows = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                // The stored text is appended with no separator, so it must start with "/" to form
                // a valid path under the storage root.
                String path=   Environment.getExternalStorageDirectory().getAbsolutePath() + c.getString(0);
                returnVector.add(path);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }

    /**
     * Delete mail from the pending Lists
     *
     */
    public boolean deletePendingMail(Context ctx, String id) {
        // The id argument is compared with datecreated, not with the id column, and is spliced in
        // unquoted. Pass the millisecond value savePendingMail stored, such as "1700000000000";
        // every row with that value is removed.
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            int rowsAffected = db.delete(PENDINGMAIL_TABLE,
                    "datecreated=" + id, null);
            if (rowsAffected > 0)isValid = true;
            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }


    /**
     * Update the Mailing Status
     *
     */
    public boolean updatePendingMail(Context ctx, String datecreated) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            ContentValues cv = new ContentValues();
            // Any value other than 1 takes the row out of RetrievePendingMails; 2 marks it as sent
            // while keeping it distinct from rows never flagged.
            cv.put("emailstatus", 2);


            // The datecreated value is spliced into the SQL unquoted, so it must be a bare number
            // such as 1700000000000. Anything else becomes a column name or a syntax error, which
            // the catch turns into false.
            int rowsAffected = db.update(RECORDINGS_TABLE, cv,
                    "datecreated=" + datecreated, null);

            if (rowsAffected > 0)isValid = true;


            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Update the Encryption Status
     *
     */
    public boolean updateEncryptionStatus(Context ctx, String datecreated) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            ContentValues cv = new ContentValues();
            // Setting 2 removes the row from the status=1 query in RetrievePendingEncryptionFiles.
            cv.put("status", 2);


            // If two recordings share one datecreated value, both are updated and both stop
            // counting as pending.
            int rowsAffected = db.update(RECORDINGS_TABLE, cv,
                    "datecreated=" + datecreated, null);

            if (rowsAffected > 0)isValid = true;


            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }


    public boolean updateDropBoxSyncedFile(Context ctx, String datecreated) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            ContentValues cv = new ContentValues();
            // Setting 2 removes the row from the syncstatus=1 query in
            // RetrievePendingDropBoxFiles.
            cv.put("syncstatus", 2);


            // The key is the same unquoted datecreated text as in updatePendingMail, so it must be
            // a bare number.
            int rowsAffected = db.update(RECORDINGS_TABLE, cv,
                    "datecreated=" + datecreated, null);

            if (rowsAffected > 0)isValid = true;


            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }


    /**
     * Update title and description based on Date Created
     *
     */
    public boolean updateNote(Context ctx, String title, String description,String datecreated) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            ContentValues cv = new ContentValues();
            // Both columns are overwritten together; passing null for either stores SQL NULL
            // there.
            cv.put("title", title);
            cv.put("description", description);
            // Returns true when at least one row with this datecreated was changed, and false when
            // none matched or the statement failed.
            int rowsAffected = db.update(RECORDINGS_TABLE, cv,
                    "datecreated=" + datecreated, null);
            if (rowsAffected > 0)isValid = true;
            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }



    /**
     * Update the Lock Status
     *
     */
    public boolean updateLockStatus(Context ctx,int locked, String datecreated) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            ContentValues cv = new ContentValues();
            // The value is stored as given with no range check; the log line below is written only
            // when a row actually changed.
            cv.put("lockstatus", locked);


            int rowsAffected = db.update(RECORDINGS_TABLE, cv,
                    "datecreated=" + datecreated, null);

            if (rowsAffected > 0){isValid = true;
                Log.i("RTCallRecorder","Set to " + locked);
            }

            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }


    /**
     * Delete record based on ID
     *
     */
    public boolean deleteRecording(Context ctx,  String id) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // The id is spliced in unquoted, so it must be numeric text; for example "12" removes
            // the row whose id is 12. Only the database row goes; this class does not touch the
            // file on disk.
            int rowsAffected = db.delete(RECORDINGS_TABLE,
                    "id=" + id, null);
            if (rowsAffected > 0)isValid = true;
            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }


    /**
     * Delete mail from the pending Lists
     *
     */
    public boolean deletePendingMailByPath(Context ctx, String path) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // The path is a bound argument and must equal the stored text exactly. A path returned
            // by RetrieveLockedPaths carries the storage-root prefix and matches only rows that
            // were stored with that prefix.
            int rowsAffected = db.delete(PENDINGMAIL_TABLE,
                    "path=?", new String[] { path });
            if (rowsAffected > 0)isValid = true;
            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Delete file from path
     *
     */
    public boolean deleteRecordingByPath(Context ctx, String path) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Removes only the database row. The recovered-recordings scan compares these stored
            // paths with File.getPath, so once a row is gone its file, if still on disk, counts as
            // untracked there.
            int rowsAffected = db.delete(RECORDINGS_TABLE,
                    "path=?", new String[] { path });
            if (rowsAffected > 0)isValid = true;
            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Delete file from date
     *
     */
    public boolean deleteRecordingByDate(Context ctx, String dateCreated) {
        boolean isValid = false;
        try {
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Every recording with this datecreated value is removed; the value is spliced in
            // unquoted, so it must be a bare number.
            int rowsAffected = db.delete(RECORDINGS_TABLE,
                    "datecreated=" + dateCreated, null);
            if (rowsAffected > 0)isValid = true;
            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }


    /**
     * Delete old record based on Date Created
     *
     */
    public boolean deleteOlderRecordings(Context ctx, long olddate) {
        boolean isValid = false;
        try {
            // Returns true only if at least one row was removed; the count is logged either way,
            // including zero.
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // The column is declared text, so this comparison follows SQLite text rules. It
            // matches numeric order only while both sides have the same number of digits.
            int rowsAffected = db.delete(RECORDINGS_TABLE,
                    "datecreated <" + olddate, null);

            Log.i("RTCallRecorder",rowsAffected + "Older records deleted");

            if (rowsAffected > 0)isValid = true;
            db.close();
        }
        catch (Exception ex){
            db.close();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Retrieve old file paths
     *
     */
    public ArrayList<String> RetrieveOlderRecordingPaths(Context ctx, long olddate){
        // Uses the same condition as deleteOlderRecordings, so calling this first with the same
        // olddate gives the paths of the rows that delete would then remove, as long as nothing is
        // written in between.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<String> returnVector = new ArrayList<String>();
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "path" },
                "datecreated <" + olddate,
                null, null, null, null, null);
        int numRows = c.getCount();

        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                String returnHash = c.getString(0);

                returnVector.add(returnHash);

            }

            c.moveToNext();
        }

        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }

    /**
     * RetrieveOlderRecordings
     *
     */
    public ArrayList<RecordedItem> RetrieveAllRecordingsByDate(Context ctx, long olddate){
        // Despite the name, this returns only rows older than olddate, newest first, with every
        // column filled in.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
        // Cursor positions 12 to 15 are status, lockstatus, syncstatus and emailstatus, which feed
        // the encryption, lock, sync and email setters below in that order.
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","path","description","calltype","phonenumber","location","title","size","filetype","name","duration","id",
        "status","lockstatus","syncstatus","emailstatus" },
                "datecreated <" + olddate,
                null, null, null, "datecreated DESC", null);
        int numRows = c.getCount();

        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                RecordedItem returnHash = new RecordedItem();
                returnHash.setFileDate(c.getString(0));
                returnHash.setPath(c.getString(1));
                returnHash.setDescription(c.getString(2));
                returnHash.setCallType(c.getString(3));
                returnHash.setPhoneNumber(c.getString(4));
                returnHash.setLocation(c.getString(5));
                returnHash.setTitle(c.getString(6));
                returnHash.setSize(c.getString(7));
                returnHash.setFileType(c.getString(8));
                returnHash.setName(c.getString(9));
                returnHash.setDuration(c.getInt(10));
                returnHash.setId(c.getInt(11));
                returnHash.setEncryptionStatus(c.getInt(12));
                returnHash.setLock(c.getInt(13));
                returnHash.setDropboxsyncStatus(c.getInt(14));
                returnHash.setEmailStatus(c.getInt(15));


                returnVector.add(i,returnHash);

            }

            c.moveToNext();
        }

        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }


    public boolean saveRecording(Context ctx, RecordedItem recordedItem)
    {
        boolean isValid = false;
        try{
            db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            // The update and delete-by-date methods later match this value unquoted, so it should
            // be numeric text such as a millisecond timestamp.
            values.put("datecreated", recordedItem.getFileDate());
            values.put("path", recordedItem.getPath());
            values.put("description", recordedItem.getDescription());
            values.put("calltype", recordedItem.getCallType());
            values.put("phonenumber", recordedItem.getPhoneNumber());
            values.put("location", recordedItem.getLocation());
            values.put("title", recordedItem.getTitle());
            values.put("size", recordedItem.getSize());
            values.put("filetype", recordedItem.getFileType());
            values.put("name", recordedItem.getName());
            values.put("duration", recordedItem.getDuration());

            // The three status flags are stored as given; a later Retrieve query sees the row as
            // pending only if its flag is 1.
            values.put("emailstatus", recordedItem.getEmailStatus());
            values.put("syncstatus", recordedItem.getDropboxsyncStatus());
            values.put("status", recordedItem.getEncryptionStatusStatus());
            values.put("lockstatus", recordedItem.getLock());
            // The id comes from autoincrement; any id already set on the item is not written.
            long rowId= db.insert(RECORDINGS_TABLE, null, values);
            if (rowId > 0) {
                isValid = true;
            }
            db.close();
        }
        catch(Exception ex)
        {
            db.close();
            isValid = false;
        }
        return isValid;
    }



    /**
     * Returns every recording newest first, or null when there are none.
     */
    public ArrayList<RecordedItem> RetrieveAllRecordings(Context ctx){


        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","path","description","calltype","phonenumber","location","title","size","filetype","name","duration","id",
                        "status","lockstatus","syncstatus","emailstatus" },
                null,
                null, null, null, "datecreated DESC", null);
        // getCount counts every row the query returned, including rows skipped below for a null
        // datecreated.
        int numRows = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                RecordedItem returnHash = new RecordedItem();
                returnHash.setFileDate(c.getString(0));
                returnHash.setPath(c.getString(1));
                returnHash.setDescription(c.getString(2));
                returnHash.setCallType(c.getString(3));
                returnHash.setPhoneNumber(c.getString(4));
                returnHash.setLocation(c.getString(5));
                returnHash.setTitle(c.getString(6));
                returnHash.setSize(c.getString(7));
                returnHash.setFileType(c.getString(8));
                returnHash.setName(c.getString(9));
                returnHash.setDuration(c.getInt(10));
                returnHash.setId(c.getInt(11));
                returnHash.setEncryptionStatus(c.getInt(12));
                returnHash.setLock(c.getInt(13));
                returnHash.setDropboxsyncStatus(c.getInt(14));
                returnHash.setEmailStatus(c.getInt(15));


                returnVector.add(i,returnHash);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }


    public ArrayList<RecordedItem> SearchRecordings(Context ctx,String name){


        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
        // LIKE with "%" on both sides finds the text anywhere in the name, ignoring case for ASCII
        // letters. A "%" or "_" inside name acts as a wildcard, an empty name matches every row
        // whose name is not null, and rows with a null name never match.
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","path","description","calltype","phonenumber","location","title","size","filetype","name","duration","id",
                        "status","lockstatus","syncstatus","emailstatus" },
                "name" + "  LIKE ?",new String[] { "%"+name+"%" },
                null, null, "datecreated DESC", null);
        int numRows = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                RecordedItem returnHash = new RecordedItem();
                returnHash.setFileDate(c.getString(0));
                returnHash.setPath(c.getString(1));
                returnHash.setDescription(c.getString(2));
                returnHash.setCallType(c.getString(3));
                returnHash.setPhoneNumber(c.getString(4));
                returnHash.setLocation(c.getString(5));
                returnHash.setTitle(c.getString(6));
                returnHash.setSize(c.getString(7));
                returnHash.setFileType(c.getString(8));
                returnHash.setName(c.getString(9));
                returnHash.setDuration(c.getInt(10));
                returnHash.setId(c.getInt(11));
                returnHash.setEncryptionStatus(c.getInt(12));
                returnHash.setLock(c.getInt(13));
                returnHash.setDropboxsyncStatus(c.getInt(14));
                returnHash.setEmailStatus(c.getInt(15));

                returnVector.add(i,returnHash);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }


    /**
     * Returns all non-null paths in no fixed order, or null when the table is empty.
     */
    public ArrayList<String> RetrieveAllRecordingPaths(Context ctx){


        // The recovered-recordings scan tests File.getPath against this list with an exact string
        // match, so a recording is treated as tracked only if its path was stored in that same
        // form.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<String> returnVector = new ArrayList<String>();


        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "path" },
                null,
                null, null, null,
                null, null);
        int numRows = c.getCount();

        // Rows with a null path are skipped, so the list can be shorter than the table while still
        // being non-null.
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                String returnHash = c.getString(0);
                returnVector.add(returnHash);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }

    /**
     * Counts every recording row, including rows whose path is null.
     */
    public int RetrieveAllRecordingCount(Context ctx){


        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Only the row count is used; the path column is fetched just to give the query a
        // projection, and no rows are read.
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "path" },
                null,
                null, null, null,
                null, null);
        int numRows = c.getCount();
        c.close();
        db.close();
        return numRows;
    }

    public int RetrieveIncomingCallsCount(Context ctx){


        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The match on 'INCOMING' is exact and case-sensitive, so only rows whose calltype is that
        // uppercase text are counted; the recovered-recordings scan also uses "INCOMING" and
        // "OUTGOING".
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","calltype" },
                "calltype='INCOMING'",
                null, null, null,
                null, null);
        int numRows = c.getCount();
        c.close();
        db.close();
        return numRows;
    }

    /**
     * The limit is passed as text; for example, 5 gives at most the five newest rows by
     * datecreated.
     */
    public ArrayList<RecordedItem> RetrieveLatestnRecordings(Context ctx,int numberRecordings){


        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
        // SQLite applies the limit after sorting. A limit of 0 yields no rows, so the method
        // returns null; only the seven columns listed are filled on each item.
        Cursor c = db.query (
                RECORDINGS_TABLE,
                new String[] { "datecreated","path","phonenumber","name","duration","calltype","status" },
                null,
                null, null, null,
                "datecreated DESC", String.valueOf(numberRecordings));
        int numRows = c.getCount();
        c.moveToFirst();
        for (int i = 0; i < numRows; ++i) {
            if (c.getString(0) != null) {
                RecordedItem returnHash = new RecordedItem();
                returnHash.setFileDate(c.getString(0));
                returnHash.setPath(c.getString(1));
                returnHash.setPhoneNumber(c.getString(2));
                returnHash.setName(c.getString(3));
                returnHash.setDuration(c.getInt(4));
                returnHash.setCallType(c.getString(5));
                returnHash.setEncryptionStatus(c.getInt(6));
                returnVector.add(i,returnHash);

            }

            c.moveToNext();
        }
        c.close();
        db.close();
        if (numRows == 0)
            returnVector = null;
        return returnVector;
    }
}
