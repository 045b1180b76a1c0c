package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bag: JSON {"id", "items": [GBBagVariant], "subtotal"}.
 */
public class GBBag extends AbsCommerceBaseModel {

    public List<GBBagVariant> items = new ArrayList<>();
    public Double subtotalValue;

    public GBBag(JSONObject json) {
        super(json);
        // Unlike the base constructor, this one needs a non-null JSON.
        JSONArray jsonItems = json.optJSONArray("items");
        if (jsonItems != null) {
            for (int i = 0; i < jsonItems.length(); i++) {
                JSONObject jsonItem = jsonItems.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (jsonItem != null) items.add(new GBBagVariant(jsonItem));
            }
        }
        // Stays null when "subtotal" is missing or JSON null. A value that is not a number gives
        // 0.
        if (!json.isNull("subtotal")) subtotalValue = json.optDouble("subtotal", 0);
    }

    public void setBagId(String bagId) {
        this.id = bagId;
    }

    /**
     * @return the quantities the bag shows, as the order is made of them: [{"id" (item id),
     * "variant_id", "quantity"}]
     */
    public JSONArray getJsonOrderItems() {
        JSONArray array = new JSONArray();
        for (GBBagVariant item : items) {
            try {
                JSONObject jsonItem = new JSONObject();
                // put with a null value leaves the key out, so an item without id or without
                // variant is sent without that field.
                jsonItem.put("id", item.id);
                jsonItem.put("variant_id", item.variant != null ? item.variant.id : null);
                jsonItem.put("quantity", item.quantity);
                array.put(jsonItem);
            } catch (JSONException e) {
                // put with a String key never fails
            }
        }
        return array;
    }

    /**
     * @return true when one more of the variant can go into the bag: its stock is above the
     * quantity already in the bag (always true for a variant not in the bag)
     */
    public boolean hasVariantMoreStock(String variantId) {
        for (GBBagVariant item : items) {
            // Only the first item holding the variant is checked. A null variantId never matches
            // and gives true.
            if (item.variant != null && item.variant.id != null && item.variant.id.equals(variantId)) {
                return item.quantity < item.variant.getStock();
            }
        }
        return true;
    }
}
