/*
 * Supplies the checkout's promo code cell: getViewCell builds a
 * CommerceCheckoutPromoteCodeContainer, initCell resolves the section's CommerceCheckoutViewModel
 * and styles the container, and refreshCell wires its apply button so the entered code reaches
 * that view model as a coupon. Styling comes from UIParams, which reads colors, fonts, the apply
 * button design and the right-to-left flag for the section from DesignSettings and Settings when
 * it is constructed. initCell must run before any apply click, because the click handler uses the
 * view model that initCell assigns.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Recycler view indicator for checkout promo code
 */
class CommerceCheckoutPromoCodeIndicator(dataObject: LiveData<GBOrder>?) :
    GBRecyclerViewIndicator<CommerceCheckoutPromoteCodeContainer, LiveData<GBOrder>, CommerceCheckoutPromoCodeIndicator.UIParams>(
        dataObject
    ) {

    /**
     * Assigned in initCell; reading it earlier throws UninitializedPropertyAccessException, and
     * with several cells the most recent initCell sets it.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    override fun getViewCell(
        context: Context?,
        parent: ViewGroup?
    ): CommerceCheckoutPromoteCodeContainer {
        return CommerceCheckoutPromoteCodeContainer(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?,
        uiParams: UIParams?
    ) {
        // Keyed by section id on the hosting activity, so every caller using the same key gets the
        // same view model instance; throws if the context is not a FragmentActivity or the section
        // id is null.
        mViewModel = ViewModelProviders.of(viewHolder?.view?.context as FragmentActivity).get(uiParams?.sectionId!!, CommerceCheckoutViewModel::class.java)
        // Hands over the design values that UIParams resolved at construction.
        viewHolder?.view?.initUI(uiParams.uiParams)

        viewHolder?.view?.apply {
            // One dimension is used for all four paddings; sideMargins!! throws if resources is
            // null.
            val sideMargins = resources?.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
            setPadding(sideMargins!!, sideMargins, sideMargins, sideMargins)
        }
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        // Set again on every refresh; the container calls it with the entered code string.
        viewHolder?.view?.setOnApplyClickListener(this::onApplyPromoCodeClick)
    }

    override fun getUIParameters(sectionId: String?): UIParams {
        // A null section id throws; each call builds new UIParams and so reads all design settings
        // again.
        return UIParams(sectionId!!)
    }

    fun onApplyPromoCodeClick(promoCode: String) {
        // Uses the view model from the most recent initCell.
        mViewModel.applyCoupon(promoCode)
    }

    /**
     * Resolves every design value once, in the constructor, for the COMMERCE_BAG design type of
     * the given section.
     */
    class UIParams(val sectionId: String) : BaseUIParameters() {
        val uiParams: CommerceCheckoutPromoteCodeContainer.UIParams

        init {
            val type = DesignSettings.DesignType.COMMERCE_BAG
            // The text font's line height is reset before use; the same font's color is passed
            // separately as the text color.
            val font = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type).resetLineHeight()
            uiParams = CommerceCheckoutPromoteCodeContainer.UIParams(
                sectionId,
                UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, type),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, type)
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type),
                font!!,
                font.color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, type).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, type),
                Settings.getGbsettingsSectionsIsrtl(sectionId)
            )
        }
    }
}
