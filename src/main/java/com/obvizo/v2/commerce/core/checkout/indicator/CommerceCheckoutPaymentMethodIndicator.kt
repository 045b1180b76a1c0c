/*
 * Supplies the checkout's payment method cell to the recycler: getViewCell builds a
 * CommerceCheckoutPaymentContainer, initCell sets it up for the section id that getUIParameters
 * wraps, and refreshCell binds the current order, the radio selection listener and the adapter's
 * fragment manager. Radio changes go to the view's CommerceCheckoutViewModel as payment method
 * selections. On the first refresh the indicator also registers one observer on the view model's
 * ready-to-pay state. When that state is NO_PAYMENT_VALID, the observer scrolls back to this cell
 * and shows an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

/**
 * Recycler view indicator for the commerce checkout payment methods
 */
class CommerceCheckoutPaymentMethodIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutPaymentContainer, LiveData<GBOrder>, CommerceCheckoutPaymentMethodIndicator.UIParams>(
        dataObject
    ) {

    /**
     * Created on the first refreshCell and kept for the indicator's lifetime, so the null check
     * below registers at most one observer however often the cell is rebound.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(
        context: Context?,
        parent: ViewGroup?
    ): CommerceCheckoutPaymentContainer {
        // Only the context is used; the parent group is ignored.
        return CommerceCheckoutPaymentContainer(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?,
        uiParams: UIParams?
    ) {
        // A null holder does nothing, and null params pass a null section id through to initUI.
        viewHolder?.view?.initUI(uiParams?.sectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        // A new listener replaces the previous one on every refresh; it looks up the view model
        // through the holder's view when a selection actually changes.
        viewHolder?.view?.radioGroupHandler?.setRadioGroupListener(object :
            GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                viewHolder?.view?.mViewModel?.apply {
                    selectedRadioButton?.let {
                        // The selection is forwarded when the stored method is anything but
                        // UNKNOWN, or when the tapped button id differs from it; with no value in
                        // mPaymentMethodLiveData the stored method is null, null != UNKNOWN is
                        // true, and the change is forwarded.
                        if (mPaymentMethodLiveData?.value?.selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN || !it.radioButtonID.equals(mPaymentMethodLiveData?.value?.selectedPaymentMethod)) {
                            changePaymentMethodSelection(it.radioButtonID)
                        }
                    }
                }
            }
        })

        // Reads the order LiveData's current value synchronously, so a not yet loaded order
        // reaches the view as null.
        viewHolder?.view?.updateCheckoutOrder(uiParams?.sectionId, objectData.value)

        (adapter as? CommerceCheckoutOrderAdapter)?.let {
            // Only a CommerceCheckoutOrderAdapter supplies a fragment manager; with any other
            // adapter the view keeps the one it already had.
            viewHolder?.view?.fragmentManager = it.fragmentManager
        }

        if (obsReadyToPayState == null) {
            // Captured once; later refreshes reuse this observer, which keeps the model and
            // position from this first bind.
            val model = viewHolder?.view?.mViewModel

            obsReadyToPayState = Observer { readyToPayState ->
                when (readyToPayState) {
                    ReadyToPayState.NO_PAYMENT_VALID -> {
                        // Scrolls to the row index this cell had when the observer was created.
                        model?.getViewListContainer()?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorWrongCardPayment(),
                                BannerMessageManager.InfoBannerType.ERROR
                            )
                        )
                    }
                    else -> {}
                }
            }

            // Throws if the holder is null or its context is not a LifecycleOwner; LiveData
            // removes the observer when that owner is destroyed.
            model?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): UIParams {
        // A null section id throws here, so every UIParams carries a non-null id.
        return UIParams(sectionId!!)
    }

    class UIParams(val sectionId: String) : BaseUIParameters()

}
