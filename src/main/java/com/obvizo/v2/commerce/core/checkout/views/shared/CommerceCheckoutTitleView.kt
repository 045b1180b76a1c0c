/*
 * Builds a checkout section title row: each constructor inflates the title layout into this view,
 * looks up the container and text view, and gives the text equal top and bottom padding from the
 * checkout vertical margin dimension. initUI must then be called to apply the section's RTL flag,
 * background color and font, and optionally to replace that padding with a bottom padding supplied
 * by the caller.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings

class CommerceCheckoutTitleView : CommerceCheckoutBaseView {

    var titleContainer: GBRelativeLayout
    var titleTextView: GBTextView

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0, verticalPadding, 0, verticalPadding)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0, verticalPadding, 0, verticalPadding)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_title_layout, this, true)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        titleTextView.setPadding(0, verticalPadding, 0, verticalPadding)
    }

    fun initUI(sectionId: String, backgroundColor: Int, titleFont: GBSettingsFont, paddingBottom: Int) {
        // Runs the base initUI with the section id before this view applies its own styling.
        super.initUI(sectionId)

        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        setBackgroundColor(backgroundColor)
        titleTextView.setGBSettingsFont(titleFont)

        // -1 keeps the default vertical padding
        if (paddingBottom != -1) {
            // Any value other than -1 overrides only the outer bottom padding and keeps the
            // current left, top and right padding.
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // The text view's top padding becomes 0 here, so paddingBottom 8, for example, leaves
            // the text with 0 on top and 8 at the bottom instead of the vertical margin on both
            // sides.
            titleTextView.setPadding(0, 0, 0, paddingBottom)
        }
    }
}
