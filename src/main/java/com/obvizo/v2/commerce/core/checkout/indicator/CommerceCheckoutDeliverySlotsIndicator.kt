/*
 * Builds the checkout cell listing delivery slots and reacts to two checkout view model streams,
 * both observed once from the first refreshCell. On the ready-to-pay state, it scrolls to the cell
 * and shows an orange warning banner when no slot is selected or none is available. On payment
 * error 2016, it shows the empty container if no slots remain for the current shipping method. It
 * then clears the selected slot, updates the order and scrolls back.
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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutDeliverySlotsIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutDeliverySlotsView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        dataObject
    ) {

    /**
     * Stays null until the first refreshCell and keeps the state observer from being registered
     * twice.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /**
     * Acts as the same guard for the payment error observer, set independently of the state
     * observer.
     */
    private var obsPaymentErrorReponse: Observer<ErrorAPIResponse?>? = null


    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutDeliverySlotsView {
        return CommerceCheckoutDeliverySlotsView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        // Only the section id is passed on, and it is null when uiParams is null.
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {

        // Both observers capture the view holder and position from this first call only.
        if (obsReadyToPayState == null) {
            obsReadyToPayState = Observer {
                when (it) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOT_SELECTED -> {
                        // Scrolls this cell into view before the banner asks the user to choose a
                        // slot.
                        viewHolder?.view?.mViewModel?.getViewListContainer()?.scrollToPosition(position)

                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorDeliverySlostRequired(),
                                BannerMessageManager.InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    // Uses the same scroll and banner type with the no-slots text; any other state
                    // is ignored here.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE -> {
                        viewHolder?.view?.mViewModel?.getViewListContainer()?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorNoDeliverySlotsAvailable(),
                                BannerMessageManager.InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    else -> {}
                }
            }
            // The view's context is cast to LifecycleOwner and must be one, or a
            // ClassCastException is thrown.
            viewHolder?.view?.mViewModel?.mReadyToPayStateLive?.observe(viewHolder.view.context as LifecycleOwner, obsReadyToPayState as Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>)
        }

        if (obsPaymentErrorReponse == null) {
            obsPaymentErrorReponse = Observer {

                // A null response has nothing to act on.
                if (it == null) return@Observer

                // Only code 2016 is handled, and any other code is left to other observers.
                when (it.errorCode) {
                    2016 -> {
                        // If no delivery slots are available anymore, we display the empty container
                        val orderDeliverySlotsList = viewHolder?.view?.mViewModel?.mOrderLiveData?.value?.let { gborder -> gborder.getDeliverySlotsForShippingMethod(viewHolder.view?.mViewModel?.getOrderShippingMethodId()) }

                        // The list is null when the view, model or order value is missing. In that
                        // case hasDeliverySlotsAvailable decides whether the empty container
                        // appears.
                        if(!DeliverySlotsUtils.hasDeliverySlotsAvailable(orderDeliverySlotsList)) {
                            viewHolder?.view?.displayEmptyContainer()
                        }

                        // Reset the selected slot and refresh the order
                        viewHolder?.view?.mViewModel?.mSelectedDeliverySlot?.value = null
                        // The selection is cleared first, so the update starts with no slot
                        // chosen.
                        viewHolder?.view?.mViewModel?.updateOrder()
                        viewHolder?.view?.mViewModel?.getViewListContainer()?.scrollToPosition(position)
                    }
                }

            }
            // The cast matches the nullable responses this live data carries.
            viewHolder?.view?.mViewModel?.mPaymentErrorResponseLiveData?.observe(viewHolder.view.context as LifecycleOwner,  obsPaymentErrorReponse as Observer<ErrorAPIResponse?>)
        }
    }

    /**
     * Uses only the common base parameters for the section.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
