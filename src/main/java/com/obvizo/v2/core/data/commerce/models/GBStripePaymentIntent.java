package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A Stripe payment intent made for an order: JSON {"id", "client_secret"}.
 */
public class GBStripePaymentIntent extends AbsCommerceBaseModel {

    public String clientSecret;

    /**
     * Builds an intent with no client secret; clientSecret stays null until it is set.
     */
    public GBStripePaymentIntent() {
    }

    public GBStripePaymentIntent(JSONObject json) {
        super(json);
        clientSecret = optString(json, "client_secret");
    }
}
