/*
 * Adjusts the shared checkout radio row for fast checkout. With a radio button, the extra
 * container gets a 45dp left inset. Without one, the radio image is hidden, the icon moves to the
 * left edge, the text sits to its right, and the 45dp inset moves to the right side. In both cases
 * the icon is sized to 45 by 30 dp and tinted with the title colour. setSelected swaps that tint
 * between the normal and selected colours.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils

class CommerceFastCheckoutRadioButtonView : CommerceCheckoutRadioButtonView {

    /** ---------------------------------------------------------------------------------------
     * Public methods
     * ---------------------------------------------------------------------------------------*/
    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        // The base setup runs first, and the layout changes below then override its positions and
        // padding.
        super.initUI(groupHandler, uiParams)
        val padding = resources.getDimensionPixelSize(R.dimen.customer_radiobox_common_padding)

        if (uiParams.hasRadioButton) {
            // The container gets no top padding and uses the common padding on the right and
            // bottom.
            extraContainer.setPadding(UiUtils.convertDpToPixel(45f, context), 0, padding, padding)
        }
        else {
            // For RelativeLayout rules that take an anchor, passing 0 removes the rule. This
            // clears the right alignment and the left-of rule, then anchors the text to the right
            // of the icon.
            radioButtonImageView.visibility = View.GONE
            ((iconImageView.layoutParams) as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            ((iconImageView.layoutParams) as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            ((textViewContainer.layoutParams) as RelativeLayout.LayoutParams).addRule(RelativeLayout.LEFT_OF, 0)
            ((textViewContainer.layoutParams) as RelativeLayout.LayoutParams).addRule(RelativeLayout.RIGHT_OF, iconImageView.id)
            extraContainer.setPadding(padding, 0, UiUtils.convertDpToPixel(45f, context), padding)
        }

        // SRC_IN keeps the icon's shape and replaces its colours with the font colour.
        iconImageView.setColorFilter(uiParams.titleFont.color, PorterDuff.Mode.SRC_IN)
        (iconImageView.layoutParams as RelativeLayout.LayoutParams).width = UiUtils.convertDpToPixel(45f, context)
        (iconImageView.layoutParams as RelativeLayout.LayoutParams).height = UiUtils.convertDpToPixel(30f, context)
    }

    /**
     * Set selected or unselected view.
     *
     * @param selected Selected or not
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // uiParams!! throws if the base view holds no UI params yet.
        val titleFont = uiParams!!.titleFont

        iconImageView.setColorFilter(if(selected) titleFont.selectedColor else titleFont.color, PorterDuff.Mode.SRC_IN)
    }

    /** ---------------------------------------------------------------------------------------
     * Constructors
     * ---------------------------------------------------------------------------------------*/
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?): this(context, null)
}
