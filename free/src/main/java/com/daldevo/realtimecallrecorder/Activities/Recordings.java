/*
 * Hosts a two-page ViewPager with tabs. Page 0 is the saved-recordings list and page 1 the
 * recovered-files list; the adapter creates each fragment when it is first needed.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.daldevo.realtimecallrecorder.R;

/**
 * The recordings screen: the saved recordings and the recovered files, one tab each.
 */
public class Recordings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
        // runs only for a page that has none yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 yields the recovered list, which matches the tabs
                // only while getCount stays 2.
                return position == 0 ? new RecordingsListFragment() : new RecoveredRecordingsListFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Recordings" : "Recovered";
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager reads the tab labels from getPageTitle, so it must run after the
        // adapter is set.
        tabLayout.setupWithViewPager(viewPager);
    }
}
