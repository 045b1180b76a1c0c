package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached products of a list, with the key they are kept under and whether they are old
 * enough to be fetched again.
 */
public class CommerceCatalogCacheResponse {

    private final String url;
    private final List<GBVariant> listVariants;
    private final boolean shouldRenewCache;

    public CommerceCatalogCacheResponse(String url, List<GBVariant> listVariants, boolean shouldRenewCache) {
        this.url = url;
        // A null list becomes an empty one, so getListVariants never returns null. The given list
        // is kept as is, not copied.
        this.listVariants = listVariants != null ? listVariants : new ArrayList<GBVariant>();
        this.shouldRenewCache = shouldRenewCache;
    }

    public String getUrl() {
        return url;
    }

    public List<GBVariant> getListVariants() {
        return listVariants;
    }

    public boolean isShouldRenewCache() {
        return shouldRenewCache;
    }
}
