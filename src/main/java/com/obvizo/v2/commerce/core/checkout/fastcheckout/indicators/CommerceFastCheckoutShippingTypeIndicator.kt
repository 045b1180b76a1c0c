/*
 * Shows the fast-checkout shipping-type cell and turns each change of shipping type into a
 * shipping-method selection on the view's FastCheckoutViewModel. Every refresh redraws the view
 * from the order. The first refresh also registers three observers that last as long as the
 * indicator. The type observer picks the first method that matches the new type, or an empty ID
 * when none match, and adds extra steps for guests. The other two observers scroll back to this
 * cell and, for pickup, show an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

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
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutShippingTypeView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager

class CommerceFastCheckoutShippingTypeIndicator(dataObject: LiveData<GBOrder>):
    GBRecyclerViewIndicator<CommerceFastCheckoutShippingTypeView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Set only on the first refresh, and it guards all three registrations, because the error and
     * ready-state observers are created inside the same block.
     */
    private var mObsShippingTypeSelected: Observer<GBShippingMethod.ShippingType>?  = null
    /**
     * Holds the type from the previous emission; it stays null until an emission arrives with a
     * non-null order.
     */
    private var mPreviousShippingType: GBShippingMethod.ShippingType?=null
    private var mObsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    private var mObsErrorResponseLiveData: Observer<ErrorAPIResponse?>? = null

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutShippingTypeView {
        return CommerceFastCheckoutShippingTypeView(context!!)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        viewHolder?.view?.updateContent(objectData.value)

        val loginViewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?

        if (mObsShippingTypeSelected == null) {
            // LiveData delivers the current type once the owner is active, so this also runs for
            // the initial type while no previous type has been recorded yet.
            mObsShippingTypeSelected = Observer<GBShippingMethod.ShippingType> { type ->
                objectData.value?.let { order ->
                    val mFilteredShippingMethods = order.getShippingMethodsWithShippingType(type)
                    // Utilisateur non connecté
                    if(!GBApiUserManager.instance().isLoggedIn()) {
                        // A guest leaving pickup gets a reset instead of a new selection, so no
                        // first method is picked. For example, pickup followed by any other type
                        // only calls resetShippingMethodSelection, and a repeated pickup emission
                        // lands here as well.
                        if(mPreviousShippingType != null && mPreviousShippingType == GBShippingMethod.ShippingType.PICKUP) {
                            loginViewModel?.resetShippingMethodSelection()
                        } else {
                            // Type Pickup : on force la sauvegarde des informations de la commande
                            if(type == GBShippingMethod.ShippingType.PICKUP) {
                                // Runs before the method change below, so the order details are
                                // saved ahead of the pickup method selection.
                                loginViewModel?.saveCurrentOrderInformation()
                            }

                            if(!mFilteredShippingMethods.isNullOrEmpty()) {
                                // Takes the first method in the filtered list; a null or empty
                                // list selects an empty ID instead.
                                loginViewModel?.changeShippingMethodSelection(mFilteredShippingMethods.get(0).id)
                            } else {
                                loginViewModel?.changeShippingMethodSelection("")
                            }
                        }
                    } else {
                        // Logged-in users skip both the reset and the save, and they always get
                        // the first matching method or an empty ID.
                        if(!mFilteredShippingMethods.isNullOrEmpty()) {
                            loginViewModel?.changeShippingMethodSelection(mFilteredShippingMethods.get(0).id)
                        } else {
                            loginViewModel?.changeShippingMethodSelection("")
                        }
                    }

                    // Updated only when the order is non-null, since this line sits inside the
                    // let.
                    mPreviousShippingType = type
                }
            }

            loginViewModel?.mShippingTypeSelected?.observe(viewHolder?.view?.context as LifecycleOwner, mObsShippingTypeSelected!!)

            // Erreur API Payment
            if(mObsErrorResponseLiveData == null) {
                // Only error code 3006 with pickup selected scrolls back to this cell; any other
                // code or type is ignored here.
                mObsErrorResponseLiveData = Observer { error ->
                    if (error != null && error.errorCode == 3006) {
                        val type = loginViewModel?.mShippingTypeSelected?.value
                        if(type == GBShippingMethod.ShippingType.PICKUP) {
                            loginViewModel?.getViewListContainer()?.scrollToPosition(position)
                        }
                    }
                }

                loginViewModel?.mPaymentErrorResponseLiveData?.observe(viewHolder?.view?.context as LifecycleOwner, mObsErrorResponseLiveData!!)
            }

            if(mObsReadyToPayState == null) {
                // Handles the pickup side of the no-shipping-method state, mirroring the method
                // cell, which reacts only when the type is not pickup.
                mObsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState> { readyToPayState ->
                    when(readyToPayState) {
                        CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_SHIPPING_METHOD -> {
                            val type = loginViewModel?.mShippingTypeSelected?.value
                            if(type == GBShippingMethod.ShippingType.PICKUP) {
                                // Scrolls to the position recorded when the observer was
                                // registered, then shows the banner under the checkout banner ID.
                                loginViewModel?.getViewListContainer()?.scrollToPosition(position)
                                BannerMessageManager.getInstance().displayMessage(
                                    CommerceCheckoutActivity.checkoutBannerId,
                                    BannerMessageManager.BannerMessageData(
                                        Languages.getCommerceCheckoutShippingPlaceholderUnavailable(),
                                        BannerMessageManager.InfoBannerType.ERROR))
                            }
                        }
                        else -> {}
                    }
                }

                loginViewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, mObsReadyToPayState!!)
            }
        }
    }
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
