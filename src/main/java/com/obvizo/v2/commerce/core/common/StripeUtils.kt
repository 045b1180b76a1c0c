package com.obvizo.v2.commerce.core.common

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.stripe.android.CardUtils
import com.stripe.android.Stripe
import com.stripe.android.model.CardBrand
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import java.util.Calendar

/**
 * Card helpers on top of the Stripe SDK: brand guess, number checks and grouping, CVC and expiry
 * checks, brand icons and names, and the confirmation of a setup intent that saves a card.
 */
object StripeUtils {

    /**
     * Readable brand names, by the brand keys the shop API and Stripe give (codes and display
     * names).
     */
    val STRIPE_CARDS_READ_ONLY: Map<String, String> = mapOf(
        "visa" to "Visa", "Visa" to "Visa",
        "mastercard" to "Mastercard", "MasterCard" to "Mastercard", "Mastercard" to "Mastercard",
        "amex" to "American Express", "American Express" to "American Express",
        "discover" to "Discover", "Discover" to "Discover",
        "jcb" to "JCB", "JCB" to "JCB",
        "diners" to "Diners Club", "Diners Club" to "Diners Club",
        "unionpay" to "UnionPay", "UnionPay" to "UnionPay",
        "cartes_bancaires" to "Cartes Bancaires", "Cartes Bancaires" to "Cartes Bancaires",
        "unknown" to "Unknown", "Unknown" to "Unknown"
    )

    /**
     * Removes the spaces and hyphens of a card number; null when nothing is left.
     */
    fun removeSpacesAndHyphens(cardNumberWithSpaces: String?): String? {
        // Blank input gives null rather than "", so callers need only one check for "nothing
        // typed".
        if (cardNumberWithSpaces.isNullOrBlank()) {
            return null
        }
        // Example: "4242 4242-4242" gives "424242424242". Letters and other signs stay in.
        return cardNumberWithSpaces.replace(Regex("[\\s-]"), "")
    }

    /**
     * The display name of the brand the number belongs to ("Visa", "American Express"...), or
     * "Unknown".
     */
    fun getPossibleCardType(cardNumber: String?): String {
        // A null or blank number gets the Unknown name without asking the SDK.
        val number = removeSpacesAndHyphens(cardNumber) ?: return CardBrand.Unknown.displayName
        return CardBrand.fromCardNumber(number).displayName
    }

    /**
     * True for a number (spaces allowed) that passes the Luhn check and has its brand's length.
     */
    fun isValidCardNumber(cardNumber: String?): Boolean {
        val number = removeSpacesAndHyphens(cardNumber) ?: return false
        // Only spaces and hyphens were removed, so letters or dots could still be here; such a
        // number fails.
        if (!number.all { it.isDigit() }) {
            return false
        }
        // Both must hold: a Luhn-valid number too short or too long for its brand is refused.
        return CardUtils.isValidLuhnNumber(number) && CardBrand.fromCardNumber(number).isValidCardNumberLength(number)
    }

    /**
     * Splits a number into the groups its brand prints: 4-6-5 for American Express and Diners
     * Club (14 digits: 4-6-4), 4-4-4-4 otherwise. Groups not yet started are null.
     */
    fun separateCardNumberGroups(spacelessCardNumber: String, brand: String?): Array<String?> {
        // Digits past the 16th are dropped; a 15-digit American Express number fills all three
        // groups.
        val number = if (spacelessCardNumber.length > 16) spacelessCardNumber.substring(0, 16) else spacelessCardNumber
        // The brand is compared with display names, as getPossibleCardType returns them; a code
        // such as "amex" falls to 4-4-4-4.
        val sizes = if (brand == CardBrand.AmericanExpress.displayName || brand == CardBrand.DinersClub.displayName) {
            intArrayOf(4, 6, 5)
        } else {
            intArrayOf(4, 4, 4, 4)
        }
        val groups = arrayOfNulls<String>(sizes.size)
        var start = 0
        for (i in sizes.indices) {
            // A short number leaves the later groups null: "3782822463" as American Express gives
            // "3782", "822463", null.
            if (start >= number.length) {
                break
            }
            val end = minOf(start + sizes[i], number.length)
            groups[i] = number.substring(start, end)
            start = end
        }
        return groups
    }

    /**
     * True when the CVC has the longest length the brand allows (4 for American Express, 3
     * otherwise).
     */
    fun isCvcMaximalLength(cardBrand: String?, cvcText: String?): Boolean {
        if (cvcText == null) {
            return false
        }
        // Surrounding spaces are ignored, so " 123 " counts as 3 digits. The brand must be a
        // display name here too.
        val cvc = cvcText.trim()
        val maxLength = if (cardBrand == CardBrand.AmericanExpress.displayName) 4 else 3
        return cvc.length == maxLength && cvc.all { it.isDigit() }
    }

    /**
     * "MM/YY" from a month and a year (2 or 4 digits), e.g. 3 and 2027 give "03/27".
     */
    fun createDateStringFromIntegerInput(month: Int, year: Int): String {
        // Only 1 to 9 get a leading zero; 12 stays "12".
        val monthString = if (month in 1..9) "0$month" else month.toString()
        // Only the last two digits are kept: 2027 and 27 both give "27", and 5 gives "05".
        val yearString = (year % 100).toString().padStart(2, '0')
        return "$monthString/$yearString"
    }

    /**
     * The card of the form when every field is valid, otherwise null.
     */
    fun createCardObjectIfValid(
        number: String?,
        month: Int,
        year: Int,
        cvc: String?,
        name: String?,
        brand: String?
    ): GBCard? {
        // A 2-digit year is read as 20YY: 27 becomes 2027, while 2027 stays as it is.
        val fullYear = if (year < 100) 2000 + year else year
        val card = GBCard(
            number = removeSpacesAndHyphens(number),
            exp_month = month,
            exp_year = fullYear,
            cvc = cvc?.trim(),
            name = name,
            brand = brand
        )
        // Validity is decided by GBCard.isCardValid alone; a refused card gives null with no
        // reason.
        return if (card.isCardValid()) card else null
    }

    /**
     * The icon of a brand by its display name; "Unknown", "Multi" (any card) and "Co-branded"
     * give the plain card icon. Null for a name of no brand.
     */
    fun getSvgBrandIcon(brand: String?): Drawable? {
        val resId = when (brand) {
            CardBrand.Visa.displayName -> R.drawable.ic_card_visa
            // The "MasterCard" spelling, found among the brand keys, is matched as well as the
            // SDK's display name.
            CardBrand.MasterCard.displayName, "MasterCard" -> R.drawable.ic_card_mastercard
            CardBrand.AmericanExpress.displayName -> R.drawable.ic_card_amex
            CardBrand.Discover.displayName -> R.drawable.ic_card_discover
            CardBrand.JCB.displayName -> R.drawable.ic_card_jcb
            CardBrand.DinersClub.displayName -> R.drawable.ic_card_diners
            CardBrand.UnionPay.displayName -> R.drawable.ic_card_unionpay
            CardBrand.CartesBancaires.displayName -> R.drawable.ic_card_cb
            CardBrand.Unknown.displayName, "Multi", "Co-branded" -> R.drawable.ic_card_placeholder
            else -> return null
        }
        return ContextCompat.getDrawable(GBApplication.getAppContext(), resId)
    }

    /**
     * Saves a card to the customer: confirms the setup intent whose client secret is given with
     * the card as payment method. Stripe answers in the fragment's onActivityResult.
     */
    fun addCard(card: GBCard?, clientSecret: String?, fragment: Fragment) {
        // Payment services must have been loaded before this call; until then it does nothing.
        val paymentServices = CommerceRepository.getInstance().paymentServices.value
        // Any missing input returns silently, and the fragment then gets no result.
        if (card == null || clientSecret == null || paymentServices == null) {
            return
        }
        val cardParams = PaymentMethodCreateParams.Card.Builder()
            .setNumber(card.number)
            .setExpiryMonth(card.exp_month)
            .setExpiryYear(card.exp_year)
            .setCvc(card.cvc)
            .apply {
                // A co-branded card is charged on the network the user chose.
                if (!card.brand.isNullOrEmpty()) setNetworks(PaymentMethodCreateParams.Card.Networks(card.brand))
            }
            .build()
        val billingDetails = PaymentMethod.BillingDetails(name = card.name)
        val params = ConfirmSetupIntentParams.create(
            PaymentMethodCreateParams.create(cardParams, billingDetails, null),
            clientSecret
        )
        val stripe = Stripe(GBApplication.getAppContext(), paymentServices.platformPublicKey, paymentServices.stripeAccountId)
        stripe.confirmSetupIntent(fragment, params, paymentServices.stripeAccountId)
    }

    /**
     * The current date is passed in as a Calendar; nothing here reads the clock.
     */
    object DateUtils {

        /**
         * True when the year (2 or 4 digits) is before the current one.
         */
        @JvmStatic
        fun hasYearPassed(year: Int, now: Calendar): Boolean {
            // 24 becomes 2024; a 4-digit year is used as given.
            val fullYear = if (year < 100) 2000 + year else year
            return fullYear < now.get(Calendar.YEAR)
        }

        /**
         * True when the month of that year is over: a card expiring in the current month is
         * still valid.
         */
        @JvmStatic
        fun hasMonthPassed(year: Int, month: Int, now: Calendar): Boolean {
            if (hasYearPassed(year, now)) {
                return true
            }
            val fullYear = if (year < 100) 2000 + year else year
            // Calendar.MONTH counts from 0, hence the +1. In March 2027, 2/27 has passed and 3/27
            // has not.
            return fullYear == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1
        }
    }
}
