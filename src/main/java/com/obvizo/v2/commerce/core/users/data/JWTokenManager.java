package com.obvizo.v2.commerce.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;

/**
 * Keeps the JWT that the shop and user API calls carry: an anonymous one until the user logs in,
 * then the user's. It is kept in the app's preferences so it survives a restart.
 */
public class JWTokenManager {

    private static final String PREFS_NAME = "commerce_jwt";
    private static final String KEY_TOKEN = "jwt_token";

    private static JWTokenManager sInstance;

    private String mCurrentToken;

    /**
     * Synchronized so only one instance is ever made, and the saved token is read only once.
     */
    public static synchronized JWTokenManager instance() {
        if (sInstance == null) {
            sInstance = new JWTokenManager();
        }
        return sInstance;
    }

    /**
     * Preferences are read only here. If there is no app context yet, the field stays null and
     * this instance never loads the saved token.
     */
    private JWTokenManager() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            mCurrentToken = prefs.getString(KEY_TOKEN, null);
        }
    }

    public synchronized void saveJWTToken(String token) {
        mCurrentToken = token;
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            // apply() writes in the background. Reads go through the in-memory field, so they see
            // the new token at once.
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
    }

    /**
     * @return the token the next call carries, or null when there is none yet
     */
    public synchronized String getCurrentJwToken() {
        return mCurrentToken;
    }

    public synchronized void cleanToken() {
        mCurrentToken = null;
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().remove(KEY_TOKEN).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = GBApplication.getAppContext();
        if (context == null) return null;
        // The sandbox prefix is part of the file name, so each prefix keeps its own token.
        return context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFS_NAME, Context.MODE_PRIVATE);
    }
}
