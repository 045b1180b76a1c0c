package com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * Offline payment operations the checkout calls through its module.
 */
public interface IOfflinePaymentModuleInterface {
    /**
     * Takes only the order id: no context and no section, unlike the MercadoPago call.
     */
    void executePayment(String orderId, CommerceAPIManagerListener<GBPaymentResponse> listener);
}
