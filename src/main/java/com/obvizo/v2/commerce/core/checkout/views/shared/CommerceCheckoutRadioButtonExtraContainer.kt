package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children

/**
 * Extra Container used inside a [CommerceCheckoutRadioButtonView] to have a complex UI
 *
 * Basic structure : This view will be the container that will embed one or several
 *                   children that inherit from [CommerceCheckoutRadioButtonBaseExtraView]
 *                   CommerceCheckoutRadioButtonView > CommerceCheckoutRadioButtonExtraContainer > CommerceCheckoutRadioButtonBaseExtraView
 *
 * The UI params and the selection state are forwarded to those children.
 */
class CommerceCheckoutRadioButtonExtraContainer : LinearLayout {
    /**
     * Set only by initUI; setSelected never reads it, so a selection change before initUI only
     * forwards the state to the children.
     */
    private lateinit var uiParams: CommerceCheckoutRadioButtonView.UIParams

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        this.uiParams = uiParams
        // Only direct children of type CommerceCheckoutRadioButtonBaseExtraView are initialised;
        // other views and deeper descendants are skipped.
        children?.forEach {
            if (it is CommerceCheckoutRadioButtonBaseExtraView) {
                it.initUI(uiParams)
            }
        }
    }


    /**
     * Children get the selection state before the container's own state changes.
     */
    override fun setSelected(isSelected: Boolean) {
        children?.forEach {
            if (it is CommerceCheckoutRadioButtonBaseExtraView) {
                it.setRadioSelected(isSelected)
            }
        }
        super.setSelected(isSelected)
    }
}
