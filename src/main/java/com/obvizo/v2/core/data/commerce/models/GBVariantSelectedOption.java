/*
 * Pairs a variant option with the value chosen for it; the JSON constructor reads both, leaving
 * option null when absent, and the setters let callers build a selection such as those matched
 * against product combinations.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * The value a variant has for one option: JSON {"option": GBVariantOption, "label": value}.
 */
public class GBVariantSelectedOption extends AbsCommerceBaseModel {

    public GBVariantOption option;
    public String label;

    public GBVariantSelectedOption() {
    }

    public GBVariantSelectedOption(JSONObject json) {
        super(json);
        JSONObject jsonOption = json.optJSONObject("option");
        if (jsonOption != null) option = new GBVariantOption(jsonOption);
        label = optString(json, "label");
    }

    public void setOption(GBVariantOption option) {
        this.option = option;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
