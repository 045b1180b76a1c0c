/*
 * Checkout row with a checkbox and a text label, styled from a UIParams bundle. The init block
 * inflates the layout and binds the container, checkbox and label. initUI then applies the section
 * id through the base view, the RTL direction, the label font, colour and text, and a tint list
 * that colours the checkbox by its checked state. initUI must run after construction, once those
 * views are bound.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.core.graphics.drawable.DrawableCompat
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutCheckboxView : CommerceCheckoutBaseView {
    var checkboxContainer: GBRelativeLayout
    var checkbox: CheckBox
    var titleTexView: GBTextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs for every constructor, so the child views exist before initUI can be called.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
        checkboxContainer = findViewById(R.id.checkbox_layout_container)
        checkbox = findViewById(R.id.view_checkbox)
        titleTexView = findViewById(R.id.view_tv_text)
    }

    /**
     * Style and content for initUI. checkboxOn and checkboxOff are the tint colours for the
     * checked and unchecked states.
     */
    data class UIParams(val sectionId : String?,
                        val textFont: GBSettingsFont,
                        val textColor: Int,
                        val checkboxOn: Int,
                        val checkboxOff: Int,
                        val text: String,
                        val isRtl: Boolean)

    fun initUI(uiParams: UIParams) {
        super.initUI(uiParams.sectionId)

        checkboxContainer.setIsRtl(uiParams.isRtl)
        /**
         * Clears any padding so the row lines up with the inflated container.
         */
        setPadding(0, 0, 0 ,0)

        // Init text views
        val textFont = uiParams.textFont
        titleTexView.setGBSettingsFont(textFont)
        /**
         * Text colour comes from the font settings, and UIParams.textColor is not read here.
         */
        titleTexView.setTextColor(textFont.color)
        titleTexView.text = uiParams.text

        // Init check box
        val colorStates: Array<IntArray> = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked))

        val colors = intArrayOf(uiParams.checkboxOff, uiParams.checkboxOn)

        /**
         * The drawable is wrapped so it can be tinted across API levels. The !! throws if the
         * checkbox has no button drawable.
         */
        val checkBoxBackground = DrawableCompat.wrap(checkbox.buttonDrawable!!)
        DrawableCompat.setTintList(checkBoxBackground, ColorStateList(colorStates, colors))
    }
}
