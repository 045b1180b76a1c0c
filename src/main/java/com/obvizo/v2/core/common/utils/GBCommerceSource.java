/*
 * Builds the request URL for a catalog section's products. The collection and sort are read once
 * from the settings node. The caller then sets the page and page size and adds extra parameters,
 * and getRequestStringWithBaseUrl joins them all onto a base URL. Extra parameters pile up across
 * calls to addAllParams and nothing clears them, so one instance keeps everything ever added to
 * it.
 */
package com.obvizo.v2.core.common.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The products a catalog section lists, from its "commerceSource" settings
 * ({"collectionId": "12", "sort": "name"}), and the query that asks the shop API for them:
 * collection, sort, page, per_page and any extra parameters (e.g. the filters).
 */
public class GBCommerceSource {

    private final String collectionId;
    private final String sort;
    private int page = 0;
    private int perpageValue = 0;
    private final StringBuilder extraParams = new StringBuilder();

    /**
     * Missing keys give empty strings, which appendParam then leaves out of the query entirely.
     */
    public GBCommerceSource(JsonNode jsonElem) {
        collectionId = Settings.getString(jsonElem, "collectionId", "");
        sort = Settings.getString(jsonElem, "sort", "");
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getSort() {
        return sort;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPerpageValue(int perpageValue) {
        this.perpageValue = perpageValue;
    }

    /** Adds query parameters given as "name=value&name=value". */
    public void addAllParams(String params) {
        if (params != null && !params.isEmpty()) {
            if (extraParams.length() > 0) {
                extraParams.append('&');
            }
            // A leading "&" or "?" is cut so fragments join with exactly one "&": "?a=1" then
            // "b=2" give "a=1&b=2". These fragments go in as given, without URL encoding.
            extraParams.append(params.startsWith("&") || params.startsWith("?") ? params.substring(1) : params);
        }
    }

    /** The base URL followed by the query of this source. */
    public String getRequestStringWithBaseUrl(String baseUrl) {
        StringBuilder query = new StringBuilder();
        appendParam(query, "collection", collectionId);
        appendParam(query, "sort", sort);
        // Zero, the default, or a negative value leaves page out; per_page below follows the same
        // rule.
        if (page > 0) {
            appendParam(query, "page", String.valueOf(page));
        }
        if (perpageValue > 0) {
            appendParam(query, "per_page", String.valueOf(perpageValue));
        }
        if (extraParams.length() > 0) {
            query.append(query.length() > 0 ? "&" : "").append(extraParams);
        }
        if (query.length() == 0) {
            return baseUrl;
        }
        return baseUrl + (baseUrl.contains("?") ? "&" : "?") + query;
    }

    private static void appendParam(StringBuilder query, String name, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        try {
            query.append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            query.append(name).append('=').append(value);
        }
    }
}
