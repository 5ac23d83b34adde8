/*
 * Holds six on/off settings, each a Switch mirrored to one boolean key in the default
 * SharedPreferences. onCreate reads each key and sets the Switch to match before attaching its
 * listener, so restoring the state does not trigger a write. Each listener stores the Switch's new
 * state with commit, so the value is persisted before the handler returns. Defaults differ by key:
 * HideCallValue and ContactPhotoValue start on, and the other four start off.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.daldevo.realtimecallrecorder.R;

public class GeneralSettings extends AppCompatActivity {
    /**
     * Loaded in onCreate before any switch reads it, and used by all six listeners.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        CoordinatorLayout co = (CoordinatorLayout) findViewById(R.id.main_content);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //show notifications
        final Switch tglNoti = (Switch) findViewById(R.id.tglNotification);

        // False when the key is missing, so the switch starts off on first launch.
        Boolean isNoti_Enabled = prefs.getBoolean("ShowNotificationValue",false);
        tglNoti.setChecked(isNoti_Enabled);

        tglNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                // Checks tglNoti.isChecked() rather than isOn. Both give the new state, so each
                // branch stores exactly what the switch now shows.
                if(tglNoti.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                      editor.putBoolean("ShowNotificationValue", true);
                       editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ShowNotificationValue", false);
                    editor.commit();
                }
            }
        });

        //Save Call Prompt
        final Switch tglSave = (Switch) findViewById(R.id.tglSaveCall);

        // Off when the key has never been written.
        Boolean savePrompt_Enabled = prefs.getBoolean("PromptSaveCallDialog",false);
        tglSave.setChecked(savePrompt_Enabled);

        // Same pattern as the notification switch: the branches differ only in the literal, so the
        // stored value always equals the switch state.
        tglSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if(tglSave.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", false);
                    editor.commit();
                }
            }
        });

        //hide call info
        final Switch tglhide = (Switch) findViewById(R.id.tglHide);

        // Unlike most keys here this one defaults to true, so with no stored value the switch
        // starts on.
        Boolean hide_Enabled = prefs.getBoolean("HideCallValue",true);
        tglhide.setChecked(hide_Enabled);

        tglhide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if(tglhide.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putBoolean("HideCallValue", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("HideCallValue", false);
                    editor.commit();
                }
            }
        });

        //beep during call
        final Switch tglBeep = (Switch) findViewById(R.id.tglBeep);

        // Off unless a value of true was stored earlier.
        Boolean beep_Enabled = prefs.getBoolean("BeepDuringCallValue",false);
        tglBeep.setChecked(beep_Enabled);

        // Stores the switch state under BeepDuringCallValue. In this file the key is read back
        // only by onCreate the next time the screen opens.
        tglBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if(tglBeep.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", false);
                    editor.commit();
                }
            }
        });

        //display contact photo
        final Switch tglPix = (Switch) findViewById(R.id.tglDisplayPix);

        // Defaults to true, like HideCallValue and unlike the other four keys.
        Boolean pix_Enabled = prefs.getBoolean("ContactPhotoValue",true);
        tglPix.setChecked(pix_Enabled);

        tglPix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if(tglPix.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ContactPhotoValue", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ContactPhotoValue", false);
                    editor.commit();
                }
            }
        });

        //Speaker
        final Switch tglSpeaker = (Switch) findViewById(R.id.tglSpeaker);

        // Defaults to false. The listener below writes the switch's state under the same key.
        Boolean speaker_Enabled = prefs.getBoolean("EnableSpeakerValue",false);
        tglSpeaker.setChecked(speaker_Enabled);

        tglSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if(tglSpeaker.isChecked())
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", false);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Adds no items and returns true, so this screen contributes nothing to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
}
