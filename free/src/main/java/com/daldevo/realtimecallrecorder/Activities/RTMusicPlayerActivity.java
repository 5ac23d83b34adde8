/*
 * Builds one MediaPlayer in onCreate, starts playback at once and lets a single button switch
 * between pause and play, with the label showing what a tap will do. Any failure while opening the
 * file leaves the screen with its button disabled. The player is released on that failure and
 * again in onDestroy.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevo.realtimecallrecorder.R;
import com.daldevo.realtimecallrecorder.Utility.util;

/**
 * Plays one recording ("file_name"). Status 2 marks an encrypted file: it is decrypted with the
 * stored passcode into a temporary copy, and that copy is played.
 */
public class RTMusicPlayerActivity extends AppCompatActivity {

    private MediaPlayer mPlayer;
    private Button btnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String path = getIntent().getStringExtra("file_name");
        ((TextView) findViewById(R.id.txtName)).setText(getIntent().getStringExtra("phonenummber"));
        TextView txtStatus = (TextView) findViewById(R.id.txtStatus);
        btnPlay = (Button) findViewById(R.id.btnPlay);

        // A missing status extra reads as 0, so only items flagged 2 are decrypted; for those, the
        // path played and shown is the decrypted copy rather than the stored file.
        if (getIntent().getIntExtra("status", 0) == 2) {
            path = util.DecryptAudio(path, prefs.getString("PassCodeValue", ""));
        }
        try {
            // Sending a null or empty path through the catch block gives the same disabled screen
            // as an unreadable file.
            if (path == null || path.length() == 0) {
                throw new IllegalStateException("The recording could not be decrypted");
            }
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            // When playback ends, the label goes back to Play; calling start on a completed
            // MediaPlayer plays from the beginning.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    btnPlay.setText("Play");
                }
            });
            mPlayer.start();
            btnPlay.setText("Pause");
            txtStatus.setText(path);
        } catch (Exception e) {
            releasePlayer();
            txtStatus.setText("Cannot play this recording");
            // Disabling the button keeps its click handler from ever reaching the player that
            // releasePlayer has just set to null.
            btnPlay.setEnabled(false);
            Toast.makeText(this, "Cannot play this recording", Toast.LENGTH_LONG).show();
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    btnPlay.setText("Play");
                } else {
                    mPlayer.start();
                    btnPlay.setText("Pause");
                }
            }
        });
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            // Clearing the field makes any later call do nothing, such as onDestroy after a failed
            // open.
            mPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
