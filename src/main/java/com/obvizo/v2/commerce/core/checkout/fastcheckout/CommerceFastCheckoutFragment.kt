/*
 * Fast-checkout variant of the checkout screen: it swaps in an activity-scoped
 * FastCheckoutViewModel and the fast-checkout adapter, then limits shipping methods to those
 * matching the view model's selected shipping type. Whenever that selection changes, the whole
 * list is redrawn so rows depending on the type refresh.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutBaseFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceFastCheckoutFragment : CommerceCheckoutFragment() {

    companion object {
        /**
         * The section id travels in the arguments under EXTRA_SECTIONID, where the base fragment's
         * mSectionId is expected to come from.
         */
        fun newInstance(sectionId: String) = CommerceFastCheckoutFragment().apply {
            arguments = Bundle().apply {
                putString(CommerceCheckoutBaseFragment.EXTRA_SECTIONID, sectionId)
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()

        (mViewModel as FastCheckoutViewModel).mShippingTypeSelected.observe(this) {
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Picks the first method of the selected type, e.g. methods [A, B] of that type give A's id.
     * It returns an empty string when the view model is another class or no method matches.
     */
    override fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        if (mViewModel is FastCheckoutViewModel) {
            val type = (mViewModel as FastCheckoutViewModel).mShippingTypeSelected.value
            if (order.getShippingMethodsWithShippingType(type)?.isNotEmpty() == true) {
                return order.getShippingMethodsWithShippingType(type).get(0).id
            }
        }

        return ""
    }

    /**
     * True only when the order has shipping methods and at least one of them carries the selected
     * type.
     */
    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        if (!order.hasShippingMethods())
            return false

        return order.hasShippingMethodsWithShippingType((mViewModel as FastCheckoutViewModel).mShippingTypeSelected.value)
    }

    override fun generateAdapter() {
        // context!! throws if the fragment is not attached when the adapter is built.
        mAdapter = CommerceFastCheckoutOrderAdapter(context!!, mSectionId, childFragmentManager)
    }

    override fun generateViewModel() {
        // Activity-scoped and keyed by section, so the instance is shared within the activity
        mViewModel = ViewModelProviders.of(activity!!).get(mSectionId, FastCheckoutViewModel::class.java)
    }
}
