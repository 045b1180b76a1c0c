/*
 * Function object that reads the phone number from an order, or null when there is none.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.data.commerce.models.GBOrder

internal object OrderPhoneNumberSelector : Function1<GBOrder, String?> {
    override fun invoke(order: GBOrder): String? {
        return order.phone
    }
}
