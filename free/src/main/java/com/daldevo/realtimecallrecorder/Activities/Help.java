/*
 * Shows the static help layout under a toolbar whose Up arrow leads back to the parent screen.
 * Apart from that setup, there is no logic here.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.daldevo.realtimecallrecorder.R;

/**
 * Short help on how the app records and keeps calls.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
