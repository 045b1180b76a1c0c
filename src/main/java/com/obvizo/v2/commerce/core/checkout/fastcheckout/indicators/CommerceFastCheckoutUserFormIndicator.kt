/*
 * Binds a fast-checkout user-form container as a recycler cell, hiding its forms when the selected
 * shipping type is pickup and showing them otherwise. initCell builds the form and, on the first
 * pre-draw, links the different-shipping value to the toggle and to the billing form's visibility.
 * refreshCell re-applies the pickup rule and registers a single ready-to-pay observer. On an
 * invalid shipping, signup or billing state, that observer scrolls the list so the form with the
 * error comes into view, shows the error and plays warning feedback after the field's next draw.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

/**
 * Indicator for fast checkout user forms container.
 */
class CommerceFastCheckoutUserFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutUserFormContainer, LiveData<GBOrder>, CommonListCellBaseUIParameters?>(dataObject) {

    /**
     * Observer for the ReadyToPay state.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /**
     * Always false, so this indicator reports its view as not reusable.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    /**
     * Each call builds a new container; the parent is not used.
     */
    override fun getViewCell(context: Context, parent: ViewGroup): CommerceFastCheckoutUserFormContainer {
        return CommerceFastCheckoutUserFormContainer(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, uiParams: CommonListCellBaseUIParameters?) {
        // The section id comes from getUIParameters through the cell's UI parameters.
        viewHolder?.view?.initUI(uiParams?.mSectionId)

        // A null model gives null, but a model of another type throws ClassCastException.
        val mViewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?

        val shippingMode = mViewModel?.mShippingTypeSelected?.value as GBShippingMethod.ShippingType?

        //Show or hide forms
        if(shippingMode == GBShippingMethod.ShippingType.PICKUP){
            // A null shipping type is not PICKUP, so it falls to the branch that shows the forms.
            viewHolder?.view?.viewContainer?.visibility = View.GONE
        } else {
            // The toggle listener is attached only in this non-pickup branch.
            viewHolder?.view?.viewContainer?.visibility = View.VISIBLE

            //Add listener for is Different shipping value change
            viewHolder?.view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removing the listener first means the wiring runs once, on the first frame
                    // after binding, and not on every redraw.
                    viewHolder.view.viewTreeObserver.removeOnPreDrawListener(this)

                    // Each emitted value sets the toggle's checked state, then changes the billing
                    // form only if its visibility must change.
                    viewHolder.view?.setObserverOnIsDifferentShipping { isDifferent ->
                        viewHolder.view?.shippingToggle?.toggleSwitch?.isChecked = isDifferent

                        // The condition holds unless the billing container exists and is already
                        // visible. With isDifferent true and billing GONE, it is shown and
                        // animated. If billing is already VISIBLE, nothing happens.
                        if(isDifferent && !(viewHolder.view?.billingFormContainer != null && viewHolder.view?.billingFormContainer?.visibility == View.VISIBLE)){
                            viewHolder.view?.billingFormContainer?.visibility = View.VISIBLE

                            val mViewGroup = viewHolder.view?.viewContainer
                            TransitionManager.beginDelayedTransition(mViewGroup as ViewGroup)
                        } else if (!isDifferent && !(viewHolder.view?.billingFormContainer != null && viewHolder.view?.billingFormContainer?.visibility == View.GONE)){
                            viewHolder.view?.billingFormContainer?.visibility = View.GONE


                            val mViewGroup = viewHolder.view?.viewContainer
                            TransitionManager.beginDelayedTransition(mViewGroup as ViewGroup)
                        }
                    }

                    // Returning true lets the current draw go ahead.
                    return true
                }
            })
        }


    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, extra: Int) {
        val mViewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?

        val shippingMode = mViewModel?.mShippingTypeSelected?.value as GBShippingMethod.ShippingType?

        //Show or hide forms
        if(shippingMode != GBShippingMethod.ShippingType.PICKUP){
            viewHolder?.view?.viewContainer?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.viewContainer?.visibility = View.GONE
        }

        // Only the first refresh creates and registers the observer. Its closure keeps the view
        // holder, view model and position from that call.
        if(obsReadyToPayState == null){
            obsReadyToPayState = Observer { readyToPayState ->
                when(readyToPayState){
                    // Both states are treated as errors in the shipping form.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_SHIPPING_ADDRESS,
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                        val shippingUserForm = viewHolder?.view?.shippingUserForm

                        // Scrolling needs the list container from the view model; without it, the
                        // state is ignored.
                        if (mViewModel?.getViewListContainer() != null) {
                            // The non-null assertion throws if the shipping form is missing.
                            val offset = shippingUserForm?.top!!
                            val fieldWithError = shippingUserForm?.getFieldViewWithError()

                            if (fieldWithError != null) {

                                //Define the real offset for this field to scroll
                                var topOffset = offset

                                // Adds the field's offset inside the form to the form's top. For
                                // example, form top 200 plus field offset 150 gives 350. Passing
                                // -350 puts the cell's start 350 pixels above the list's top edge,
                                // so the field lands at the top.
                                val totalOffset = UiUtils.calculateTopOffsetChildToParent(fieldWithError, shippingUserForm)
                                topOffset += totalOffset

                                //Scroll to field
                                ((mViewModel?.getViewListContainer() as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -topOffset)

                                shippingUserForm?.displayFieldError()

                                // The feedback waits for the field's next pre-draw, so it plays
                                // after the scroll has been laid out.
                                OneShotPreDrawListener.add(fieldWithError) {
                                    ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, fieldWithError)
                                }
                            }
                        }
                    }

                    // Unlike the shipping case, the scroll and the error display happen even when
                    // no field reports an error; the offset then stays at the billing container's
                    // top.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                        val billingFormContainer = viewHolder?.view?.billingFormContainer

                        if (mViewModel?.getViewListContainer() != null) {
                            // The non-null assertion throws if the billing container is missing.
                            var offset = billingFormContainer?.top!!
                            val fieldWithError = viewHolder?.view?.billingUserForm?.getFieldViewWithError()

                            if (fieldWithError != null) {

                                //Define the real offset for this field to scroll
                                val totalOffset = UiUtils.calculateTopOffsetChildToParent(fieldWithError, viewHolder?.view?.shippingUserForm)
                                // The offset from UiUtils for the failing field is added to the
                                // billing container's top.
                                offset += totalOffset

                                OneShotPreDrawListener.add(fieldWithError) {
                                    ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, fieldWithError)
                                }
                            }

                            //Scroll to field
                            ((mViewModel?.getViewListContainer() as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -offset)

                            // The billing form shows its field error after the scroll has been
                            // requested.
                            viewHolder?.view?.billingUserForm?.displayFieldError()
                        }
                    }
                    else -> {
                        //nothing
                    }
                }
            }

            // The view's context must be a LifecycleOwner, or the cast throws. LiveData stops
            // calling the observer once that owner is destroyed.
            mViewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }

    }

    /**
     * Builds new parameters from the section id on every call.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
