/*
 * Parses the shop's settings JSON into typed fields in one constructor pass. Strings go through
 * the null-aware optString, nested objects become GBAddress, GeoCode and CommerceDateTimeFormat,
 * flags become booleans, and four form-field settings become FieldVisibility values. The base
 * constructor keeps the id and the raw JSON text. Nothing here changes the fields after
 * construction.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The shop's settings from the backend (front_url): JSON {"front_url", "currency",
 * "contact_mail", "legal_name", "commerce_address": GBAddress, "geo_code": {"lat", "lng"},
 * "date_time_format": {"date_format", "hour_format"}, "guest_order_enabled",
 * "delivery_slots_enabled", "loyalty_program_enabled", "fast_checkout_enabled",
 * "discounts_code_available", "taxes_included", "shipping_taxes", "company_visibility",
 * "vat_number_visibility", "phone_number_visibility", "customer_note_visibility" ("hidden",
 * "optional", "mandatory"), "terms_of_services", "terms_of_services_title", "privacy_policy",
 * "privacy_policy_title", "refund_policy", "refund_policy_title"}.
 */
public class GBCommerceBaseInfos extends AbsCommerceBaseModel {

    public enum FieldVisibility {
        HIDDEN, OPTIONAL, MANDATORY;

        /**
         * Matching ignores case, so "Mandatory" and "MANDATORY" both give MANDATORY.
         */
        static FieldVisibility fromJson(String value) {
            for (FieldVisibility visibility : values()) {
                if (visibility.name().equalsIgnoreCase(value)) return visibility;
            }
            // Any value that matches no name falls back to HIDDEN, so an unknown or missing
            // setting hides the field. This includes null and the empty string that optString
            // gives for a missing key.
            return HIDDEN;
        }
    }

    /**
     * Filled only when the JSON has a geo_code object; otherwise geo_code stays null.
     */
    public static class GeoCode implements Serializable {
        public Double lat;
        public Double lng;
    }

    public static class CommerceDateTimeFormat implements Serializable {
        public String dateFormat;
        public String hourDateFormat;
    }

    public String front_url;
    public String currency;
    public String contact_mail;
    public String legal_name;
    public GBAddress commerce_address;
    public GeoCode geo_code;
    /**
     * Created up front, so a missing date_time_format leaves its two formats null instead of
     * leaving the holder null.
     */
    public CommerceDateTimeFormat gbCommerceDateTimeFormat = new CommerceDateTimeFormat();
    public Boolean guest_order_enabled;
    public Boolean delivery_slots_enabled;
    public boolean loyalty_program_enabled;
    public boolean isFastCheckoutEnabled;
    public boolean discountsCodeAvailable;
    public boolean taxes_included;
    public boolean shipping_taxes;
    public FieldVisibility company_visibility;
    public FieldVisibility vat_number_visibility;
    public FieldVisibility phone_number_visibility;
    public FieldVisibility customer_note_visibility;
    public String terms_of_services;
    public String terms_of_services_title;
    public String privacy_policy;
    public String privacy_policy_title;
    public String refund_policy;
    public String refund_policy_title;

    public GBCommerceBaseInfos(JSONObject json) {
        super(json);
        front_url = optString(json, "front_url");
        currency = optString(json, "currency");
        contact_mail = optString(json, "contact_mail");
        legal_name = optString(json, "legal_name");
        JSONObject jsonAddress = json.optJSONObject("commerce_address");
        if (jsonAddress != null) commerce_address = new GBAddress(jsonAddress);
        JSONObject jsonGeo = json.optJSONObject("geo_code");
        if (jsonGeo != null) {
            geo_code = new GeoCode();
            // optDouble without a fallback gives NaN for a missing or non-numeric value, so a
            // coordinate can be NaN rather than null.
            geo_code.lat = jsonGeo.optDouble("lat");
            geo_code.lng = jsonGeo.optDouble("lng");
        }
        JSONObject jsonFormat = json.optJSONObject("date_time_format");
        if (jsonFormat != null) {
            gbCommerceDateTimeFormat.dateFormat = optString(jsonFormat, "date_format");
            gbCommerceDateTimeFormat.hourDateFormat = optString(jsonFormat, "hour_format");
        }
        // optBoolean gives false for a missing key, so these two Boolean fields are never null
        // after construction, even though their type allows it.
        guest_order_enabled = json.optBoolean("guest_order_enabled");
        delivery_slots_enabled = json.optBoolean("delivery_slots_enabled");
        loyalty_program_enabled = json.optBoolean("loyalty_program_enabled");
        isFastCheckoutEnabled = json.optBoolean("fast_checkout_enabled");
        discountsCodeAvailable = json.optBoolean("discounts_code_available");
        // Taxes count as included unless the JSON says otherwise. This is the only flag here that
        // defaults to true.
        taxes_included = json.optBoolean("taxes_included", true);
        shipping_taxes = json.optBoolean("shipping_taxes");
        // A missing key gives "", which fromJson maps to HIDDEN.
        company_visibility = FieldVisibility.fromJson(json.optString("company_visibility"));
        vat_number_visibility = FieldVisibility.fromJson(json.optString("vat_number_visibility"));
        phone_number_visibility = FieldVisibility.fromJson(json.optString("phone_number_visibility"));
        customer_note_visibility = FieldVisibility.fromJson(json.optString("customer_note_visibility"));
        terms_of_services = optString(json, "terms_of_services");
        terms_of_services_title = optString(json, "terms_of_services_title");
        privacy_policy = optString(json, "privacy_policy");
        privacy_policy_title = optString(json, "privacy_policy_title");
        refund_policy = optString(json, "refund_policy");
        refund_policy_title = optString(json, "refund_policy_title");
    }
}
