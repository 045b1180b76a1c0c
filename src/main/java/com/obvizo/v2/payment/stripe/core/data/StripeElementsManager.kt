/*
 * Wraps the Stripe PaymentSheet for one ComponentActivity. The constructor creates the sheet with
 * this object as its result callback. displayPaymentSheet stores the caller's callback, sets the
 * Stripe configuration and presents the sheet. When Stripe reports the outcome,
 * onPaymentSheetResult maps it to a GBPaymentResponse.PaymentStatus and invokes the stored
 * callback.
 */
package com.obvizo.v2.payment.stripe.core.data

import androidx.activity.ComponentActivity

import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback

class StripeElementsManager(private val paymentSheetLauncher: ComponentActivity) : PaymentSheetResultCallback {

    /**
     * The sheet is created during construction because Stripe's PaymentSheet has to be built while
     * its activity is being created, before it starts.
     */
    private val paymentSheet: PaymentSheet = PaymentSheet(paymentSheetLauncher, this)

    /**
     * Only the latest callback is kept, so each displayPaymentSheet call replaces the previous
     * one; a result that arrives while it is still null is dropped by the safe calls.
     */
    private var paymentResult: ((GBPaymentResponse.PaymentStatus) -> Unit) ? = null

    /**
     * Maps Canceled, Failed and Completed to CANCELED, FAILED and SUCCESS; a result of any other
     * kind invokes nothing.
     */
    override fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        if (paymentSheetResult is PaymentSheetResult.Canceled)
            paymentResult?.invoke(GBPaymentResponse.PaymentStatus.CANCELED)
        else if (paymentSheetResult is PaymentSheetResult.Failed)
            paymentResult?.invoke(GBPaymentResponse.PaymentStatus.FAILED)
        else if (paymentSheetResult is PaymentSheetResult.Completed)
            paymentResult?.invoke(GBPaymentResponse.PaymentStatus.SUCCESS)
    }

    fun displayPaymentSheet(paymentIntentClientSecret: String, publishableKey: String, stripeAccountId: String, paymentResult: (GBPaymentResponse.PaymentStatus) -> Unit) {
        this.paymentResult = paymentResult
        // PaymentConfiguration is process-wide, so it is set again right before each presentation
        // to use this key and connected account.
        PaymentConfiguration.init(paymentSheetLauncher,publishableKey, stripeAccountId)
        paymentSheet.presentWithPaymentIntent(
            paymentIntentClientSecret,
            PaymentSheet.Configuration(GBApplication.getAppName())
        )
    }
}
