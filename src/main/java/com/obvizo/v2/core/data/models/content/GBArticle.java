package com.obvizo.v2.core.data.models.content;

import org.json.JSONObject;

/**
 * An article: the fields of GBItem.
 */
public class GBArticle extends GBItem {

    /**
     * Adds no fields: parsing and tag replacement all come from GBItem.
     */
    public GBArticle(JSONObject json) {
        super(json);
    }
}
