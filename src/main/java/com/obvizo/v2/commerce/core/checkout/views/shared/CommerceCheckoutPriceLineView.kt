/*
 * Shows one checkout recap row as a left label and a right value, both from the same layout. Each
 * constructor inflates that layout and binds the two text views. initUI then applies the RTL flag
 * and one font to each side, and forces the right text to read left to right.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutPriceLineView : GBRelativeLayout {

    var tvLeftTextView : GBTextView
    var tvRightTextView : GBTextView

    /**
     * Inflating with attachToRoot true must happen before the lookups, or findViewById has no
     * children to search.
     */
    constructor(context : Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = this.findViewById(R.id.view_tv_left_text)
        tvRightTextView = this.findViewById(R.id.view_tv_right_text)
    }

    constructor(context : Context, attrs : AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = this.findViewById(R.id.view_tv_left_text)
        tvRightTextView = this.findViewById(R.id.view_tv_right_text)
    }

    constructor(context : Context, attrs : AttributeSet?, defStyle : Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = this.findViewById(R.id.view_tv_left_text)
        tvRightTextView = this.findViewById(R.id.view_tv_right_text)
    }

    fun initUI(leftTextFont : GBSettingsFont, rightTextFont : GBSettingsFont, isRtl : Boolean) {
        setIsRtl(isRtl)
        tvLeftTextView.setGBSettingsFont(leftTextFont)
        tvRightTextView.setGBSettingsFont(rightTextFont)
        // The right-side value is laid out LTR even in RTL mode, so amounts keep their digit
        // order.
        tvRightTextView.textDirection = TextView.TEXT_DIRECTION_LTR
    }
}
