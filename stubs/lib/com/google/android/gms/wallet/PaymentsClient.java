/*
 * STAND-IN for Google Pay's client in play-services-wallet (not served): never ready to pay.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PaymentsClient {
    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Always false, unlike the real client, which asks Google Play services.
        return Tasks.forResult(false);
    }
}
