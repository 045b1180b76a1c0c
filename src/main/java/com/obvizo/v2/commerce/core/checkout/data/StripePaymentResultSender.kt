/*
 * Passes a Stripe payment response to the view model's result channel; send may suspend until the
 * channel can accept it.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

internal suspend fun CommerceCheckoutViewModel.sendStripePaymentResult(it: GBPaymentResponse) {
    mStripeElementPaymentResultChannel.send(it)
}
