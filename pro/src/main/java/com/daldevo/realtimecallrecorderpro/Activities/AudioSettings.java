/*
 * Settings screen for recording audio: it restores four radio groups (file format, channel, sample
 * rate, audio source) from the default SharedPreferences and saves each group's choice under its
 * own key as soon as the selection changes. Each group follows the same order in onCreate: look up
 * the buttons, read the stored value, check the matching button, then attach the change listener.
 * Choosing wav also reveals the channel and sample-rate cards, and choosing any other format hides
 * them again. The keys FileFormatValue, RecordMonoValue, SampleRateValue and AudioSourceValue hold
 * exactly the string or int literals written below.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daldevo.realtimecallrecorderpro.R;

public class AudioSettings extends AppCompatActivity {


    /**
     * Default shared preferences, read once in onCreate and edited by every listener below, so all
     * four groups write to the same store.
     */
    private SharedPreferences prefs;
    private RadioGroup radioGroup;
    private RadioButton rb3gp, rbmp4, rbamr, rbwav;
    private RadioGroup radioGroup_channel;
    private RadioButton rbStereo, rbMono;
    private RadioGroup radioGroup_sample;
    private RadioButton rb11, rb16, rb22, rb44;
    private RadioGroup radioGroup_source;
    private RadioButton rbmic, rbphoneline, rbdownlink, rbuplink, rbcamcoder, rbvoicerecog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        // Final so the format listener can show or hide these two cards after onCreate has
        // returned.
        final CardView cardSampleRate = (CardView) findViewById(R.id.cardSampleRate);
        final CardView cardChannel = (CardView) findViewById(R.id.cardChannel);

        radioGroup = (RadioGroup) findViewById(R.id.rdbGp2);
        rb3gp = (RadioButton) findViewById(R.id.opt3gp);
        rbmp4 = (RadioButton) findViewById(R.id.optmp4);
        rbamr = (RadioButton) findViewById(R.id.optamr);
        rbwav = (RadioButton) findViewById(R.id.optwav);

        // Falls back to 3gp when no format was ever saved; the value is compared with exact,
        // case-sensitive literals, so a stored string matching none of them checks no button here.
        String fileFormat = prefs.getString("FileFormatValue", "3gp");

        if (("3gp").equals(fileFormat))
            rb3gp.setChecked(true);
        if (("mp4").equals(fileFormat))
            rbmp4.setChecked(true);
        if (("amr").equals(fileFormat))
            rbamr.setChecked(true);
        // Only the wav branch touches the cards at startup; for the other formats they keep
        // whatever visibility the layout gives them.
        if (("wav").equals(fileFormat)) {
            rbwav.setChecked(true);
            cardChannel.setVisibility(View.VISIBLE);
            cardSampleRate.setVisibility(View.VISIBLE);
        }

        // Attached only after the stored choice is restored, so the setChecked calls above do not
        // fire it and nothing is written back just by opening the screen.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // The handler ignores the checked id i and asks each button directly;
                        // within one RadioGroup only one button is checked, so only one putString
                        // runs.
                        if (rb3gp.isChecked()) {
                            editor.putString("FileFormatValue", "3gp");
                        }
                        if (rbmp4.isChecked()) {
                            editor.putString("FileFormatValue", "mp4");
                        }
                        if (rbamr.isChecked()) {
                            editor.putString("FileFormatValue", "amr");
                        }
                        // Picking wav saves the format and shows both cards; any other button
                        // takes the else branch and sets them to GONE, which also removes their
                        // space from the layout.
                        if (rbwav.isChecked()) {
                            editor.putString("FileFormatValue", "wav");
                            cardChannel.setVisibility(View.VISIBLE);
                            cardSampleRate.setVisibility(View.VISIBLE);
                        } else {
                            cardChannel.setVisibility(View.GONE);
                            cardSampleRate.setVisibility(View.GONE);
                        }

                        // commit writes the change synchronously, so the new value is stored by
                        // the time the handler returns.
                        editor.commit();
                    }
                });

        radioGroup_channel = (RadioGroup) findViewById(R.id.rdbGp4);
        rbStereo = (RadioButton) findViewById(R.id.optstereo);
        rbMono = (RadioButton) findViewById(R.id.optmono);

        // The channel is stored as the AudioFormat constant itself, not a label; a missing key
        // reads as CHANNEL_IN_STEREO, so stereo is checked on first open.
        if (prefs.getInt("RecordMonoValue", AudioFormat.CHANNEL_IN_STEREO) == AudioFormat.CHANNEL_IN_STEREO) {
            rbMono.setChecked(false);
            rbStereo.setChecked(true);
        }
        // The key is read a second time rather than cached; a stored int equal to neither constant
        // leaves both buttons unchanged.
        if (prefs.getInt("RecordMonoValue", AudioFormat.CHANNEL_IN_STEREO) == AudioFormat.CHANNEL_IN_MONO) {
            rbStereo.setChecked(false);
            rbMono.setChecked(true);
        }

        radioGroup_channel
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (rbStereo.isChecked()) {
                            editor.putInt("RecordMonoValue", AudioFormat.CHANNEL_IN_STEREO);
                        }
                        if (rbMono.isChecked()) {
                            editor.putInt("RecordMonoValue", AudioFormat.CHANNEL_IN_MONO);
                        }
                        editor.commit();
                    }
                });

        radioGroup_sample = (RadioGroup) findViewById(R.id.rdbGp3);
        rb11 = (RadioButton) findViewById(R.id.opt11k);
        rb16 = (RadioButton) findViewById(R.id.opt16k);
        rb22 = (RadioButton) findViewById(R.id.opt22k);
        rb44 = (RadioButton) findViewById(R.id.opt44k);

        // Sample rates are saved as display labels, not numbers: tapping the 22 button stores
        // "22KHz", and an unsaved key reads as "44.1KHz".
        String sample_Rate = prefs.getString("SampleRateValue", "44.1KHz");

        if (("11KHz").equals(sample_Rate))
            rb11.setChecked(true);
        if (("16KHz").equals(sample_Rate))
            rb16.setChecked(true);
        if (("22KHz").equals(sample_Rate))
            rb22.setChecked(true);
        if (("44.1KHz").equals(sample_Rate))
            rb44.setChecked(true);

        radioGroup_sample
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (rb11.isChecked()) {
                            editor.putString("SampleRateValue", "11KHz");
                        }
                        if (rb16.isChecked()) {
                            editor.putString("SampleRateValue", "16KHz");
                        }
                        if (rb22.isChecked()) {
                            editor.putString("SampleRateValue", "22KHz");
                        }
                        if (rb44.isChecked()) {
                            editor.putString("SampleRateValue", "44.1KHz");
                        }
                        editor.commit();
                    }
                });
        radioGroup_source = (RadioGroup) findViewById(R.id.rdbGp1);
        rbmic = (RadioButton) findViewById(R.id.optmic);
        rbphoneline = (RadioButton) findViewById(R.id.optphoneline);
        rbdownlink = (RadioButton) findViewById(R.id.optownvoice);
        rbuplink = (RadioButton) findViewById(R.id.optopponent);
        rbcamcoder = (RadioButton) findViewById(R.id.optcamcoder);
        rbvoicerecog = (RadioButton) findViewById(R.id.optrecognition);

        // Audio source is a plain int from 0 to 5, defaulting to 1 so the phone-line button is
        // checked when nothing was saved; note that 4 pairs with the voice-recognition button and
        // 5 with the camcorder button.
        int audio_source = prefs.getInt("AudioSourceValue", 1);

        if (audio_source == 0)
            rbmic.setChecked(true);
        if (audio_source == 1)
            rbphoneline.setChecked(true);
        if (audio_source == 2)
            rbdownlink.setChecked(true);
        if (audio_source == 3)
            rbuplink.setChecked(true);
        if (audio_source == 4)
            rbvoicerecog.setChecked(true);
        if (audio_source == 5)
            rbcamcoder.setChecked(true);

        // Writes the same number-to-button pairing the restore block reads; changing one side
        // without the other would check the wrong button on the next open.
        radioGroup_source
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (rbmic.isChecked()) {
                            editor.putInt("AudioSourceValue", 0);
                        }
                        if (rbphoneline.isChecked()) {
                            editor.putInt("AudioSourceValue", 1);
                        }
                        if (rbdownlink.isChecked()) {
                            editor.putInt("AudioSourceValue", 2);
                        }
                        if (rbuplink.isChecked()) {
                            editor.putInt("AudioSourceValue", 3);
                        }
                        if (rbvoicerecog.isChecked()) {
                            editor.putInt("AudioSourceValue", 4);
                        }
                        if (rbcamcoder.isChecked()) {
                            editor.putInt("AudioSourceValue", 5);
                        }
                        editor.commit();
                    }
                });

    }


    /**
     * No menu items are inflated; returning true still lets the system show the empty options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }
}
