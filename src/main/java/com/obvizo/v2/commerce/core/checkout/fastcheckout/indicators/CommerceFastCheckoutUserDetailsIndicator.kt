/*
 * Supplies the list cell for the fast checkout user details, built from a section id. Each refresh
 * switches between an editable phone field and a read-only phone number, using the view model's
 * order fields state. The first refresh registers two observers, both using the cell's context as
 * lifecycle owner. One watches the ready-to-pay state and, on MANDATORY_FORM_NOT_VALID, scrolls to
 * and flags the first invalid field. The other prefills the phone field from the order's phone
 * number when the field is empty. Nullable observer fields keep each registration to a single
 * time.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils

/**
 * Indicator used to render the Fast Checkout user details
 */

class CommerceFastCheckoutUserDetailsIndicator(sectionId: String) :
    GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsView, String, CommonListCellBaseUIParameters>(
        sectionId
    ) {

    /**
     * Non-null after the first refresh, so the phone number LiveData is observed only once.
     */
    private var obsOrderPhoneNumber: Observer<String?>? = null
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? =
        null

    override fun getViewCell(
        context: Context?,
        viewGroupParent: ViewGroup?
    ): CommerceFastCheckoutUserDetailsView {
        return CommerceFastCheckoutUserDetailsView(context)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?,
        dataParam: CommonListCellBaseUIParameters?
    ) {
        // Passes the indicator's own data, the section id given to the constructor, not the
        // parameters' section id.
        viewHolder?.view?.initUI(objectData)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        dataParam: CommonListCellBaseUIParameters?,
        position: Int,
        parentType: Int
    ) {

        // This is null when the view model is missing, is not a FastCheckoutViewModel, or has no
        // state yet.
        val orderFieldsState =
            (viewHolder?.view?.mViewModel as FastCheckoutViewModel?)?.mOrderFieldsState?.value

        // The editable field is shown only when a state exists and isPhoneNumberVisible is true.
        // Otherwise the read-only number is shown, including before any state arrives.
        if (orderFieldsState != null && (viewHolder?.view?.mViewModel as FastCheckoutViewModel?)?.mOrderFieldsState?.value!!.isPhoneNumberVisible){
            viewHolder?.view?.phoneNumberField?.visibility = View.VISIBLE
            viewHolder?.view?.userPhoneNumber?.visibility = View.GONE
        } else {
            viewHolder?.view?.phoneNumberField?.visibility = View.GONE
            viewHolder?.view?.userPhoneNumber?.visibility = View.VISIBLE
        }

        // Registers the state observer once; the captured viewModel, holder and position stay
        // fixed for later emissions.
        if (obsReadyToPayState == null) {
            val viewModel = viewHolder?.view?.mViewModel as FastCheckoutViewModel?
            obsReadyToPayState = Observer { state : CommerceCheckoutViewModel.Companion.ReadyToPayState ->
                when (state) {
                    // Only this state triggers the scroll; every other state falls through to the
                    // else branch and does nothing.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID -> {
                        // Scroll to the first field in error, then show the error and play the warning feedback
                        val cell = viewHolder?.view
                        if (viewModel?.getViewListContainer() != null) {
                            val fieldView = cell?.getFieldViewWithError()
                            if (fieldView != null) {
                                // Field offset from the cell top, e.g. 180 for a field 180 below it.
                                val top =
                                    UiUtils.calculateTopOffsetChildToParent(fieldView, cell)
                                val layoutManager =
                                    (viewModel?.getViewListContainer() as GBRecyclerView).layoutManager as LinearLayoutManager
                                // For a field 180 below the cell top, the offset is -180, putting
                                // the field at the list top. This throws if the container or
                                // layout manager has another type.
                                layoutManager.scrollToPositionWithOffset(position, -top)

                                cell?.displayFieldError()

                                // Waits until after the scroll's layout, at the next pre-draw, so
                                // the warning plays on the field in its new place.
                                OneShotPreDrawListener.add(fieldView) {
                                    ImmersiveFeedbackManager.performFeedback(
                                        FeedbackConstants.FeedbackName.FIELDWARNING,
                                        fieldView
                                    )
                                }
                            }

                        }

                    }
                    else -> {/*Ignore*/
                    }
                }

            }.also {
                // Requires a non-null holder whose context is a LifecycleOwner, or it throws.
                viewModel?.mReadyToPayStateLive?.observe(
                    viewHolder!!.view.context as LifecycleOwner,
                    it
                )
            }
        }


        if (obsOrderPhoneNumber == null) {
            // The observer is stored before observing, so a null phone number LiveData still
            // counts as registered and is never retried.
            obsOrderPhoneNumber = Observer {orderPhoneNumber ->
                if (!orderPhoneNumber.isNullOrEmpty()){
                    val cell = viewHolder?.view
                    val fieldPhoneNumberData = cell?.phoneNumberField?.getFieldData()
                    // Prefills only an empty field, so user input is kept. Typed digits stay as
                    // they are, while a blank field takes the order's number.
                    if (fieldPhoneNumberData.isNullOrEmpty()){
                        viewHolder?.view?.phoneNumberField?.setText(orderPhoneNumber)
                    }
                }
            }
            val viewModel =
                viewHolder?.view?.mViewModel as FastCheckoutViewModel?
            viewModel?.getOrderPhoneNumberLiveData()?.observe(
                viewHolder!!.view.context as LifecycleOwner,
                obsOrderPhoneNumber!!
            )
        }

    }
}
