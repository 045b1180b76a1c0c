package com.obvizo.v2.commerce.core.users.login.fragment;

/**
 * Told when the user is through a login screen (logged in, or skipped it).
 */
public interface GBUserApiLoginListener {
    /**
     * Takes no argument, so the listener cannot tell a login from a skip.
     */
    void loginSuccessful();
}
