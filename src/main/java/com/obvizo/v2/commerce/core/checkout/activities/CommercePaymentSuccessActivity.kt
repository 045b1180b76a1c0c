/*
 * Shows the confirmation screen after a completed payment and chooses which fragment to display
 * from the payment method name and the response status. startActivity sets the bag repository's
 * payment-finish flag before launching, and onDestroy clears it. onCreate first reports the
 * pending order as a purchase event to the commerce stats, then reloads the bag, then shows the
 * fragment. Pressing back returns to the app root instead of to the checkout flow.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommercePaymentSuccessFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentSuccessActivity : GBNavbarActivity() {
    private val TAG = CommercePaymentSuccessActivity::class.java.simpleName
    companion object {
        val PAYMENT_RESPONSE_EXTRA = "PAYMENT_RESPONSE_EXTRA"
        val PAYMENT_METHOD_EXTRA = "PAYMENT_METHOD_EXTRA"
        /**
         * The payment response travels as an intent extra and is read back with getSerializable in
         * displayPaymentSuccessFragment.
         */
        fun startActivity(context: Context, sectionId : String, paymentResponse : GBPaymentResponse, paymentMethod : String) {
            CommerceRepository.getInstance().bagRepository.setPaymentFinish(true)
            val intent = Intent(context, CommercePaymentSuccessActivity::class.java)
            intent.putExtra("sectionId", sectionId)
            intent.putExtra(PAYMENT_RESPONSE_EXTRA, paymentResponse)
            intent.putExtra(PAYMENT_METHOD_EXTRA, paymentMethod)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)

        // Tracking runs only when a pending order value and a commerce stats manager both exist,
        // and it uses the bag items before loadCommerceBag below reloads them.
        val pendingOrder = CommerceRepository.getInstance().bagRepository?.pendingOrder
        if (pendingOrder?.value != null && StatsManager.getInstance().commerceStatsManager != null) {
            StatsManager.getInstance().commerceStatsManager.trackEcommercePurchaseEvent(CommerceRepository.getInstance().commerceInfos.value,
                    pendingOrder.value!!.statsOrder,
                    pendingOrder.value!!.statsCheckoutPath,
                    pendingOrder.value!!.statsPaymentMethod,
                    CommerceRepository.getInstance().bagRepository.listBagItems)
        }

        // The bag is reloaded after the purchase event so the stats see the items that were
        // bought.
        CommerceRepository.getInstance().loadCommerceBag()
        displayPaymentSuccessFragment()
    }

    val navbar: CommonNavbar
        get() = mNavBar

    /**
     * MERCADOPAGO with SUCCESS shows the generic success fragment, and MERCADOPAGO with
     * OFFLINEPAYMENT shows the MercadoPago offline fragment. OFFLINE with SUCCESS shows the
     * offline fragment, and any other method with SUCCESS shows the generic one. Every other
     * combination adds no fragment.
     */
    fun displayPaymentSuccessFragment() {
        // Missing extras, or a response of another type, throw here.
        val paymentResponse: GBPaymentResponse = intent.extras!!.getSerializable(PAYMENT_RESPONSE_EXTRA) as GBPaymentResponse
        val paymentMethod : String? = intent.extras!!.getString(PAYMENT_METHOD_EXTRA)

        if (paymentMethod == GBPaymentServicesInfo.PaymentType.MERCADOPAGO.serviceName) {
            if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse))
                    .commit()
            } else if (paymentResponse.status == GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, CommerceMercadoPagoOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse))
                    .commit()
            }
        } else if (paymentMethod == GBPaymentServicesInfo.PaymentType.OFFLINE.serviceName) {
            if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, CommerceOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse))
                    .commit()
            }
        } else if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse))
                .commit()
        }
    }

    override fun onBackPressed() {
        // The default handling runs first, then the app navigates back to its root screen.
        super.onBackPressed()
        GBLinksManager.instance().navigateToRoot(this)
    }

    override fun onStart() {
        super.onStart()
        // Counted with the same app-wide counter as the loading activity, which onStop decrements.
        GBApplication.incrementCounter()

        if (!StatsManager.getInstance().ifStatManagerIsTracking) StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        // Global tracking stops only once the counter falls back to zero after this screen's
        // decrement.
        if (GBApplication.getCounterStateForBackground() == 0) StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the payment-finish flag that startActivity set before launch.
        CommerceRepository.getInstance().bagRepository.setPaymentFinish(false)
    }

    override fun isNavbarCollapsed(): Boolean {
        // Unlike the loading screen, this one shows a collapsed navbar.
        return true
    }
}
