/*
 * Base RelativeLayout for checkout sections, generic over the view model type. initUI stores the
 * section id and asks the subclass for a view model only when that id is non-null. It then applies
 * the side-margin dimension as padding on all four sides.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel

abstract class CommerceCheckoutCoreView<ViewModelType : CommerceCheckoutViewModel> : RelativeLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    protected var mSectionID: String? = null

    /**
     * Stays null until initUI runs with a non-null section id, so subclasses read it with safe
     * calls.
     */
    var mViewModel: ViewModelType? = null

    abstract fun initViewModel(sectionId: String): ViewModelType?

    open fun initUI(sectionId: String?) {
        // init mSectionID and viewModel
        this.mSectionID = sectionId
        // A null section id skips the lookup, and the view model keeps whatever value it had
        // before.
        sectionId?.let {
            this.mViewModel = initViewModel(it)
        }

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        this.setPadding(padding, padding, padding, padding)
    }

    val viewModel: ViewModelType?
        get() = mViewModel

}
