/*
 * Implements the PayPal payment module's interface by handing both calls on, unchanged, to
 * PaypalPaymentAPIManager. Neither call returns anything, and the caller's listener is passed on
 * with each one.
 */
package com.obvizo.v2.payment.paypal.module

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager

/**
 * Bridge of the PayPal payment module, found by name by GBPaymentPaypalModuleManager.
 */
class GBPaymentPaypalModuleBridge : IPaymentPaypalModuleInterface {

    override fun executePayment(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        PaypalPaymentAPIManager.payOrderPaypal(orderId, sectionId, listener)
    }

    /**
     * Unlike executePayment, this also passes a payer id and a token. The ids and the token may be
     * null.
     */
    override fun postExecutePayment(orderId: String?, payerId: String?, token: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        PaypalPaymentAPIManager.postPaypalExecutePayment(orderId, payerId, token, listener)
    }
}
