/*
 * Connects the commerce module's Mercado Pago payment interface to this package's API manager and
 * its shared repository data. executePayment first sets up the repository data, then asks the API
 * manager to pay the order. When the response arrives, it records that a payment flow has started,
 * wraps the response and publishes it to the LiveData returned by getGetLiveMercadoPagoResponse. A
 * pending response that carries a final redirect URL opens the external authorization screen, and
 * in that case the caller's listener is not called here. Any other response, including null, goes
 * straight to the listener.
 */
package com.obvizo.v2.payment.mercadopago.module

import android.content.Context
import androidx.lifecycle.LiveData
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

class GBPaymentMercadoPagoModuleBridge : IPaymentMercadoPagoModuleInterface {

    override fun initModule() {
        MercadoPagoRepositoryData.initData()
    }

    override fun executePayment(context: Context, orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        // Runs on every payment, so the repository data is set up even if the caller never called
        // initModule.
        initModule()

        MercadoPagoAPIManager.payOrderMercadoPago(orderId, sectionId, object : CommerceAPIManagerListener<GBPaymentResponse> {
            override fun onRequestResponse(commerceApiResponse: CommerceAPIResponse<GBPaymentResponse>?) {
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(StatsManager.PaymentMethod.MERCADOPAGO, StatsManager.CheckoutPath.REGULAR)

                val paymentResponse = MercadoPagoPaymentResponse()
                paymentResponse.setPaymentResponse(commerceApiResponse)
                // The response is published before the branch below, so observers see it whichever
                // way the branch goes.
                MercadoPagoRepositoryData.setLiveMercadoPagoResponse(paymentResponse)

                // Both conditions must hold. A pending status with a null redirect URL, or a URL
                // with any other status, goes to the listener.
                if (commerceApiResponse?.dataResponse?.finalRedirectUrl != null && commerceApiResponse.dataResponse.status == GBPaymentResponse.PaymentStatus.PENDING) {
                    MercadoPagoPaymentExternalAuthorizationActivity.startActivity(context, commerceApiResponse.dataResponse.finalRedirectUrl!!, sectionId)
                } else {
                    listener.onRequestResponse(commerceApiResponse)
                }
            }
        })
    }

    override fun getGetLiveMercadoPagoResponse(): LiveData<MercadoPagoPaymentResponse> {
        return MercadoPagoRepositoryData.getLiveMercadoPagoResponse
    }

}
