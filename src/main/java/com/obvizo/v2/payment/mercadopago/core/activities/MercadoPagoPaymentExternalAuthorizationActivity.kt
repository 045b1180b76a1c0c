/*
 * Shows a payment authorization page from the launching Intent in a WebView and watches where it
 * navigates. Each page start hides the WebView and shows a loading dialog, whose state is shared
 * through isLoadingLiveData. Each page finish dismisses the dialog and shows the WebView again. A
 * redirection callback URL is rewritten by refractCallbackUrl and handed to
 * MercadoPagoPaymentLoadingCallbackActivity, and then this activity finishes. Links outside
 * urlDomains open in the internal browser, and onStart/onStop keep the shared activity counter and
 * stats tracking in step.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.TAG
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.R
import java.util.StringTokenizer

class MercadoPagoPaymentExternalAuthorizationActivity : GBNavbarActivity() {
    /**
     * Built once in initUI and reused for every page load, so the client checks isAdded before
     * showing it again.
     */
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

    private lateinit var paymentWebView: ObservableWebView
    /**
     * Read from EXTRA_URL in onCreate and loaded with !! in initUI, so the Intent must carry it.
     */
    private var url: String? = null
    /**
     * Read from EXTRA_SECTIONID and may be null. It goes to the loading dialog and to the internal
     * browser.
     */
    var sectionId: String? = null
        private set
    // Tracks whether the loading dialog is currently shown
    val isLoadingLiveData = MutableLiveData<Boolean>().also {
        it.postValue(false)
    }



    companion object {
        private const val TAG = "MercadoPagoPaymentExternalAuthorizationActivity"
        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private val URL_LOGOUT = "/logout"
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers launch this from a non-Activity context.
         */
        fun startActivity(context: Context, url: String, sectionId: String?) {
            val intent = Intent(context, MercadoPagoPaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
        /**
         * isExternalUrl matches these by substring anywhere in the URL, not by host.
         */
        private val urlDomains = arrayOf("mercadopago.com", "mercadolibre.com", "mercadolivre.com")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(EXTRA_URL)
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)
        // initUI must run after setContentView because it looks up the WebView by id in this
        // layout.
        setContentView(R.layout.mercadopago_payment_authorization_layout)
        initUI()
    }

    private fun generateDynamicUserAgent(): String {
        val deviceModel = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        var chromeVersion = "130.0.6723.58" // Default version

        // getCurrentWebViewPackage exists from API 26. Below that, or when it returns null, the
        // default version stays.
        if (Utils.hasOreo_API26()) {
            val webViewPackage = WebView.getCurrentWebViewPackage()
            chromeVersion = webViewPackage?.versionName ?: chromeVersion
        }

        return "Mozilla/5.0 (Linux; Android $androidVersion; $deviceModel) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/$chromeVersion Safari/537.36"
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initUI() {
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(
            sectionId,
            Languages.getCommerceCheckoutPaymentLoading(),
            -1,
            isLoadingLiveData
        )

        paymentWebView = findViewById(R.id.view_payment_webview)

        val settings = paymentWebView.settings
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.javaScriptEnabled = true // Assurez-vous que JavaScript est activé
        settings.allowContentAccess = true

// Appliquer le User-Agent calculé
        settings.userAgentString = generateDynamicUserAgent()

        paymentWebView.webChromeClient = CustomWebChromeClient()
        paymentWebView.webViewClient = object : CustomWebViewClient() {
            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }


            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                // The WebView stays hidden while a page loads. onPageFinished shows it again
                // unless the URL is a callback.
                paymentWebView.visibility = View.GONE
                if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    // Webview must closed and data shared with a loading page
                    MercadoPagoPaymentLoadingCallbackActivity
                        .startActivity(baseContext, refractCallbackUrl(url))
                    finish()
                } else {
                    // The flag and isAdded are both checked, so a chain of redirects shows the
                    // dialog only once.
                    if (!isLoadingLiveData.value!! && !loadingFragment.isAdded) {
                        isLoadingLiveData.postValue(true)
                        loadingFragment.show(supportFragmentManager, this.TAG)
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // This also catches callback URLs before navigation, and returning true cancels
                // the WebView's own load.
                request?.url?.let { url ->
                    if (CommerceAPIUtils.isRedirectionUrlCallback(url.toString())) {
                        // Webview must closed and data shared with a loading page
                        MercadoPagoPaymentLoadingCallbackActivity
                            .startActivity(baseContext,
                                refractCallbackUrl(request.url!!.toString()))
                        finish()
                        return true
                    }
                }

                // Any URL that contains none of urlDomains opens in the internal browser instead
                // of here. request must be non-null at this point.
                if (isExternalUrl(request?.url!!.toString())){
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, request.url.toString(),sectionId)
                    return true
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // A request whose URL contains /logout triggers removeSessionCookies, and the
                // request still goes through the base client.
                if (request?.url.toString().contains(URL_LOGOUT)) {
                    removeSessionCookies(view)
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageFinished(
                view: WebView?,
                url: String?
            ) {
                try {
                    // Dismissal is skipped when the flag is null or false. Exceptions from
                    // dismissing are logged so the page callback does not crash.
                    if (isLoadingLiveData.value != null) {
                        if (isLoadingLiveData.value!!) {
                            loadingFragment.dismissAllowingStateLoss()
                        }
                    }
                } catch (e: Exception) {
                    GBLog.e(this.TAG, e.message, e)
                }
                // Resetting the flag lets the next onPageStarted show the dialog again.
                isLoadingLiveData.postValue(false)
                // Comparing with true means a null url counts as not a callback, so the WebView is
                // shown.
                if (url?.let { CommerceAPIUtils.isRedirectionUrlCallback(it) } != true) {
                    paymentWebView.visibility = View.VISIBLE
                }
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Errors are only logged. The dialog and the WebView's visibility are left to
                // onPageFinished.
                super.onReceivedError(view, request, error)
                GBLog.e(
                    MercadoPagoPaymentExternalAuthorizationActivity.TAG,
                    "Resource load error on url : " + request?.url
                )
            }
        }
        paymentWebView.loadUrl(url!!)
    }

    fun isExternalUrl(url: String): Boolean {
        // Returns false as soon as any domain string occurs in the url. For example, a link
        // containing mercadolibre.com stays in this WebView.
        return if (urlDomains.any { url.contains(it) })
            false
        else true
    }


    fun refractCallbackUrl(url: String): String{
        // Splits on every '?'. StringTokenizer drops empty tokens, so a leading '?' or repeated
        // '?' adds no token.
        val queries: StringTokenizer = StringTokenizer(url, "?")
        val size: Int = queries.countTokens()
        // Two tokens or fewer means at most one query separator, so the URL is returned unchanged.
        if (size in 0..2) {
            return url
        } else {
            var count = 0
            var refractedUrl = ""
            while (queries.hasMoreTokens()) {
                refractedUrl += queries.nextToken()
                if (count == 0) {
                    refractedUrl += "?"
                } else if (count != size - 1) {
                    refractedUrl += "&"
                }
                count++
            }
            return refractedUrl
        }
    }

    //----------------------------------------------------------------------------------------------
    // --- OVERRIDE
    //----------------------------------------------------------------------------------------------
    override fun onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no history left.
        if (paymentWebView.canGoBack()) {
            paymentWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView from the layout is destroyed before the activity's own teardown.
        paymentWebView.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Counts this activity in the shared application counter, which onStop decrements.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        // A counter of zero stops app-wide tracking, while this activity's extern stats stop in
        // every case.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    override fun isNavbarCollapsed(): Boolean {
        return false
    }

}
