/*
 * Settings screen of six on/off switches, each bound to one boolean in the default
 * SharedPreferences: ShowNotificationValue, PromptSaveCallDialog, HideCallValue,
 * BeepDuringCallValue, ContactPhotoValue and EnableSpeakerValue. Each switch is handled the same
 * way in onCreate: read the key with a fixed default, set the switch, then attach a listener that
 * commits the switch's new state. Because the listener is attached after setChecked, opening the
 * screen writes nothing; a key is stored only once the user toggles it.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.daldevo.realtimecallrecorderpro.R;

public class GeneralSettings extends AppCompatActivity {

    /**
     * Shared by all six listeners; each toggle opens its own Editor and commits it.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Declared final so the anonymous listener below can read it.
        final Switch tglNoti = (Switch) findViewById(R.id.tglNotification);

        // False when never saved, so on a fresh install the notification switch opens unchecked.
        Boolean isNoti_Enabled = prefs.getBoolean("ShowNotificationValue", false);
        tglNoti.setChecked(isNoti_Enabled);

        tglNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads tglNoti.isChecked() instead of the isChecked argument; both hold the new
                // state here, so either branch writes exactly that value.
                if (tglNoti.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ShowNotificationValue", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ShowNotificationValue", false);
                    editor.commit();
                }
            }
        });

        final Switch tglSave = (Switch) findViewById(R.id.tglSaveCall);

        // Also defaults to false, so this switch stays off until the user enables it.
        Boolean savePrompt_Enabled = prefs.getBoolean("PromptSaveCallDialog", false);
        tglSave.setChecked(savePrompt_Enabled);

        tglSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tglSave.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PromptSaveCallDialog", false);
                    editor.commit();
                }
            }
        });

        final Switch tglhide = (Switch) findViewById(R.id.tglHide);

        // Unlike most switches here this one defaults to true: with no saved value the switch
        // opens checked, though the key itself is still absent until toggled.
        Boolean hide_Enabled = prefs.getBoolean("HideCallValue", true);
        tglhide.setChecked(hide_Enabled);

        tglhide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the exact switch state, so turning it off writes false explicitly rather
                // than removing the key, and the true default no longer applies on later reads.
                if (tglhide.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("HideCallValue", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("HideCallValue", false);
                    editor.commit();
                }
            }
        });

        final Switch tglBeep = (Switch) findViewById(R.id.tglBeep);

        // Defaults to false; this key follows the same toggle-and-commit pattern as the switches
        // above.
        Boolean beep_Enabled = prefs.getBoolean("BeepDuringCallValue", false);
        tglBeep.setChecked(beep_Enabled);

        tglBeep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tglBeep.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("BeepDuringCallValue", false);
                    editor.commit();
                }
            }
        });

        final Switch tglPix = (Switch) findViewById(R.id.tglDisplayPix);

        // Defaults to true like HideCallValue, so this switch also opens checked on a fresh
        // install.
        Boolean pix_Enabled = prefs.getBoolean("ContactPhotoValue", true);
        tglPix.setChecked(pix_Enabled);

        tglPix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tglPix.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ContactPhotoValue", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ContactPhotoValue", false);
                    editor.commit();
                }
            }
        });

        final Switch tglSpeaker = (Switch) findViewById(R.id.tglSpeaker);
        // Defaults to false; toggling writes EnableSpeakerValue immediately, with no confirmation
        // step.
        Boolean speaker_Enabled = prefs.getBoolean("EnableSpeakerValue", false);
        tglSpeaker.setChecked(speaker_Enabled);

        tglSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tglSpeaker.isChecked()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("EnableSpeakerValue", false);
                    editor.commit();
                }
            }
        });
    }


    /**
     * Adds no menu items; returning true keeps the empty options menu enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
}
