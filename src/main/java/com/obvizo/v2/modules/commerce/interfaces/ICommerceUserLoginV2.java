package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;

/**
 * The commerce module's login screens, as the core's user manager uses them.
 */
public interface ICommerceUserLoginV2 {
    /**
     * Showing a dialog needs a Context that can host one, such as an Activity.
     */
    void showForgotPasswordDialog(Context context);
}
