/*
 * Handles the return from Mercado Pago's web checkout by reading the payment details from the
 * query parameters of the callback URL passed in the intent. It shows a loading fragment while it
 * works. For approved or pending collections it posts those details to the Commerce API through
 * MercadoPagoAPIManager, publishes the outcome in MercadoPagoRepositoryData and finishes. Any
 * other status finishes at once without sending a request. onStart and onStop keep the
 * GBApplication counter and StatsManager tracking in step with this screen.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.payment.mercadopago.R
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

/**
 * Activity that loads a callback after a payment has been entered in Mercado Pago's web interface.
 * This activity execute the request to save the payment in our API Commerce.
 */
class MercadoPagoPaymentLoadingCallbackActivity : GBNavbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutInflater.from(baseContext).inflate(R.layout.mercadopago_payment_loading_callback_activity, mContent, true)

        mContent.setBackgroundColor(Color.TRANSPARENT)

        // The extras and all six query parameters below are required; if any is missing, a `!!`
        // throws and onCreate fails. For example,
        // "?sectionId=s1&external_reference=42&collection_id=9&collection_status=approved&payment_type=credit_card&preference_id=p1"
        // gives orderId "42" and status "approved".
        val bundle: Bundle = intent.extras!!
        val callbackUrl: String? = bundle.getString(EXTRA_CALLBACK_URL)
        val callbackUri: Uri = Uri.parse(callbackUrl)
        val sectionId: String = callbackUri.getQueryParameter("sectionId")!!
        val orderId: String = callbackUri.getQueryParameter("external_reference")!!
        val collectionId: String = callbackUri.getQueryParameter("collection_id")!!
        val collectionStatus: String = callbackUri.getQueryParameter("collection_status")!!
        val paymentType: String = callbackUri.getQueryParameter("payment_type")!!
        val preferenceId: String = callbackUri.getQueryParameter("preference_id")!!

        // Handed to the fragment so it shows its loading state. This file only ever posts true,
        // because the activity finishes instead of hiding the loader.
        val displayLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
        displayLoadingLiveData.postValue(true)

        // Setup and display the loading fragment
        val paymentLoadingMessage: String = Languages.getCommerceCheckoutPaymentLoading()
        // The text colour comes from the checkout info title font configured for this section in
        // the COMMERCE_BAG design.
        val fragTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color
        val dialogFragment: CommerceCheckoutLoadingDialogFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, paymentLoadingMessage, fragTextColor, displayLoadingLiveData)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, dialogFragment).commit()

        // The comparison is exact and case-sensitive, so "rejected" or "Approved" finishes without
        // sending a request or writing to MercadoPagoRepositoryData.
        if (collectionStatus == COLLECTION_STATUS_APPROVED || collectionStatus == COLLECTION_STATUS_PENDING) {
            executeMercadoPagoPayment(orderId, collectionId, collectionStatus, paymentType, preferenceId)
        } else {
            // The payment was neither approved nor pending, finish the activity and nothing to do.
            finish()
        }
    }

    /**
     * Execute the call to our Commerce API to confirm that the payment was done.
     */
    fun executeMercadoPagoPayment(orderId: String, collectionId: String, collectionSatus: String, paymentType: String, preferenceId: String) {
        // The listener runs from a runnable handed to GBThreadPoolExecutor. That is why the
        // repository is updated with postValue rather than setValue.
        MercadoPagoAPIManager.postMercadoPagoExecutePayment(orderId, collectionId, collectionSatus, paymentType, preferenceId) { responseApi ->
            val liveData = MercadoPagoPaymentResponse()
            // Success needs both a successful response and a SUCCESS or OFFLINEPAYMENT status. A
            // successful response with any other status falls through to the error branches.
            if (responseApi.isSuccess && (responseApi.dataResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS || responseApi.dataResponse.status == GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT)) {
                liveData.paymentResponse = responseApi
            } else if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.errorResponse.errorLanguageVar)) {
                // Uses the server-provided language key and falls back to the generic payment
                // failure text when that key has no translation.
                liveData.errorMessage = Languages.getLanguageString(responseApi.errorResponse.errorLanguageVar, Languages.getShopErrorPaymentFailed())
            } else {
                liveData.errorMessage = Languages.getShopErrorPaymentFailed()
            }
            MercadoPagoRepositoryData.setLiveMercadoPagoResponse(liveData)

            // The result is published before finishing, so observers receive it whether or not
            // this activity is still alive.
            finish()
        }
    }

    // The navbar is never collapsed on this activity.
    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    /**
     * super is not called, so Back does nothing and the user waits until finish() closes the
     * screen.
     */
    override fun onBackPressed() {
        // Prevent user from getting back to the previous activity
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop: each start increments the counter, and tracking stops only when the
        // counter returns to 0.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    companion object {

        private val TAG: String = "MercadoPagoPaymentLoadingCallbackActivity"
        /**
         * This key is shared by startActivity and onCreate.
         */
        val EXTRA_CALLBACK_URL: String = "EXTRA_CALLBACK_URL"
        private const val COLLECTION_STATUS_APPROVED: String = "approved"
        private const val COLLECTION_STATUS_PENDING: String = "pending"

        /**
         * Helper method to start a [MercadoPagoPaymentLoadingCallbackActivity]
         */
        fun startActivity(context: Context, callbackUrl: String) {
            val mercadoPagoPaymentWebviewCallbackLoadingActivity = Intent(context, MercadoPagoPaymentLoadingCallbackActivity::class.java)
            mercadoPagoPaymentWebviewCallbackLoadingActivity.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
            // NEW_TASK lets the helper start the activity from a non-Activity context.
            mercadoPagoPaymentWebviewCallbackLoadingActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(mercadoPagoPaymentWebviewCallbackLoadingActivity)
        }
    }
}
