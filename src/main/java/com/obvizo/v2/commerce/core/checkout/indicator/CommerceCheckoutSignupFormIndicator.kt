/*
 * Builds and binds the signup form cell of the checkout list. getViewCell creates the form view,
 * and initCell passes it the section id. The first refreshCell registers a single observer on the
 * view model's ready-to-pay state. When that state reports SIGNUP_FORM_NOT_VALID, the observer
 * runs the form's validation, plays a field-warning feedback and scrolls the list back to this
 * cell.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.doOnPreDraw
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants.FeedbackName
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * Indicator for Signup form.
 */
class CommerceCheckoutSignupFormIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutSignupFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Stays null until the first refreshCell and is then kept for the life of the indicator, so
     * only one observer is ever registered from this indicator.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutSignupFormView {
        return CommerceCheckoutSignupFormView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // Later refreshes skip this block. The observer therefore keeps the view holder, view
        // model and position captured on the first bind.
        if (obsReadyToPayState == null) {
            val viewModel = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer { readyToPayState ->
                when (readyToPayState) {
                    ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                        // The feedback is played only if validation returns a view. It is deferred
                        // to that view's next pre-draw pass instead of running immediately.
                        viewHolder?.view?.validateInputData(null)?.let {
                            it.doOnPreDraw {
                                ImmersiveFeedbackManager.performFeedback(FeedbackName.FIELDWARNING, it)
                            }
                        }
                        // Uses the position captured when the observer was built, not the position
                        // of any later bind.
                        viewModel?.getViewListContainer()?.scrollToPosition(position)
                    }
                    else -> {}
                }
            }

            // Requires the view's context to be a LifecycleOwner, otherwise the cast throws. If
            // the view model or its live data is null, nothing is observed, yet the observer stays
            // stored, so no later refresh retries.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        CommonListCellBaseUIParameters().generateParameters(sectionId)
}
