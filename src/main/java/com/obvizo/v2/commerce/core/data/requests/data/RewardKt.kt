/*
 * Builds a Reward from a JSON object and formats its promo value for display.
 */
@file:JvmName("RewardKt")

package com.obvizo.v2.commerce.core.data.requests.data

import com.obvizo.v2.commerce.core.data.CommerceUtils

import org.json.JSONObject

import kotlin.math.roundToInt

fun Reward.formatedPromoValue(): String =
    if (promoType == RewardPromoType.PERCENTAGE)
        promoValue.toDouble().roundToInt().toString()
    else CommerceUtils.getFormattedPrice(promoValue.toDouble())

fun rewardFromJson(json: JSONObject): Reward {
    val promoCode = json.optString("promo_code")
    val title = json.optString("name")
    // Any promo_type other than exactly "PERCENT", including a missing key, becomes FIXED_AMOUNT.
    val promoType = if (json.optString("promo_type") == "PERCENT") RewardPromoType.PERCENTAGE else RewardPromoType.FIXED_AMOUNT
    val promoValue = json.optString("promo_value")
    val promoValidityEnd = json.optString("promo_validity_end")
    // An unknown or missing conditions value becomes None, and a missing promo_subtotal_max yields
    // -1.
    val conditionType = when (json.optString("conditions")) {
        "PRICE_RANGE" -> RewardConditionType.PriceRange(
            json.optInt("promo_subtotal_min"),
            json.optInt("promo_subtotal_max", -1),
        )


        "NUMBER_OF_PRODUCTS" -> RewardConditionType.NumberOfProducts(
            json.optInt("condition_number_of_products"),
        )
        else -> RewardConditionType.None
    }
    return Reward(title!!, promoCode!!, promoType, promoValue!!, promoValidityEnd!!, conditionType).apply {
        this.id = json.optString("id", "")
        this.itemJsonString = json.toString()
    }
}
