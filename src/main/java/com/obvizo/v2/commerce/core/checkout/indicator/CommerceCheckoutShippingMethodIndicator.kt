/*
 * Supplies the checkout's shipping method cell: getViewCell builds a
 * CommerceCheckoutShippingMethodView, initCell sets it up for the section, and refreshCell passes
 * the current order from the shared LiveData into it. On its first refresh the indicator registers
 * a single observer on the view model's ready-to-pay state. When that state is NO_SHIPPING_METHOD,
 * the observer scrolls the list to this cell and shows an error banner in the checkout banner
 * area. UI parameters are the common list cell parameters generated for the section id.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

/**
 * Recycler view indicator for the commerce checkout shipping method
 */
class CommerceCheckoutShippingMethodIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutShippingMethodView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        dataObject
    ) {

    /**
     * Stays null until the first refreshCell; the null check then keeps later rebinds from adding
     * more observers.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(
        context: Context?,
        parent: ViewGroup?
    ): CommerceCheckoutShippingMethodView {
        return CommerceCheckoutShippingMethodView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // The order is null until the LiveData has a value, and the view then receives null.
        viewHolder?.view?.updateContent(objectData.value)

        if (obsReadyToPayState == null) {
            // The model and position captured here stay fixed for as long as the observer lives.
            val model = viewHolder?.view?.mViewModel

            obsReadyToPayState = Observer { readyToPayState ->
                when(readyToPayState) {
                    // Only this state is handled here; the payment method indicator reacts to
                    // NO_PAYMENT_VALID in the same way, and all other states are ignored.
                    ReadyToPayState.NO_SHIPPING_METHOD -> {
                        model?.getViewListContainer()?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getCommerceCheckoutShippingPlaceholderUnavailable(),
                                BannerMessageManager.InfoBannerType.ERROR
                            )
                        )
                    }
                    else -> {}
                }
            }
            // Throws if the holder is null or its context is not a LifecycleOwner; the observer is
            // removed when that owner is destroyed.
            model?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        // A new parameter object is generated on every call, and a null section id is passed
        // through without a check.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
