/*
 * Value holder for card details; only id has a default, and the other fields are nullable.
 */
package com.obvizo.v2.core.data.commerce.models

data class GBCard(
        val id: String = "",
        val number: String?,
        val exp_month: Int?,
        val exp_year: Int?,
        val cvc: String?,
        val name: String?,
        val brand: String?,
)
