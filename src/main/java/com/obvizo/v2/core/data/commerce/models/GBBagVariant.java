package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * An item of the bag: JSON {"id" (item id), "variant": GBVariant, "quantity", "total_price",
 * "total_strike_price", "created_at", "is_offline" (the product is no longer sold)}.
 */
public class GBBagVariant extends AbsCommerceBaseModel {

    public GBVariant variant;
    public int quantity;
    public double totalPrice;
    public double totalStrikePrice;
    public String createdAt;
    public boolean isOffline;

    public GBBagVariant(JSONObject json) {
        super(json);
        JSONObject jsonVariant = json.optJSONObject("variant");
        // Stays null when "variant" is missing or not an object, which is why GBBag checks it.
        if (jsonVariant != null) variant = new GBVariant(jsonVariant);
        // A missing quantity or missing prices read as 0. A missing "is_offline" reads as false.
        quantity = json.optInt("quantity");
        totalPrice = json.optDouble("total_price", 0);
        totalStrikePrice = json.optDouble("total_strike_price", 0);
        createdAt = optString(json, "created_at");
        isOffline = json.optBoolean("is_offline");
    }

    public int getQuantity() {
        return quantity;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getTotalStrikePrice() {
        return totalStrikePrice;
    }
}
