package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout

/**
 * Base of the views placed in a [CommerceCheckoutRadioButtonExtraContainer]: the container passes
 * them the radio button's UI params and its selection state.
 */
abstract class CommerceCheckoutRadioButtonBaseExtraView : GBLinearLayout {

    /**
     * Every constructor chains here, so each extra view is vertical.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * This chains through the two-argument constructor with null attributes and style 0.
     */
    constructor(context: Context?) : this(context, null)

    /** Gets the radio button's params; each extra view styles itself from them. */
    open fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
    }

    /** Called when the holding radio button is selected or unselected. */
    abstract fun setRadioSelected(selected: Boolean)
}
