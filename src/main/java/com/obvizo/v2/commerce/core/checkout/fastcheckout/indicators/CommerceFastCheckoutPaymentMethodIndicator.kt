/*
 * Binds the fast-checkout payment section of a recycler list to an order LiveData and to the
 * checkout view model held by the cell view. Each refresh wires the cell's radio group to the view
 * model and pushes the current order into the cell. It also hands over the adapter's fragment
 * manager when the adapter is a CommerceCheckoutOrderAdapter. A ready-to-pay observer is
 * registered only on the first refresh and reused afterwards. It reacts to NO_PAYMENT_VALID by
 * scrolling back to this cell and showing an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutPaymentMethodIndicator(dataObject:  LiveData<GBOrder>):
        GBRecyclerViewIndicator<CommerceFastCheckoutPaymentContainer, LiveData<GBOrder>, CommerceFastCheckoutPaymentMethodIndicator.UIParams>(dataObject)
{

    /**
     * Null until the first refreshCell, and it doubles as the guard that keeps a single observer
     * per indicator instance.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    class UIParams(val sectionId: String) : BaseUIParameters()

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutPaymentContainer {
        return CommerceFastCheckoutPaymentContainer(context!!)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?, uiParams: UIParams?) {
        viewHolder?.view?.initUI( uiParams?.sectionId)
    }


    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: UIParams?, position: Int, columnPosition: Int)
    {
        //Init radio group
        viewHolder?.view?.radioGroupHandler?.setRadioGroupListener(object: GBRadioGroupHandler.RadioGroupListener{
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                // A non-null selection is forwarded when the current payment value is not a
                // CommerceCheckoutPaymentMethod, or when its type is anything but UNKNOWN.
                if(selectedRadioButton != null && !(/*skip when the selected method is UNKNOWN and equals the button id*/
                            when( (viewHolder?.view?.mViewModel?.mPaymentMethodLiveData?.value as? CommerceCheckoutPaymentMethod)?.selectedPaymentMethod ){
                                GBPaymentServicesInfo.PaymentType.UNKNOWN -> selectedRadioButton.getRadioButtonID().equals( viewHolder?.view?.mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod )
                                else -> false
                            }))
                    viewHolder?.view?.mViewModel?.changePaymentMethodSelection(selectedRadioButton!!.radioButtonID)
            }
        })

        //Init order info
        viewHolder?.view?.updateCheckoutOrder(uiParams?.sectionId, objectData.value)

        if(adapter is CommerceCheckoutOrderAdapter)
            viewHolder?.view?.fragmentManager = adapter.fragmentManager


        // The observer captures this call's position and view model, so later refreshes at another
        // position keep scrolling to the first one.
        if(obsReadyToPayState == null) {
            val model = viewHolder?.view?.mViewModel

            obsReadyToPayState = Observer { readyToPayState ->
                when (readyToPayState) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_PAYMENT_VALID ->
                    {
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

            val liveData = model?.mReadyToPayStateLive
            // The cell's context must be a LifecycleOwner, or the cast throws. The observer is
            // then tied to that owner's lifecycle.
            liveData?.let { it.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)  }

        }
    }


    override fun getUIParameters(sectionId: String?): UIParams {
        // Throws if sectionId is null, so every section handed to this indicator must carry an id.
        return  UIParams(sectionId!!)
    }
}
