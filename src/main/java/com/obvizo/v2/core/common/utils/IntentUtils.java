package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import java.lang.ref.WeakReference;

/**
 * Opening links and mails in the apps that handle them.
 */
public class IntentUtils {

    private static final String TAG = "IntentUtils";

    /** Opens the link in the app that handles it. */
    public static void doActionView(Context context, String url) {
        if (context == null || !Utils.isStringValid(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs a new task. Without
        // this flag startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GBLog.e(TAG, "no app for " + url, e);
        }
    }

    /**
     * Opens the web page in a browser tab over the app (the device's browser when it offers none),
     * if the activity is still there.
     */
    public static void openInternalBrowser(String sectionId, String url, WeakReference<? extends Activity> activityReference) {
        // The weak reference keeps the caller from holding the activity. A collected or finishing
        // activity opens nothing.
        Activity activity = activityReference != null ? activityReference.get() : null;
        if (activity != null && !activity.isFinishing()) {
            startInternalBrowser(activity, url, sectionId);
        }
    }

    /** Opens the web page in a browser tab over the app (the device's browser when it offers none). */
    public static void startInternalBrowser(Activity activity, String url, String sectionId) {
        if (activity == null || !Utils.isStringValid(url)) {
            return;
        }
        try {
            new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            doActionView(activity, url);
        }
    }

    /** Opens the mail app on a new mail to the address, with the subject and text. */
    public static void sendMail(Context context, String subject, String body, String to) {
        // A null address leaves the recipient empty, giving a bare "mailto:".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to != null ? to : "")));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GBLog.e(TAG, "no mail app", e);
        }
    }
}
