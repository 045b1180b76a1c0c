/*
 * Function object that reads the shipping type from an order, returning null when the order
 * carries no type.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

internal object OrderShippingTypeSelector : Function1<GBOrder, GBShippingMethod.ShippingType?> {
    override fun invoke(order: GBOrder): GBShippingMethod.ShippingType? {
        return order.shippingType
    }
}
