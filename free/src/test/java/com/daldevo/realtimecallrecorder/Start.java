/*
 * Robolectric test that finds the launcher activity the same way a home screen does, by resolving
 * a MAIN/LAUNCHER intent for this package. It builds that activity through setup, runs pending
 * main-looper work, then prints the screen's texts and the screenshot result from the Phone
 * helpers; Phone.setUp runs before anything else.
 */
package com.daldevo.realtimecallrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the manifest's launcher activity, then prints the screen's
 * texts and saves a screenshot. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Phone.setUp();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity yields null when no activity matches the intent; otherwise its class
        // name is loaded by reflection on the next line.
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        // Runs work posted during setup so the printed texts and screenshot match what a user
        // would see.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("---- screen ----");
        System.out.print(Phone.texts(activity.getWindow().getDecorView()));
        System.out.println("---- screenshot: " + Phone.screenshot(activity.getWindow().getDecorView(), "start"));
    }
}
