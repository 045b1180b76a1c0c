/*
 * Holds the checkout's chosen payment type and, for Stripe, a saved customer source or a new card.
 * It then decides whether the choice can be used and which id to send with it.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.users.data.GBCustomerSource

class CommerceCheckoutPaymentMethod() {
    var selectedPaymentMethod = GBPaymentServicesInfo.PaymentType.UNKNOWN
    var customerSource : GBCustomerSource? = null
    var card : GBCard? = null
    var saveCreditCard = false

    fun isPaymentMethodValid(): Boolean {
        if (selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) {
            // For Stripe, either a card or a customer source whose isSourceValid returns true is
            // enough; for example, a source alone that is not valid fails unless a card is set.
            return (card != null || customerSource?.isSourceValid() == true)
        } else {
            return (selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN)
        }
    }

    /**
     * For Stripe, a present customer source wins over the card even when its id is null; every
     * other type returns null.
     */
    fun getSourceId() : String? {
        if (selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE && customerSource != null) {
            return customerSource?.id
        } else if (selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) {
            return card?.id
        }
        return null
    }

    fun isOneClickEnabled() : Boolean {
        // True only for Stripe or ONECLICK, and only when getSourceId returns a string that
        // Utils.isStringValid accepts.
        return (selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE || selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.ONECLICK)
                && Utils.isStringValid(getSourceId())
    }
}
