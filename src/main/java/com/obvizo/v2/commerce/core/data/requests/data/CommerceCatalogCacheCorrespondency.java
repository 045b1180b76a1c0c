/*
 * Records which product variant ids were cached for one catalog section, together with the time
 * they were stored and a total count, and decides when that cache has expired. It round-trips
 * through JSON: the JSON constructor reads the same keys that getItemJsonString writes.
 * getListVariantIds(page, perPage) slices the stored ids into zero-based pages for paging from the
 * cache.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the cache correspondency for catalog section.
 */
public class CommerceCatalogCacheCorrespondency extends AbsCommerceBaseModel {

    /*************************************************************************/
    // public methods
    /*************************************************************************/
    public CommerceCatalogCacheCorrespondency(String sectionId, List<String> listVariantIds) {
        super();
        this.sectionId = sectionId;
        this.listVariantIds = listVariantIds;
        // The timestamp stays 0, so shouldRenewCache reports expiry for any TTL shorter than the
        // time since the epoch, until setListVariantIds or refreshTimestamp is called.
        this.totalCount = 0;
    }

    public CommerceCatalogCacheCorrespondency(JSONObject json) {
        // With a null json every field keeps its default, leaving listVariantIds null until
        // getListVariantIds creates it.
        if (json != null) {
            this.sectionId = json.optString("sectionId");
            this.timestamp = json.optLong("timestamp");
            this.totalCount = json.optInt("totalCount");
            this.listVariantIds = new ArrayList<String>();
            JSONArray jsonArrayVariants = json.optJSONArray("variantIds");
            if (jsonArrayVariants != null) {
                for (int i=0; i<jsonArrayVariants.length(); i++) {
                    this.listVariantIds.add(jsonArrayVariants.optString(i));
                }
            }
        }
    }


    public void setListVariantIds(List<String> listVariantIds) {
        this.listVariantIds = listVariantIds;
        // Replacing the list counts as a fresh store; addVariantId does not touch the timestamp.
        refreshTimestamp();
    }

    public void addVariantId(String variantId) {
        // Requires a non-null list; call getListVariantIds() first if the JSON constructor was
        // given null.
        listVariantIds.add(variantId);
    }

    public List<String> getListVariantIds() {
        if(listVariantIds == null) listVariantIds = new ArrayList<>();
        return listVariantIds;
    }


    public void refreshTimestamp() {
        this.timestamp = Calendar.getInstance().getTimeInMillis();
    }

    public void clear() {
        // -1 marks the cache as empty, so shouldRenewCache returns true regardless of the TTL.
        this.timestamp = -1;
        this.listVariantIds.clear();
        this.totalCount = 0;
    }

    public boolean shouldRenewCache(final long delayTTL) {
        // Times are in milliseconds: a cache stored at 1000 and checked at 6000 with delayTTL 4000
        // gives 5000 > 4000, so it must be renewed.
        return this.timestamp <= -1 || (Calendar.getInstance().getTimeInMillis() - this.timestamp > delayTTL);
    }


    /*************************************************************************/
    // public overriden methods
    /*************************************************************************/
    @Override
    public String getItemJsonString() {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("sectionId", sectionId);
            json.put("timestamp", timestamp);
            json.put("totalCount", totalCount);
            JSONArray jsonArrVariants = new JSONArray();
            if (listVariantIds != null && !listVariantIds.isEmpty()) {
                for (String variantId : listVariantIds) {
                    jsonArrVariants.put(variantId);
                }
            }
            json.put("variantIds", jsonArrVariants);

            result = json.toString();

        }
        catch (JSONException e) {
            // On failure the empty string is returned.
            GBLog.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    public List<String> getListVariantIds(int page,int perPage){
        List<String> tempListVariantIds = getListVariantIds();
        //perPage <= 0 mean fetch ALL Data && if perpage is bigger than the listVariants size then make userPer = size
        perPage = (perPage <= 0 || perPage > tempListVariantIds.size() )? tempListVariantIds.size() : perPage;
        // With 10 ids and perPage 4 there are 3 pages. Page 1 gives indices 4 to 7 and page 2
        // gives 8 and 9, while page 5 is clamped to 3 and gives an empty list. perPage 0 means one
        // page holding all ids.
        int pages_Count = ((int)Math.ceil((double) getListVariantIds().size() / (double) perPage));

        /*if user page is > totalPages, then mean we reach the end */
        page = Math.min(page, pages_Count);

        // page must not be negative, since a negative start makes subList throw; an empty list
        // yields start and end of 0 and an empty result.
        int start = Math.min(page * perPage, tempListVariantIds.size());
        int end = Math.min((page + 1) * perPage, tempListVariantIds.size());

        // The result is a view backed by the stored list, so changes made through it write
        // through.
        return tempListVariantIds.subList(start, end);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


    /*************************************************************************/
    // private members
    /*************************************************************************/
    private String sectionId;
    private long timestamp;
    private List<String> listVariantIds;
    private int totalCount;

    private static final String TAG = CommerceCatalogCacheCorrespondency.class.getSimpleName();
}
