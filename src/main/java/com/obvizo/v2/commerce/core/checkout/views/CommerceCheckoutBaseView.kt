/*
 * Gives checkout views their shared CommerceCheckoutViewModel. It looks the model up in the
 * hosting activity's ViewModel store under the section id, so all views of one section share a
 * single instance that outlives configuration changes.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel

abstract class CommerceCheckoutBaseView : CommerceCheckoutCoreView<CommerceCheckoutViewModel> {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initViewModel(sectionId: String): CommerceCheckoutViewModel {
        // The view's context must be a FragmentActivity, or this cast throws.
        return ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
    }
}
