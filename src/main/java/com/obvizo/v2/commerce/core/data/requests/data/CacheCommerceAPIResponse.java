package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONObject;

/**
 * A response served from a cache rather than from the network; a network response usually
 * follows it.
 */
public class CacheCommerceAPIResponse<T extends AbsCommerceBaseModel> extends CatalogListProductsAPIResponse<T> {

    public CacheCommerceAPIResponse() {
        // Marked as cache at creation, so readers such as CatalogViewModel keep loading on until
        // the network answer.
        setCache(true);
    }

    /**
     * Reads a cached response body as the network response would be read.
     */
    public void initDataWithJson(JSONObject json, boolean isList, Class cls) {
        // A null body leaves success unset and the data unread.
        if (json == null) return;
        readJSONData(json, isList, cls);
        setSuccess(true);
    }
}
