/*
 * Gives fast-checkout views a `FastCheckoutViewModel` tied to the hosting activity and keyed by
 * section id. Views in the same activity that pass the same section id therefore get one shared
 * view model instance.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView

open class CommerceFastCheckoutBaseView : CommerceCheckoutCoreView<FastCheckoutViewModel> {

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?) : this(context, null)

    public override fun initViewModel(sectionId: String): FastCheckoutViewModel {
        // The cast throws `ClassCastException` unless the view was inflated with a
        // `FragmentActivity` as its context itself, not a wrapper around one.
        val context = context as FragmentActivity
        return ViewModelProviders.of(context).get(sectionId, FastCheckoutViewModel::class.java)
    }

}
