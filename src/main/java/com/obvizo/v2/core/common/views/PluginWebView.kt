package com.obvizo.v2.core.common.views

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.html.utils.PluginParams
import org.json.JSONObject

/**
 * WebView of the app's own pages (product descriptions, policies): links leave it for the apps
 * that handle them, and its pages reach the app through the "GBPost" javascript bridge and get the
 * page's parameters and link (gbHref) once loaded.
 */
open class PluginWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ObservableWebView(context, attrs) {

    /**
     * The section showing the page, the index of its subsection (-1: none), and what its pages may
     * ask of the app.
     */
    class PluginSettings(val sectionId: String, val subsectionIndex: Int, val pluginParams: PluginParams)

    companion object {
        private const val TAG = "PluginWebView"

        /** The name of the bridge the pages reach the app through. */
        val GBPOST_JAVASCRIPT_INTERFACE_NAME = "GBPost"
    }

    private var pluginSettings: PluginSettings? = null

    /** The link of the page's content (e.g. a product's share link), given to the page. */
    var gbHref: String? = null

    /** The query string of the link that opened the page ("a=1&b=2"), given to the page. */
    var pageParams: String? = null

    fun init(settings: PluginSettings) {
        pluginSettings = settings
        // Pages see the bridge only from their next load on, so this must run before the page is
        // loaded.
        addJavascriptInterface(GBPostInterface(), GBPOST_JAVASCRIPT_INTERFACE_NAME)
    }

    /**
     * Opens a link outside the web view when another app handles it (web pages, mail, phone, maps...);
     * true when it did, false to let the web view load it.
     */
    fun interpretUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return when (uri.scheme?.lowercase()) {
            // Links with no scheme (relative links) and in-page schemes stay in the web view.
            // Schemes are matched case-insensitively.
            null, "about", "data", "javascript", "file" -> false
            else -> {
                try {
                    // NEW_TASK is needed because the context need not be an activity.
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: ActivityNotFoundException) {
                    GBLog.e(TAG, "no app for $url", e)
                }
                // This returns true even when no app was found, so the link is dropped rather than
                // loaded in the web view.
                true
            }
        }
    }

    /**
     * Gives the loaded page its link and parameters (window.GBHref, window.GBPageParams).
     */
    @JvmOverloads
    fun onPageFinish(fragment: Fragment? = null) {
        // The page finished after its fragment left the screen, so nothing is injected.
        if (fragment != null && !fragment.isAdded) {
            return
        }
        val params = JSONObject()
        pageParams?.let { query ->
            val uri = Uri.parse("?" + query.removePrefix("?"))
            uri.queryParameterNames.forEach { key -> params.put(key, uri.getQueryParameter(key) ?: "") }
        }
        // quote makes a JavaScript string literal with its quotes and escapes, so quotes in the
        // link stay inside the string.
        val href = JSONObject.quote(gbHref ?: "")
        // params prints as a JSON object, which is valid JavaScript, e.g. {"a":"1"}.
        evaluateJavascript("window.GBHref = $href; window.GBPageParams = $params;", null)
    }

    /**
     * Makes the page's anchor links ask the native scroll view around it to scroll to their
     * target (through the "AnchorsInterface" bridge), as the page itself does not scroll.
     */
    fun handleAnchors() {
        // The offset is turned from CSS pixels into device pixels, e.g. 100 at a ratio of 3 gives
        // 300. Links with a missing target, or with no AnchorsInterface bridge, keep their default
        // behaviour. Only anchors present when this runs get handlers.
        evaluateJavascript(
            """
            (function() {
              var links = document.querySelectorAll('a[href^="#"]');
              for (var i = 0; i < links.length; i++) {
                links[i].addEventListener('click', function(event) {
                  var target = document.getElementById(this.getAttribute('href').substring(1));
                  if (target && window.AnchorsInterface) {
                    event.preventDefault();
                    var top = target.getBoundingClientRect().top + window.scrollY;
                    AnchorsInterface.scrollTo(Math.round(top * window.devicePixelRatio));
                  }
                });
              }
            })();
            """.trimIndent(), null
        )
    }

    /**
     * The bridge of the pages: opening a link (when the settings give the pages access to every
     * method) and logging.
     */
    inner class GBPostInterface {

        @JavascriptInterface
        fun openUrl(url: String?) {
            // Bridge methods run on a WebView background thread, so post moves the intent start to
            // the UI thread.
            if (url != null && pluginSettings?.pluginParams?.hasAllMethodsAccess() == true) {
                post { interpretUrl(url) }
            }
        }

        @JavascriptInterface
        fun log(message: String?) {
            // This also runs on the bridge thread; it only logs.
            GBLog.d(TAG, "section ${pluginSettings?.sectionId}: $message")
        }
    }
}
