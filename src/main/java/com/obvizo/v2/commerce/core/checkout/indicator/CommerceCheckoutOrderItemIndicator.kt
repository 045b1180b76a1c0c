/*
 * Binds one ordered product variant to a checkout order-line cell. The recycler framework calls
 * getViewCell to build the view and initCell to apply the section design and background. It then
 * calls refreshCell on each bind to fill in the title, price, quantity, option summary and
 * thumbnail. The background design comes from the section id given to the constructor, while
 * getUIParameters builds the remaining settings from the section id passed to it.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.DesignSettings

/**
 * Indicator for [CommerceCheckoutOrderItemView]
 */
class CommerceCheckoutOrderItemIndicator(item: GBVariantOrder, private val mSectionId: String) : GBRecyclerViewIndicator<CommerceCheckoutOrderItemView, GBVariantOrder, CommerceCheckoutOrderItemView.UIParameters>(item) {

    override fun getViewCell(context: Context, viewGroup: ViewGroup): CommerceCheckoutOrderItemView {
        // The view is built from the parent's context, and the separate context argument is not
        // used.
        return CommerceCheckoutOrderItemView(viewGroup.context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>, uiParameters: CommerceCheckoutOrderItemView.UIParameters) {
        gbRecyclerViewHolder.view.initUI(uiParameters)

        // The background is the section's order-list colour with its configured opacity applied by
        // UiUtils.addOpacity, looked up with the constructor's section id under the COMMERCE_BAG
        // design type.
        gbRecyclerViewHolder.view.setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)))
    }

    override fun refreshCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>, gbBaseRecyclerAdapter: GBBaseRecyclerAdapter<*>, uiParameters: CommerceCheckoutOrderItemView.UIParameters, position: Int, columnPosition: Int) {

        // Reads the current value of the repository's commerce info LiveData at bind time and
        // passes it to setPrice with the totals; it is not observed, so later changes appear only
        // on the next refresh.
        val infos = CommerceRepository.getInstance().commerceInfos.value

        gbRecyclerViewHolder.view.titleTextView.text = objectData.product.title
        gbRecyclerViewHolder.view.setPrice(objectData.totalPrice, objectData.totalStrikePrice, infos)

        // A quantity of 3 shows as "x3".
        gbRecyclerViewHolder.view.quantityTextView.text = "x" + objectData.quantity

        // With no options the info text is cleared, so a recycled cell does not keep the text
        // it showed before.
        val optionMap = objectData.nameToValueOptionMap
        // A null map and an empty map both fall through to the else branch.
        if (optionMap != null && !optionMap.isEmpty()) {

            val builder = StringBuilder()
            val entries = optionMap.entries

            //Set infos in the order of display
            val displayedEntries = if (uiParameters.mIsRtl) entries.reversed() else entries

            // The flag keeps the separator between entries only: options {Size=M, Color=Red} give
            // "Size: M | Color: Red", or "Color: Red | Size: M" when mIsRtl is set.
            var isFirst = true
            for (entry in displayedEntries) {

                //Separate information with ' | ' if there are several
                if (!isFirst) {
                    builder.append(" | ")
                }

                //Add the following entry in the display
                builder.append(entry.key).append(": ").append(entry.value)

                isFirst = false
            }

            //Only one infos TextView, so append all options in one text
            gbRecyclerViewHolder.view.infoTextView.text = builder
        } else {
            gbRecyclerViewHolder.view.infoTextView.text = ""
        }

        val media = objectData.media
        // Visibility is set on both branches because cells are recycled, and GONE also removes the
        // image's space from the layout.
        if (media != null) {
            gbRecyclerViewHolder.view.imageContainer.visibility = View.VISIBLE
            // Builds the thumbnail URL in the section's thumb format at quarter-screen width.
            val url = media.getMediaUrl(uiParameters.mThumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH)
            DataManager.instance().loadItemImage(url, gbRecyclerViewHolder.view.itemImageView, null)
        } else {
            gbRecyclerViewHolder.view.imageContainer.visibility = View.GONE
        }
    }

    override fun getUIParameters(sectionId: String): CommerceCheckoutOrderItemView.UIParameters {
        return CommerceCheckoutOrderItemView.UIParameters().generateParameters(sectionId)
    }
}
