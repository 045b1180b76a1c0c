/*
 * Builds the checkout cell where the customer enters an order note, and reacts when the checkout
 * view model marks that note as not valid. getUIParameters styles the cell from section design
 * settings and texts, and initCell applies them. On the first refreshCell, one observer is
 * attached to the ready-to-pay state. On CUSTOMER_NOTE_NOT_VALID, it scrolls the faulty field to
 * the list's top, shows the field error and plays a warning feedback.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCustomerNoteContainer
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutCustomerNoteIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutCustomerNoteContainer, LiveData<GBOrder>, CommerceCheckoutCustomerNoteContainer.UIParams>(
        dataObject
    ) {

    /**
     * Stays null until refreshCell first runs; once it is set, later refreshes skip registration,
     * so this indicator attaches at most one observer.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutCustomerNoteContainer {
        return CommerceCheckoutCustomerNoteContainer(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        uiParameters: CommerceCheckoutCustomerNoteContainer.UIParams?
    ) {
        // uiParameters is force-unwrapped, so a null value throws here whenever a view is present.
        viewHolder?.view?.initUI(uiParameters!!)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CommerceCheckoutCustomerNoteContainer.UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        // The model, view holder and position are captured from this first call only; later calls
        // with other values do not replace them.
        if (obsReadyToPayState == null) {
            val model = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer {
                when (it) {
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.CUSTOMER_NOTE_NOT_VALID -> {
                        // The negative offset puts the cell's top above the list's top by the
                        // field's distance inside the cell. For example, a field 120 px below the
                        // cell top gives an offset of -120, so the field itself lands at the
                        // list's top.
                        model?.getViewListContainer()?.let { recyclerGBView ->

                            // Get the field view holding the error
                            viewHolder?.view?.getFieldViewWithError()?.let { fieldError ->

                                // Compute the offset of the field inside the cell
                                val fieldErrorOffsetX = UiUtils.calculateTopOffsetChildToParent(fieldError, viewHolder?.view)
                                (recyclerGBView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -fieldErrorOffsetX)

                                // The feedback waits for the field's next pre-draw, which
                                // OneShotPreDrawListener runs once and then removes, so it follows
                                // the scroll and the shown error.
                                viewHolder?.view?.displayFieldError()
                                OneShotPreDrawListener.add(fieldError) {
                                    ImmersiveFeedbackManager.performFeedback(
                                        FeedbackConstants.FeedbackName.FIELDWARNING,
                                        fieldError
                                    )
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }

            // The view's context is cast to LifecycleOwner and must be one, or a
            // ClassCastException is thrown; LiveData drops the observer when that owner is
            // destroyed.
            model?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState as Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>)
        }
    }

    /**
     * Answers false for reuse; the observer built in refreshCell holds on to this view holder and
     * position.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    /**
     * sectionId is force-unwrapped, so a null id throws. The title and body share the subtitle
     * font, and the border and placeholder share the hint color.
     */
    override fun getUIParameters(sectionId: String?): CommerceCheckoutCustomerNoteContainer.UIParams {
        return CommerceCheckoutCustomerNoteContainer.UIParams(
            sectionId = sectionId!!,
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            titleText = Languages.getCommerceCheckoutCustomerNoteTitle(),
            textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            placeHolderText = Languages.getCommerceCheckoutCustomerNotePlaceholder(),
            placeHolderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        )
    }
}
