package com.obvizo.v2.commerce.module.implementations;

import android.content.Context;

import com.obvizo.v2.commerce.core.users.login.activities.LoginForgotPasswordV2Activity;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserLoginV2;

/**
 * The commerce module's login screens for the core: "forgot password" opens the shop's screen
 * that sends the reset e-mail.
 */
public class GBCommerceUserLoginV2 implements ICommerceUserLoginV2 {

    @Override
    public void showForgotPasswordDialog(Context context) {
        // Starts a full activity from the given context; this method shows no dialog of its own.
        LoginForgotPasswordV2Activity.startActivity(context);
    }
}
