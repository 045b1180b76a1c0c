package com.obvizo.v2.commerce.core.common.quickbuy.views

import com.obvizo.v2.core.data.models.settings.GBSettingsButton

/**
 * UI params passed to the quickbuy popup content
 */
data class UIParams(
    val sectionId: String,
    val quickBuyButtonSettings: GBSettingsButton
)
