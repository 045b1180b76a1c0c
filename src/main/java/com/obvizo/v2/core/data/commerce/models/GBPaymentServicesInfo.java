package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment services: those of the shop (availableServices) and those an order offers (its
 * available_payment_methods). JSON {"services": [service names], "platform_public_key" (Stripe
 * publishable key), "stripe_account_id"}.
 */
public class GBPaymentServicesInfo extends AbsCommerceBaseModel {

    /**
     * Each type maps to the lower-case service name the server sends; matching ignores case.
     */
    public enum PaymentType {
        STRIPE("stripe"),
        STRIPE_ELEMENTS("stripe_elements"),
        CB_ONECLICK("cb_oneclick"),
        ONECLICK("oneclick"),
        GPAY("gpay"),
        PAYPAL("paypal"),
        MERCADOPAGO("mercadopago"),
        OFFLINE("offline"),
        SANDBOX("sandbox"),
        CLASSIC("classic"),
        UNKNOWN("unknown");

        public final String serviceName;

        PaymentType(String serviceName) {
            this.serviceName = serviceName;
        }

        /** The type of that service name, UNKNOWN otherwise. */
        public static PaymentType getTypeByName(String serviceName) {
            for (PaymentType type : values()) {
                if (type.serviceName.equalsIgnoreCase(serviceName)) return type;
            }
            return UNKNOWN;
        }
    }

    public List<String> listServicesNames;
    public List<PaymentType> services = new ArrayList<>();
    public String platformPublicKey;
    public String stripeAccountId;

    public GBPaymentServicesInfo(JSONObject json) {
        super(json);
        listServicesNames = optStringList(json, "services");
        // Unknown names are kept as UNKNOWN, so services has the same size and order as
        // listServicesNames.
        for (String name : listServicesNames) services.add(PaymentType.getTypeByName(name));
        platformPublicKey = optString(json, "platform_public_key");
        stripeAccountId = optString(json, "stripe_account_id");
    }

    public List<PaymentType> getServices() {
        return services;
    }

    public String getPlatformPublicKey() {
        return platformPublicKey;
    }

    public String getStripeAccountId() {
        return stripeAccountId;
    }

    /** true when cards can be paid with Stripe (the card list of the profile). */
    public boolean isStripeAvailable() {
        // The publishable key is required. STRIPE_ELEMENTS alone does not count; only STRIPE or
        // CB_ONECLICK does.
        return platformPublicKey != null && (services.contains(PaymentType.STRIPE) || services.contains(PaymentType.CB_ONECLICK));
    }
}
