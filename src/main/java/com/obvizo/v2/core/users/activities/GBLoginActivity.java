package com.obvizo.v2.core.users.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;

/**
 * Opens the login screen of the app (the shop's login modal) for a screen that needs a user.
 */
public class GBLoginActivity {

    /**
     * @param requestCode the code the calling activity's onActivityResult receives when the login
     *                    screen closes
     */
    public static void startActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, LoginOrSignupV2Activity.class);
        intent.putExtra("isSignup", false);
        // Only an activity gets a result back. From any other context the requestCode is lost, and
        // the screen must open in a new task.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            ((Activity) context).overridePendingTransition(com.obvizo.v2.R.anim.swipe_in_bottom_to_top, com.obvizo.v2.R.anim.stay_animation);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
