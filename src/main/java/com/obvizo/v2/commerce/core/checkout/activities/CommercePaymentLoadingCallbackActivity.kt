/*
 * Confirms a payment after the provider redirects back to the app through a callback URL. The URL
 * must carry sectionId and orderId. The activity shows a loading dialog fragment and goes on only
 * if CommerceRepository holds a payment response whose status is PENDING. For PayPal,
 * executePaypalPayment sends the PayerID and token from the URL to the PayPal module bridge and
 * stores the reply in CommerceRepository. A successful reply opens CommercePaymentSuccessActivity,
 * while a failed one posts an error banner, and every path ends by finishing this activity.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings

class CommercePaymentLoadingCallbackActivity : GBNavbarActivity() {

    /**
     * Set in onCreate from the EXTRA_PAYMENT_METHOD extra, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentMethod: PaymentType

    companion object {
        private val TAG : String = CommercePaymentLoadingCallbackActivity::class.java.simpleName
        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application launch this
         * screen, and the callback URL must contain sectionId and orderId query parameters or
         * onCreate throws.
         */
        fun startActivity(context : Context, callbackUrl : String, paymentMethod : String) {
            val intent = Intent(context, CommercePaymentLoadingCallbackActivity::class.java)
            intent.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
            intent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    private var getPaymentStatusAttempts = 0
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The checkout layout is inflated into the navbar activity's content area, which is made
        // transparent so only the loading dialog stands out.
        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)
        mContent.setBackgroundColor(Color.TRANSPARENT)

        val extras = intent.extras
        // A missing extras bundle throws NullPointerException here.
        val callbackUrl = Uri.parse(extras!!.getString(EXTRA_CALLBACK_URL))
        // For a callback ending in ?sectionId=12&orderId=34, sectionId is "12" and orderId is
        // "34", and a missing parameter throws at the !!.
        val sectionId: String = callbackUrl.getQueryParameter("sectionId")!!
        val orderId: String = callbackUrl.getQueryParameter("orderId")!!

        // The fragment receives this LiveData, and postValue delivers true on the main thread
        // later, not during this call.
        val displayLoading : MutableLiveData<Boolean> = MutableLiveData()
        paymentMethod = GBPaymentServicesInfo.PaymentType.getTypeByName(intent.getStringExtra(EXTRA_PAYMENT_METHOD))

        displayLoading.postValue(true)
        val infoTitle = Languages.getCommerceCheckoutPaymentLoading()
        // The dialog title colour comes from the section's checkout info title font in the
        // COMMERCE_BAG design.
        val fragment: CommerceCheckoutLoadingDialogFragment = CommerceCheckoutLoadingDialogFragment.newInstance(
            sectionId,
            infoTitle,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color,
            displayLoading
        )
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()

        // Without a pending response (for example, one already settled to SUCCESS) there is
        // nothing to confirm, so the activity closes at once with no message.
        val paymentResponse = CommerceRepository.getInstance().paymentResponse.getValue()
        if (paymentResponse != null && paymentResponse.status == GBPaymentResponse.PaymentStatus.PENDING) {
            // Only PayPal has a confirmation step here, and any other method finishes silently.
            when (paymentMethod) {
                PaymentType.PAYPAL -> {
                    // PayerID and token may be absent from the URL, so they are passed on as
                    // nullable values.
                    val payerId = callbackUrl.getQueryParameter("PayerID")
                    val paymentId = callbackUrl.getQueryParameter("token")
                    executePaypalPayment(sectionId, orderId, payerId, paymentId)
                }
                else -> { finish() }
            }
        } else {
            finish()
        }
    }

    /**
     * Confirms the PayPal payment through the module bridge, then either hands off to the success
     * screen or shows an error, finishing this activity in every branch.
     */
    fun executePaypalPayment(
        sectionId: String,
        orderId: String,
        payerId: String?,
        token: String?

    ) {
        if (GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
            GBPaymentPaypalModuleManager.getInstance()
                .bridgeImplementation.postExecutePayment(orderId, payerId, token) { responseApi ->
                    CommerceRepository.getInstance().setPaymentResponse(responseApi.getDataResponse())
                    // Success needs both a successful API call and a response status of SUCCESS,
                    // so a completed call with any other status still goes to the error branch.
                    if (responseApi.isSuccess && (responseApi.getDataResponse() as GBPaymentResponse).status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                        val completePaymentResponse = responseApi.getDataResponse()!! as GBPaymentResponse
                        // The PAYPAL service name matches neither the MercadoPago nor the offline
                        // case in the success activity, so its generic success fragment is shown
                        // when the status is SUCCESS.
                        CommercePaymentSuccessActivity.startActivity(
                            this,
                            sectionId,
                            completePaymentResponse,
                            GBPaymentServicesInfo.PaymentType.PAYPAL.serviceName
                        )
                        finish()
                    } else {
                        // A server-supplied language variable is resolved to localized text,
                        // falling back to the generic payment-failed string if no text is found.
                        if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.getErrorResponse().errorLanguageVar)) {
                            val languageString = Languages.getLanguageString(
                                responseApi.getErrorResponse().errorLanguageVar,
                                Languages.getShopErrorPaymentFailed())
                            displayErrorMessage(languageString)
                        } else {
                            displayErrorMessage(Languages.getShopErrorPaymentFailed())
                        }
                        finish()
                    }
            }
        } else {
            // If the PayPal module is not activated, nothing is sent and the generic failure is
            // reported.
            displayErrorMessage(Languages.getShopErrorPaymentFailed())
            finish()
        }
    }


    /**
     * The banner is posted under CommerceCheckoutActivity's banner id rather than one tied to this
     * short-lived activity.
     */
    fun displayErrorMessage(message: String) {
        BannerMessageManager.getInstance().displayMessage(
            CommerceCheckoutActivity.checkoutBannerId,
            BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR)
        )
    }

    override fun onStart() {
        super.onStart()
        // Pairs with the decrement in onStop, so the counter tracks how many of these screens are
        // started.
        GBApplication.incrementCounter()

        if (!StatsManager.getInstance().ifStatManagerIsTracking) StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        // The decrement comes first, so a zero count means no counted screen is still started and
        // global tracking stops.
        if (GBApplication.getCounterStateForBackground() == 0) StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * The navbar stays expanded while the payment is confirmed.
     */
    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    // Back navigation is ignored while the payment is being confirmed
    override fun onBackPressed() {}
}
