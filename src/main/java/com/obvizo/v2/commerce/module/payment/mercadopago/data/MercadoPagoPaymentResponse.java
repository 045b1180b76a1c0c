/*
 * Holds the result of a MercadoPago payment, either the API response or an error message, each set
 * and read through its own accessors.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago.data;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;

/**
 * Outcome of a MercadoPago payment: the API response, or the message to show when it failed.
 */
public class MercadoPagoPaymentResponse {

    /**
     * Both fields start as null and stay null until their setter is called; nothing here stops
     * both from being set.
     */
    private CommerceAPIResponse<GBPaymentResponse> paymentResponse;
    private String errorMessage;

    public CommerceAPIResponse<GBPaymentResponse> getPaymentResponse() {
        return paymentResponse;
    }

    public void setPaymentResponse(CommerceAPIResponse<GBPaymentResponse> paymentResponse) {
        this.paymentResponse = paymentResponse;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
