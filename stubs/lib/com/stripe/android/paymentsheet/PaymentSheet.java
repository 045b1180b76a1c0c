/*
 * STAND-IN for the payment sheet of com.stripe:paymentsheet (Stripe Elements), whose screens are
 * drawn with Jetpack Compose, which no registry here serves: it takes the place of Stripe's
 * paymentsheet module in the build. It keeps the payment intent and the configuration it is given
 * and, presented, closes as a user who leaves the sheet unpaid: PaymentSheetResult.Canceled comes
 * back to the callback on the main thread, as from a closed screen. Only the members the app calls
 * are here.
 */
package com.stripe.android.paymentsheet;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public final class PaymentSheet {

    private final PaymentSheetResultCallback callback;
    private String paymentIntentClientSecret;
    private Configuration configuration;

    public PaymentSheet(ComponentActivity activity, PaymentSheetResultCallback callback) {
        this.callback = callback;
    }

    /** Opens the sheet for that payment intent; the user leaves it without paying. */
    public void presentWithPaymentIntent(String paymentIntentClientSecret, Configuration configuration) {
        this.paymentIntentClientSecret = paymentIntentClientSecret;
        this.configuration = configuration;
        // The secret and configuration are never read. The result is always Canceled, where
        // Stripe's sheet may also complete or fail.
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentSheetResult(new PaymentSheetResult.Canceled()));
    }

    public static final class Configuration {
        private final String merchantDisplayName;

        public Configuration(String merchantDisplayName) {
            this.merchantDisplayName = merchantDisplayName;
        }
    }
}
