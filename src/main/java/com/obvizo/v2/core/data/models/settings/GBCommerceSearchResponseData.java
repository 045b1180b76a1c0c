/*
 * Wraps one HTTP search result. The constructor keeps the status code, reads the response stream
 * to text, and parses its results array into GBVariant items together with the next-page link and
 * the total count. Status and list checks then read those fields, while the search keywords and
 * type are set separately through setters.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBCommerceSearchResponseData {

    private static final String TAG = GBCommerceSearchResponseData.class.getSimpleName();

    private int responseCode;
    private String body;

    private List<GBVariant> listItems;
    private boolean fromCache;
    private String noCacheUrl;
    private String nextPage;
    private int count;

    /**
     * Search parameters
     */
    private String searchKeywords = "";
    private String searchType = "";

    //region Constructor
    public GBCommerceSearchResponseData() {
    }

    public GBCommerceSearchResponseData(HttpResult httpResult) {
        responseCode = httpResult.getHTTPCode();

        // When the stream is null, body stays null, so the parse below fails and is caught.
        if (httpResult.getDownloadStream() != null) {
            body = Utils.getTextFromStream(httpResult.getDownloadStream());
        }

        try {
            JSONObject jsonResp = new JSONObject(body);
            // getJSONArray throws when "results" is absent, which leaves listItems null and skips
            // reading next and count.
            JSONArray jsonCategories = jsonResp.getJSONArray("results");
            listItems = new LinkedList<>();
            for (int i = 0; i < jsonCategories.length(); i++) {
                listItems.add(new GBVariant(jsonCategories.getJSONObject(i)));
            }

            // optString gives an empty string when "next" is missing, so the last page yields ""
            // rather than null.
            nextPage = jsonResp.optString("next");

            // optInt gives 0 when count is missing or not numeric.
            count = jsonResp.optInt("count");

        } catch (Exception e) {
            // Parse errors are only logged, so a caller sees the status code but may get a null
            // item list.
            GBLog.e(TAG, e.getMessage(), e);
        }
    }
    //endregion

    public boolean isOk() {
        // 2xx and 3xx codes count as success, e.g. 304 passes and 404 fails; a failed parse does
        // not change this result.
        return responseCode >= 200 && responseCode < 400;
    }

    public List<GBVariant> getListItems() {
        return listItems;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public String getNoCacheUrl() {
        return noCacheUrl;
    }

    public String getNextPage() {
        return nextPage;
    }

    public boolean isRequestFinished() {
        return !isFromCache() && !Utils.isStringNonNull(getNoCacheUrl());
    }

    public boolean isEmptyResult() {
        // Covers both a failed parse, where the list is null, and a results array with no entries.
        return getListItems() == null || getListItems().isEmpty();
    }

    //region Search parameters
    public String getSearchKeywords() {
        return searchKeywords;
    }

    public void setSearchKeywords(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }
    //endregion
}
