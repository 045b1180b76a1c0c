/*
 * Adapts the commerce module's offline payment interface to OfflinePaymentAPIManager.
 * executePayment passes the order id on and, when the response arrives, records the start of an
 * offline payment flow on the regular checkout path. It then hands the response, unchanged and
 * possibly null, to the caller's listener.
 */
package com.obvizo.v2.payment.offlinepayment.module

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.offlinepayment.core.data.OfflinePaymentAPIManager

class GBOfflinePaymentModuleBridge : IOfflinePaymentModuleInterface {

    override fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        OfflinePaymentAPIManager.payOrderOfflinePayment(orderId, object : CommerceAPIManagerListener<GBPaymentResponse>{
            override fun onRequestResponse(commerceApiResponse: CommerceAPIResponse<GBPaymentResponse>?) {
                // Recorded for every response, failed or not, on whatever thread the API manager
                // calls back on.
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.OFFLINE, StatsManager.CheckoutPath.REGULAR)
                listener.onRequestResponse(commerceApiResponse)
            }
        })
    }

}
