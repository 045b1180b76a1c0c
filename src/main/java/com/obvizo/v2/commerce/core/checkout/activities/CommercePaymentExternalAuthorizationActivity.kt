/*
 * Runs an external payment authorization page in a WebView and hands control back to the app once
 * navigation reaches a redirection callback URL. The caller passes the start URL, section id and
 * payment method as extras. onCreate requires all three and then builds the UI, whose WebView
 * client drives a loading dialog through a shared Boolean LiveData. Each page start hides the
 * WebView and may show the dialog, and each page finish dismisses the dialog and reveals the page.
 * A callback URL, seen either at page start or as an intercepted navigation, opens
 * CommercePaymentLoadingCallbackActivity with that URL and the payment method and closes this
 * screen.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.InsetPosition
import com.obvizo.v2.core.common.utils.ui.applySystemInsetAsMargin
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentExternalAuthorizationActivity : GBNavbarActivity() {


    companion object {
        val TAG = "CommercePaymentExternalAuthorizationActivity"
        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * All three values are required, because onCreate reads them back with !! and throws if
         * one is missing.
         */
        fun startActivity(context: Context, url: String, sectionId: String, paymentMethod: String) {
            val intent = Intent(context, CommercePaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            intent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
            context.startActivity(intent)
        }
    }

    lateinit var url: String
    lateinit var sectionId: String
    lateinit var paymentMethod: String

    // Live data
    private val isLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Posts false so that the !! read in onPageStarted finds a value. postValue delivers later on
     * the main thread, not at once.
     */
    init {
        isLoadingLiveData.postValue(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(EXTRA_URL)!!
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)!!
        paymentMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD)!!

        setContentView(R.layout.commerce_stripeauthorization_layout)
        initUI()
    }

    // Activity variables
    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

    // Views
    private lateinit var webView: ObservableWebView

    private fun initUI() {
        // The dialog receives the same LiveData instance the WebView client posts to. It is only
        // built here and is shown later from onPageStarted.
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(
                sectionId,
                Languages.getCommerceCheckoutPaymentLoading(),
                -1,
                isLoadingLiveData
        )

        webView = findViewById(R.id.view_webview)
        webView.applySystemInsetAsMargin(InsetPosition.TOP, InsetPosition.BOTTOM)
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.allowContentAccess = true
        webView.webChromeClient = CustomWebChromeClient()
        webView.webViewClient = object: CustomWebViewClient() {
            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The WebView stays hidden from every page start until onPageFinished reports a
                // non-callback URL.
                webView.visibility = View.GONE

                // A callback URL is not rendered. It is passed on together with the payment
                // method, and this activity finishes.
                if (url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    CommercePaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            url,
                            paymentMethod)
                    finish()
                } else {
                    // Shows the dialog only if no load is flagged and it isn't already added.
                    // Example: page A starts while the value is false, so the dialog shows and
                    // true is posted. If a redirect to page B starts before A finishes, it reads
                    // true once delivered and skips a second show.
                    if (isLoadingLiveData().value!! == false && !loadingFragment.isAdded) {
                        loadingFragment.show(supportFragmentManager, TAG)
                    }
                }

                // This is posted on the callback path too, after finish(), so the flag reads true
                // until a page finish posts false.
                isLoadingLiveData().postValue(true)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Intercepted navigations are checked as well, so a callback reached by a link or
                // redirect is handed off without loading. Returning true stops the WebView from
                // loading it.
                if (request != null && request.url != null && CommerceAPIUtils.isRedirectionUrlCallback(request.url.toString())) {
                    CommercePaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            request.url.toString(),
                            paymentMethod)
                    finish()
                    return true
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Clears the loading flag and dismisses the dialog, allowing state loss so the
                // dismissal still goes through after the activity's state has been saved.
                isLoadingLiveData().postValue(false)

                if (loadingFragment != null)
                    loadingFragment.dismissAllowingStateLoss()

                // The page is revealed for a null URL or any non-callback URL, while a finished
                // callback page stays hidden.
                if (url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    webView.visibility = View.VISIBLE
                }

                super.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only the failing request's URL is logged. Visibility and the dialog are left to
                // the other callbacks.
                GBLog.e(TAG, "Resource load error on url : ${request?.url}")
            }
        }

        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // Destroys the WebView that initUI assigns before the base onDestroy runs.
        webView.destroy()
        super.onDestroy()
    }

    public override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking)
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    public override fun onStop() {
        // Same ordering as the other checkout screens: decrement first, then stop global tracking
        // at zero.
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Unlike the checkout screen, this one reports its navbar as not collapsed.
     */
    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    /**
     * Returns the same LiveData instance given to the loading dialog. The anonymous WebView client
     * reads and posts through this accessor.
     */
    fun isLoadingLiveData(): MutableLiveData<Boolean> {
        return isLoadingLiveData
    }
}
