/*
 * Gathers static helpers used across the app: writing text files to external storage, deleting
 * files, measuring storage space, and pruning old recordings from the database and disk. Others
 * encrypt and decrypt recording files with RTSimpleCrypto, read the call log and contact names and
 * photos, check connectivity, and switch the speakerphone. No state is shared between methods. The
 * two write helpers first check that primary external storage is mounted read-write, and the photo
 * helpers resolve a number to a contact through getContactID. EncryptAudio replaces a file in
 * place, while DecryptAudio writes a separate temporary copy.
 */
package com.daldevo.realtimecallrecorderpro.Utility;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldevo.realtimecallrecorderpro.Core.RTRecDB;
import com.daldevo.realtimecallrecorderpro.Model.PhoneLogRecord;
import com.daldevo.realtimecallrecorderpro.Model.RecordedItem;
import com.daldevo.realtimecallrecorderpro.R;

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

public class util {

    /**
     * Writes content as text to <external storage root>/RT/<inPath>/<fileName>, creating missing
     * folders first. It does nothing unless storage is mounted read-write. An IOException is only
     * printed, so callers get no signal of failure.
     */
    public static void WriteToSDCard(String fileName, String content, String inPath, Context context)
    {
        String extState = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(extState)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // Both flags are true only for MEDIA_MOUNTED; a read-only mount or any other state skips
        // the write.
        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            try {
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getAbsolutePath() + "/RT/" + inPath);
                dir.mkdirs();
                File file = new File(dir, fileName);
                // Opened without append, so an existing file of the same name is truncated and
                // replaced.
                FileOutputStream f = new FileOutputStream(file);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
                myOutWriter.write(content);
                myOutWriter.flush();
                myOutWriter.close();


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes into the parent folder of fullPath, not into fullPath itself: fullPath
     * "/sdcard/RT/a.3gp" with fileName "notes.txt" gives "/sdcard/RT/notes.txt". Unlike
     * WriteToSDCard, it creates no folders. The mount check looks at primary external storage
     * whatever volume fullPath is on.
     */
    public static void WriteToPath(String fileName, String content, String fullPath, Context context)
    {
        String extState = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(extState)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extState)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            try {
                // Write next to the given path, in its parent folder
                File sdCard = new File(fullPath);
                String sdCardPathDeduced = sdCard.getParent();
                File file = new File(sdCardPathDeduced, fileName);
                FileOutputStream f = new FileOutputStream(file);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(f);
                myOutWriter.write(content);
                myOutWriter.flush();
                myOutWriter.close();


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the file was removed; a failed delete or any exception, including a
     * null file, yields false.
     */
    public static Boolean DeleteFileFromSDCard(File file)
    {
        boolean deleted = false;
        try {
            deleted = file.delete();
            if(deleted){
                Log.i("In AudioRecorder", "file  Deleted");
                return true;
            }
        }
        catch(Exception e){

        }

        return deleted;
    }

    /**
     * Deletes by absolute or relative path and logs on success; unlike DeleteFileFromSDCard,
     * exceptions are not caught here.
     */
    public static Boolean DeleteFileFromSDCardThruFullPath(String path)
    {
        File file = new File(path);
        boolean deleted = file.delete();
        if(deleted){
            Log.i("In AudioRecorder", "Path "+path + " Deleted");
            return true;
        }
        return deleted;

    }

    /**
     * subPath is joined to the storage root by plain string concatenation, so it must start with a
     * slash: "/RT/x.txt" becomes "<root>/RT/x.txt".
     */
    public static Boolean DeleteFileFromSDCardThruPath(String subPath)
    {
        File sdCard = Environment.getExternalStorageDirectory();
        File file = new File(sdCard.getAbsolutePath() + subPath);
        boolean deleted = file.delete();
        if(deleted){
            Log.i("In AudioRecorder", "Path "+subPath + " Deleted");
            return true;
        }
        return deleted;

    }

    /**
     * True only when primary external storage is mounted read-write, the same rule that gates the
     * two write helpers above.
     */
    public static boolean CheckSDCardState(Context context)
    {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    public static long getFreeSpace(Context context)
    {
        StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Block count and size are multiplied as doubles so large volumes don't overflow int:
        // 1,000,000 blocks × 4,096 bytes = 4,096,000,000, above the int maximum of 2,147,483,647.
        // The result is in bytes.
        double avail_sd_space = (double)stat_fs.getAvailableBlocks() * (double)stat_fs.getBlockSize();

        return (long)avail_sd_space;

    }

    public static long getTotalSpace(Context context)
    {
        StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double total_sd_space = (double)stat_fs.getBlockCount() * (double)stat_fs.getBlockSize();

        // In bytes, like getFreeSpace, so getUsedSpace subtracts like units.
        return (long)total_sd_space;

    }

    /**
     * Bytes in use, total minus free, taken from two separate StatFs readings of primary external
     * storage.
     */
    public static double getUsedSpace(Context context)
    {
        return util.getTotalSpace(context) - util.getFreeSpace(context);

    }

    /**
     * Same free-space reading as getFreeSpace, but for the volume holding path and then divided by
     * 1073741.
     */
    public static double getFreeRecordingSpace(Context context, String path)
    {
        long MB_available;
        StatFs stat_fs = new StatFs(path);
        double avail_sd_space = (double)stat_fs.getAvailableBlocks() * (double)stat_fs.getBlockSize();
        // The cast binds to avail_sd_space first, so this is long division that truncates:
        // 2,147,482 bytes gives exactly 2, and 2,147,481 gives 1.
        MB_available = (long)avail_sd_space / 1073741;

        return MB_available;

    }

    public static double getTotalRecordingSpace(Context context, String path)
    {
        long MB_available;
        StatFs stat_fs = new StatFs(path);
        double avail_sd_space = (double)stat_fs.getBlockCount() * (double)stat_fs.getBlockSize();
        MB_available = (long)avail_sd_space / 1073741;

        return MB_available;

    }

    /**
     * Subtracts two separately truncated quotients, so the result can differ by one from
     * truncating the used bytes directly.
     */
    public static double getUsedRecordingSpace(Context context, String path)
    {
        return util.getTotalRecordingSpace(context, path) - util.getFreeRecordingSpace(context, path);

    }

    /**
     * Converts free bytes to units of 1,048,576 (1024 × 1024) and returns false when fewer than 40
     * remain. For example, 30 × 1,048,576 free bytes gives false, while exactly 40 units gives
     * true.
     */
    public static boolean checkSDCardFreeSpace(Context context){
        StatFs stat_fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double avail_sd_space = (double)stat_fs.getAvailableBlocks() * (double)stat_fs.getBlockSize() / 1048576;

        if(avail_sd_space < 40){
            return false;
        }
        return true;
    }

    /**
     * Removes recordings older than daysPeriod days. Zero or a negative period does nothing, and
     * any exception is swallowed.
     */
    public static void deleteOlderRecordsFromDB(Context context, int daysPeriod){
        try{
            ArrayList<RecordedItem> ri = new ArrayList<RecordedItem>();
            RTRecDB rs = new RTRecDB(context);


            double delDays = daysPeriod;
            if(delDays > 0){
                // delDays is a double, so the day length is multiplied in floating point: 30 days
                // is 2,592,000,000 ms, which would overflow int.
                long delTime = (long) (System.currentTimeMillis() - (1000 * 60 * 60 * 24 * delDays));
                ri = rs.RetrieveAllRecordingsByDate(context, delTime);
                if(ri != null){
                    for (RecordedItem recordedItem : ri) {
                        // Items whose lock value is 2 keep their audio file; every other item has
                        // it deleted from disk.
                        if(recordedItem.getLock() != 2){
                            DeleteFileFromSDCard(new File(recordedItem.getPath()));
                        }
                        // Database rows go through deleteOlderRecordings with the same cutoff. It
                        // is called inside the loop, so it runs once per retrieved item and not at
                        // all when the list is empty.
                        rs.deleteOlderRecordings(context, delTime);
                    }

                }
            }
        }
        catch(Exception e){
        }
    }

    /**
     * Returns the MD5 of the string's bytes, in the platform default charset, as 32 lowercase hex
     * characters. It also prints the result to standard output.
     */
    public static String GetStringMD5(String inputString) throws Exception
    {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(inputString.getBytes());
        byte[] digest = m.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i=0;i<digest.length;i++) {
            String hex = Integer.toHexString(0xff & digest[i]);
            // Integer.toHexString drops leading zeros, so a byte like 0x0a would give "a"; padding
            // keeps every byte at two characters.
            if(hex.length() == 1)     { hexString.append('0'); }
            hexString.append(hex);
        }

        System.out.println("Digest(in hex format):: " + hexString.toString());
        return hexString.toString();
    }

    /**
     * On API levels above JELLY_BEAN_MR2, this returns the app-specific external files folder on
     * each volume. On older levels, it returns a one-element array holding the primary storage
     * root. Callers therefore get different kinds of folder depending on the device.
     */
    public static File[] getAllSDCards(Context context){
        File extStorageDirs[];
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2) {
            extStorageDirs = context.getExternalFilesDirs(null);
        }
        else
        {
            extStorageDirs = new File[1];
            extStorageDirs[0] = Environment.getExternalStorageDirectory().getAbsoluteFile();
        }

        return extStorageDirs;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which becomes false.
     */
    public static Boolean isPackageInstalled(Context c, String packageName) {
        PackageManager pm = c.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
            installed =true;
        } catch (PackageManager.NameNotFoundException e) {
            installed =false;
        }
        return installed;
    }

    /**
     * Free bytes on the volume holding externalPath, multiplied as long to avoid int overflow.
     */
    public static long getRemainingStorageSize(String externalPath) {
        StatFs stats = new StatFs(externalPath);
        long availSize = (long) stats.getBlockSize()
                * (long) stats.getAvailableBlocks();
        return availSize;
    }

    /**
     * Decrypts the file at encryptedPath into a fixed-name temporary file in the same folder and
     * returns that file's path, or an empty string on any failure. The encrypted file is left
     * unchanged. Every call in a folder reuses the same temporary name, so a later decryption
     * overwrites an earlier one.
     */
    public static String DecryptAudio(String encryptedPath,String secretPassword){

        String finalPath = "";

        try {
            String tempDecryptPath = new File(encryptedPath).getParentFile() +  "/" + Constants.Temp_Decrypted_KEY;
            // Removes any leftover decrypted copy first; if none exists, the delete just returns
            // false.
            DeleteFileFromSDCard(new File(tempDecryptPath));
            byte[] bytesDecrypt = RTSimpleCrypto.decrypt(secretPassword, getAudioFile(encryptedPath));
            FileOutputStream fos = new FileOutputStream(new File(tempDecryptPath));
            fos.write(bytesDecrypt);
            fos.close();
            finalPath = tempDecryptPath;
        } catch (Exception e) {
            return finalPath;
        }

        return finalPath;
    }


    /**
     * Encrypts the file at encryptedPath in place, reading it whole into memory and overwriting it
     * with the ciphertext. Returns true only if the write completed; any exception leaves false.
     * Calling it on an already encrypted file encrypts it again, so DecryptAudio would then need
     * two rounds.
     */
    public static Boolean EncryptAudio(String encryptedPath,String secretPassword){
        Boolean retVal =false;
        try {
            byte[] bytesEncrypt = RTSimpleCrypto.encrypt(secretPassword, getAudioFile(encryptedPath));
            // Overwrite the original file with the encrypted bytes
            FileOutputStream fos = new FileOutputStream(new File(encryptedPath));
            fos.write(bytesEncrypt);
            fos.close();
            retVal = true;
        } catch (Exception e) {


        }

        return retVal;
    }

    /**
     * Reads the whole file into a byte array sized from its length. FileNotFoundException is a
     * subclass of IOException, so a missing file is caught here too, and the method returns null
     * instead of throwing.
     */
    private static byte[] getAudioFile(String encryptedPath) throws FileNotFoundException {
        byte[] bytesArray = null;
        try {
            // File contents in bytes.
            File file = new File(encryptedPath);
            byte[] fileBytes = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(fileBytes); //read file into bytes[]
            fis.close();
            bytesArray = fileBytes;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytesArray;
    }

    /**
     * Formats a byte count: 1,572,864 gives "1.5MB" (up to two decimals), 2,048 gives "2KB" (KB
     * truncated to a whole number), and 500 gives "500B". 1,048,575 is just under 1024 × 1024, so
     * it shows as "1023KB".
     */
    public static String size(long size) {
        String hrSize = "";
        if (size / (1024 * 1024) > 0) {
            float newSize = size / (float) (1024 * 1024);
            DecimalFormat df = new DecimalFormat("#.##");
            hrSize = df.format(newSize) + "MB";
        } else if (size / 1024 > 0) {
            hrSize = (size / 1024) + "KB";
        } else
            hrSize = (size + "B");

        return hrSize;
    }

    /**
     * Returns the telephony device id. It returns an empty string when the platform gives null or
     * the call throws, for example without the needed permission.
     */
    public static String GetIME1ID(Context context){
        String IME1 = "";
        try{
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            IME1 = telephonyManager.getDeviceId();
            if (IME1 == null) {
                IME1 = "";
            }
        }
        catch(Exception e){

        }
        return IME1;
    }

    /**
     * True only when there is an active network whose state is CONNECTED; a connecting or
     * disconnected network counts as absent.
     */
    public static boolean connectionPresent(Context context){
        ConnectivityManager cMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
        //should check null because in airplane mode it will be null
        return (netInfo != null && netInfo.getState() != null) && (netInfo.getState().equals(NetworkInfo.State.CONNECTED));
    }

    /**
     * Checks the Wi-Fi network specifically, whichever network is active; null info means false.
     */
    public static boolean IsWIFIconnectionPresent(Context context){
        ConnectivityManager cMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null){
            if (netInfo.isConnected()){
                return true;
            }
        }
        return false;
    }

    /**
     * Makes a real HTTP request, so it blocks for up to the 15-second connect timeout and must run
     * off the main thread, where Android rejects network calls. It returns true only for an HTTP
     * 200 reply. No network, an IOException or any other status gives false.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        if (connectionPresent(context)) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(15000);
                urlc.connect();
                return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                Log.e(Constants.LOG_TAG, "Error checking internet connection", e);
            }
        } else {
            Log.d(Constants.LOG_TAG, "No network available!");
        }
        return false;
    }


    /**
     * Returns the most recent call-log entry, or null when the log is empty or permission is
     * missing. The date-descending sort makes index 0 the newest, though the loop converts every
     * row before picking it.
     */
    public static PhoneLogRecord getLastCallLog(Context context)
    {
        try {
            Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
            ArrayList<PhoneLogRecord> CallRecordsList = new ArrayList<PhoneLogRecord>();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    PhoneLogRecord CallRecords = LoadCallRecord(c);
                    CallRecordsList.add(CallRecords);
                    c.moveToNext();
                }
            }
            c.close();

            if (CallRecordsList.size() > 0) {
                PhoneLogRecord obj = CallRecordsList.get(0);
                Log.i("Last Call Log photo:", " " + obj.aplr_photo_id);
                return obj;
            } else {
                return null;
            }
        }
        catch(SecurityException e)
        {
            return null;
        }
    }

    /**
     * Copies known columns into a PhoneLogRecord by exact column name. Columns not present leave
     * the record's defaults, and the date column's epoch milliseconds become a Date.
     */
    private static PhoneLogRecord LoadCallRecord(Cursor cursor) {
        PhoneLogRecord contactData = new PhoneLogRecord();
        String ColumnNames[] = cursor.getColumnNames();
        for (int intLoop = 0; intLoop < ColumnNames.length; intLoop++) {
            if ("_id".compareTo(ColumnNames[intLoop]) == 0) {
                contactData.aplr_id = Integer.parseInt(cursor.getString(intLoop));
            }
            if ("number".compareTo(ColumnNames[intLoop]) == 0) {
                contactData.aplr_number = cursor.getString(intLoop);
            }
            if ("name".compareTo(ColumnNames[intLoop]) == 0) {
                contactData.aplr_name = cursor.getString(intLoop);
            }
            if ("type".compareTo(ColumnNames[intLoop]) == 0) {
                contactData.aplr_type = cursor.getInt(intLoop);
            }
            if ("duration".compareTo(ColumnNames[intLoop]) == 0) {
                contactData.aplr_duration = cursor.getInt(intLoop);
            }
            if ("date".compareTo(ColumnNames[intLoop]) == 0) {
                long datetime = cursor.getLong(intLoop);
                contactData.aplr_time = new Date(datetime);
            }
        }
        return contactData;
    }


    /**
     * Loads the contact's full-size display photo for phoneNumber, or null when no contact matches
     * or the photo can't be opened. A missing display photo surfaces as an IOException and is
     * ignored.
     */
    public static Bitmap openDisplayPhoto(Context context ,String phoneNumber) {
        Bitmap bitmap = null;
        String contactID = getContactID(context,phoneNumber);
        if (contactID.length() > 0) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactID));
            Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.DISPLAY_PHOTO);
            try {
                AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
                bitmap  = BitmapFactory.decodeStream(fd.createInputStream());
                fd.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Loads the contact's thumbnail from the photo row's blob instead. It returns null when no
     * contact matches, the query returns null, the row is absent or the blob is empty. The finally
     * block closes the cursor even on the early return.
     */
    public static Bitmap openPhoto(Context context ,String phoneNumber) {
        Bitmap bitmap = null;
        String contactID = getContactID(context,phoneNumber);
        if (contactID.length() > 0) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactID));
            Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cursor = context.getContentResolver().query(photoUri,
                    new String[] {Contacts.Photo.PHOTO}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return bitmap;
    }


    /**
     * Looks up contacts by phone number and returns the _ID of the last row; with several matches,
     * that is the last in ascending display-name order. It returns an empty string when nothing
     * matches or the query throws, which is why callers test its length before parsing.
     */
    private static String getContactID(Context context, final String fNumber) {
        String name = "";
        String id = "";
        Cursor crsr = null;
        try {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(fNumber));
            String[] projection = {
                    Contacts.DISPLAY_NAME,
                    Contacts._ID
            };
            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC";
            crsr = context.getContentResolver().query(lookupUri, projection,
                    null, null, sortOrder);


            while (crsr.moveToNext()) {
                name = crsr
                        .getString(crsr
                                .getColumnIndex(Contacts.DISPLAY_NAME));

                id = crsr
                        .getString(crsr
                                .getColumnIndex(Contacts._ID));


            }
            crsr.close();
        } catch (Exception e) {
            if (crsr != null) crsr.close();
        }
        return id;

    }


    /**
     * Same lookup as getContactID, but returns the display name of the last matching row, or an
     * empty string.
     */
    public static String getContactName(Context context, final String fNumber) {
        String name = "";
        Cursor crsr = null;
        try {
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(fNumber));
            String[] projection = {
                    Contacts.DISPLAY_NAME,
                    Contacts._ID
            };
            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC";
            crsr = context.getContentResolver().query(lookupUri, projection,
                    null, null, sortOrder);


            while (crsr.moveToNext()) {
                name = crsr
                        .getString(crsr
                                .getColumnIndex(Contacts.DISPLAY_NAME));
            }
            crsr.close();
        } catch (Exception e) {
            if (crsr != null) crsr.close();
        }
        return name;

    }


    /**
     * Shows a dialog that can't be dismissed with the back button. Both button listeners are
     * empty, so either button just closes it.
     */
    public static void ShowAlert(Context context){
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int whichButton) {
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int whichButton) {
            }
        };

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.theme_icon_premium)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(
                        "Download Paid version from Google Play Store?")
                .setPositiveButton("Yes", yesListener)
                .setNegativeButton("No", noListener)
                .show();
    }

    /**
     * Switches the audio mode to in-call before routing audio to the speakerphone.
     */
    public static void TurnOnSpeaker(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Restores normal audio mode, then turns the speaker off only if it is on.
     */
    public static void TurnOffSpeaker(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (audioManager.isSpeakerphoneOn())
            audioManager.setSpeakerphoneOn(false);
    }
}
