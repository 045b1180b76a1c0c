package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * The state of a payment: JSON {"status" ("SUCCESS", "FAILED", "CANCELED", "PENDING",
 * "OFFLINEPAYMENT"), "order_num", "email", "final_redirect_url" (the page the buyer must open)}.
 */
public class GBPaymentResponse extends AbsCommerceBaseModel {

    public enum PaymentStatus {
        SUCCESS, FAILED, CANCELED, PENDING, OFFLINEPAYMENT
    }

    public PaymentStatus status;
    public String orderNum;
    public String email;
    public String finalRedirectUrl;

    public GBPaymentResponse() {
    }

    public GBPaymentResponse(JSONObject json) {
        super(json);
        String jsonStatus = json.optString("status");
        for (PaymentStatus value : PaymentStatus.values()) {
            // Names are unique, so at most one value matches; status stays null when "status" is
            // absent or matches none of them.
            if (value.name().equalsIgnoreCase(jsonStatus)) status = value;
        }
        orderNum = optString(json, "order_num");
        email = optString(json, "email");
        finalRedirectUrl = optString(json, "final_redirect_url");
    }
}
