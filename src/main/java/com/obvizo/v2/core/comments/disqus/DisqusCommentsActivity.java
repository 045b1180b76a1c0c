/*
 * Shows a navbar screen whose content is a web view running Disqus's embed script. startActivity
 * packs the forum short name, page URL, identifier and title into extras. onCreate reads them
 * back, quotes each into a small HTML page whose disqus_config sets the page URL and identifier,
 * and loads that page.
 */
package com.obvizo.v2.core.comments.disqus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;

/**
 * The Disqus comments of an item: Disqus's embed page for the forum (short name), page URL and
 * thread identifier, in a web view.
 */
public class DisqusCommentsActivity extends GBNavbarActivity {

    public static void startActivity(Activity activity, String sectionId, String shortName, String url, String title, String identifier) {
        Intent intent = new Intent(activity, DisqusCommentsActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("shortName", shortName);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("identifier", identifier);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), v -> finish());
        mNavBar.setTitle(getIntent().getStringExtra("title"), true);
        // Each extra goes through quote so it lands in the script as a string literal; a missing
        // extra becomes the bare JavaScript null.
        String html = "<html><body><div id=\"disqus_thread\"></div><script>"
                + "var disqus_config=function(){this.page.url=" + quote(getIntent().getStringExtra("url"))
                + ";this.page.identifier=" + quote(getIntent().getStringExtra("identifier")) + ";};"
                + "var d=document,s=d.createElement('script');s.src='https://'+" + quote(getIntent().getStringExtra("shortName"))
                + "+'.disqus.com/embed.js';(d.head||d.body).appendChild(s);</script></body></html>";
        WebView webView = new WebView(this);
        // The embed page is a script that loads a further script, so nothing shows with JavaScript
        // off.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page URL doubles as the base URL, so the HTML runs as if it were loaded from the
        // item's own page.
        webView.loadDataWithBaseURL(getIntent().getStringExtra("url"), html, "text/html", "UTF-8", null);
        mContent.addView(webView);
    }

    /** A JavaScript string literal of the value. */
    private static String quote(String value) {
        // Backslashes are doubled first so the backslashes added before quotes are not escaped
        // again, and "<" becomes \x3c so a value holding "</script>" cannot end the script block;
        // for example O'Neil becomes 'O\'Neil'.
        return value == null ? "null" : "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") + "'";
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }
}
