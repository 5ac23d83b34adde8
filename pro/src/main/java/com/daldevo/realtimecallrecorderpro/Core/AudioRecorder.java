package com.daldevo.realtimecallrecorderpro.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daldevo.realtimecallrecorderpro.Utility.util;

import java.io.File;
import java.io.IOException;

/**
 * Wraps one MediaRecorder for a single file. stop() releases it, so a new instance is needed for
 * each recording.
 */
public class AudioRecorder {

	final MediaRecorder recorder = new MediaRecorder();
	final String Path;
	SharedPreferences prefs;
	private Context mContext;


	public AudioRecorder(String path, Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
        this.Path = path;

        // Whether we want to hide the file being recorded or not
        Boolean hidefile = prefs.getBoolean("HideCallValue", true);

        // With "HideCallValue" on (the default), a .nomedia file keeps media scanners out of the
        // recording folder. With it off, that file is removed.
        if (hidefile) {
            // Create the .nomedia file
            util.WriteToPath(".nomedia", "", path, context);
        } else {
            // .nomedia should be deleted
            File nomediaFileDel = new File(new File(Path).getParent(), ".nomedia");
            util.DeleteFileFromSDCard(nomediaFileDel);
        }

		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
	        @Override
	        public void onInfo(MediaRecorder mr, int what, int extra) 
	        {
                if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                    Log.i("RTCallRecorder", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
	            return ;
	        }
	    } );
	}
	
	public boolean start(Boolean setLimit, int maxDuration,int audioSource) throws IOException {
		String state = Environment.getExternalStorageState();
		if(!state.equals(Environment.MEDIA_MOUNTED))  {
			throw new IOException("SD Card is not mounted.  It is " + state + ".");
		}

		// make sure the directory we plan to store the recording in exists
		File directory = new File(Path).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created.");
		}

		try {

			// MediaRecorder needs this order: source, output format, encoder and output file, then
			// prepare, then start. Only .3gp, .mp4 and .amr paths select a format.
			recorder.setAudioSource(audioSource);
	   	 	if (Path.endsWith(".3gp"))
	   	 	{
	   	 		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	   	 	}
	   	 	
	   	 	if (Path.endsWith(".mp4"))
	   	 	{
	   	 		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	   	 	}
	   	 	
	   	 	if (Path.endsWith(".amr"))
	   	 	{
	   	 		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
	   	 	}

			// The limit is in milliseconds and applies only when setLimit is true and maxDuration
			// is positive. Reaching it triggers the info listener.
			if (maxDuration > 0 && setLimit)
	   	 		recorder.setMaxDuration(maxDuration);
	   	 	// Audio settings
	   	 	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	   	 	recorder.setOutputFile(Path);

	   	 	recorder.prepare();
	   	 	recorder.start();
		}
		catch (Exception ignore)	{
			ignore.printStackTrace();
			return false;
		}
		return true;
	}

	public void stop(Boolean delete) throws IOException {
		recorder.stop();
		recorder.release();
		
		if (delete) {
			File movieFile = new File(Path);
			util.DeleteFileFromSDCard(movieFile);
		}
	}
}
