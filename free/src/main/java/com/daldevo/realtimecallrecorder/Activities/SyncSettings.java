/*
 * Sync settings screen with two switches. The auto-email switch asks AccountManager for a
 * Gmail-scoped OAuth2 token on the first Google account. OnTokenAcquired then stores the token,
 * the account name and "AutoMailCallValue" in the preferences that SendRecordingToGmail reads, and
 * turning the switch off clears them. The Dropbox switch uses a session built from stored keys in
 * onCreate, starts OAuth2 sign-in when turned on, and unlinks when turned off. Sign-in completes
 * in onResume after the user returns from the Dropbox screen, where storeAuth saves the token and
 * setLoggedIn records sync as enabled.
 */
package com.daldevo.realtimecallrecorder.Activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.daldevo.realtimecallrecorder.R;

import java.io.IOException;

public class SyncSettings extends AppCompatActivity {

    private SharedPreferences prefs;
    /**
     * Mirrors whether the Dropbox session is linked; it is written only by setLoggedIn and checked
     * before logOut, so switching off while unlinked does nothing.
     */
    private boolean mLoggedIn;
    private Switch tglService,tglDropBox;

    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    final static private boolean USE_OAUTH1 = false;
    /**
     * Built in onCreate from buildSession; both the switch listener and onResume use it, and the
     * Activity lifecycle runs onCreate before either.
     */
    DropboxAPI<AndroidAuthSession> mApi;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_settings);
        CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.main_content);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tglService = (Switch) findViewById(R.id.tglAutoEmail);
        Boolean isEnabled = prefs.getBoolean("AutoMailCallValue", false);
        tglService.setChecked(isEnabled);

        tglService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // When a catch block below calls setChecked(false), this listener fires again and
                // takes the else branch, which clears the stored token and account.
                if(tglService.isChecked()){
                    try{
                        AccountManager am = AccountManager.get(SyncSettings.this);
                        String gmailToken = prefs.getString("GMailOAuth", "");
                        // The previous token is invalidated first so that getAuthToken fetches a
                        // fresh one instead of returning the cached one.
                        am.invalidateAuthToken("com.google", gmailToken);
                        // With no Google account the array is empty, and index 0 throws
                        // ArrayIndexOutOfBoundsException, which is handled below as "no account".
                        // Passing the Activity lets AccountManager show its permission screen.
                        // With a null handler, the callback runs on the main thread.
                        Account me = am.getAccountsByType("com.google")[0];
                        am.getAuthToken(me, "oauth2:https://mail.google.com/", null, SyncSettings.this, new OnTokenAcquired(), null);
                    }
                    catch(ArrayIndexOutOfBoundsException e){
                        Toast.makeText(SyncSettings.this,"No google account found on your device. Configure at least one google account and try again.", Toast.LENGTH_LONG).show();
                        tglService.setChecked(false);
                    }
                    catch(IndexOutOfBoundsException e){
                        Toast.makeText(SyncSettings.this,"No google account found on your device. Configure at least one google account and try again.", Toast.LENGTH_LONG).show();
                        tglService.setChecked(false);
                    }
                    catch(Exception e){
                        Toast.makeText(SyncSettings.this,"An error occured. Please try again later!  " + e.getMessage(),Toast.LENGTH_LONG).show();
                        tglService.setChecked(false);
                    }
                }
                else{
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("AutoMailCallValue", false);
                    editor.putString("GMailOAuth", "");
                    editor.putString("GMAIL", "");
                    editor.commit();
                }
            }
        });

        tglDropBox = (Switch) findViewById(R.id.tglDropBoxSync);

        AndroidAuthSession session = buildSession();
        mApi = new DropboxAPI<AndroidAuthSession>(session);

        // setLoggedIn sets the switch state before its listener is attached, so this initial
        // setChecked neither starts sign-in nor logs out.
        setLoggedIn(mApi.getSession().isLinked());

        tglDropBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(tglDropBox.isChecked()){
                    try{
                        checkAppKeySetup();
                        // Leaves the app for the Dropbox sign-in screen; the result is collected
                        // in onResume when the user comes back.
                        mApi.getSession().startOAuth2Authentication(SyncSettings.this);
                    }
                    catch(Exception e){
                        Toast.makeText(SyncSettings.this,"An error occured. Please try again later!  " + e.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    if (mLoggedIn) {
                        logOut();
                    }
                }
            }
        });
    }

    public class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> result) {

            try {
                // The callback runs after the request completes. getResult throws IOException on
                // network failure and OperationCanceledException if the user declines; the second
                // falls to the generic catch.
                Bundle bundle = result.getResult();
                String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                String authAccount = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("GMailOAuth", token);
                editor.putString("GMAIL", authAccount);
                editor.putBoolean("AutoMailCallValue", true);
                editor.commit();
                Toast.makeText(SyncSettings.this,authAccount + " has been authorized to receive your recorded calls.",Toast.LENGTH_LONG).show();

            } catch (IOException e) {
                Toast.makeText(SyncSettings.this,"Network Error!",Toast.LENGTH_LONG).show();
                // Turning the switch off runs its listener's else branch, which wipes the Gmail
                // preferences again.
                tglService.setChecked(false);
            }
            catch(Exception ex){
                Toast.makeText(SyncSettings.this,ex.getMessage(),Toast.LENGTH_LONG).show();
                tglService.setChecked(false);
            }
        }
    }

    private void loadAuth(AndroidAuthSession session) {

        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);
        // Missing or empty values leave the session unlinked, so isLinked reports false in
        // onCreate.
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) return;

        if (key.equals("oauth2:")) {
            // If the key is set to "oauth2:", then we can assume the token is for OAuth 2.
            session.setOAuth2AccessToken(secret);
        } else {
            // Still support using old OAuth 1 tokens.
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }

    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session;

        session  = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    private void checkAppKeySetup() {
        // A key or secret beginning with "CHANGE" produces a toast and closes the screen.
        if (APP_KEY.startsWith("CHANGE") || APP_SECRET.startsWith("CHANGE")) {
            showToast("You must apply for an app key and secret from developers.dropbox.com, " +
                    "and add them to the DBRoulette ap before trying it.");
            finish();
            return;
        }

        // Checks that some activity handles the db-<APP_KEY> scheme, which the Dropbox sign-in
        // returns to. If none does, the toast names the expected scheme and the screen is
        // finished.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + APP_KEY;
        String uri = scheme + "://1/test";
        testIntent.setData(Uri.parse(uri));
        PackageManager pm = getPackageManager();
        if (0 == pm.queryIntentActivities(testIntent, 0).size()) {
            showToast("URL scheme in your app's manifest is not set up correctly. You should have a " +
                    "com.dropbox.client2.android.AuthActivity with the " +
                    "scheme: " + scheme);
            finish();
        }
    }

    private void logOut() {
        mApi.getSession().unlink();
        clearKeys();
        setLoggedIn(false);
    }

    private void clearKeys() {
        SharedPreferences.Editor edit = prefs.edit();
        // Writing null with putString removes the keys, so loadAuth finds them missing on the next
        // build and the session starts unlinked.
        edit.putBoolean("dropBoxSyncValue",false);
        edit.putString("ACCESS_KEY", null);
        edit.putString("ACCESS_SECRET", null);
        edit.commit();
    }

    private void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
        // On true this also persists dropBoxSyncValue; on false only the switch and a toast
        // change, because clearKeys writes the false flag.
        if (loggedIn) {
            tglDropBox.setChecked(true);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("dropBoxSyncValue", true);
            edit.commit();
        } else {
            tglDropBox.setChecked(false);
            // This toast also appears on every onCreate whose restored session is not linked.
            showToast("Your dropbox account is not linked");
        }
    }

    /**
     * The "oauth2:" marker written here is what loadAuth checks for. OAuth2 is tried first, so
     * when both token kinds exist only the OAuth2 one is stored.
     */
    private void storeAuth(AndroidAuthSession session) {
        // Store the OAuth 2 access token, if there is one.
        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ACCESS_KEY", "oauth2:");
            edit.putString("ACCESS_SECRET", oauth2AccessToken);
            edit.commit();
            return;
        }
        // Store the OAuth 1 access token, if there is one.
        AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
        if (oauth1AccessToken != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ACCESS_KEY", oauth1AccessToken.key);
            edit.putString("ACCESS_SECRET", oauth1AccessToken.secret);
            edit.commit();
            return;
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        error.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AndroidAuthSession session = mApi.getSession();

        // Completes the Dropbox authentication started from the toggle.
        if (session.authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                session.finishAuthentication();

                // Store it locally in your app for later use
                storeAuth(session);
                // The switch is already on from the user's tap; this call records mLoggedIn and
                // writes dropBoxSyncValue as true.
                setLoggedIn(true);

            } catch (IllegalStateException e) {
                showToast("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
                // Nothing is stored and mLoggedIn is left as it was, so the session remains
                // unlinked.
                Log.i("RTCallRecorder", "Error authenticating", e);
            }
        }

    }
}
