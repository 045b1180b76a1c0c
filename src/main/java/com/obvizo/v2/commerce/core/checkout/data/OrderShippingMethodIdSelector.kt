/*
 * Function object that returns an order's shipping method id, or null when none is set.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.data.commerce.models.GBOrder

internal object OrderShippingMethodIdSelector : Function1<GBOrder, String?> {
    override fun invoke(order: GBOrder): String? {
        return order.shippingMethodId
    }
}
