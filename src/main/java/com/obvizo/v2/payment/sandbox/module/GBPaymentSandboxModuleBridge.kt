/*
 * Hands a sandbox payment for an order, whose id may be null, straight to
 * SandboxPaymentAPIManager.payOrderSandbox, with the listener that receives the resulting
 * GBPaymentResponse.
 */
package com.obvizo.v2.payment.sandbox.module

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager

/**
 * Bridge of the sandbox payment module, found by name by GBPaymentSandboxModuleManager.
 */
class GBPaymentSandboxModuleBridge : IPaymentSandboxModuleInterface {

    override fun executePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        SandboxPaymentAPIManager.payOrderSandbox(orderId, listener)
    }
}
