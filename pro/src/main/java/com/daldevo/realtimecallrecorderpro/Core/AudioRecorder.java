/*
 * Records one call into the file at Path, using MediaRecorder for .3gp, .mp4 and .amr names and an
 * AudioRecord feeding a writer thread for .wav. The constructor first creates or removes a
 * .nomedia marker according to HideCallValue. Callers then make one start call and one stop call,
 * and stop picks its path by whether wavRecord was set. A failed start releases the MediaRecorder,
 * so the object cannot be retried.
 */
package com.daldevo.realtimecallrecorderpro.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daldevo.realtimecallrecorderpro.Utility.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps one MediaRecorder for a single file. stop() releases it, so a new instance is needed for
 * each recording. A .wav file is recorded as 16-bit PCM through an AudioRecord instead, at
 * SampleRateValue with RecordMonoValue's channels; stop() fills in the RIFF/WAVE header's sizes.
 */
public class AudioRecorder {

	final MediaRecorder recorder = new MediaRecorder();
	final String Path;
	SharedPreferences prefs;
	private Context mContext;
	private AudioRecord wavRecord;
	private RandomAccessFile wavFile;
	private Thread wavWriter;
	/**
	 * stopWav clears this to end the writer thread's loop; it is volatile so that thread sees the
	 * change.
	 */
	private volatile boolean wavRecording;
	private int wavRate, wavChannels;


	public AudioRecorder(String path, Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.mContext = context;
        this.Path = path;

        // Whether we want to hide the file being recorded or not
        Boolean hidefile = prefs.getBoolean("HideCallValue", true);

        // A .nomedia file in a folder keeps Android's media scanner from listing its files in
        // media apps.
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
                // MediaRecorder stops by itself once the setMaxDuration limit is hit; this
                // listener only logs that and ignores every other info code.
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
		// exists is checked first because mkdirs returns false when nothing was created, which
		// would otherwise report an existing folder as a failure.
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created.");
		}

		try {
			if (Path.endsWith(".wav")) {
				return startWav(audioSource);
			}

			// MediaRecorder needs this order: source, then format, then duration, encoder and
			// file, then prepare and start. A path with none of the three extensions sets no
			// format, so setAudioEncoder throws and start returns false.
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
			// is positive.
			if (maxDuration > 0 && setLimit)
	   	 		recorder.setMaxDuration(maxDuration);
	   	 	// Audio settings
	   	 	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	   	 	recorder.setOutputFile(Path);

	   	 	recorder.prepare();
	   	 	recorder.start();
		}
		catch (Exception e)	{
			e.printStackTrace();
			recorder.release();
			return false;
		}
		return true;
	}

	private boolean startWav(int audioSource) {
		String sampleRate = prefs.getString("SampleRateValue", "44.1KHz");
		// Unknown labels fall back to 44100 Hz; for example, "16KHz" gives 16000.
		wavRate = "11KHz".equals(sampleRate) ? 11025 : "16KHz".equals(sampleRate) ? 16000 : "22KHz".equals(sampleRate) ? 22050 : 44100;
		int channelMask = prefs.getInt("RecordMonoValue", AudioFormat.CHANNEL_IN_STEREO);
		// Any mask other than CHANNEL_IN_MONO is written to the header as two channels.
		wavChannels = channelMask == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
		final int bufferSize = AudioRecord.getMinBufferSize(wavRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
		wavRecord = new AudioRecord(audioSource, wavRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			wavRecord.startRecording();
			if (wavRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				throw new IllegalStateException("AudioRecord did not start.");
			}
			wavFile = new RandomAccessFile(Path, "rw");
			// Truncating drops the bytes of an older file at the same path, so the final length
			// counts only this recording.
			wavFile.setLength(0);
			// A header with zero sizes reserves the first 44 bytes; stopWav rewrites it once the
			// data length is known.
			wavFile.write(wavHeader(0));
		} catch (Exception e) {
			e.printStackTrace();
			wavRecord.release();
			wavRecord = null;
			recorder.release();
			return false;
		}
		wavRecording = true;
		wavWriter = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				try {
					while (wavRecording) {
						// read blocks until samples arrive, and the loop ends only after
						// wavRecording is cleared; a write error ends the thread and leaves the
						// file as it is.
						int read = wavRecord.read(buffer, 0, buffer.length);
						if (read > 0)
							wavFile.write(buffer, 0, read);
					}
				} catch (IOException e) {
					Log.e("RTCallRecorder", "WAV data could not be written", e);
				}
			}
		});
		wavWriter.start();
		return true;
	}

	private void stopWav() throws IOException {
		wavRecording = false;
		// Stopping the AudioRecord after clearing the flag lets a read blocked in the writer
		// thread return, so the loop can see the flag.
		wavRecord.stop();
		try {
			// Joining before seek and close keeps the writer from appending after the header is
			// rewritten or the file is closed.
			wavWriter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		wavRecord.release();
		wavFile.seek(0);
		// Everything past the 44-byte header is sample data; one second of 44100 Hz stereo is
		// 176400 bytes, which gives a RIFF size of 176436.
		wavFile.write(wavHeader(wavFile.length() - 44));
		wavFile.close();
	}

	/** The 44-byte RIFF/WAVE header of 16-bit PCM with the given data length. */
	private byte[] wavHeader(long dataLength) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
		// Byte rate is rate times channels times 2 bytes, and block align is channels times 2; at
		// 16000 Hz mono that is 32000 and 2.
		header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) wavChannels).putInt(wavRate)
				.putInt(wavRate * wavChannels * 2).putShort((short) (wavChannels * 2)).putShort((short) 16);
		header.put("data".getBytes()).putInt((int) dataLength);
		return header.array();
	}

	public void stop(Boolean delete) throws IOException {
		// wavRecord is set only by a successful .wav start, so every other case takes the
		// MediaRecorder branch.
		if (wavRecord != null) {
			stopWav();
		} else {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop throws when no audio was captured yet; the recorder is still released
				Log.e("RTCallRecorder", "MediaRecorder stopped before any audio was captured", e);
			}
		}
		recorder.release();
		
		// Deletion comes after the recorder or WAV file has been finished.
		if (delete) {
			File recordingFile = new File(Path);
			util.DeleteFileFromSDCard(recordingFile);
		}
	}
}
