/*
 * Declares the Stripe payment operations a checkout can call: set up a payment sheet for an
 * activity, create a payment intent for an order and section, show the sheet, query payment
 * status, execute a payment and read a failure message. Intent creation and sheet display report
 * their results through callbacks rather than return values.
 */
package com.obvizo.v2.commerce.module.payment.stripe.interfaces

import android.app.Activity
import androidx.activity.ComponentActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.stripe.android.PaymentIntentResult

interface IPaymentStripeModuleInterface {
    fun initPaymentSheetManager(activity: ComponentActivity)
    fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String?
    fun generateAutomaticPaymentIntent(orderId: String, sectionId: String, userId: String?, apiResponse: (response: CommerceAPIResponse<GBStripePaymentIntent>) -> Unit)
    fun displayPaymentSheet(stripeIntent: GBStripePaymentIntent,  paymentResult: (response: GBPaymentResponse.PaymentStatus) -> Unit)
    /**
     * Returns nothing, so results can reach the caller only through the passed activity or view
     * model; isLooping defaults to false, so callers may leave it out.
     */
    fun getPaymentStatus(currentActivity: Activity, viewModel: CommerceCheckoutViewModel, sectionId: String, orderId: String, displayError:Boolean, isLooping: Boolean = false)
    fun executePayment(stripePaymentIntent: GBStripePaymentIntent, paymentMethod: CommerceCheckoutPaymentMethod)
}
