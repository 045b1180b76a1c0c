/*
 * STAND-IN for com.stripe:stripecardscan's scanned card (not served): the card number read.
 */
package com.stripe.android.stripecardscan.payment.card;

public final class ScannedCard {
    private final String pan;

    public ScannedCard(String pan) {
        this.pan = pan;
    }

    public String getPan() {
        return pan;
    }
}
