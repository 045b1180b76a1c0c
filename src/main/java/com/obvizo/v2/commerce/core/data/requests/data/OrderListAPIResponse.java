package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.data.commerce.models.GBOrder;

/**
 * A page of the user's orders, or one order.
 */
public class OrderListAPIResponse extends CatalogListProductsAPIResponse<GBOrder> {
}
