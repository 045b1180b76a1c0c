/*
 * Reads a shipping method of an order and prepares the two texts the checkout shows for it. The
 * constructor parses the fields, maps shipping_type onto ShippingType, builds the delivery slots
 * and the preselected sub-slot, then derives titleWithPrice from the name and a price formatted in
 * the given currency, and descriptionWithDelivery from the description and delivery time. The
 * one-argument constructor passes no currency, so its price comes out as a plain two-decimal
 * number.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * A shipping method of an order: JSON {"id", "name", "price", "description", "delivery_time",
 * "shipping_type" ("PICKUP", "TRANSPORT", "ZIPCODE"), "delivery_slots": [GBDeliverySlots],
 * "selected_delivery_subslot": GBDeliverySlots}; the price is shown in the order's currency.
 */
public class GBShippingMethod extends AbsCommerceBaseModel {

    public enum ShippingType {
        PICKUP, TRANSPORT, ZIPCODE, UNKNOWN;

        /** The type of that name (any case), UNKNOWN otherwise. */
        public static ShippingType getType(String name) {
            // Compares ignoring case, so "pickup" gives PICKUP; a missing or unknown type yields
            // UNKNOWN instead of null.
            for (ShippingType type : values()) {
                if (type.name().equalsIgnoreCase(name)) return type;
            }
            return UNKNOWN;
        }
    }

    public String name;
    public double price;
    public String description;
    public String deliveryTime;
    public String titleWithPrice;
    public String descriptionWithDelivery;
    public ShippingType shippingType;
    public List<GBDeliverySlots> deliverySlots = new ArrayList<>();
    public GBDeliverySlots selectedDeliverySlot;

    public GBShippingMethod(JSONObject json) {
        this(json, null);
    }

    /**
     * @param currency the ISO code of the order's currency (null: the price is shown as a number)
     */
    public GBShippingMethod(JSONObject json, String currency) {
        super(json);
        name = optString(json, "name");
        // A missing or non-numeric price counts as 0.
        price = json.optDouble("price", 0);
        description = optString(json, "description");
        deliveryTime = optString(json, "delivery_time");
        shippingType = ShippingType.getType(json.optString("shipping_type"));
        JSONArray jsonSlots = json.optJSONArray("delivery_slots");
        if (jsonSlots != null) {
            for (int i = 0; i < jsonSlots.length(); i++) {
                JSONObject jsonSlot = jsonSlots.optJSONObject(i);
                if (jsonSlot != null) deliverySlots.add(new GBDeliverySlots(jsonSlot));
            }
        }
        JSONObject jsonSelected = json.optJSONObject("selected_delivery_subslot");
        if (jsonSelected != null) selectedDeliverySlot = new GBDeliverySlots(jsonSelected);
        // With name "Express", price 5 and currency "EUR" this gives "Express - " followed by 5 as
        // a euro amount in the device locale, such as "€5.00"; a null name leaves " - " and the
        // price.
        titleWithPrice = (name != null ? name : "") + " - " + formatPrice(price, currency);
        StringBuilder builder = new StringBuilder();
        if (description != null) builder.append(description);
        // The delivery time goes on its own line only when a description precedes it: no
        // description and "2 days" give just "2 days", and neither gives empty text.
        if (deliveryTime != null && !deliveryTime.isEmpty()) {
            if (builder.length() > 0) builder.append('\n');
            builder.append(deliveryTime);
        }
        descriptionWithDelivery = builder.toString();
    }

    public GBDeliverySlots getSelectedDeliverySlot() {
        return selectedDeliverySlot;
    }

    /** As CommerceUtils.getFormattedPrice, with the currency given. */
    private static String formatPrice(double price, String currency) {
        // Starts from the locale's plain number format and switches to a currency format only when
        // Currency knows the code, so a null, empty or unknown code still yields a number.
        NumberFormat format = NumberFormat.getNumberInstance();
        if (currency != null && !currency.isEmpty()) {
            try {
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
                currencyFormat.setCurrency(Currency.getInstance(currency));
                format = currencyFormat;
            } catch (IllegalArgumentException e) {
                // unknown code: a plain number
            }
        }
        // Fixing both bounds at 2 rounds and pads every price whatever the currency's own digits:
        // 5 becomes 5.00 and 4.999 becomes 5.00.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(price);
    }
}
