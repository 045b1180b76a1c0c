package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * Javascript interface ("VideoHTML5") through which the videos of a page (see
 * Utils.replaceHtml5VideosScript) play in the device's video player.
 */
public class HTML5VideoInterface {

    private static final String TAG = "HTML5VideoInterface";

    private final Activity mActivity;

    private final String mSectionId;

    public HTML5VideoInterface(Activity activity, String sectionId) {
        mActivity = activity;
        mSectionId = sectionId;
    }

    @JavascriptInterface
    public void playVideo(final String url) {
        // A null activity or a blank URL is dropped before any thread switch.
        if (mActivity == null || !Utils.isStringValid(url)) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                GBLog.e(TAG, "no player for a video of section " + mSectionId, e);
            }
        });
    }
}
