/*
 * Shows one checkout line made of a text label and a Switch. Every constructor inflates the toggle
 * line layout and caches its container, switch and label. initUI then sets the RTL direction, the
 * font and the text, and tints the switch thumb and track for the checked and unchecked states.
 * Callers attach a listener with setSwitchListener and drive the state with setSwitchChecked.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.graphics.drawable.DrawableCompat
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutToggleLineView : RelativeLayout {

    var mainContainer: GBLinearLayout
    var toggleSwitch: Switch
    var labelTextView: GBTextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_toggle_line, this, true)

        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_toggle_line, this, true)

        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_toggle_line, this, true)

        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    //--------------------------------------------------------------------------------
    //region PUBLIC
    //--------------------------------------------------------------------------------

    fun setSwitchListener(listener: CompoundButton.OnCheckedChangeListener) {
        // Replaces any earlier listener, because a Switch holds only one OnCheckedChangeListener.
        toggleSwitch.setOnCheckedChangeListener(listener)
    }

    fun setSwitchChecked(isChecked: Boolean) {
        // If this changes the state, a listener already set through setSwitchListener is also
        // called, so setting the initial state before attaching the listener avoids that callback.
        toggleSwitch.isChecked = isChecked
    }

    fun initUI(labelText: String, textFont: GBSettingsFont, toggleColor: Int, selectedToggleColor: Int, isRtl: Boolean) {
        mainContainer.setIsRtl(isRtl)
        labelTextView.setGBSettingsFont(textFont)
        labelTextView.text = labelText

        //Coloring
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked))

        // The states array lists the unchecked state first (the negated attribute means not
        // checked) and the checked state second, so index 0 of each color array is the unchecked
        // color and index 1 is the checked color.
        val thumbColors = intArrayOf(toggleColor, selectedToggleColor)
        // The track uses the same two colors, each passed to UiUtils.addOpacity with 0.5f, in the
        // same unchecked-then-checked order.
        val trackColors = intArrayOf(
                UiUtils.addOpacity(toggleColor, 0.5f),
                UiUtils.addOpacity(selectedToggleColor, 0.5f))

        // The thumb and track drawables are each wrapped with DrawableCompat before a
        // ColorStateList tint is applied, so the tint follows the checked state.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(toggleSwitch.thumbDrawable),
                ColorStateList(states, thumbColors))
        DrawableCompat.setTintList(
                DrawableCompat.wrap(toggleSwitch.trackDrawable),
                ColorStateList(states, trackColors))
    }

    //endregion PUBLIC
    //--------------------------------------------------------------------------------
}
