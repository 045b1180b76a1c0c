/*
 * Lists the two ways a reward's promo value is read.
 */
package com.obvizo.v2.commerce.core.data.requests.data

enum class RewardPromoType {
    PERCENTAGE,
    FIXED_AMOUNT;
}
