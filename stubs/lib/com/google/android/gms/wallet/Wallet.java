/*
 * STAND-IN for Google Pay's entry point in com.google.android.gms:play-services-wallet (not
 * served). The stand-in device has no Google Pay: its client answers that it is not ready to pay.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity) {
        return new PaymentsClient();
    }
}
