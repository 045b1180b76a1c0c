/*
 * Binds the single checkout cell that shows the order's user details and decides which mandatory
 * form, shipping or billing, shows its extra fields. The order comes from the LiveData passed to
 * the constructor. refreshCell fills the view, syncs the different-billing toggle with
 * isDifferentBillingAddress, and calls displayMandatoryFields to pick the form. The toggle
 * listener flips that flag, animates the billing address view and stores the state in the view
 * model. The first refresh also registers an observer on the view model's ready-to-pay state,
 * which scrolls to the first invalid field when the mandatory form fails.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * Indicator to display the user details
 * @param dataObject The LiveData containing the [GBOrder]
 * @param onModifyClickListener Listener for the modify event of the addresses
 */
class CommerceCheckoutUserDetailsIndicator(
    dataObject: LiveData<GBOrder>?,
    private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener
) : GBRecyclerViewIndicator<CommerceCheckoutUserDetailsView, LiveData<GBOrder>?, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Stays null until the first refreshCell, which makes it non-null so the observer is
     * registered once per indicator; its lambda keeps the view holder and position of that first
     * binding.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    /**
     * Indicates if the user selects a different billing address
     */
    private var isDifferentBillingAddress = false


    /**
     * Builds fresh parameters from the section id on every call.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * Only stores the flag: nothing here notifies the adapter, so the cell shows the new state on
     * its next refreshCell.
     */
    fun setDifferentBillingAddress(isDifferentBillingAddress: Boolean)
    {
        this.isDifferentBillingAddress = isDifferentBillingAddress
    }

    /**
     * A new view is built for each call; the holder keeps it.
     */
    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutUserDetailsView {
        return CommerceCheckoutUserDetailsView(context)
    }

    /**
     * Called when the recyclerview create the viewHolder the first time
     */
    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?, uiParams: CommonListCellBaseUIParameters?) {
        // Every created cell gets the listener passed to the constructor.
        viewHolder?.view?.onModifyClickListener = onModifyClickListener
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    /**
     * Called when the recyclerview refresh the viewHolder
     */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {

        // Runs before the content update so form visibility matches the current flag.
        displayMandatoryFields(viewHolder)

        // The LiveData may not hold an order yet, in which case null is passed.
        viewHolder?.view?.updateContent(objectData?.value)

        // A recycled cell is reset from the flag, not from its previous switch state.
        viewHolder?.view?.differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)

        viewHolder?.view?.billingAddressView?.visibility = if(isDifferentBillingAddress) View.VISIBLE else View.GONE

        // Replaced on each refresh; it captures this binding's holder and adapter position.
        viewHolder?.view?.differentInvoiceToggle?.setSwitchListener { buttonView, isChecked ->
            isDifferentBillingAddress = isChecked

            // Showing makes the view visible and opaque, then animates the layout change on
            // infosContainer and asks the adapter to rebind this position, which runs refreshCell
            // again with the new flag. The hiding branch does not rebind.
            if (isChecked)
            {
                viewHolder.view?.billingAddressView?.visibility = View.VISIBLE
                viewHolder.view?.billingAddressView?.alpha = 1F
                TransitionManager.beginDelayedTransition(viewHolder.view?.infosContainer)
                adapter?.notifyItemChanged(position)
            }
            else {
                // Alpha goes to 0 before GONE, so a later show must set it back to 1.
                viewHolder.view?.billingAddressView?.alpha = 0F
                viewHolder.view?.billingAddressView?.visibility = View.GONE
                TransitionManager.beginDelayedTransition(viewHolder.view?.infosContainer)
            }

            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTTOGGLE, viewHolder.view?.differentInvoiceToggle)

            // Re-evaluates which form's extra fields show for the new flag.
            displayMandatoryFields(viewHolder)

            //Cache the different billing address toggle state in the view model
            viewHolder.view?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isChecked)
        }


        //Handle ready to pay status
        if (obsReadyToPayState == null) {

            // Taken from the first bound holder; the observer below keeps using this model.
            val model = viewHolder?.view?.mViewModel

            obsReadyToPayState = Observer { readyToPayState ->

                when (readyToPayState) {

                    // Only the invalid-form state is handled; other states are ignored.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID ->
                    {
                        //Scroll to the first invalid field

                        var reasonView = if (!isDifferentBillingAddress) viewHolder?.view?.shippingMandatoryForm else viewHolder?.view?.billingMandatoryForm

                        // hideShippingMandatoryFields leaves the shipping form and its phone field
                        // visible. So an error on that phone field sends the scroll to the
                        // shipping form even when the billing form is active.
                        if(viewHolder?.view?.shippingMandatoryForm?.getFieldViewWithError() == viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField) {
                            reasonView = viewHolder?.view?.shippingMandatoryForm
                        }

                        //If the list container is attached
                        if (null != model?.getViewListContainer())
                        {
                            // Example: form top 200 and field 80 below it give offset 280.
                            // scrollToPositionWithOffset(position, -280) then moves the item up by
                            // 280 so the erroring field comes near the top of the list.
                            val stickyOffset = reasonView!!.top
                            val fieldError = reasonView.getFieldViewWithError()
                            if (fieldError != null)
                            {
                                val offset = stickyOffset + UiUtils.calculateTopOffsetChildToParent(
                                    fieldError,
                                    reasonView)

                                (model.getViewListContainer()!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -offset)

                                // Shows the error on the form once the scroll has been requested.
                                reasonView.displayFieldError()

                                //Let's trigger an haptic feedback to notify the user about the issue with the field, once the field is about to be drawn
                                fieldError.doOnPreDraw {
                                    // doOnPreDraw delays the feedback until the field is about to
                                    // be drawn after the scroll.
                                    ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, fieldError)
                                }
                            }
                        }
                    }

                    else ->{}
                }
            }

            // Needs the view's context to be a LifecycleOwner, or the cast throws. LiveData then
            // stops calling the observer when that owner is destroyed.
            model?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }

    }

    /**
     * Displays needed mandatory fields
     */
    fun displayMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        // Exactly one form gets its extra fields shown; the other is hidden or trimmed.
        if (isDifferentBillingAddress)
        {
            displayBillingMandatoryFields(viewHolder)
            hideShippingMandatoryFields(viewHolder)
        }
        else {
            displayShippingMandatoryFields(viewHolder)
            hideBillingMandatoryFields(viewHolder)
        }
    }

    /**
     * Billing
     */
    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        //Billing
        viewHolder?.view?.billingMandatoryForm?.visibility = View.VISIBLE

        // Company and VAT visibility both come from the order's billing address; a null address
        // hides both fields.
        val billingAddress = objectData?.value?.billingAddress

        //Company mandatory field
        if (billingAddress != null && CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company))
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility = View.VISIBLE
        else
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility = View.GONE


        //VAT number mandatory field
        if (billingAddress != null && CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber, objectData?.value?.vatNumber))
        {
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility = View.VISIBLE
            // Prefilled with the order-level VAT number, not the billing address one.
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.setText(objectData?.value?.vatNumber)
        }
        else
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE

    }

    /**
     * Billing
     */
    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        // Hides the whole billing form, not only its extra fields.
        viewHolder?.view?.billingMandatoryForm?.visibility = View.GONE
    }

    /**
     * Shipping
     */
    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        //Billing
        val billingAddress = objectData?.value?.billingAddress

        //Company mandatory field
        if (billingAddress != null && CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company))
            // The shipping form also decides company and VAT from the billing address, with the
            // same rules as the billing form.
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.VISIBLE
        else
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.GONE

        //VAT number mandatory field
        if (billingAddress != null && CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber, objectData?.value?.vatNumber))
        {
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.VISIBLE
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.setText(objectData?.value?.vatNumber)
        }
        else
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE

        // The phone field shows only when the order fields state is loaded and marks the phone
        // number visible.
        if(viewHolder?.view?.mViewModel?.mOrderFieldsState?.value != null && viewHolder?.view?.mViewModel?.mOrderFieldsState?.value!!.isPhoneNumberVisible)
            viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility = View.VISIBLE
        else
            viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility = View.GONE
    }

    /**
     * Shipping
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?)
    {
        // Only company and VAT are hidden, so the shipping form itself and its phone field stay as
        // they were.
        viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility = View.GONE
        viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility = View.GONE
    }
}
