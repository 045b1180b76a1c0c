/*
 * STAND-IN for com.stripe:paymentsheet's result callback (see PaymentSheet).
 */
package com.stripe.android.paymentsheet;

public interface PaymentSheetResultCallback {
    void onPaymentSheetResult(PaymentSheetResult paymentSheetResult);
}
