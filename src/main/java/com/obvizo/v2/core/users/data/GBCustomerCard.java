package com.obvizo.v2.core.users.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A saved card as the payment provider describes it: JSON {"last4", "exp_month", "exp_year",
 * "brand"}.
 */
public class GBCustomerCard implements Serializable {

    private String last4;
    private int expMonth;
    private int expYear;
    private String brand;

    /**
     * Keys that are missing read as defaults: last4 and brand as empty text, expMonth and expYear
     * as 0, never null.
     */
    public GBCustomerCard(JSONObject json) {
        last4 = json.optString("last4");
        expMonth = json.optInt("exp_month");
        expYear = json.optInt("exp_year");
        brand = json.optString("brand");
    }

    public String getLast4() {
        return last4;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    /**
     * @return the brand name as the provider gives it (e.g. "visa")
     */
    public String getDisplayBrand() {
        return brand;
    }
}
