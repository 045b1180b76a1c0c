/*
 * Shows the mandatory company and VAT form for pickup orders in the fast-checkout list, and brings
 * an invalid field into view when payment is refused. Each refresh hands the order to the form
 * view. It shows the fields only when the FastCheckoutViewModel's selected shipping type is
 * PICKUP, and hides the whole container otherwise. Company and VAT visibility follow the base
 * infos held by CommerceFormValidator. One ready-to-pay observer, registered on the first refresh,
 * handles MANDATORY_FORM_NOT_VALID by scrolling to the field in error, marking it and playing a
 * warning feedback.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutPickupMandatoryFormIndicator(
        dataObject: LiveData<GBOrder>
)
    : GBRecyclerViewIndicator<CommerceFastCheckoutPickupMandatoryFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        dataObject
)
{

    /**
     * Set on the first refresh; while it is non-null, no further observer is added.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null


    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutPickupMandatoryFormView {
        return CommerceFastCheckoutPickupMandatoryFormView(context!!)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)

        // The !! throws when the holder, view or context is missing, so initCell needs a live
        // view.
        val margins = viewHolder?.view?.context?.resources?.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)!!
        // Left and right padding match the checkout side margins, the top padding is the negated
        // margin and the bottom is zero.
        viewHolder?.view?.setPadding(margins, -margins, margins, 0)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {

        //Update the data
        viewHolder?.view?.updateOrder(objectData?.value)

        //Update UI
        val model = viewHolder?.view?.mViewModel as FastCheckoutViewModel?
        val shippingType = model?.mShippingTypeSelected?.value

        //Forms should disappear
        when(shippingType){
            // Only PICKUP shows the form; any other type, including null when nothing is selected
            // yet, hides the whole container.
            GBShippingMethod.ShippingType.PICKUP -> displayFields(viewHolder)
            else -> viewHolder?.view?.mMandatoryContainer?.visibility = View.GONE
        }

        //Link events
        if(obsReadyToPayState == null) {
            // Captures this refresh's holder, model and position, so the scroll targets the
            // position seen on the first refresh.
            obsReadyToPayState = Observer { readyToPayState ->
                when (readyToPayState) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID -> {
                        // The list's layout manager must be a LinearLayoutManager, since the cast
                        // below throws for any other kind.
                        viewHolder?.view?.let { view ->
                            model?.getViewListContainer()?.let { recyclerview ->
                                val fieldError = view.getFieldViewWithError()

                                // When no field reports an error, the state change is ignored and
                                // the list does not move.
                                if (fieldError != null) {
                                    // Example: a field 120 below the cell top gives 120, so the
                                    // cell top is placed 120 above the list top and the failing
                                    // field lands at the list top.
                                    val yScrollAmount = UiUtils.calculateTopOffsetChildToParent(fieldError, view)
                                    (recyclerview.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                            position,
                                            -yScrollAmount
                                    )

                                    view.displayFieldError()

                                    // The feedback waits for the field's next pre-draw, so it
                                    // fires once the scrolled layout is about to be drawn; the
                                    // listener then removes itself.
                                    OneShotPreDrawListener.add( fieldError
                                    ) {
                                        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, fieldError)
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }

            }

            val liveData = model?.mReadyToPayStateLive
            liveData?.let { it.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!) }
        }

    }

    /**
     * Always makes the container visible, then hides the company or VAT field only when its
     * visibility is HIDDEN.
     */
    fun displayFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?){
        viewHolder?.view?.mMandatoryContainer?.visibility = View.VISIBLE
        // If the base infos have no value yet, let receives null and the else branch runs, so the
        // field stays visible.
        CommerceFormValidator.mCommerceBaseInfosLiveData.value?.company_visibility.let {
            when (it) {
                GBCommerceBaseInfos.FieldVisibility.HIDDEN -> viewHolder?.view?.mCompanyMandatoryTextField?.visibility = View.GONE
                else -> viewHolder?.view?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
            }
        }
        // VAT
        CommerceFormValidator.mCommerceBaseInfosLiveData.value?.vat_number_visibility.let {
            when (it) {
                GBCommerceBaseInfos.FieldVisibility.HIDDEN -> viewHolder?.view?.mVatMandatoryTextField?.visibility = View.GONE
                else -> viewHolder?.view?.mVatMandatoryTextField?.visibility = View.VISIBLE
            }
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        // Wraps the section id in the shared list-cell parameters that initCell later reads as
        // mSectionId.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

}
