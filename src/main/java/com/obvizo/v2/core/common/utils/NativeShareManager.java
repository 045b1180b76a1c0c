package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * Sharing a link through the apps of the device.
 */
public class NativeShareManager {

    private static final String TAG = "NativeShareManager";

    /**
     * Opens the device's share sheet (titled chooserTitle) on the link, with its subject, and
     * counts the share in the stats.
     */
    public static void doNativeShareURL(Context context, String chooserTitle, String url, String subject, StatsManager.SharedStatsItem sharedStatsItem) {
        if (context == null || !Utils.isStringValid(url)) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(share, chooserTitle);
        // The chooser is the intent that is started, so it is the one that needs the new-task flag
        // outside an activity.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            GBLog.e(TAG, "no app to share with", e);
            // Returning here keeps a share sheet that never opened out of the stats. The share is
            // counted once the sheet opens, whether or not an app is picked.
            return;
        }
        if (sharedStatsItem != null) {
            StatsManager.getInstance().trackEvent("share", sharedStatsItem.contentType, sharedStatsItem.itemId);
        }
    }
}
