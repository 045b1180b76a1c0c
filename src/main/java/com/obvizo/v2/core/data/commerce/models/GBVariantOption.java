/*
 * Holds an option's name and position as a variant refers to it; the JSON constructor fills it
 * from the server, while the empty constructor and setters, including setId, let code assemble one
 * by hand.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * An option of a product as a variant names it: JSON {"id", "name", "position"}.
 */
public class GBVariantOption extends AbsCommerceBaseModel {

    private String name;
    private int position;

    public GBVariantOption() {
    }

    public GBVariantOption(JSONObject json) {
        super(json);
        name = optString(json, "name");
        position = json.optInt("position");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setId(String id) {
        this.id = id;
    }
}
