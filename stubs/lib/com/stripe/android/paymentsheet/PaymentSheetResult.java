/*
 * STAND-IN for com.stripe:paymentsheet's result (see PaymentSheet): Completed, Canceled or Failed.
 */
package com.stripe.android.paymentsheet;

public abstract class PaymentSheetResult {

    private PaymentSheetResult() {
    }

    public static final class Completed extends PaymentSheetResult {
    }

    public static final class Canceled extends PaymentSheetResult {
    }

    /**
     * Holds no error, unlike Stripe's Failed.
     */
    public static final class Failed extends PaymentSheetResult {
    }
}
