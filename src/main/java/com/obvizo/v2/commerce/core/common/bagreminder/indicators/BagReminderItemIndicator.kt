/*
 * Shows one bag variant as a row in the bag reminder list. The adapter gets a new
 * BagReminderItemView from getViewCell. It applies the section's UI parameters once through
 * initCell, then calls refreshCell on each bind. refreshCell fills the image, option text, title,
 * quantity, price and stock state from objectData. getUIParameters builds those parameters from a
 * section id, and isViewAllowedReuse returns false for this row type.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView.BagReminderItemUIParams
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages

class BagReminderItemIndicator(dataObject: GBBagVariant) : GBRecyclerViewIndicator<BagReminderItemView, GBBagVariant, BagReminderItemUIParams>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup?): BagReminderItemView {
        /**
         * CREATE ITEM CELL VIEW
         */
        return BagReminderItemView(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>, uiParameters: BagReminderItemUIParams) {
        /**
         * CELL HAS BEEN CREATED BUT NOT YET RESIZE
         */
        gbRecyclerViewHolder.view.initUI(uiParameters)
    }

    override fun refreshCell(gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: BagReminderItemUIParams, position: Int, columnPosition: Int) {
        /**
         * DATASOURCE BINDED TO CELL VIEW
         */

        //IMAGE
        val focalPoint = objectData.variant.media?.getMediaUrl(uiParameters.thumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH)
        when (objectData.variant.media) {
            null -> {
                // A variant without media hides the whole image container rather than showing the
                // default bitmap.
                gbRecyclerViewHolder.view.imageContainer.visibility = View.GONE
            }
            else -> {
                gbRecyclerViewHolder.view.imageContainer.visibility = View.VISIBLE
                DataManager.instance().loadItemFocalImage(focalPoint, gbRecyclerViewHolder.view.imageView, uiParameters.mDefaultBitmap, true, true, false, object : DataManager.OnLoadItemImageListener {
                    override fun onImageLoadedFailed() {
                    }

                    override fun onImageLoadedSuccess() {
                        if (!objectData.variant.hasStock()) {
                            // Dimming waits for the success callback because the drawable is only
                            // set once loading finishes; 127 of 255 renders an out-of-stock image
                            // at about half opacity.
                            gbRecyclerViewHolder.view.imageView.drawable.alpha = 127
                        }
                    }
                })
            }
        }

        //SUBTITLE
        when {
            // The subtitle shows only when optionsText passes Utils.isStringValid; otherwise it is
            // hidden.
            Utils.isStringValid(objectData.variant.optionsText) -> {
                gbRecyclerViewHolder.view.subtitleTextView.visibility = View.VISIBLE
                // Right-to-left layouts use the separate RTL options string, but the validity
                // check above is still made on optionsText.
                val optionsText = if (uiParameters.mIsRtl) objectData.variant.selectedOptionsTextInRTL else objectData.variant.optionsText
                gbRecyclerViewHolder.view.subtitleTextView.text = optionsText
                // Both branches set the title to two lines, so the title limit does not depend on
                // whether a subtitle shows.
                gbRecyclerViewHolder.view.titleTextView.maxLines = 2
            }
            else -> {
                gbRecyclerViewHolder.view.subtitleTextView.visibility = View.GONE
                gbRecyclerViewHolder.view.titleTextView.maxLines = 2
            }
        }

        gbRecyclerViewHolder.view.titleTextView.text = objectData.variant.product.title
        // Quantity is shown with an x prefix, so a quantity of 3 reads x3.
        gbRecyclerViewHolder.view.quantityTextView.text = "x${objectData.quantity}"

        if (objectData.isOffline) {
            gbRecyclerViewHolder.view.alpha = 0.6f
        } else {
            gbRecyclerViewHolder.view.alpha = 1f
        }
        gbRecyclerViewHolder.view.invalidate()

        // Both prices come from the bag entry totals rather than the unit price of the variant.
        gbRecyclerViewHolder.view.setPrice(objectData.getTotalPrice(), objectData.getTotalStrikePrice())

        when {
            // An out-of-stock variant swaps the quantity and price blocks for the localized
            // out-of-stock label and fades the row to 0.6.
            !objectData.variant.hasStock() -> {
                gbRecyclerViewHolder.view.outOfStockTextView.visibility = View.VISIBLE
                gbRecyclerViewHolder.view.outOfStockTextView.text = Languages.getCommerceBagOutOfStock()
                gbRecyclerViewHolder.view.quantityContainer.visibility = View.GONE
                gbRecyclerViewHolder.view.priceContainer.visibility = View.GONE
                gbRecyclerViewHolder.view.alpha = 0.6f
            }
            else -> {
                gbRecyclerViewHolder.view.outOfStockTextView.visibility = View.GONE
                gbRecyclerViewHolder.view.quantityContainer.visibility = View.VISIBLE
                gbRecyclerViewHolder.view.priceContainer.visibility = View.VISIBLE
                gbRecyclerViewHolder.view.alpha = 1f
            }
        }

        // Only the final row hides its separator; with 5 items that is position 4. No branch in
        // this method sets the separator visible again.
        if (position == (adapter.itemCount - 1)) {
            gbRecyclerViewHolder.view.separatorView.visibility = View.GONE
        }
    }

    override fun getUIParameters(sectionId: String): BagReminderItemUIParams {
        // Each call builds a new parameter object for the given section.
        return BagReminderItemUIParams().generateParameters(sectionId)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
