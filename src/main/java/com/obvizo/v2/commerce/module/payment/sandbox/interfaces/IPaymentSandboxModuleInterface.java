package com.obvizo.v2.commerce.module.payment.sandbox.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * Sandbox (test) payment operations the checkout calls through its module.
 */
public interface IPaymentSandboxModuleInterface {
    /**
     * A single call for the whole payment; its outcome comes back to the listener.
     */
    void executePayment(String orderId, CommerceAPIManagerListener<GBPaymentResponse> listener);
}
