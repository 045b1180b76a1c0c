/*
 * Binds the order total cell, whose data is a LiveData of the order, to the checkout total view.
 * initCell applies the section's UI parameters and background. refreshCell pushes the current
 * order into the view, wires the terms-of-service checkbox to open its activity, and subscribes to
 * the view model's ready-to-pay state. The two fields remember that subscription, so each refresh
 * drops the previous observer before adding a new one.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutTermsOfServiceActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutOrderItemsTotalIndicator(dataObject: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutOrderItemsTotalView, LiveData<GBOrder>, CommerceCheckoutOrderItemsTotalView.UIParams>(dataObject) {

    /**
     * Holds the observer registered on the last refresh, so it can be removed before the next one
     * is added.
     */
    private var readyToPayObserver: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?>? = null
    /**
     * Holds the LiveData that readyToPayObserver was attached to, or null when the view had no
     * state to observe.
     */
    private var observedReadyToPayLive: LiveData<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null


    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutOrderItemsTotalView {
        return CommerceCheckoutOrderItemsTotalView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView>?, uiParams: CommerceCheckoutOrderItemsTotalView.UIParams?) {

        viewHolder?.view?.let {
            // uiParams must not be null here, or the !! throws.
            it.iniUI(uiParams!!)
        }

        viewHolder?.view?.setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(uiParams?.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(uiParams?.sectionId, DesignSettings.DesignType.COMMERCE_BAG)))
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommerceCheckoutOrderItemsTotalView.UIParams?, position: Int, columnPosition: Int) {
        viewHolder?.view?.let { view ->
            val value = objectData.value!!
            // Requires the order LiveData to already hold a value and the section id to be set;
            // otherwise the !! throws.
            view.updateContent(value, uiParams?.sectionId!!)
        }

        viewHolder?.view?.acceptTosCheckbox?.let {
            // Clicking the checkbox opens the terms-of-service screen, and the listener is set
            // again on every refresh.
            it.setOnClickListener {
                CommerceCheckoutTermsOfServiceActivity.startActivity(it.context)
            }
        }

        //Observe the ready to pay live data
        (viewHolder?.view?.context as LifecycleOwner?)?.let {  owner ->
            readyToPayObserver?.let { previous -> observedReadyToPayLive?.removeObserver(previous) }
            // The observer is created after any earlier one was detached, so repeated refreshes
            // leave a single observer. The cast requires the view's context to be a LifecycleOwner
            // or null. Only TOS_NOT_ACCEPTED triggers a reaction.
            val observer = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?> {
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.TOS_NOT_ACCEPTED) {
                    viewHolder.view?.acceptTosCheckbox?.let { clickedView ->
                        OneShotPreDrawListener.add(clickedView) {
                            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, clickedView)
                        }
                    }
                }
            }
            readyToPayObserver = observer
            // The field is cleared before re-reading, so a view without a view model leaves no
            // stale LiveData to detach from later.
            observedReadyToPayLive = null
            viewHolder?.view?.mViewModel?.mReadyToPayStateLive?.let { live ->
                observedReadyToPayLive = live
                live.observe(owner, observer)
            }
        }
    }

    override fun getUIParameters(sectionId: String): CommerceCheckoutOrderItemsTotalView.UIParams {

        // An anonymous subclass whose init block fills each design value from the section settings
        // under COMMERCE_BAG. The text font has its line height reset, and isRtl comes from the
        // section's general settings.
        return object : CommerceCheckoutOrderItemsTotalView.UIParams() {
            init {
                this.sectionId = sectionId
                subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
                textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).resetLineHeight()
                checkoutButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderCheckoutbutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
                separatorColor = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
                isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
            }
        }
    }
}
