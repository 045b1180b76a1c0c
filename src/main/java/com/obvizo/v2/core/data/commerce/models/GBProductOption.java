package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.List;

/**
 * An option of a product with all its values: JSON {"id", "name", "values": [..]}.
 */
public class GBProductOption extends AbsCommerceBaseModel {

    public String name;
    private List<String> values;

    public GBProductOption(JSONObject json) {
        super(json);
        name = optString(json, "name");
        values = optStringList(json, "values");
    }

    /**
     * Returns the held list itself, so a caller's change alters this option.
     */
    public List<String> getValues() {
        return values;
    }
}
