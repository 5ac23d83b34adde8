/*
 * Lets the user pick four recording options (file format, channel, sample rate and audio source),
 * each held in a RadioGroup and stored in the default SharedPreferences. onCreate first restores
 * each group's checked button from its stored key, then attaches a listener that writes the newly
 * checked option back with commit. The channel and sample-rate cards depend on the format: they
 * are shown when wav is chosen and hidden by the format listener for any other format. Each
 * listener is attached after its restore step, so the initial setChecked calls do not write the
 * preferences back.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.content.SharedPreferences;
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

import com.daldevo.realtimecallrecorder.R;

public class AudioSettings extends AppCompatActivity {
    /**
     * Default shared preferences, loaded in onCreate before any restore step and shared by all
     * four listeners.
     */
    private SharedPreferences prefs;

    //file format
    private RadioGroup radioGroup;
    private RadioButton rb3gp,rbmp4,rbamr,rbwav;

    //audio channel
    private RadioGroup radioGroup_channel;
    private RadioButton rbStereo,rbMono;

    //sample rate
    private RadioGroup radioGroup_sample;
    private RadioButton rb11,rb16,rb22,rb44;

    //audio source
    private RadioGroup radioGroup_source;
    /**
     * Field names and the layout ids they load differ: rbdownlink reads optownvoice and rbuplink
     * reads optopponent. The stored integers follow the field names.
     */
    private RadioButton rbmic,rbphoneline,rbdownlink,rbuplink,rbcamcoder,rbvoicerecog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_settings);
        CoordinatorLayout co = (CoordinatorLayout) findViewById(R.id.main_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //sample rate + channel card view
        final CardView cardSampleRate = (CardView) findViewById(R.id.cardSampleRate);
        // Final so the format listener can change their visibility.
        final CardView cardChannel = (CardView) findViewById(R.id.cardChannel);

        //file format
        radioGroup = (RadioGroup) findViewById(R.id.rdbGp2);
        rb3gp = (RadioButton) findViewById(R.id.opt3gp);
        rbmp4 = (RadioButton) findViewById(R.id.optmp4);
        rbamr = (RadioButton) findViewById(R.id.optamr);
        rbwav = (RadioButton) findViewById(R.id.optwav);

        // A missing key falls back to "3gp". A stored string that matches none of the four leaves
        // every format button unchecked by this code.
        String fileFormat = prefs.getString("FileFormatValue", "3gp");
        if("3gp".equals(fileFormat))
            rb3gp.setChecked(true);
        if("mp4".equals(fileFormat))
            rbmp4.setChecked(true);
        if("amr".equals(fileFormat))
            rbamr.setChecked(true);
        // Only wav reveals the channel and sample-rate cards here. For other formats the cards
        // keep the layout's visibility until the listener runs.
        if("wav".equals(fileFormat))
        {
            rbwav.setChecked(true);

            cardChannel.setVisibility(View.VISIBLE);
            cardSampleRate.setVisibility(View.VISIBLE);

        }


        // The four ifs are independent, but a RadioGroup has at most one button checked, so at
        // most one value is put. For example, checking amr stores "amr" and hides both cards.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = prefs.edit();
                if (rb3gp.isChecked())
                {
                    editor.putString("FileFormatValue", "3gp");
                }
                if (rbmp4.isChecked())
                {
                    editor.putString("FileFormatValue", "mp4");
                }
                if (rbamr.isChecked())
                {
                    editor.putString("FileFormatValue", "amr");
                }
                if (rbwav.isChecked())
                {
                    editor.putString("FileFormatValue", "wav");
                    cardChannel.setVisibility(View.VISIBLE);
                    cardSampleRate.setVisibility(View.VISIBLE);
                }
                else
                {
                    cardChannel.setVisibility(View.GONE);
                    cardSampleRate.setVisibility(View.GONE);
                }
                // commit writes synchronously, so the new value is stored before the handler
                // returns.
                editor.commit();


            }
        });

        //audio channel
        radioGroup_channel = (RadioGroup) findViewById(R.id.rdbGp4);
        rbStereo = (RadioButton) findViewById(R.id.optstereo);
        rbMono = (RadioButton) findViewById(R.id.optmono);

        // Stereo stores 12 and mono stores 16. A missing key defaults to 12, so stereo is checked.
        // Any other stored number leaves both buttons as the layout set them.
        if (prefs.getInt("RecordMonoValue", 12) == 12)
        {
            rbMono.setChecked(false);
            rbStereo.setChecked(true);
        }

        if (prefs.getInt("RecordMonoValue", 12) == 16)
        {
            rbStereo.setChecked(false);
            rbMono.setChecked(true);
        }

        // The codes written here must stay equal to the ones checked above, or the next restore
        // picks the wrong button.
        radioGroup_channel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = prefs.edit();
                if (rbStereo.isChecked())
                {
                    editor.putInt("RecordMonoValue", 12);
                }
                if (rbMono.isChecked())
                {
                    editor.putInt("RecordMonoValue", 16);
                }
                editor.commit();

            }
        });

        //SampleRate
        radioGroup_sample = (RadioGroup) findViewById(R.id.rdbGp3);
        rb11 = (RadioButton) findViewById(R.id.opt11k);
        rb16 = (RadioButton) findViewById(R.id.opt16k);
        rb22 = (RadioButton) findViewById(R.id.opt22k);
        rb44 = (RadioButton) findViewById(R.id.opt44k);

        // Default "44.1KHz" checks rb44 when nothing is stored. These strings, including the
        // "44.1KHz" spelling, must match what the listener writes, or no button is restored.
        String sample_Rate = prefs.getString("SampleRateValue", "44.1KHz");
        if ("11KHz".equals(sample_Rate))
            rb11.setChecked(true);
        if ("16KHz".equals(sample_Rate))
            rb16.setChecked(true);
        if ("22KHz".equals(sample_Rate))
            rb22.setChecked(true);
        if ("44.1KHz".equals(sample_Rate))
            rb44.setChecked(true);

        radioGroup_sample.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = prefs.edit();
                if (rb11.isChecked())
                {
                    editor.putString("SampleRateValue", "11KHz");
                }
                if (rb16.isChecked())
                {
                    editor.putString("SampleRateValue", "16KHz");
                }
                if (rb22.isChecked())
                {
                    editor.putString("SampleRateValue", "22KHz");
                }
                if (rb44.isChecked())
                {
                    editor.putString("SampleRateValue", "44.1KHz");
                }
                editor.commit();

            }
        });

        //Audio +Sources
        radioGroup_source = (RadioGroup) findViewById(R.id.rdbGp1);
        rbmic = (RadioButton) findViewById(R.id.optmic);
        rbphoneline = (RadioButton) findViewById(R.id.optphoneline);
        rbdownlink = (RadioButton) findViewById(R.id.optownvoice);
        rbuplink = (RadioButton) findViewById(R.id.optopponent);
        rbcamcoder = (RadioButton) findViewById(R.id.optcamcoder);
        rbvoicerecog = (RadioButton) findViewById(R.id.optrecognition);

        // Codes 0 to 5 map to mic, phoneline, downlink, uplink, voicerecog and camcoder, so 4 and
        // 5 run opposite to the field order. A missing key defaults to 1, which checks the phone
        // line button.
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

        // Writes the same code table as the restore step above. Changing one side without the
        // other restores the wrong button on the next launch.
        radioGroup_source.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = prefs.edit();
                if (rbmic.isChecked())
                {
                    editor.putInt("AudioSourceValue", 0);
                }
                if (rbphoneline.isChecked())
                {
                    editor.putInt("AudioSourceValue", 1);
                }
                if (rbdownlink.isChecked())
                {
                    editor.putInt("AudioSourceValue", 2);
                }
                if (rbuplink.isChecked())
                {
                    editor.putInt("AudioSourceValue", 3);
                }
                if (rbvoicerecog.isChecked())
                {
                    editor.putInt("AudioSourceValue", 4);
                }
                if (rbcamcoder.isChecked())
                {
                    editor.putInt("AudioSourceValue", 5);
                }
                editor.commit();

            }
        });

    }

    /**
     * Returns true without adding any items, so this screen puts nothing of its own in the options
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
