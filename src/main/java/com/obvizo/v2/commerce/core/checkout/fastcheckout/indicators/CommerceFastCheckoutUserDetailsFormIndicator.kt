/*
 * Supplies the list cell that shows the fast checkout user details form and points the user to the
 * first invalid field when checkout readiness reports a form error. On each refresh, the email
 * field is shown or hidden according to the repository's guest-order flag. On the first refresh
 * only, an observer is attached to the view model's ready-to-pay state, with the cell's context as
 * lifecycle owner. On INVALID_USER_DETAILS_FORM or SIGNUP_FORM_NOT_VALID it scrolls the list,
 * shows the error and plays a warning feedback. This requires the view context to be a
 * LifecycleOwner and the list container to be a GBRecyclerView with a LinearLayoutManager.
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
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * Indicator used to render the user details form of the fast checkout
 */

class CommerceFastCheckoutUserDetailsFormIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        dataObject
    ) {

    /**
     * Set on the first refresh and never cleared here, so later refreshes skip registration and
     * the state is observed at most once per indicator.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? =
        null

    override fun getViewCell(
        context: Context?,
        viewGroupParent: ViewGroup?
    ): CommerceFastCheckoutUserDetailsFormView {
        return CommerceFastCheckoutUserDetailsFormView(context)
    }

    /**
     * Returns false for this cell. The observer below captures the view holder and position from
     * its first refresh and keeps acting on them.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?,
        dataParam: CommonListCellBaseUIParameters?
    ) {
        // The section id comes from the UI parameters and is null when no parameters are passed.
        viewHolder?.view?.initUI(dataParam?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        dataParam: CommonListCellBaseUIParameters?,
        position: Int,
        parentType: Int
    ) {
        // Reads the current value once, with no observer, so a later change to commerce infos is
        // only applied on the next refresh.
        val commerceInfos = CommerceRepository.getInstance().commerceInfos.value

        // Only an explicit false hides the email; a null commerce infos or null flag leaves it
        // visible.
        if (commerceInfos?.guest_order_enabled == false) {
            viewHolder?.view?.emailField?.visibility = View.GONE
        } else {
            viewHolder?.view?.emailField?.visibility = View.VISIBLE
        }

        if (obsReadyToPayState == null) {

            // A safe-typed cast: a null view model gives null, but a non-null view model of
            // another type throws ClassCastException.
            val viewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?
            obsReadyToPayState = Observer { state : CommerceCheckoutViewModel.Companion.ReadyToPayState ->
                    if (state == CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_USER_DETAILS_FORM ||
                        state == CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID) {

                        // Scroll to the first field in error, then show the error and play the warning feedback
                        val cell = viewHolder?.view
                        // With no list container, an error state is ignored and nothing is
                        // scrolled or shown.
                        if (viewModel?.getViewListContainer() != null) {
                            val fieldView = cell?.getFieldViewWithError()
                            if (fieldView != null) {
                                // Field offset from the cell top, e.g. 340 for a field 340 below it.
                                val top =
                                    UiUtils.calculateTopOffsetChildToParent(fieldView, cell)
                                // Throws ClassCastException if the container or its layout manager
                                // is not of these types.
                                val layoutManager =
                                    (viewModel?.getViewListContainer() as GBRecyclerView).layoutManager as LinearLayoutManager
                                // The negative offset moves the cell up by the field's offset so
                                // the field lands at the list top. With top 340, the cell starts
                                // at -340 and the field sits at 0. The position is the one
                                // captured at registration.
                                layoutManager.scrollToPositionWithOffset(position, -top)

                                cell?.displayFieldError()

                                // Feedback waits for the field's next pre-draw, after the scroll
                                // has laid out, and the listener runs once.
                                OneShotPreDrawListener.add(fieldView) {
                                    ImmersiveFeedbackManager.performFeedback(
                                        FeedbackConstants.FeedbackName.FIELDWARNING,
                                        fieldView
                                    )
                                }

                            }

                        }

                    }

            }.also {
                // viewHolder!! throws on a null holder. If mReadyToPayStateLive is null, the
                // observer is still stored, so registration is never retried.
                viewModel?.mReadyToPayStateLive?.observe(
                    viewHolder!!.view.context as LifecycleOwner,
                    it
                )
            }

        }
    }

}
