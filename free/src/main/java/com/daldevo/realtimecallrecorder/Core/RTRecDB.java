/*
 * Wraps one private SQLite database holding three tables: phone numbers that choose which calls
 * are recorded, file paths queued for mail, and recordings with call metadata plus integer flags
 * for email, sync, encryption and lock. Each public method opens the database into the shared db
 * field, runs one insert, query, update or delete, and closes it on the normal path, so callers
 * need only a Context and no call order. Read methods turn cursor rows into Strings or
 * RecordedItem objects and return null, not an empty list, when the query matched no rows. The
 * status flags use 1 for pending, which the Retrieve methods select; the update methods write 2,
 * which drops the row out of those queries.
 */
package com.daldevo.realtimecallrecorder.Core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.daldevo.realtimecallrecorder.Model.RecordedItem;

import java.util.ArrayList;

/**
 * Holds no open connection between calls, because every method reopens the database by name before
 * it does anything.
 */
public class RTRecDB {

	/**
	 * Reassigned at the start of every method and closed before a normal return. Between calls it
	 * holds a closed handle, so it is only usable inside a method.
	 */
	private SQLiteDatabase db;
	private final static String DATABASE_NAME = "RTRecDB";
	
	private final static String FILTER_TABLE = "tbl_rtrc_filter";
	private final static String RECORDINGS_TABLE = "recordings";
	private final static String PENDINGMAIL_TABLE = "pendingmail";
	
	/**
	 * Only the phonenumber column carries data. Numbers are compared as exact strings, so the
	 * format stored by saveRecord must match the format later passed to checkMatch.
	 */
	private final static String CREATE_TABLE_RTCR_FILTER = "create table if not exists " + FILTER_TABLE + " (id integer primary key autoincrement, phonenumber text);";
	
	/**
	 * savePendingMail fills only datecreated and path, so description stays null.
	 * deletePendingMail matches rows on datecreated, and RetrieveLockedPaths reads path.
	 */
	private final static String CREATE_TABLE_PENDINGMAIL = "create table if not exists " + PENDINGMAIL_TABLE + " (id integer primary key autoincrement, datecreated text, path text," +
			"description text);";
	
	/**
	 * datecreated doubles as the key for every update method and for deleteRecordingByDate, so
	 * recordings saved with the same datecreated are changed together. The freetext1 to freetext3
	 * columns are never read or written by this class.
	 */
	private final static String CREATE_TABLE_RECORDINGS = "create table if not exists " + RECORDINGS_TABLE + " (id integer primary key autoincrement, datecreated text, path text," +
			"description text,calltype text,phonenumber text,location text,title text, size text, filetype text,name text,lockstatus integer,emailstatus integer,syncstatus integer,status integer,duration integer,contactid integer,photoid integer," +
			"freetext1 text,freetext2 text,freetext3 text);";
	

	/**
	 * Because the tables are declared with if not exists, every construction runs without error
	 * against an existing database. An existing table keeps its old columns, so a column added to
	 * these statements reaches only newly created databases. A SQLException is printed and
	 * swallowed, and any table that failed to create is then missing for later calls.
	 */
	public RTRecDB(Context ctx) {
		try {
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			db.execSQL(CREATE_TABLE_RTCR_FILTER);
			db.execSQL(CREATE_TABLE_RECORDINGS);
			db.execSQL(CREATE_TABLE_PENDINGMAIL);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Closed here because each method opens its own connection.
		db.close();
	}
	
	/*
	 * Save contacts to be recorded
	 */
	public boolean saveRecord(Context ctx, String phoneNumber) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues initialValues = new ContentValues();
			initialValues.put("phonenumber", phoneNumber);
			// insert returns the new row id, or -1 on failure, so a positive id means success.
			// Duplicates are not checked: saving the same number twice stores two rows.
			success = (db.insert(FILTER_TABLE, null, initialValues) > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}

	/*
	 * retrive recorded contacts
	 */ 
	public ArrayList<String> RetrievePhoneNumbers (Context ctx) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<String> returnHash = new ArrayList<String>();
		// Reads every stored number, with no where clause and no defined order.
		Cursor c = db.query(FILTER_TABLE, new String[] { "phonenumber" }, null, null, null, null, null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null)
				returnHash.add(c.getString(0));	
			c.moveToNext();
		}
		c.close();
		db.close();
		// Callers must test for null. An empty table yields null, but a table whose rows all hold
		// null numbers yields an empty list, because the null check above skips each of those
		// rows.
		if(numRows == 0){
			returnHash = null;
		}
		return returnHash;
	}	
	

	/*
	 * check match of contacts
	 */ 
	public boolean checkMatch (Context ctx, String phoneNumber) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		boolean success = false;
		// The number is bound as an argument and must match exactly: a stored "5551234" does not
		// match a query for "+15551234". Only the row count is used.
		Cursor c = db.query(FILTER_TABLE, new String[] { "phonenumber" }, "phonenumber=?", new String[] { phoneNumber }, null, null, null);
		int numRows = c.getCount();
		if(numRows > 0){
			success = true;
		}
		c.close();
		db.close();
		return success;
	}	
	
	/*
	 * get a stored phone number from the filter table
	 */ 
	public String getPhoneNumber (Context ctx, String phoneNumber) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		String accountName = "";
		// The where clause requires equality, so when a row is found the returned value equals the
		// argument. The empty-string default remains only if the first matched value is null.
		Cursor c = db.query(FILTER_TABLE, new String[] { "phonenumber" }, "phonenumber=?", new String[] { phoneNumber }, null, null, null);

		c.moveToFirst();
		if(c.getString(0) != null)
			accountName = c.getString(0);
		c.close();
		db.close();
		return accountName;
	}	
	
	
	/*
	 * delete all recorded contacts from db
	 */
	public boolean deleteAllPhoneNumbers(Context ctx) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// A null where clause deletes every row. The result is true only if the table held at
		// least one row.
		int count = db.delete(FILTER_TABLE, null, null);
		boolean returnValue = count > 0;
		db.close();
		return returnValue;
	}
	
	/*
	 * delete contact by phone from recorded contacts
	 */
	public boolean deletePhoneNumber(Context ctx, String phoneNumber) {
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// Removes every row holding this exact number, duplicates included.
		int count = db.delete(FILTER_TABLE, "phonenumber=?", new String[] { phoneNumber });
		boolean returnValue = count > 0;
		db.close();
		return returnValue;
	}
	
	/*
	 * save file for sending in mail later
	 */
	public boolean savePendingMail(Context ctx, String path) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues initialValues = new ContentValues();
			// Stores the current time in milliseconds since the epoch in a text column.
			// deletePendingMail later matches rows on this value.
			initialValues.put("datecreated", System.currentTimeMillis());
			initialValues.put("path", path);
			success = (db.insert(PENDINGMAIL_TABLE, null, initialValues) > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	/*
	 * retrive recordings waiting to be mailed
	 */ 
	public ArrayList<RecordedItem> RetrievePendingMails(Context ctx) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
		// Reads the recordings table, not pendingmail. Rows with emailstatus 1 are the ones
		// waiting, and updatePendingMail sets them to 2 so they stop appearing here. Results come
		// newest first.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "datecreated", "calltype","phonenumber","title","name", "duration", "id", "path" }, "emailstatus=1", null, null, null, "datecreated DESC", null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			// Rows with a null datecreated are skipped. Only the eight selected columns are set on
			// each RecordedItem.
			if(c.getString(0) != null){
			RecordedItem returnHash = new RecordedItem();
			returnHash.setFileDate(c.getString(0));
			returnHash.setCallType(c.getString(1));
			returnHash.setPhoneNumber(c.getString(2));
			returnHash.setTitle(c.getString(3));
			returnHash.setName(c.getString(4));
			returnHash.setDuration(c.getInt(5));
			returnHash.setId(c.getInt(6));
			returnHash.setPath(c.getString(7));
			returnVector.add(i, returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}	
	
	/*
	 * retrive files for dropbox acess
	 */ 
	public ArrayList<RecordedItem> RetrievePendingDropBoxFiles(Context ctx) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
		// syncstatus 1 marks a recording still to be synced, and updateDropBoxSyncedFile sets it
		// to 2. Only the date and path are filled in.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "datecreated","path" }, "syncstatus=1", null, null, null, "datecreated DESC", null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
			RecordedItem returnHash = new RecordedItem();
			returnHash.setFileDate(c.getString(0));
			returnHash.setPath(c.getString(1));
			returnVector.add(i, returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	// status=1 marks recordings still waiting for encryption
	public ArrayList<RecordedItem> RetrievePendingEncryptionFiles(Context ctx) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
		// updateEncryptionStatus sets status to 2 for the same datecreated, which removes the row
		// from this result.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "datecreated","path" }, "status=1", null, null, null, "datecreated DESC", null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
			RecordedItem returnHash = new RecordedItem();
			returnHash.setFileDate(c.getString(0));
			returnHash.setPath(c.getString(1));
			returnVector.add(i, returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	public ArrayList<String> RetrieveLockedPaths(Context ctx) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<String> returnVector = new ArrayList<String>();
		// Reads every path in the pendingmail table and prefixes the external storage root. Stored
		// paths are therefore relative to that root and begin with a separator: a stored
		// "/Rec/a.amr" becomes the root followed by "/Rec/a.amr".
		Cursor c = db.query(PENDINGMAIL_TABLE, new String[] { "path" }, null, null, null, null, null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
			String returnHash = Environment.getExternalStorageDirectory().getAbsolutePath() + c.getString(0);
			returnVector.add(returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	public boolean deletePendingMail(Context ctx, String id) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// The id argument is matched against datecreated, not against the id column. It is
			// concatenated unquoted, so it must be the bare millisecond number written by
			// savePendingMail: "1700000000000" gives the clause datecreated=1700000000000.
			int count = db.delete(PENDINGMAIL_TABLE, "datecreated=" + id, null);
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	public boolean updatePendingMail(Context ctx, String datetime) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			cv.put("emailstatus", 2);
			// emailstatus 2 removes the recording from RetrievePendingMails. The datetime string
			// is concatenated unquoted, so it must be a bare number, and every row with that
			// datecreated is updated.
			int count = db.update(RECORDINGS_TABLE, cv, "datecreated=" + datetime, null);
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	public boolean updateEncryptionStatus(Context ctx, String datetime) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			cv.put("status", 2);
			// status 2 marks encryption as done and drops the row from
			// RetrievePendingEncryptionFiles.
			int count = db.update(RECORDINGS_TABLE, cv, "datecreated=" + datetime, null);
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	public boolean updateDropBoxSyncedFile(Context ctx, String datetime) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			cv.put("syncstatus", 2);
			// syncstatus 2 drops the row from RetrievePendingDropBoxFiles.
			int count = db.update(RECORDINGS_TABLE, cv, "datecreated=" + datetime, null);
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	public boolean updateNote(Context ctx, String title, String description, String datetime) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			cv.put("title", title);
			cv.put("description", description);
			// Overwrites both fields together. Passing null for either one stores NULL in that
			// column.
			int count = db.update(RECORDINGS_TABLE, cv, "datecreated=" + datetime, null);
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}

	
	public boolean updateLockStatus(Context ctx, int lock, String datetime) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues cv = new ContentValues();
			// lock is written exactly as given and comes back through setLock in the full
			// retrieval methods. Only a successful update is logged.
			cv.put("lockstatus", lock);
			int count = db.update(RECORDINGS_TABLE, cv, "datecreated=" + datetime, null);
			success =  (count > 0);
			if(success)
			Log.i("RTCallRecorder", "Set to "+lock);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	/*
	 * delete a recorded item by id from db
	 */
	public boolean deleteRecording(Context ctx, String id) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// Keyed on the autoincrement id, so at most one row is removed. id must be a numeric
			// string because it is concatenated unquoted.
			int count = db.delete(RECORDINGS_TABLE, "id=" + id, null);
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	public boolean deletePendingMailByPath(Context ctx, String path) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// path is bound and must equal the stored string exactly. That is the relative form,
			// not the root-prefixed form returned by RetrieveLockedPaths.
			int count = db.delete(PENDINGMAIL_TABLE, "path=?", new String[] { path });
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	
	public boolean deleteRecordingByPath(Context ctx, String path) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// Matches the bound path exactly and removes every recording row that holds it.
			int count = db.delete(RECORDINGS_TABLE, "path=?", new String[] { path });
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	/*
	 * delete a recorded item by datecreated from db
	 */
	public boolean deleteRecordingByDate(Context ctx, String dateCreated) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// Removes every recording sharing this datecreated.
			int count = db.delete(RECORDINGS_TABLE, "datecreated=" + dateCreated, null);
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	
	/*
	 * delete older recordings
	 */	
	public boolean deleteOlderRecordings(Context ctx, long olddate) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			// olddate is a cutoff in the same units as datecreated. Rows strictly earlier are
			// removed, and a row equal to the cutoff is kept. To learn which files the removed
			// rows referenced, call RetrieveOlderRecordingPaths with the same cutoff first,
			// because the paths are gone once the rows are deleted.
			int count = db.delete(RECORDINGS_TABLE, "datecreated <" + olddate, null);
			Log.i("RTCallRecorder", count + "Older records deleted");
			success =  (count > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	/*
	 * retrive older recordings
	 */ 
	public ArrayList<String> RetrieveOlderRecordingPaths (Context ctx, long olddate) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<String> returnVector = new ArrayList<String>();
		// Uses the same strict less-than cutoff as deleteOlderRecordings. The order is undefined.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "path" }, "datecreated <" + olddate, null, null, null, null, null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
			String returnHash = c.getString(0);
			returnVector.add(returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	/*
	 * retrive recordings by date
	 */ 
	public ArrayList<RecordedItem> RetrieveAllRecordingsByDate (Context ctx, long olddate) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
		// Same cutoff as above, but returns full items newest first. Unlike RetrieveAllRecordings,
		// it does not read contactid or photoid.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "datecreated","path","description","calltype","phonenumber","location", "title", "size", "filetype", "name", "duration", "id", "status", "lockstatus", "syncstatus", "emailstatus" }, "datecreated <" + olddate, null, null, null, "datecreated DESC", null );
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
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
			// status feeds the encryption status and syncstatus feeds the sync status. Each index
			// here must match the position of its column in the query's column array.
			returnHash.setEncryptionStatus(c.getInt(12));
			returnHash.setLock(c.getInt(13));
			returnHash.setDropboxsyncStatus(c.getInt(14));
			returnHash.setEmailStatus(c.getInt(15));
			returnVector.add(i, returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	/*
	 * save recording 
	 */
	public boolean saveRecording(Context ctx, RecordedItem recordedItem) {
		boolean success = false;
		try{
			db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			ContentValues initialValues = new ContentValues();
			// contactid, photoid and the freetext columns are not written, so they stay null in
			// the new row. The status column receives the encryption status.
			initialValues.put("datecreated", recordedItem.getFileDate());
			initialValues.put("path", recordedItem.getPath());
			initialValues.put("description", recordedItem.getDescription());
			initialValues.put("calltype", recordedItem.getCallType());
			initialValues.put("phonenumber", recordedItem.getPhoneNumber());
			initialValues.put("location", recordedItem.getLocation());
			initialValues.put("title", recordedItem.getTitle());
			initialValues.put("size", recordedItem.getSize());
			initialValues.put("filetype", recordedItem.getFileType());
			initialValues.put("name", recordedItem.getName());
			initialValues.put("duration", recordedItem.getDuration());
			initialValues.put("emailstatus", recordedItem.getEmailStatus());
			initialValues.put("syncstatus", recordedItem.getDropboxsyncStatus());
			initialValues.put("status", recordedItem.getEncryptionStatusStatus());
			initialValues.put("lockstatus", recordedItem.getLock());
			success = (db.insert(RECORDINGS_TABLE, null, initialValues) > 0);
			db.close();
		}catch(Exception e){
			success = false;
			db.close();
		}
		return success;
	}
	
	
	public ArrayList<RecordedItem> RetrieveAllRecordings(Context ctx) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
		// Reads every recording newest first, with all four status flags plus the contact and
		// photo ids.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "datecreated","path","description","calltype","phonenumber","location", "title", "size", "filetype", "name", "duration", "id", "status", "lockstatus", "syncstatus", "emailstatus", "contactid", "photoid" }, null, null, null, null, "datecreated DESC", null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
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
			returnHash.setContact_Id(c.getInt(16));
			returnHash.setPhoto_Id(c.getInt(17));
			returnVector.add(i, returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	/*
	 * Search recordings
	 */
	public ArrayList<RecordedItem> SearchRecordings(Context ctx, String name) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
		// name is wrapped in % so any name containing it matches: "ann" becomes "%ann%" and
		// matches "Joanna". Because the value is bound, a % or _ inside name acts as a wildcard.
		// SQLite LIKE ignores ASCII case by default, and a null name becomes the text "%null%".
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "datecreated","path","description","calltype","phonenumber","location", "title", "size", "filetype", "name", "duration", "id", "status", "lockstatus", "syncstatus", "emailstatus", "contactid", "photoid" }, "name  LIKE ?" , new String[] {"%"+name+"%"}, null, null, "datecreated DESC", null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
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
			returnHash.setContact_Id(c.getInt(16));
			returnHash.setPhoto_Id(c.getInt(17));
			returnVector.add(i, returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	/*
	 * retrive recordings paths
	 */ 
	public ArrayList<String> RetrieveAllRecordingPaths (Context ctx) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<String> returnVector = new ArrayList<String>();
		// Returns every stored recording path as stored, without a storage-root prefix and in no
		// defined order.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "path" }, null, null, null, null, null, null);
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
			
				
				String returnHash = c.getString(0);
				
			
			returnVector.add(returnHash);
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
	public ArrayList<RecordedItem> RetrieveLatestnRecordings (Context ctx, int limit) {
		
		db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		ArrayList<RecordedItem> returnVector = new ArrayList<RecordedItem>();
		// limit is passed as the LIMIT clause text, so a limit of 5 yields at most the five newest
		// rows. Only nine columns are read, so description, location, id and every status flag
		// except encryption are left unset on the items.
		Cursor c = db.query(RECORDINGS_TABLE, new String[] { "datecreated","path","phonenumber", "name", "duration"  , "contactid", "photoid", "calltype", "status"}, null, null, null, null, "datecreated DESC" , String.valueOf(limit));
		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i) {
			if(c.getString(0) != null){
				RecordedItem returnHash = new RecordedItem();
				returnHash.setFileDate(c.getString(0));
				returnHash.setPath(c.getString(1));
				returnHash.setPhoneNumber(c.getString(2));
				returnHash.setName(c.getString(3));
				returnHash.setDuration(c.getInt(4));
				returnHash.setContact_Id(c.getInt(5));
				returnHash.setPhoto_Id(c.getInt(6));
				returnHash.setCallType(c.getString(7));
				returnHash.setEncryptionStatus(c.getInt(8));
				returnVector.add(i, returnHash);	
			}
			c.moveToNext();
		}
		c.close();
		db.close();
		if(numRows == 0){
			returnVector = null;
		}
		return returnVector;
	}
	
}
