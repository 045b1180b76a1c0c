package com.obvizo.v2.core.common.utils;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;

/**
 * The app's WebViewClient: once a page is loaded, it tells the page's scripts which javascript
 * interfaces of the app they can call (the names given by getJavascriptInterfaceNames), through a
 * "gbInterfacesReady" event on the window.
 */
public class CustomWebViewClient extends WebViewClient {

    private static final String TAG = "CustomWebViewClient";

    /**
     * The names of the javascript interfaces added to the web view.
     */
    protected String[] getJavascriptInterfaceNames() {
        // By default there are no names, so no event is dispatched; subclasses list the interfaces
        // they add.
        return new String[0];
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String[] names = getJavascriptInterfaceNames();
        // A null view, or null or empty names, sends no event, but the load is still logged.
        if (view != null && names != null && names.length > 0) {
            JSONArray array = new JSONArray();
            for (String name : names) {
                array.put(name);
            }
            // JSONArray's text is a valid JS array literal with quoted and escaped names, e.g.
            // ["AnchorsInterface"].
            view.evaluateJavascript("window.dispatchEvent(new CustomEvent('gbInterfacesReady', {detail: " + array + "}));", null);
        }
        GBLog.d(TAG, "page finished: " + url);
    }

    /** Drops the session cookies of the web views (e.g. when a page logs the user out). */
    protected void removeSessionCookies(WebView view) {
        // The cookie manager is shared by the whole app, so this clears the session cookies of
        // every web view, not just this one. With a null callback, the removal runs without
        // reporting when it is done.
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
