/*
 * Reads one line of an order: its product, image, quantity and totals, plus the chosen options
 * keyed by option name. Nested objects are parsed only when present, so product and media may be
 * null, and the totals default to 0.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item of an order: JSON {"id", "product": GBProduct, "media": GBMedia, "quantity",
 * "total_price", "total_strike_price", "options": {option name: value}}.
 */
public class GBVariantOrder extends AbsCommerceBaseModel {

    public GBProduct product;
    public GBMedia media;
    public int quantity;
    public double totalPrice;
    public double totalStrikePrice;
    public Map<String, String> nameToValueOptionMap = new LinkedHashMap<>();

    public GBVariantOrder(JSONObject json) {
        super(json);
        JSONObject jsonProduct = json.optJSONObject("product");
        if (jsonProduct != null) product = new GBProduct(jsonProduct);
        JSONObject jsonMedia = json.optJSONObject("media");
        if (jsonMedia != null) media = new GBMedia(jsonMedia);
        quantity = json.optInt("quantity");
        totalPrice = json.optDouble("total_price", 0);
        totalStrikePrice = json.optDouble("total_strike_price", 0);
        // An absent options object leaves the map empty rather than null; keys keep their JSON
        // order and every value is read as text.
        JSONObject jsonOptions = json.optJSONObject("options");
        if (jsonOptions != null) {
            Iterator<String> keys = jsonOptions.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                nameToValueOptionMap.put(key, jsonOptions.optString(key));
            }
        }
    }
}
