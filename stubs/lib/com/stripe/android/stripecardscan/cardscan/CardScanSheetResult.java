/*
 * STAND-IN for com.stripe:stripecardscan's scan result (not served): Completed with the scanned
 * card, or Canceled. See CardScanSheet.
 */
package com.stripe.android.stripecardscan.cardscan;

import com.stripe.android.stripecardscan.payment.card.ScannedCard;

public abstract class CardScanSheetResult {

    private CardScanSheetResult() {
    }

    public static final class Completed extends CardScanSheetResult {
        private final ScannedCard scannedCard;

        public Completed(ScannedCard scannedCard) {
            this.scannedCard = scannedCard;
        }

        public ScannedCard getScannedCard() {
            return scannedCard;
        }
    }

    /**
     * Holds no reason, unlike Stripe's Canceled.
     */
    public static final class Canceled extends CardScanSheetResult {
    }
}
