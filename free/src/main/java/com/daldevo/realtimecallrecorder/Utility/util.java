package com.daldevo.realtimecallrecorder.Utility;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldevo.realtimecallrecorder.Core.RTRecDB;
import com.daldevo.realtimecallrecorder.Model.PhoneLogRecord;
import com.daldevo.realtimecallrecorder.Model.RecordedItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class blocks all functions that are common through out the application.
 * Another plus point of this class are these functions can be called directly
 * by using name of Function, no object reference needed.
 * 
 */
public class util {

	/**
	 * WriteToSDCard will help to write any file on SD card inside the RT folder.
	 * 
	 * @param filename
	 *            filename includes with extension.
	 * @param data
	 *            data includes what need to keep in file.
	 * @param folder
	 *            sub folder inside the RT folder.
	 * @param context
	 *            this is application context.
	 */
	public static void WriteToSDCard(String filename, String data, String folder, Context context) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		// Only a read-write mount allows the write; a read-only or missing card skips it silently.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}

		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				// Creates <external storage root>/RT/<folder>; the result of mkdirs is not
				// checked, so a failure surfaces as an IOException from the stream below.
				File dir = new File(sdCard.getAbsolutePath() + "/RT/" + folder);
				dir.mkdirs();
				File file = new File(dir, filename);
				// An existing file of the same name is overwritten, not appended to.
				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(data);
				osw.flush();
				osw.close();
			} catch (IOException ioe) {
				// Write errors are only printed; the caller is not told.
				ioe.printStackTrace();
			}

		}
	}

	/**
	 * WriteToPath will help to write any file into the folder of the Path
	 * which is passed.
	 * 
	 * @param filename
	 *            filename includes with extension.
	 * @param data
	 *            data includes what need to keep in file.
	 * @param Path
	 *            Complete Path with file name ex.
	 *            /mnt/extSDCard/RTCallRecorder/Friends/File.dat
	 */
	public static void WriteToPath(String filename, String data, String Path, Context context) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		// The check covers primary external storage, whatever volume Path lies on.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}

		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			try {
				// Only the parent folder of Path is used; its last segment is dropped. Example:
				// Path /mnt/extSDCard/RTCallRecorder/Friends/File.dat with filename a.txt writes
				// /mnt/extSDCard/RTCallRecorder/Friends/a.txt. The folder is not created.
				File MyFile = new File(Path);
				String path = MyFile.getParent();
				File file = new File(path, filename);
				FileOutputStream fOut = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(data);
				osw.flush();
				osw.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		}
	}

	/**
	 * Delete file from Card with the help of Full path which is given
	 * Returns the boolean value true for success otherwise false.
	 * 
	 * @param file
	 *            File type object which is passed.
	 * @return boolean True for success otherwise false.
	 */
	public static Boolean DeleteFileFromSDCard(File file) {
		boolean deleted = false;
		// Any exception, including a null file, yields false.
		try {
			deleted = file.delete();
			if (deleted) {
				Log.i("In AudioRecorder", "file  Deleted");
			}
		} catch (Exception e) {
		}
		return deleted;
	}

	/**
	 * spot on this function will delete file from Full Path which is passed. It
	 * will return TRUE when successfull othervise return FALSE
	 * 
	 * @param path
	 *            Complete Path with file name ex.
	 *            /mnt/extSDCard/RTCallRecorder/Friends/File.dat or
	 *            /mnt/sdcard/RTCallRecorder/Friends/File.dat
	 * @return boolean True for success otherwise false.
	 */
	public static Boolean DeleteFileFromSDCardThruFullPath(String path) {
		File file = new File(path);
		boolean deleted = file.delete();
		if (deleted) {
			Log.i("In AudioRecorder", "Path " + path + " Deleted");
		}
		return deleted;
	}

	/**
	 * this will delete file with help of path which is passed. file path will
	 * be adjustable wherever the SDCard field pointing :)
	 * 
	 * @param path
	 *            Complete Path with file name ex. /RTCallRecorder/Friends/File.dat
	 * @return boolean True for success otherwise false.
	 */
	public static Boolean DeleteFileFromSDCardThruPath(String path) {
		File sdCard = Environment.getExternalStorageDirectory();
		// Plain concatenation, so path must start with "/".
		File file = new File(sdCard.getAbsolutePath() + path);
		boolean deleted = file.delete();
		if (deleted) {
			Log.i("In AudioRecorder", "Path " + path + " Deleted");
		}
		return deleted;
	}

	/**
	 * This function will check the Current state of SDCard whether its mounted
	 * or not.
	 * @return TRUE when SDCard is mounted otherwise FALSE
	 */
	public static boolean CheckSDCardState(Context context) {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
		// True only for a writable mount; read-only counts as not mounted.
		if ((mExternalStorageAvailable) && (mExternalStorageWriteable))
			return true;
		else
			return false;

	}

	/**
	 * returns long value of how much space is there on SD card
	 */
	public static long getFreeSpace(Context context) {
		StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Long casts keep the product from overflowing int; the result is in bytes.
		long avail_sd_space = (long) stat_fs.getAvailableBlocks() * (long) stat_fs.getBlockSize();
		return avail_sd_space;
	}
	
	/**
	 * returns long value of total space on the SD card
	 */
	public static long getTotalSpace(Context context) {
		StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Long casts keep the product from overflowing int; the result is in bytes, like getFreeSpace.
		long total_sd_space = ((long) stat_fs.getBlockCount()) * ((long) stat_fs.getBlockSize());
		return total_sd_space;
	}
	
	/**
	 * returns value of used space on the SD card
	 */
	public static double getUsedSpace(Context context) {
		double totalSpace = getTotalSpace(context);
		double freeSpace = getFreeSpace(context);
		return totalSpace - freeSpace;
	}
	
	/**
	 * returns value of how much space is there on SD card at the specific export path
	 */
	public static double getFreeRecordingSpace(Context context, String path) {
		StatFs stat_fs = new StatFs(path);
		// The division is done in long arithmetic before conversion to double, so the result is
		// always a whole number.
		double MB_available = (((long) stat_fs.getAvailableBlocks()) * ((long) stat_fs.getBlockSize())) / 1073741;
		return MB_available;
	}
	
	/**
	 * returns value of total space on the SD card from the specific export path
	 */
	public static double getTotalRecordingSpace(Context context, String path) {
		StatFs stat_fs = new StatFs(path);
		double MB_available = (((long) stat_fs.getBlockCount()) * ((long) stat_fs.getBlockSize())) / 1073741;
		return MB_available;
	}
	
	/**
	 * returns value of used space on the SD card from the specific export path
	 */
	public static double getUsedRecordingSpace(Context context, String path) {
		double totalSpace = getTotalRecordingSpace(context, path);
		double freeSpace = getFreeRecordingSpace(context, path);
		return totalSpace - freeSpace;
	}

	/**
	 * returns a boolean -- true if more than 40 MB free space on SD card
	 * recording should be fine
	 */
	public static boolean checkSDCardFreeSpace(Context context) {
		StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The long cast widens the product before the multiply. Dividing by 1,048,576 gives MiB:
		// 10,240 blocks × 4096 bytes = 40.0, which passes.
		double avail_sd_space = ((double) (stat_fs.getAvailableBlocks() * (long) stat_fs.getBlockSize())) / 1048576;

		double min_space = 40.0;
		// Exactly 40 MiB counts as enough.
		return avail_sd_space >= min_space;
	}


	/**
	 * deletes older records from the database
	 */
	public static void deleteOlderRecordsFromDB(Context context, int days) {
		try {
			ArrayList<RecordedItem> RecordedItems = new ArrayList<RecordedItem>();
			RTRecDB db = new RTRecDB(context);
			// Zero or negative days deletes nothing.
			if (days > 0) {
				// Double arithmetic avoids int overflow of days × 86,400,000, which would happen
				// from 25 days up. Example: 7 days puts the cutoff 604,800,000 ms before now.
				long prune_duration = (long) (System.currentTimeMillis() - (1000.0 * 60 * 60 * 24 * days));
				RecordedItems = db.RetrieveAllRecordingsByDate(context,
						prune_duration);
				if(RecordedItems != null) {
					for (RecordedItem CR : RecordedItems) {
						// files of locked recordings (lock value 2) are kept
						if (CR.getLock() != 2) {
							DeleteFileFromSDCard(new File(CR.getPath()));
						}
						db.deleteOlderRecordings(context, prune_duration);
					}
				}
			}
		}
		catch(Exception e) { }


	}

	/**
	 * Create MD5
	 */
	public static String GetStringMD5(String value) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// getBytes uses the platform default charset, so the digest depends on it for non-ASCII
		// input.
		md.update(value.getBytes());
		byte byteData[] = md.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Masking with 0xff stops sign extension: byte -1 becomes "ff", not "ffffffff".
			String hex = Integer.toHexString(0xff & byteData[i]);
			// Pads single digits so each byte takes two chars: 0x0a gives "0a". The result is
			// always 32 hex chars.
			if (hex.length() == 1) {
				hexString.append('0');
			}
			hexString.append(hex);
		}
		System.out.println("Digest(in hex format):: " + hexString.toString());
		return hexString.toString();
	}

	/**
	 * Get a list of external SD card paths. (Kitkat or higher.)
	 */
	@SuppressLint("NewApi")
	public static File[] getAllSDCards(Context context) {
		File[] dirs = new File[1];
		// API 19 and up lists one app-specific directory per volume, and entries may be null for
		// unavailable volumes. Below that, the single entry is the storage root itself.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			dirs = context.getExternalFilesDirs(null);
		} else {
			dirs[0] = Environment.getExternalStorageDirectory().getAbsoluteFile();
		}
		return dirs;
	}

	/**
	 * Gets the amount of storage available for recordings depending on the path.
	 */
	public static long getRemainingStorageSize(String Path) {
		File path = new File(Path);
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so there is no int overflow.
		long availableBytes = availableBlocks * blockSize;
		return availableBytes;
	}

	/**
	 * Decrypts the encrypted audio file
	 */
	public static String DecryptAudio(String path, String passcode) {
		String result = "";
		try {
			// Every decryption in a folder uses this one temp name, so decrypting another file
			// there replaces the earlier copy.
			String temp = new File(path).getParentFile()
					+ "/" + Constants.Temp_Decrypted_KEY;
			// The old copy is removed first, so a failed decryption leaves no stale plaintext
			// behind.
			DeleteFileFromSDCard(new File(temp));

			byte[] decrypted = RTSimpleCrypto.decrypt(passcode, getAudioFile(path));

			FileOutputStream fos = new FileOutputStream(new File(temp));
			fos.write(decrypted);
			fos.close();
			result = temp;
		} catch (Exception ex) {
		}
		// An empty string means failure; callers must check for it.
		return result;
	}

	/**
	 * Encrypts the audio file with passcode provided
	 */
	public static Boolean EncryptAudio(String path, String passcode) {
		Boolean encryptedFile = false;
		try {
			// The whole file is read before the stream below opens it, because opening truncates
			// it. The source is replaced in place.
			byte[] encrypted = RTSimpleCrypto.encrypt(
					passcode, getAudioFile(path));
			FileOutputStream fos = new FileOutputStream(
					new File(path));
			fos.write(encrypted);
			fos.close();
			encryptedFile = true;
		} catch (Exception ex) {
			encryptedFile = false;
		}
		return encryptedFile;
	}

	/**
	 * Load audio recording
	 */
	private static byte[] getAudioFile(String path)
			throws FileNotFoundException {
		byte[] inarry = null;
		try {
			File file = new File(path);
			// The buffer is sized to the file length, so the whole recording is held in memory.
			byte[] bFile = new byte[(int) file.length()];
			FileInputStream fileInputStream = new FileInputStream(file);
			fileInputStream.read(bFile);
			fileInputStream.close();
			inarry = bFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inarry;
	}

	public static String size(long size) {
		String hrSize = null;

		// From 1,048,576 bytes up: MB with up to two decimals, so 1,572,864 gives "1.5MB". From
		// 1024 up: whole KB, truncated, so 1536 gives "1KB". Below that, bytes, so 500 gives
		// "500B".
		if (size / 1048576 > 0) {
			float m = size / (float) 1048576;
			DecimalFormat dec = new DecimalFormat("#.##");
			hrSize = dec.format(m).concat("MB");
		} else if (size / 1024 > 0) {
			hrSize = (size / 1024)	+ ("KB");
		} else {
			hrSize = size + ("B");
		}
		return hrSize;
	}
	
	public static String GetIME1ID(Context context) {
		String IME1 = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IME1 = tm.getDeviceId();
			// Always returns a string: "" when no ID is available or the lookup throws, for
			// example without permission.
			if(IME1 == null){
				IME1 = "";
			}
		} catch (Exception e) {
		}
		return IME1;
	}

	public static boolean connectionPresent(Context context) {
		ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
		// Only CONNECTED counts; CONNECTING returns false.
		if (netInfo != null && netInfo.getState() != null)
			return netInfo.getState().equals(NetworkInfo.State.CONNECTED);
		return false;
	}
	
	public static boolean IsWIFIconnectionPresent(Context context) {
		ConnectivityManager cMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo anInfo = cMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (anInfo != null && anInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Method to check for an active internet connection
	 */
	static public boolean hasActiveInternetConnection(Context context) {
		// This is a blocking network call. On the main thread Android throws
		// NetworkOnMainThreadException, which the IOException catch does not handle.
		if (connectionPresent(context)) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"http://www.google.com").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				// Only the connect is bounded to 15 s; no read timeout is set.
				urlc.setConnectTimeout(15000);
				urlc.connect();
				// Any status other than 200 counts as no connection.
				return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
			} catch (IOException e) {
				Log.e(Constants.LOG_TAG,
						"Error checking internet connection", e);
			}
		} else {
			Log.d(Constants.LOG_TAG, "No network available!");
		}
		return false;
	}
	
	/**
	 * Returns the last entry of the call log
	 *  */
	public static PhoneLogRecord getLastCallLog(Context context) {
		PhoneLogRecord CallRecord = null;
		try {
			// Sorted newest first, so row 0 is the most recent call.
			Cursor c = context.getContentResolver().query(
					CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
			ArrayList<PhoneLogRecord> CallRecordsList = new ArrayList<PhoneLogRecord>();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					PhoneLogRecord CallRecords = LoadCallRecord(c);
					CallRecordsList.add(CallRecords);
					c.moveToNext();
				}
			}
			c.close();
			
			if(CallRecordsList.size() > 0){
				CallRecord = CallRecordsList.get(0);
				Log.i("Last Call Log photo:", " " + CallRecord.aplr_photo_id);
			}
		} catch (SecurityException se) {
			CallRecord = null;
		}
		return CallRecord;
	}
	
	private static PhoneLogRecord LoadCallRecord(Cursor cursor) {
		PhoneLogRecord contactData = new PhoneLogRecord();
		String[] ColumnNames = cursor.getColumnNames();
		int intLoop;
		for (intLoop = 0; intLoop < ColumnNames.length; intLoop++) {
			// Fields are matched by column name; a column absent from the cursor leaves its field
			// at the default.
			if (("_id".compareTo(ColumnNames[intLoop])) == 0) {
				contactData.aplr_id = Integer.parseInt(cursor.getString(intLoop));
			}
			if (("number".compareTo(ColumnNames[intLoop])) == 0) {
				contactData.aplr_number = cursor.getString(intLoop);
			}
			if (("name".compareTo(ColumnNames[intLoop])) == 0) {
				contactData.aplr_name = cursor.getString(intLoop);
			}
			if (("type".compareTo(ColumnNames[intLoop])) == 0) {
				contactData.aplr_type = cursor.getInt(intLoop);
			}
			if (("duration".compareTo(ColumnNames[intLoop])) == 0) {
				contactData.aplr_duration = cursor.getInt(intLoop);
			}
			if (("date".compareTo(ColumnNames[intLoop])) == 0) {
				contactData.aplr_time = new Date(cursor.getLong(intLoop));
			}
		}
		return contactData;
	}


	/**
	 * Gets the Bitmap of the contact's display photo from their phone number
	 */
	public static Bitmap openDisplayPhoto(Context context, String number) {
		String contactId = getContactID(context, number);
		// An unmatched number has no contact and so no photo.
		if (contactId.length() == 0) {
			return null;
		}
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
		Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.DISPLAY_PHOTO);

		Bitmap photo = null;

		try {
			AssetFileDescriptor fd =
					context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
			photo = BitmapFactory.decodeStream(fd.createInputStream());
			fd.close();
		} catch (IOException e) {
		}
		return photo;
	}
	
	/**
     * Gets the Bitmap of the contact's thumbnail photo from their phone number
     */
	public static Bitmap openPhoto(Context context, String number) {
		Bitmap photo = null;
		String contactId = getContactID(context, number);
		// An unmatched number has no contact and so no photo.
		if (contactId.length() == 0) {
			return null;
		}
		Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(
				Contacts.CONTENT_URI, Long.parseLong(contactId)),
				Contacts.Photo.CONTENT_DIRECTORY);
		if (photoUri != null) {
			Cursor cursor = context.getContentResolver().query(photoUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
			    if (cursor.moveToFirst()) {
			      byte[] data = cursor.getBlob(0);
			      if (data != null) {
			        photo = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
			      }
			    }
			  } finally {
			    cursor.close();
			  }
		}
		return photo;
	}

	/**
	 * Gets the contact ID from their phone number
	 */
	private static String getContactID(Context context, String phoneNumber) {
		String id = "";
		Cursor crsr = null;
		try {
			Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			String[] projection = { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID };
			String sortOrder = PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			crsr = context.getContentResolver().query(lookupUri, projection, null, null, sortOrder);
			// With several matches, the last row in name order supplies the ID. With none, "" is
			// returned.
			while (crsr.moveToNext()) {
				String name = crsr.getString(crsr.getColumnIndex(PhoneLookup.DISPLAY_NAME));
				id = crsr.getString(crsr.getColumnIndex(PhoneLookup._ID));
			}
			crsr.close();
		} catch (Exception e) {
			if (crsr != null) crsr.close();
		}
		return id;
	}
	
	/**
	 * Turns Recording from earpiece to speaker
	 *  */
	@SuppressWarnings("deprecation")
	public static void TurnOnSpeaker(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Switches to in-call mode before enabling the speaker; TurnOffSpeaker restores
		// MODE_NORMAL.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		audioManager.setSpeakerphoneOn(true);
	}
	
	/**
	 * Turns Recording from speaker to earpiece
	 *  */
	@SuppressWarnings("deprecation")
	public static void TurnOffSpeaker(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
	}
}
