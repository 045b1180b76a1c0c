/*
 * Renders one fast-checkout list cell that shows the order's shipping and billing addresses from
 * an order LiveData, with a toggle for a separate billing address. getViewCell builds the view,
 * initCell wires the modify listener and section UI, and refreshCell shows or hides the whole info
 * block by the selected shipping type, then binds content, the toggle and the mandatory form
 * fields. The isDifferentBillingAddress flag is shared state: the setter or the toggle writes it,
 * and displayMandatoryFields and the ready-to-pay observer read it. That observer is registered
 * once and scrolls the list to the first invalid field when the view model reports an invalid
 * mandatory form.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsAddressView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBAppUser

/**
 * Commerce Fast Checkout indicator showing the user's shipping and billing address details
 */
class CommerceFastCheckoutUserDetailsAddressIndicator(dataObject: LiveData<GBOrder>?,
                                                      private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener) :
    GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsAddressView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Built on the first non-pickup refresh and kept afterwards, so later refreshes do not
     * register the view model observer again; it keeps the holder and indicatorPosition from that
     * first refresh.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /**
     * Decides which mandatory form is shown and which form is checked for errors; refreshCell also
     * uses it to set the toggle and billing address visibility.
     */
    private var isDifferentBillingAddress: Boolean = false

    /**
     * Only stores the flag; the cell shows it on its next refreshCell.
     */
    fun setDifferentBillingAddress(differentBillingAddress: Boolean) {
        isDifferentBillingAddress = differentBillingAddress
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceFastCheckoutUserDetailsAddressView {
        return CommerceFastCheckoutUserDetailsAddressView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?, uiParams: CommonListCellBaseUIParameters?) {
        // The listener is assigned before initUI runs with the section id taken from the UI
        // parameters.
        holder?.view?.onModifyClickListener = onModifyClickListener
        holder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParams: CommonListCellBaseUIParameters?,
                             indicatorPosition: Int,
                             columnPosition: Int) {
        // The cell's view model must be a FastCheckoutViewModel here, because the selected
        // shipping type is read from it.
        val viewModel = (holder?.view?.mViewModel as FastCheckoutViewModel)
        val shippingTypeSelected = viewModel.mShippingTypeSelected?.value
        // Only PICKUP hides the address block; any other type, including no selection yet (null),
        // shows it.
        if (shippingTypeSelected != GBShippingMethod.ShippingType.PICKUP) {
            holder?.view?.infosContainer?.visibility = View.VISIBLE
            displayMandatoryFields(holder)
            holder?.view?.updateContent(objectData?.value)
            holder?.view?.differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)
            holder?.view?.billingAddress?.visibility = if (isDifferentBillingAddress) View.VISIBLE else View.GONE
            // The switch listener is set again on every refresh, so each new one uses the current
            // holder and indicatorPosition.
            holder?.view?.differentInvoiceToggle?.setSwitchListener { _, isChecked ->
                isDifferentBillingAddress = isChecked
                // When checked, the billing block becomes visible at full alpha and the adapter
                // rebinds this item, so refreshCell runs again with the new flag. When unchecked,
                // it is only hidden and no rebind is requested.
                if (isChecked) {
                    holder?.view?.billingAddress?.visibility = View.VISIBLE
                    holder?.view?.billingAddress?.alpha = 1F
                    TransitionManager.beginDelayedTransition(holder?.view?.infosContainer)
                    adapter?.notifyItemChanged(indicatorPosition)
                } else {
                    holder?.view?.billingAddress?.alpha = 0F
                    holder?.view?.billingAddress?.visibility = View.GONE
                    TransitionManager.beginDelayedTransition(holder?.view?.infosContainer)
                }
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTTOGGLE,
                    holder?.view?.differentInvoiceToggle)
                // Field visibility is worked out again for the new flag, and then the choice is
                // pushed to the view model.
                displayMandatoryFields(holder)
                (holder?.view as CommerceCheckoutCoreView<*>?)?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(
                    isChecked)
            }

            if (obsReadyToPayState == null) {
                val viewModel = (holder?.view as CommerceCheckoutCoreView<*>?)?.mViewModel
                obsReadyToPayState = Observer { readyToPayState ->
                    when (readyToPayState) {
                        // Other states are ignored; only an invalid mandatory form makes the list
                        // scroll.
                        CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID -> {
                            // The flag is read when the state arrives, not when the observer was
                            // built, so the form checked is the one shown at that moment.
                            val mandatoryForm =
                                if (!isDifferentBillingAddress) holder?.view?.shippingMandatoryForm else holder?.view?.billingMandatoryForm
                            viewModel?.getViewListContainer()?.let { viewRecyclerView ->
                                val offset = mandatoryForm?.top!!
                                val fieldViewWithError = mandatoryForm?.getFieldViewWithError()
                                fieldViewWithError?.let { currentFieldWithError ->
                                    val i = offset + UiUtils.calculateTopOffsetChildToParent(currentFieldWithError, mandatoryForm)
                                    (viewRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(indicatorPosition, -i)
                                    mandatoryForm?.displayFieldError()
                                    // Feedback waits until the next draw, after the scroll has
                                    // laid out the field.
                                    currentFieldWithError.doOnPreDraw {
                                        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING,
                                            currentFieldWithError)
                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
                // The view's context is cast to LifecycleOwner, so the observer stays tied to that
                // owner's lifecycle rather than to this cell.
                viewModel?.mReadyToPayStateLive?.observe(holder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
            }
        } else {
            holder?.view?.infosContainer?.visibility = View.GONE
        }
    }

    /**
     * Exactly one of the two forms gets its fields worked out, and the other is hidden, according
     * to the flag.
     */
    fun displayMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(holder)
            hideShippingMandatoryFields(holder)
        } else {
            displayShippingMandatoryFields(holder)
            hideBillingMandatoryFields(holder)
        }
    }

    fun displayBillingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        // The billing form is shown only when the order has a billing address and the current
        // customer has an address; otherwise the whole form is hidden.
        if (objectData?.value?.billingAddress != null && GBAppUser.instance().getCustomer().hasAddress()) {
            holder?.view?.billingMandatoryForm?.visibility = View.VISIBLE

            // Company and VAT fields are shown or hidden one at a time by CommerceFormValidator,
            // using the order's billing company and the billing and order VAT numbers.
            if (CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
                holder?.view?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
            } else {
                holder?.view?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
            }

            if (CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber,
                    objectData?.value?.vatNumber)) {
                holder?.view?.billingMandatoryForm?.mVatMandatoryTextField?.visibility = View.VISIBLE
            } else {
                holder?.view?.billingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
            }
        } else {
            holder?.view?.billingMandatoryForm?.visibility = View.GONE
        }
    }

    /**
     * Hides the whole billing form, unlike hideShippingMandatoryFields, which hides only two
     * fields.
     */
    fun hideBillingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        holder?.view?.billingMandatoryForm?.visibility = View.GONE
    }

    fun displayShippingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        // The shipping form's company and VAT fields are decided from the billing address values,
        // under the same gate as the billing form.
        if (objectData?.value?.billingAddress != null && GBAppUser.instance().getCustomer().hasAddress()) {

            if (objectData?.value?.billingAddress != null &&
                CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
                holder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
            } else {
                holder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
            }

            if (objectData?.value?.billingAddress != null &&
                CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber,
                    objectData?.value?.vatNumber)) {
                holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.VISIBLE
            } else {
                holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
            }

        } else {
            holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
        }
    }

    /**
     * Only the company and VAT fields are hidden; the shipping form itself keeps its visibility.
     */
    fun hideShippingMandatoryFields(holder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        holder?.view?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility = View.GONE
        holder?.view?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility = View.GONE
    }

    /**
     * These parameters supply the mSectionId that initCell passes to initUI.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
