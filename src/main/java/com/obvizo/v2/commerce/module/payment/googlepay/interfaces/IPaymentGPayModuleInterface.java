package com.obvizo.v2.commerce.module.payment.googlepay.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * Google Pay payment operations the checkout calls through its module; the listener gets null when
 * no payment could be made.
 */
public interface IPaymentGPayModuleInterface {
    /**
     * Nothing is returned; the outcome reaches the caller only through the listener.
     */
    void executePayment(String orderId, boolean isCBOneClick, CommerceAPIManagerListener<GBPaymentResponse> listener);
}
