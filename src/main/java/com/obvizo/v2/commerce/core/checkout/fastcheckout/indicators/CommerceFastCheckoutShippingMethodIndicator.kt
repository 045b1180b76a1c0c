/*
 * Shows the fast-checkout shipping-method cell for the order held in a LiveData, but only while
 * the selected shipping type is not pickup. A visible refresh fills the view from the order. The
 * first visible refresh also hooks two observers onto the view's FastCheckoutViewModel. One
 * reloads the method list when a valid method ID is selected. The other scrolls back to this cell
 * and shows an error banner when checkout reports that no shipping method is set.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutShippingMethodIndicator(dataObject: LiveData<GBOrder>):
    GBRecyclerViewIndicator<CommerceFastCheckoutShippingMethodView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Created on the first visible refresh and never replaced, so later refreshes add no second
     * observer; its closure keeps the view holder from that first refresh.
     */
    private var mObsShippingMethodSelected: Observer<String>? = null
    private var mObsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutShippingMethodView {

        return CommerceFastCheckoutShippingMethodView(context!!)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        // Assumes the view's model is a FastCheckoutViewModel; a model of another type makes this
        // cast throw.
        val mViewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?
        val shippingType = mViewModel?.mShippingTypeSelected?.value
        // A null type, for example before any type is chosen, is not PICKUP, so the cell is shown
        // in that case too.
        if (shippingType != GBShippingMethod.ShippingType.PICKUP) {
            viewHolder?.view?.viewContainer?.visibility = View.VISIBLE

            viewHolder?.view?.updateContent(objectData.value)

            val loginViewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?

            if (mObsShippingMethodSelected == null) {
                // Invalid IDs are ignored; a valid ID rebuilds the method list from the current
                // order, which must be non-null at that moment.
                mObsShippingMethodSelected = Observer { methodID ->
                    if(Utils.isStringValid(methodID)) {
                        viewHolder?.view?.updateShippingMethods(objectData.value!!)
                    }
                }

                // The view's context must be a LifecycleOwner; LiveData then drops this observer
                // when that owner is destroyed.
                loginViewModel?.mShippingMethodSelected?.observe(viewHolder?.view?.context as LifecycleOwner, mObsShippingMethodSelected!!)
            }

            if (mObsReadyToPayState == null) {
                mObsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState> { readyToPayState ->
                    when (readyToPayState) {
                        CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_SHIPPING_METHOD -> {
                            val type = loginViewModel?.mShippingTypeSelected?.value
                            // The type is read again when the state arrives, so a later switch to
                            // pickup keeps this cell quiet and leaves that case to the
                            // shipping-type cell.
                            if (type != GBShippingMethod.ShippingType.PICKUP) {
                                // Uses the list position captured when the observer was created,
                                // bringing this cell back into view with the banner.
                                loginViewModel?.getViewListContainer()?.scrollToPosition(position)
                                BannerMessageManager.getInstance().displayMessage(
                                    CommerceCheckoutActivity.checkoutBannerId,
                                    BannerMessageManager.BannerMessageData(
                                        Languages.getCommerceCheckoutShippingPlaceholderUnavailable(),
                                        BannerMessageManager.InfoBannerType.ERROR
                                    )
                                )
                            }
                        }
                        else -> {}
                    }
                }

                loginViewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, mObsReadyToPayState!!)
            }
        } else {
            // Pickup needs no shipping method, so the whole cell is hidden, and no observer is
            // registered while the type stays pickup.
            viewHolder?.view?.viewContainer?.visibility = View.GONE
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
