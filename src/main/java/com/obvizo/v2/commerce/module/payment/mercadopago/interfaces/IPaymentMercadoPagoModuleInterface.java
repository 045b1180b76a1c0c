package com.obvizo.v2.commerce.module.payment.mercadopago.interfaces;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * MercadoPago payment operations the checkout calls through its module.
 */
public interface IPaymentMercadoPagoModuleInterface {
    void initModule();

    /**
     * The outcome can come through the listener and also through getGetLiveMercadoPagoResponse, so
     * the checkout may need to handle both.
     */
    void executePayment(Context context, String orderId, String sectionId, CommerceAPIManagerListener<GBPaymentResponse> listener);

    /**
     * The latest payment result, also set when the payment ends on the external authorization page.
     */
    LiveData<MercadoPagoPaymentResponse> getGetLiveMercadoPagoResponse();
}
