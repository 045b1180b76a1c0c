package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of a customer or an order: JSON {"id", "first_name", "last_name", "company",
 * "vat_number", "street", "extra", "zipcode", "city", "country" (code), "country_label", "state"
 * (code), "state_label", "email"}.
 */
public class GBCustomerAddress implements Serializable {

    private static final String TAG = "GBCustomerAddress";

    /**
     * Which checkout form the address comes from.
     */
    public enum CheckoutAddressType {
        CHECKOUT_ADDRESS_CLASSIC,
        CHECKOUT_ADDRESS_FAST
    }

    public String id;
    public String firstName;
    public String lastName;
    public String company;
    public String vatNumber;
    public String street;
    public String extra;
    public String zipcode;
    public String city;
    public String country;
    public String countryLabel;
    public String state;
    public String stateLabel;
    public String email;

    /** true for a shipping address, false for a billing one (local). */
    public boolean isShipping;
    /** true when the address was edited here and the server does not have it yet (local). */
    public boolean toUpdateOnServer;
    public CheckoutAddressType checkoutAddressType = CheckoutAddressType.CHECKOUT_ADDRESS_CLASSIC;

    public GBCustomerAddress() {
    }

    public GBCustomerAddress(JSONObject json) {
        // Missing or JSON-null keys leave the field null, not "".
        id = optString(json, "id");
        firstName = optString(json, "first_name");
        lastName = optString(json, "last_name");
        company = optString(json, "company");
        vatNumber = optString(json, "vat_number");
        street = optString(json, "street");
        extra = optString(json, "extra");
        zipcode = optString(json, "zipcode");
        city = optString(json, "city");
        country = optString(json, "country");
        countryLabel = optString(json, "country_label");
        state = optString(json, "state");
        stateLabel = optString(json, "state_label");
        email = optString(json, "email");
    }

    public String getId() {
        return id;
    }

    /**
     * @return the address as the server takes it (the local fields are left out)
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // put() with a null value leaves the key out, so null fields are absent from the JSON
            // and read back as null.
            json.put("id", id);
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("company", company);
            json.put("vat_number", vatNumber);
            json.put("street", street);
            json.put("extra", extra);
            json.put("zipcode", zipcode);
            json.put("city", city);
            json.put("country", country);
            json.put("country_label", countryLabel);
            json.put("state", state);
            json.put("state_label", stateLabel);
            json.put("email", email);
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    /**
     * @return a copy of the address, or null for null
     */
    public static GBCustomerAddress getCopyOf(GBCustomerAddress address) {
        if (address == null) return null;
        // The copy goes through the JSON, which lacks the local fields, so those are copied by
        // hand. A new field must be written by getJSONObject or copied here.
        GBCustomerAddress copy = new GBCustomerAddress(address.getJSONObject());
        copy.isShipping = address.isShipping;
        copy.toUpdateOnServer = address.toUpdateOnServer;
        copy.checkoutAddressType = address.checkoutAddressType;
        return copy;
    }

    private static String optString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) return null;
        return json.optString(key);
    }
}
