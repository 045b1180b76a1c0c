/*
 * STAND-IN for the card scanner of com.stripe:stripecardscan (not served by any registry). The
 * device has no camera: present() delivers Canceled, unless the device stand-in has set the
 * system property "stripecardscan.number" to the card number to "scan", which it then delivers as
 * Completed. Only the members the app calls are here.
 */
package com.stripe.android.stripecardscan.cardscan;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultRegistry;
import androidx.fragment.app.Fragment;

import com.stripe.android.stripecardscan.payment.card.ScannedCard;

public final class CardScanSheet {

    public interface CardScanResultCallback {
        void onCardScanSheetResult(CardScanSheetResult result);
    }

    private final CardScanResultCallback callback;

    private CardScanSheet(CardScanResultCallback callback) {
        this.callback = callback;
    }

    public static CardScanSheet create(Fragment from, CardScanResultCallback cardScanSheetResultCallback, ActivityResultRegistry registry) {
        return new CardScanSheet(cardScanSheetResultCallback);
    }

    /** Opens the scanner; its result comes back on the main thread, as from a finished screen. */
    public void present() {
        String number = System.getProperty("stripecardscan.number");
        // An empty property also gives Canceled. Any other value becomes the card number exactly
        // as given.
        final CardScanSheetResult result = number == null || number.isEmpty()
                ? new CardScanSheetResult.Canceled()
                : new CardScanSheetResult.Completed(new ScannedCard(number));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCardScanSheetResult(result));
    }
}
