/*
 * Checks a GBCard's number, CVC and expiry using Stripe card utilities and StripeUtils.
 * isCardValid passes only when all three checks pass, and each check returns false when its fields
 * are null or empty.
 */
package com.obvizo.v2.commerce.core.common

import com.obvizo.v2.core.data.commerce.models.GBCard
import com.stripe.android.CardUtils
import com.stripe.android.cards.CardNumber
import com.stripe.android.model.CardBrand
import java.util.Calendar

fun GBCard.isCardValid(): Boolean =
        isNumberValid() && isDateValid() && isCVCValid()

fun GBCard.isNumberValid(): Boolean {
    return !number.isNullOrEmpty() && run {
        // The number is normalized first, then put through the Luhn check and the length check for
        // the brand detected from that same number.
        val cardNumber = CardNumber.Unvalidated(number ?: "").normalized
        CardUtils.isValidLuhnNumber(cardNumber)
                && CardBrand.fromCardNumber(cardNumber)
            .isValidCardNumberLength(cardNumber)
    }
}

fun GBCard.isCVCValid(): Boolean {
    return !cvc.isNullOrEmpty() && StripeUtils.isCvcMaximalLength(StripeUtils.getPossibleCardType(number), cvc)
}

fun GBCard.isDateValid(): Boolean {
    // The month and year checks run first, so the non-null assertions below are reached only when
    // both fields are set.
    return isValidMonth() && isValidYear()
            && !StripeUtils.DateUtils.hasMonthPassed(exp_year!!, exp_month!!, Calendar.getInstance())
}

fun GBCard.isValidMonth(): Boolean {
    val value = exp_month
    return value != null && value in 1..12
}

fun GBCard.isValidYear(): Boolean {
    val value = exp_year
    return value != null && !StripeUtils.DateUtils.hasYearPassed(value, Calendar.getInstance())
}
