/*
 * Settings screen for two sync options kept in the default shared preferences: sending recordings
 * by mail through a Google account, and syncing them to Dropbox. Turning the mail switch on
 * requests a Gmail OAuth2 token through AccountManager. OnTokenAcquired stores the token, the
 * account name and AutoMailCallValue when the token arrives, and turning the switch off clears
 * them. Turning the Dropbox switch on starts Dropbox authentication in another activity, and
 * onResume completes it when the user returns, saving the token through storeAuth. buildSession
 * reloads a saved token at start-up through loadAuth, and setLoggedIn keeps the Dropbox switch,
 * mLoggedIn and dropBoxSyncValue in step.
 */
package com.daldevo.realtimecallrecorderpro.Activities;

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
import com.daldevo.realtimecallrecorderpro.R;

import java.io.IOException;

public class SyncSettings extends AppCompatActivity {

    /**
     * Dropbox client whose session is built once in onCreate and then reused by the switch
     * listener, onResume and logOut.
     */
    DropboxAPI<AndroidAuthSession> mApi;

    final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    final static private boolean USE_OAUTH1 = false;

    /**
     * Whether the Dropbox session is linked; logOut runs only when this is true.
     */
    private boolean mLoggedIn;

    private Switch tglService, tglDropBox;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_settings);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        tglService = (Switch) findViewById(R.id.tglAutoEmail);
        Boolean isEnabled = prefs.getBoolean("AutoMailCallValue", false);
        tglService.setChecked(isEnabled);
        // When the catch blocks below turn the switch off, this listener runs again and takes the
        // else branch, which clears the stored mail token and account.
        tglService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tglService.isChecked()) {

                    try {
                        final AccountManager am = AccountManager.get(SyncSettings.this);
                        String token = prefs.getString("GMailOAuth", "");
                        // Invalidates the previously stored token first, so AccountManager issues
                        // a new one instead of returning its cached copy.
                        am.invalidateAuthToken("com.google", token);
                        final Account availableAccounts[] = am.getAccountsByType("com.google");
                        // Uses the first Google account; with no accounts this index throws
                        // ArrayIndexOutOfBoundsException, which the first catch handles.
                        Account me = availableAccounts[0];
                        // Requests a token with the Gmail scope. Passing the activity lets
                        // AccountManager show its own consent screen, and the result arrives later
                        // in OnTokenAcquired, which is why the preference is not set to true here.
                        am.getAuthToken(me,
                                "oauth2:https://mail.google.com/",
                                null,
                                SyncSettings.this,
                                new OnTokenAcquired(),
                                null);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(SyncSettings.this, "No google account found on your device. Configure at least one google account and try again.", Toast.LENGTH_LONG).show();
                        tglService.setChecked(false);

                    } catch (IndexOutOfBoundsException e) {
                        Toast.makeText(SyncSettings.this, "No google account found on your device. Configure at least one google account and try again.", Toast.LENGTH_LONG).show();
                        tglService.setChecked(false);
                    } catch (Exception e) {
                        Toast.makeText(SyncSettings.this, "An error occured. Please try again later!  " + e.getMessage(), Toast.LENGTH_LONG).show();
                        tglService.setChecked(false);
                    }

                } else {

                    // Clears the flag, the token and the account name together, so recordings
                    // saved after this are not marked for mailing.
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

        // Runs before the switch listener is attached, so setting the switch from the stored link
        // state does not start authentication. When the session is unlinked it also shows the
        // not-linked toast on every start.
        setLoggedIn(mApi.getSession().isLinked());

        tglDropBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (tglDropBox.isChecked()) {
                    try {
                        checkAppKeySetup();
                        // Opens the Dropbox login in another activity; onResume picks up the
                        // outcome when this screen comes back.
                        mApi.getSession().startOAuth2Authentication(SyncSettings.this);
                    } catch (Exception e) {
                        Toast.makeText(SyncSettings.this, "An error occured. Please try again later!  " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Turning the switch off with no linked session leaves nothing to undo, so
                    // nothing runs.
                    if (mLoggedIn) {
                        logOut();
                    }
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Restores a saved token into the session; a missing or empty key or secret leaves the session
     * unlinked.
     */
    private void loadAuth(AndroidAuthSession session) {
        String key = prefs.getString("ACCESS_KEY", null);
        String secret = prefs.getString("ACCESS_SECRET", null);
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) {
            return;
        }

        // An "oauth2:" key marks an OAuth2 token stored as the secret
        if (key.equals("oauth2:")) {
            session.setOAuth2AccessToken(secret);
        } else {
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }

    /**
     * The session carries the app key pair plus any token saved by storeAuth, so isLinked reflects
     * an earlier login.
     */
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    /**
     * Finishes the screen with a toast when the app key or secret starts with CHANGE, or when no
     * installed activity handles the db- URL scheme that the toast names for AuthActivity.
     */
    private void checkAppKeySetup() {
        if (APP_KEY.startsWith("CHANGE") ||
                APP_SECRET.startsWith("CHANGE")) {
            showToast("You must apply for an app key and secret from developers.dropbox.com, and add them to the DBRoulette ap before trying it.");
            finish();
            return;
        }

        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + APP_KEY;
        // Builds a test URI of the form db-<APP_KEY>://1/test; only whether any activity resolves
        // it matters.
        String uri = scheme + "://" + 1 + "/test";
        testIntent.setData(Uri.parse(uri));
        PackageManager pm = getPackageManager();
        if (0 == pm.queryIntentActivities(testIntent, 0).size()) {
            showToast("URL scheme in your app's manifest is not set up correctly. You should have a com.dropbox.client2.android.AuthActivity with the scheme: " + scheme);
            finish();
        }
    }

    /**
     * Unlinks the session, removes the saved token, then turns the switch, mLoggedIn and the sync
     * flag off.
     */
    private void logOut() {

        mApi.getSession().unlink();


        clearKeys();

        setLoggedIn(false);
    }

    private void clearKeys() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("dropBoxSyncValue", false);
        // Putting null for a string removes the key, so loadAuth finds no token and the next
        // session starts unlinked.
        edit.putString("ACCESS_KEY", null);
        edit.putString("ACCESS_SECRET", null);
        edit.commit();
    }

    /**
     * Only the true branch writes dropBoxSyncValue; on the false path, clearKeys is what resets
     * it.
     */
    private void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
        if (loggedIn) {
            tglDropBox.setChecked(true);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("dropBoxSyncValue", true);
            edit.commit();

        } else {
            tglDropBox.setChecked(false);
            showToast("Your dropbox account is not linked");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        AndroidAuthSession session = mApi.getSession();


        // finishAuthentication must run before storeAuth, because the token can be read from the
        // session only after authentication is finished.
        if (session.authenticationSuccessful()) {
            try {
                session.finishAuthentication();

                storeAuth(session);
                setLoggedIn(true);
            } catch (IllegalStateException e) {
                // A failed completion leaves mLoggedIn and the saved token as they were.
                showToast("Couldn't authenticate with Dropbox:" + e.getLocalizedMessage());
                Log.i("RTCallRecorder", "Error authenticating", e);
            }
        }
    }

    /**
     * Saves an OAuth2 token under the oauth2: marker that loadAuth checks, or else an OAuth1 key
     * and secret pair; if the session holds neither, nothing is written.
     */
    private void storeAuth(AndroidAuthSession session) {
        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ACCESS_KEY", "oauth2:");
            edit.putString("ACCESS_SECRET", oauth2AccessToken);
            edit.commit();
            return;
        }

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

    /**
     * Callback for the Gmail token request; it writes the mail preferences only after a token has
     * actually come back.
     */
    public class OnTokenAcquired implements AccountManagerCallback<Bundle> {


        @Override
        public void run(AccountManagerFuture<Bundle> result) {

            try {

                // getResult throws when the request failed or the user refused, so in those cases
                // no preference is written.
                Bundle bundle = result.getResult();


                final String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                final String gmail = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("GMailOAuth", token);
                editor.putString("GMAIL", gmail);
                editor.putBoolean("AutoMailCallValue", true);
                editor.commit();
                Toast.makeText(SyncSettings.this, gmail + " has been authorized to receive your recorded calls.", Toast.LENGTH_LONG).show();

            } catch (
                    IOException e
                    )

            {
                Toast.makeText(SyncSettings.this, "Network Error!", Toast.LENGTH_LONG).show();

                // Unchecking the switch runs its listener again, which clears the mail
                // preferences.
                tglService.setChecked(false);

            } catch (
                    Exception ex
                    )

            {
                Toast.makeText(SyncSettings.this, ex.getMessage(), Toast.LENGTH_LONG).show();

                tglService.setChecked(false);

            }

        }

    }
}
