/*
 * Stand-in for the Dropbox Android SDK 1.x (not served by any registry): holds the app key and
 * the access token, and runs the link flow through AuthActivity.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final AppKeyPair mAppKeyPair;
    private String mOAuth2AccessToken;
    private AccessTokenPair mAccessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        mAppKeyPair = appKeyPair;
    }

    public boolean isLinked() {
        return mOAuth2AccessToken != null || mAccessTokenPair != null;
    }

    /**
     * In this stub the started AuthActivity grants a random token at once with no Dropbox sign-in,
     * unlike the Dropbox SDK, where the user signs in through the Dropbox app or website before a
     * token is returned.
     */
    public void startOAuth2Authentication(Context context) {
        AuthActivity.RESULT = null;
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AuthActivity.EXTRA_APP_KEY, mAppKeyPair.key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        Intent result = AuthActivity.RESULT;
        return result != null && result.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN) != null
                && mAppKeyPair.key.equals(result.getStringExtra(AuthActivity.EXTRA_APP_KEY));
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("No authentication is waiting");
        }
        mOAuth2AccessToken = AuthActivity.RESULT.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN);
        AuthActivity.RESULT = null;
        return mOAuth2AccessToken;
    }

    public String getOAuth2AccessToken() {
        return mOAuth2AccessToken;
    }

    public void setOAuth2AccessToken(String accessToken) {
        mOAuth2AccessToken = accessToken;
    }

    public AccessTokenPair getAccessTokenPair() {
        return mAccessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        mAccessTokenPair = accessTokenPair;
    }

    public void unlink() {
        mOAuth2AccessToken = null;
        mAccessTokenPair = null;
    }
}
