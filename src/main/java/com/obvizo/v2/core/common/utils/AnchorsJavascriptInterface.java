package com.obvizo.v2.core.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Javascript interface ("AnchorsInterface") through which a page whose scrolling is done by a
 * native scroll view asks it to scroll to an anchor (see PluginWebView.handleAnchors).
 */
public class AnchorsJavascriptInterface {

    public interface OnAnchorScrollListener {
        /** newScrollY: the anchor's top in the web view, in pixels. */
        void onScrollTo(int newScrollY);
    }

    private final OnAnchorScrollListener mListener;

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AnchorsJavascriptInterface(OnAnchorScrollListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void scrollTo(final int newScrollY) {
        if (mListener != null) {
            // JavascriptInterface methods run on a WebView background thread, so the listener is
            // posted to the main thread, where views may be touched.
            mHandler.post(() -> mListener.onScrollTo(newScrollY));
        }
    }
}
