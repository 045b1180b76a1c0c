/*
 * Connects checkout to Stripe. executePayment builds confirmation parameters from either a saved
 * payment method id or raw card fields, then starts confirmation on the foreground checkout
 * activity's fragment. It uses the public key and account from CommerceRepository's payment
 * services. getPaymentStatus then polls the server for the order's status on a Handler, retrying
 * with a fixed delay, and either opens the success screen or shows an error banner. The attempt
 * counter and the hasHandledSuccess flag are shared across these calls. initPaymentSheetManager
 * must run before displayPaymentSheet.
 */
package com.obvizo.v2.payment.stripe.module

import android.app.Activity
import android.os.Handler
import androidx.activity.ComponentActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.stripe.core.data.StripeElementsManager
import com.obvizo.v2.payment.stripe.core.data.StripePaymentAPIManager
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethodCreateParams

class GBPaymentStripeModuleBridge : IPaymentStripeModuleInterface {

    companion object {
        private val TAG = GBPaymentStripeModuleBridge::class.java.simpleName
        /**
         * With a 2000 ms delay, one poll makes an initial request plus up to four retries: at most
         * five requests, spread over about eight seconds of waiting, before giving up.
         */
        private const val MAX_ATTEMPTS = 4
        private const val DELAY_PER_ATTEMPT = 2000L
    }

    /**
     * Stays null until initPaymentSheetManager runs, so displayPaymentSheet does nothing through
     * the safe call until then.
     */
    private var stripeElementsManager: StripeElementsManager? = null

    private var getPaymentStatusAttempts: Int = 0
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * bridge, so the retries posted below run on that thread.
     */
    private val retryHandler = Handler()
    /**
     * Set only after the success screen is launched; looping calls never reset it, so later
     * retries skip the server request.
     */
    private var hasHandledSuccess = false

    override fun executePayment(
        paymentIntent: GBStripePaymentIntent,
        paymentMethod: CommerceCheckoutPaymentMethod
    ) {
        GBLog.d(TAG, "[STRIPE] executePayment")

        // Resets the retry budget so a status poll that follows this payment starts counting from
        // zero.
        getPaymentStatusAttempts = 0

        val confirmPaymentIntentParams: ConfirmPaymentIntentParams? =
            if (Utils.isStringValid(paymentMethod.getSourceId())) {
                val savedPaymentMethodId = paymentMethod.getSourceId()!!
                ConfirmPaymentIntentParams.createWithPaymentMethodId(
                    savedPaymentMethodId,
                    paymentIntent.clientSecret
                )
            } else if (paymentMethod.card != null) {
                val card = paymentMethod.card!!
                val cardParams = PaymentMethodCreateParams.Card.Builder()
                    .setNumber(card.number)
                    .setCvc(card.cvc)
                    .setExpiryMonth(card.exp_month)
                    .setExpiryYear(card.exp_year)
                    .apply {
                        // The network is set only for a non-empty brand; a null or empty brand
                        // leaves networks unset.
                        if (card.brand?.isNotEmpty() == true) {
                            setNetworks(PaymentMethodCreateParams.Card.Networks(card.brand))
                        }
                    }
                    .build()

                val stripeCcParams = PaymentMethodCreateParams.create(cardParams)
                ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                    stripeCcParams,
                    paymentIntent.clientSecret
                )
            } else {
                null
            }

        // OnSession asks Stripe to keep the payment method for later on-session use, and is
        // applied only when the user chose to save the card.
        if (paymentMethod.saveCreditCard && confirmPaymentIntentParams != null) {
            confirmPaymentIntentParams.setupFutureUsage = ConfirmPaymentIntentParams.SetupFutureUsage.OnSession
        }

        if (confirmPaymentIntentParams != null) {
            GBLog.d(TAG, "[STRIPE] executePayment - confirmPaymentIntentParams not null")

            val activity = GBApplication.getForegroundActivity()
            // Confirmation only starts when the foreground activity is the checkout activity, its
            // fragment exists and payment services are loaded. Otherwise the call ends silently,
            // with no error shown.
            if (activity is CommerceCheckoutActivity) {

                // Get the checkout main fragment
                val fragment = activity.checkoutFragment ?: return

                CommerceRepository.getInstance().paymentServices.value?.let { paymentServices ->

                    GBLog.d(TAG, "[STRIPE] executePayment - init strip obj")

                    // Init the stripe object
                    val stripe =
                        Stripe(
                            GBApplication.getAppContext(),
                            paymentServices.platformPublicKey!!,
                            paymentServices.stripeAccountId
                        )

                    // Init the payment configuration
                    PaymentConfiguration.init(
                        GBApplication.getAppContext(),
                        paymentServices.platformPublicKey!!,
                        paymentServices.stripeAccountId
                    )

                    // Execute the payment
                    GBLog.d(TAG, "[STRIPE] executePayment - stripe.confirmPayment")

                    // The outcome is delivered back through the fragment, not here, so this method
                    // returns while the payment is still in progress.
                    stripe.confirmPayment(
                        fragment,
                        confirmPaymentIntentParams
                    )

                    GBLog.d(TAG, "[STRIPE] executePayment - after stripe.confirmPayment")

                    GBLog.i(
                        TAG,
                        "[STRIPE] Payment intent created, waiting for Stripe API response"
                    )
                }
            }
        }
    }

    override fun getPaymentStatus(
        currentActivity: Activity,
        viewModel: CommerceCheckoutViewModel,
        sectionId: String,
        orderId: String,
        displayError: Boolean,
        isLooping: Boolean
    ) {

        // A non-looping call starts a fresh poll: it cancels any pending retry and resets the
        // counter and success flag. Retries pass isLooping = true so they keep both.
        if (!isLooping) {
            retryHandler.removeCallbacksAndMessages(null)
            getPaymentStatusAttempts = 0
            hasHandledSuccess = false
        }

        //Already handled success or process the request to the server
        if (!hasHandledSuccess) {
            // The callback decides between three cases: confirmed success, explicit failure, or
            // anything else, which is retried.
            StripePaymentAPIManager.getPaymentStatus(
                orderId
            ) { response ->
                if (response != null && response.isSuccess && response.getDataResponse().status == GBPaymentResponse.PaymentStatus.SUCCESS) {

                    // Track add payment info
                    if (viewModel.mPaymentMethodLiveData.value?.saveCreditCard!!) StatsManager.getInstance().commerceStatsManager.trackAddPaymentInfo()

                    // On success the loading state is cleared, the success activity is opened with
                    // the server's payment data, and the current activity is finished.
                    viewModel.setIsPayingLoading(false)
                    CommercePaymentSuccessActivity.startActivity(
                        currentActivity,
                        sectionId,
                        response.getDataResponse(),
                        (GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
                    )
                    currentActivity.finish()
                    hasHandledSuccess = true
                } else if (response?.dataResponse != null && (response.getDataResponse().status == GBPaymentResponse.PaymentStatus.FAILED)) {
                    // On a FAILED status the server's language variable is preferred, falling back
                    // to the generic message. That generic message is shown only when displayError
                    // is true, while loading is always cleared. No retry is scheduled.
                    if (response.hasErrorData() && Utils.isStringValid(response.errorResponse.errorLanguageVar)) {
                        val errorMessage =
                            Languages.getLanguageString(
                                response.errorResponse.errorLanguageVar,
                                Languages.getShopErrorPaymentFailed()
                            )
                        displayErrorMessage(errorMessage)
                    } else if (displayError) {
                        displayErrorMessage(Languages.getShopErrorPaymentFailed())
                    }
                    viewModel.setIsPayingLoading(false)
                } else {
                    // A null response, an unsuccessful call or a still-pending status lands here.
                    // Example: calls seeing counts 0, 1, 2 and 3 each increment and schedule a
                    // retry; the call seeing 4 stops.
                    if (getPaymentStatusAttempts < MAX_ATTEMPTS) {
                        getPaymentStatusAttempts++
                        retryHandler.postDelayed({
                            getPaymentStatus(
                                currentActivity,
                                viewModel,
                                sectionId,
                                orderId,
                                displayError,
                                true
                            )
                        }, DELAY_PER_ATTEMPT)
                    } else {
                        // After the last attempt, the loading state and the error banner are
                        // changed only when displayError is true.
                        if (displayError) {
                            viewModel.setIsPayingLoading(false)
                            displayErrorMessage(Languages.getShopErrorPaymentFailed())
                        }
                    }
                }
            }
        }

    }

    override fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String? {
        // Returns null for SUCCEEDED, meaning there is no failure text. Any other outcome is
        // mapped from the intent's last payment error code to a localized message.
        return when (paymentIntentResult.outcome) {
            StripeIntentResult.Outcome.SUCCEEDED -> {
                null
            }

            else -> {
                if (paymentIntentResult.intent.lastPaymentError != null && Utils.isStringValid(
                        paymentIntentResult.intent.lastPaymentError?.code
                    )
                ) {
                    // Provider decline, card declined, provider timeout and decline rate limit all
                    // map to the card-declined text. The two authentication codes get their own
                    // texts, and unknown codes fall back to the generic message.
                    when (paymentIntentResult.intent.lastPaymentError?.code) {
                        "payment_method_provider_decline" -> {
                            Languages.getShopErrorPaymentCardDeclined()
                        }

                        "card_declined" -> {
                            Languages.getShopErrorPaymentCardDeclined()
                        }

                        "payment_intent_authentication_failure" -> {
                            Languages.getShopErrorPaymentAuthFailed()
                        }

                        "authentication_required" -> {
                            Languages.getShopErrorPaymentAuthRequired()
                        }

                        "payment_method_provider_timeout" -> {
                            Languages.getShopErrorPaymentCardDeclined()
                        }

                        "card_decline_rate_limit_exceeded" -> {
                            Languages.getShopErrorPaymentCardDeclined()
                        }

                        else -> {
                            Languages.getShopErrorPaymentFailed()
                        }
                    }
                } else {
                    // A missing error or an empty error code also yields the generic failure
                    // message.
                    Languages.getShopErrorPaymentFailed()
                }

            }
        }
    }

    override fun generateAutomaticPaymentIntent(
        orderId: String,
        sectionId: String,
        userId: String?,
        apiResponse: (CommerceAPIResponse<GBStripePaymentIntent>) -> Unit
    ) {
        // Passes the arguments straight through, and the caller's callback receives the server's
        // response unchanged.
        StripePaymentAPIManager.getAutomaticPaymentIntent(
            orderId,
            sectionId,
            userId,
            apiResponse
        )
    }

    override fun initPaymentSheetManager(activity: ComponentActivity) {
        // Needs a ComponentActivity; each call replaces the previous manager, so the sheet is tied
        // to the latest activity passed in.
        stripeElementsManager = StripeElementsManager(activity)
    }

    override fun displayPaymentSheet(
        stripeIntent: GBStripePaymentIntent,
        paymentResult: (GBPaymentResponse.PaymentStatus) -> Unit
    ) {
        // Skipped when payment services have not been loaded. The sheet's final status reaches the
        // caller only through paymentResult, via the elements manager.
        CommerceRepository.getInstance().paymentServices.value?.let { paymentServices ->

            stripeElementsManager?.displayPaymentSheet(
                stripeIntent.clientSecret,
                paymentServices.platformPublicKey!!,
                paymentServices.stripeAccountId,
                paymentResult
            )
        }
    }

    private fun displayErrorMessage(message: String) {
        // The banner is addressed to the checkout screen's banner id, so errors from status
        // polling appear on checkout.
        BannerMessageManager.getInstance().displayMessage(
            CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                message,
                BannerMessageManager.InfoBannerType.ERROR
            )
        )
    }
}
