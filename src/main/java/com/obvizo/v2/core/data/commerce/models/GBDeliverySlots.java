package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delivery slot of a shipping method: JSON {"id", "date" (yyyy-MM-dd), "available",
 * "info_start", "info_end" (times, HH:mm)}.
 */
public class GBDeliverySlots extends AbsCommerceBaseModel {

    public String date;
    public Boolean available;
    public String info_start;
    public String info_end;

    public GBDeliverySlots(JSONObject json) {
        super(json);
        date = optString(json, "date");
        // False when missing, so never null from this constructor.
        available = json.optBoolean("available");
        info_start = optString(json, "info_start");
        info_end = optString(json, "info_end");
    }

    /** The slot as the order's selected_delivery_subslot. */
    public JSONObject getJSONObject() {
        // Fields that are null are left out of the object. "available" is never sent.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("date", date);
            json.put("info_start", info_start);
            json.put("info_end", info_end);
        } catch (JSONException e) {
            // put with a String key never fails
        }
        return json;
    }
}
