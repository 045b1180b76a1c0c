/*
 * Drives the checkout user form cell in a recycler list, bound to live order data. Setup wires the
 * "different shipping" toggle after the first draw, showing or hiding the billing form container
 * with an animated transition. Each refresh checks for one shared observer of the view model's
 * ready-to-pay state and registers it only if it is missing. When that state reports an invalid
 * form, the observer scrolls the list so the failing field sits at the top, shows the field's
 * error and triggers warning feedback on it.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.doOnPreDraw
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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutUserFormIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutUserFormContainer, LiveData<GBOrder>,
            CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Stays null until the first refreshCell, then holds the one observer registered for this
     * indicator, so later refreshes do not add more observers.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutUserFormContainer {
        return CommerceCheckoutUserFormContainer(context)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * Returning false marks this form cell as not allowed for reuse.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
        // Wait for the first draw before wiring the "different shipping" toggle
        viewHolder?.view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

            override fun onPreDraw(): Boolean {
                // The listener removes itself first, so the toggle callback is wired only once, on
                // the first pre-draw.
                viewHolder.view.viewTreeObserver.removeOnPreDrawListener(this)
                // The switch is set to the reported value so it matches state that can change
                // outside a tap.
                viewHolder?.view?.setObserverOnIsDifferentShipping { isDifferent ->
                    viewHolder?.view?.shippingToggle?.toggleSwitch?.isChecked = isDifferent
                    val billingFormContainerCheck = viewHolder?.view?.billingFormContainer
                    // Visibility only changes when it differs from the requested state. If
                    // isDifferent is true and the container is already visible, control falls into
                    // the else branch, whose !isDifferent check fails, so nothing happens.
                    if (isDifferent && (billingFormContainerCheck == null || (billingFormContainerCheck.visibility != View.VISIBLE))) {
                        viewHolder?.view?.billingFormContainer?.visibility = View.VISIBLE
                        // When billing appears, focus moves to the first-name field of the
                        // shipping form.
                        viewHolder?.view?.shippingForm?.firstNameField?.editTextContainer?.askFocus()
                        TransitionManager.beginDelayedTransition(viewHolder?.view?.viewContainer as ViewGroup)
                    } else {
                        val billingFormContainer = viewHolder?.view?.billingFormContainer
                        if (!isDifferent && (billingFormContainer == null || billingFormContainer.visibility != View.GONE)) {
                            viewHolder?.view?.billingFormContainer?.visibility = View.GONE
                            TransitionManager.beginDelayedTransition(viewHolder?.view?.viewContainer as ViewGroup)
                        }
                    }
                }
                // Returning true lets the current frame draw.
                return true
            }
        })
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, adapter: GBBaseRecyclerAdapter<*>, uiParams: CommonListCellBaseUIParameters?, position: Int, extra: Int) {
        if (obsReadyToPayState == null) {
            val model = viewHolder?.view?.mViewModel
            // Scroll to the first invalid field of the failing form and show its error
            obsReadyToPayState = Observer { readyToPayState ->
                when (readyToPayState) {
                    // Both states are resolved against the billing form, the first field with an
                    // error and its top within the list item.
                    ReadyToPayState.INVALID_BILLING_ADDRESS, ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                        val billingForm = viewHolder?.view?.billingForm
                        if (model?.getViewListContainer() != null) {
                            // The !! throws if the billing form is null.
                            val formTop = billingForm?.top!!
                            billingForm?.getFieldViewWithError()?.let { fieldWithError ->
                                val topOffset = formTop + UiUtils.calculateTopOffsetChildToParent(fieldWithError, billingForm)
                                ((model.getViewListContainer() as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -topOffset)
                                billingForm?.displayFieldError()
                                // Feedback waits for the field's next draw, so it runs after the
                                // scroll has laid the field out.
                                fieldWithError.doOnPreDraw {
                                    ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, fieldWithError)
                                }
                            }
                        }
                    }
                    ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
                        val billingFormContainer = viewHolder?.view?.billingFormContainer
                        if (model?.getViewListContainer() != null) {
                            // The offset starts at the billing container's top. Without a shipping
                            // error field, the list still scrolls to that top. Example: top 300
                            // plus field offset 80 gives -380.
                            var topOffset = billingFormContainer?.top!!
                            viewHolder?.view?.shippingForm?.getFieldViewWithError()?.let { fieldWithError ->
                                topOffset += UiUtils.calculateTopOffsetChildToParent(fieldWithError, viewHolder?.view?.shippingForm)
                                fieldWithError.doOnPreDraw {
                                    ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, fieldWithError)
                                }
                            }
                            ((model?.getViewListContainer() as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -topOffset)
                            viewHolder?.view?.shippingForm?.displayFieldError()
                        }
                    }
                    else -> {
                    }
                }
            }
            // The view's context is cast to LifecycleOwner, so this throws a ClassCastException if
            // the context is not one. LiveData removes the observer when that owner is destroyed.
            model?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    companion object {
    }
}
