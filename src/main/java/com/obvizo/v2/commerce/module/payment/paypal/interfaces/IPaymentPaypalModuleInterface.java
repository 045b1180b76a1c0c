package com.obvizo.v2.commerce.module.payment.paypal.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * PayPal payment operations: create the payment (its approval page comes back as the redirect URL),
 * then execute it once the payer has approved it.
 */
public interface IPaymentPaypalModuleInterface {
    /**
     * First step: the listener's response carries the redirect URL to the approval page, which the
     * payer must accept before the second step.
     */
    void executePayment(String orderId, String sectionId, CommerceAPIManagerListener<GBPaymentResponse> listener);

    /**
     * Second step, after approval: payerId and token are the values the payer's approval gave
     * back.
     */
    void postExecutePayment(String orderId, String payerId, String token, CommerceAPIManagerListener<GBPaymentResponse> listener);
}
