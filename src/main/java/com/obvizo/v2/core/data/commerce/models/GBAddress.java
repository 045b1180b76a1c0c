/*
 * Holds a postal address read from JSON and formats it as one line of text. The constructor turns
 * missing or JSON-null keys into null fields, and toString passes each part through append, so
 * blank parts leave no stray separators.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The shop's postal address: JSON {"street", "zipcode", "city", "country" (country code)}.
 */
public class GBAddress implements Serializable {

    public String street;
    public String zipcode;
    public String city;
    public String country;

    public GBAddress(JSONObject json) {
        street = json.isNull("street") ? null : json.optString("street");
        zipcode = json.isNull("zipcode") ? null : json.optString("zipcode");
        city = json.isNull("city") ? null : json.optString("city");
        country = json.isNull("country") ? null : json.optString("country");
    }

    /** "street, zipcode city, country", leaving out the missing parts. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        append(builder, street, ", ");
        append(builder, zipcode, ", ");
        // The city follows the zipcode with a space but otherwise takes a comma. Example: street
        // "1 Rue X", zipcode "75001", city "Paris", country "FR" gives "1 Rue X, 75001 Paris, FR",
        // and with no zipcode it gives "1 Rue X, Paris, FR".
        append(builder, city, zipcode != null && !zipcode.isEmpty() ? " " : ", ");
        append(builder, country, ", ");
        return builder.toString();
    }

    private static void append(StringBuilder builder, String part, String separator) {
        if (part == null || part.isEmpty()) return;
        // The first part written gets no separator, so an address holding only a city gives just
        // "Paris".
        if (builder.length() > 0) builder.append(separator);
        builder.append(part);
    }
}
