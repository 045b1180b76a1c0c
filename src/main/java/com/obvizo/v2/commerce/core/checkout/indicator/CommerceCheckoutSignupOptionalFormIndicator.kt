/*
 * Binds the optional signup cell, where a toggle turns account creation on and shows a password
 * field. Both initCell and refreshCell keep mViewModel in step with the view's view model.
 * refreshCell matches the toggle and password visibility to the view model's create-account flag
 * and installs a listener that writes the flag back. When the toggle is switched on, the listener
 * asks the adapter to rebind this cell, and that refresh moves focus to the password field. A
 * single observer warns and scrolls to this cell on SIGNUP_FORM_NOT_VALID, but only while account
 * creation is on and the password is invalid.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView.UIParams
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants.FeedbackName
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Indicator for Signup optional form.
 */
class CommerceCheckoutSignupOptionalFormIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutSignupOptionalFormView, LiveData<GBOrder>, UIParams>(dataObject) {

    /**
     * Created on the first refreshCell only, so one observer per indicator instance is registered.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    /**
     * Overwritten on every initCell and refreshCell with the bound view's view model. Callers
     * outside can read it but not set it.
     */
    var mViewModel: CommerceCheckoutViewModel? = null
        private set

    /**
     * One-shot flag that is consumed and cleared by the next refreshCell.
     */
    private var shouldRequestFocus = false

    fun setShouldRequestFocus(shouldRequestFocus: Boolean) {
        this.shouldRequestFocus = shouldRequestFocus
    }

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutSignupOptionalFormView =
        CommerceCheckoutSignupOptionalFormView(context)

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?,
        uiParams: UIParams?
    ) {
        // uiParams must be non-null here, otherwise the !! throws.
        viewHolder?.view?.initUI(uiParams!!)
        mViewModel = viewHolder?.view?.viewModel
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        val viewModel = viewHolder?.view?.viewModel.also { mViewModel = it }
        // The create-account live value must already hold a value, otherwise the !! throws.
        val isPasswordVisible = viewModel?.getIsCreateAccountActive()?.value!!
        viewHolder?.view?.passwordToggle?.setSwitchChecked(mViewModel?.getIsCreateAccountActive()?.value!!)
        viewHolder?.view?.passwordBaseContainer?.visibility = if (isPasswordVisible) View.VISIBLE else View.GONE

        // The flag is cleared before focusing, so later rebinds do not pull focus again.
        if (shouldRequestFocus) {
            shouldRequestFocus = false
            viewHolder?.view?.passwordField?.editTextContainer?.askFocus()
        }

        // Replaced on each refresh. Example: switching on sets the flag, and
        // notifyItemChanged(position) rebinds the cell, which then focuses the password field.
        // Switching off only hides the container and causes no rebind.
        viewHolder?.view?.passwordToggle?.setSwitchListener { _, isActive ->
            mViewModel?.setIsCreateAccountActive(isActive)
            if (isActive) {
                viewHolder.view?.passwordBaseContainer?.visibility = View.VISIBLE
                setShouldRequestFocus(true)
                adapter?.notifyItemChanged(position)
            } else {
                viewHolder.view?.passwordBaseContainer?.visibility = View.GONE
            }

            ImmersiveFeedbackManager.performFeedback(FeedbackName.SELECTTOGGLE, viewHolder.view?.passwordToggle)
        }

        if (obsReadyToPayState == null) {
            val readyToPayViewModel = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer { readyToPayState ->
                if (readyToPayViewModel?.getIsCreateAccountActive()?.value!!) {
                    if (!viewHolder!!.view.isPasswordValid()) {
                        when (readyToPayState) {
                            ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                                viewHolder.view?.validateInputData(null)?.let {
                                    ImmersiveFeedbackManager.performFeedback(FeedbackName.FIELDWARNING, it)
                                }
                                // The scroll target is the position captured when the observer was
                                // first built.
                                readyToPayViewModel.getViewListContainer()?.scrollToPosition(position)
                            }
                            else -> {}
                        }
                    }
                }
            }

            // The view's context must be a LifecycleOwner, otherwise the cast throws.
            readyToPayViewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * Every colour and font is read for the COMMERCE_BAG design type of the given section.
     * sectionId must be non-null.
     */
    override fun getUIParameters(sectionId: String?): UIParams {
        val type = DesignSettings.DesignType.COMMERCE_BAG
        // The same font, with its line height reset, styles the labels and also provides the edit
        // text colour below.
        val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type).resetLineHeight()
        return UIParams(
            sectionId!!,
            backgroundColor = UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, type)
            ),
            toggleColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, type),
            selectedToggleColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type),
            labelFont = font!!,
            editTextColor = font.color,
            editTextHintColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, type),
            isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        )
    }
}
