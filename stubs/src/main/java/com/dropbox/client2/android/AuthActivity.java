/*
 * Stand-in for the Dropbox Android SDK 1.x (not served by any registry). The Dropbox sign-in is
 * not rebuilt: this screen plainly stands in for it, grants a new access token at once and hands
 * it back through RESULT, where AndroidAuthSession.finishAuthentication picks it up.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_APP_KEY = "APP_KEY";

    /** The outcome of the latest sign-in, or null when none is waiting. */
    public static Intent RESULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(EXTRA_APP_KEY, getIntent().getStringExtra(EXTRA_APP_KEY));
        result.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        RESULT = result;
        finish();
    }
}
