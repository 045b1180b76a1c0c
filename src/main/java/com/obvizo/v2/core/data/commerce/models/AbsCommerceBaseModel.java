package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the commerce models: the id and the JSON the model was built from (what the cache
 * saves and builds the model again from).
 */
public abstract class AbsCommerceBaseModel implements Serializable {

    /**
     * Null when the model was built from a null JSON.
     */
    public String id;
    public String itemJsonString;

    public AbsCommerceBaseModel() {
    }

    /**
     * A null JSON leaves both id and itemJsonString null, so the model cannot be rebuilt from the
     * cache.
     */
    public AbsCommerceBaseModel(JSONObject json) {
        if (json != null) {
            id = optString(json, "id");
            itemJsonString = json.toString();
        }
    }

    public String getId() {
        return id;
    }

    public String getItemJsonString() {
        return itemJsonString;
    }

    /** The string at key, null when the key is missing or JSON null. */
    protected static String optString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) return null;
        return json.optString(key);
    }

    /** The boolean at key, null when the key is missing or JSON null. */
    protected static Boolean optBoolean(JSONObject json, String key) {
        if (json == null || json.isNull(key)) return null;
        return json.optBoolean(key);
    }

    /**
     * Never returns null: a null JSON, a missing key or a non-array value gives an empty list.
     * Non-string elements are added as their text form.
     */
    protected static List<String> optStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        }
        return list;
    }
}
