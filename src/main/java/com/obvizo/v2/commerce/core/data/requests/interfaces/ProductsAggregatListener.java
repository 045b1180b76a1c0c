package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;

/**
 * Receives the products of an aggregate request, on the main thread.
 */
public interface ProductsAggregatListener {
    void itemsRetrieved(CatalogAPIManager.ProductsAggregatedContainer container);

    /**
     * Called instead of itemsRetrieved when the products could not be got; exactly one of the two
     * is expected.
     */
    void itemsNotRetrieved();
}
