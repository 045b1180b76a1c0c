/*
 * Binds one GBVariant and its product to a CatalogListGrenadineClassicCell in the catalog list.
 * getViewCell creates the cell, and initCellUI hands it the section's UI parameters. refreshCellUI
 * fills the cell from the variant: title, optional info line, thumbnail with shadow, stock label,
 * quick-buy button, sale price and strike price. Both rule flags return true, opting the cell into
 * the common spacing, divider, margin, shape and shadow rules. The thumbnail shadow is shown when
 * a load starts, and hidden when there is no URL or the image fails.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListGrenadineClassicCell
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.indicators.CommonCell3Indicator
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.ImageFileListener
import com.obvizo.v2.core.data.images.models.GBImageResponse
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin

class CatalogListGrenadineClassicIndicator(
    gbVariant: GBVariant,
) : CommonCell3Indicator<CatalogListGrenadineClassicCell, GBVariant, CatalogListGrenadineClassicCell.CatalogListGrenadineUIParameters>(
    gbVariant) {

    override fun shouldApplyCommonSpacingAndDividerRules(): Boolean {
        return true
    }

    override fun shouldApplyCommonMarginsShapeAndShadowRules(): Boolean {
        return true
    }

    /**
     * Nullable, because the cell's shadow view may be absent.
     */
    override fun getThumbnailShadow(gbRecyclerViewHolder: GBRecyclerViewHolder<CatalogListGrenadineClassicCell>): GBBackgroundViewV2? {
        return gbRecyclerViewHolder.view.mThumbShadow
    }

    override fun getViewCell(context: Context, parent: ViewGroup): CatalogListGrenadineClassicCell {
        return CatalogListGrenadineClassicCell(context)
    }

    override fun initCellUI(
        gbRecyclerViewHolder: GBRecyclerViewHolder<CatalogListGrenadineClassicCell>,
        uiParameters: CatalogListGrenadineClassicCell.CatalogListGrenadineUIParameters) {

        gbRecyclerViewHolder.view.initUI(uiParameters)
    }


    override fun refreshCellUI(
        viewHolder: GBRecyclerViewHolder<CatalogListGrenadineClassicCell>,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParameters: CatalogListGrenadineClassicCell.CatalogListGrenadineUIParameters,
        position: Int,
        columnPosition: Int) {

        val view = viewHolder.view
        view.mTitleView.text = objectData.product.title

        // Product tags in the infos template are replaced by product values. The line is shown
        // only when infos are enabled and the result is a valid string.
        val infos = objectData.product.replaceTagsInString(uiParameters.mInfosContentType)
        var showInfosLine = false
        if (uiParameters.mShowInfos && Utils.isStringValid(infos)) {
            showInfosLine = true
            view.mDescriptionView.text = infos
        }
        // Visibility is set on both paths so a recycled holder never keeps a previous product's
        // info line.
        view.mDescriptionView.visibility = if (showInfosLine) View.VISIBLE else View.GONE

        // When thumbnails are off, neither the thumb nor the shadow visibility is changed here.
        if (uiParameters.mShowThumb) {
            val thumbUrl = objectData.product.getMainThumbnail(uiParameters.mThumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH)
            if (Utils.isStringValid(thumbUrl)) {
                // If mThumb is null, no image loads and the shadow keeps whatever visibility it
                // had before.
                view.mThumb?.apply {
                    // The shadow is shown before the load starts. Only the failure callback hides
                    // it again, so a failed image leaves no empty shadow.
                    view.mThumbShadow?.visibility = View.VISIBLE
                    GBImageLoader.init()
                        .url(thumbUrl)
                        .displayInto(this)
                        .useCache()
                        .addImagePlugin(FocalPointImagePlugin())
                        .addImagePlugin(FadeDisplayImagePlugin())
                        .listener(object : ImageFileListener {
                            override fun onImageFileLoadStarted() {
                            }

                            override fun onImageFileLoadFailed(response: GBImageResponse) {
                                view.mThumbShadow?.visibility = View.GONE
                            }

                            override fun onImageFileLoadSuccess(response: GBImageResponse) {
                            }
                        })
                        .loadImage()
                }

            } else {
                view.mThumbShadow?.visibility = View.GONE
            }

        }

        // Set on both paths, so a recycled cell never shows a stale out-of-stock label.
        view.mNoStockView.visibility = if(!objectData.hasStock()) View.VISIBLE else View.GONE

        // With quick buy off, the buy button is not refreshed and keeps its previous state.
        if(uiParameters.mQuickBuyEnabled){
            view.mBuyButton.refreshVariant(uiParameters.mSectionId, objectData)

        }

        view.mSalePriceView.text = CommerceUtils.getFormattedPrice(objectData.price)

        // Only a compareAt strictly above 0.0 shows a strike price. For example, a price of 20
        // with a compareAt of 25 shows both prices, while a compareAt of 0.0 hides the strike
        // price.
        if (objectData.compareAt > 0.0) {
            view.mStrikePriceView.visibility = View.VISIBLE
            view.mStrikePriceView.text = CommerceUtils.getFormattedPrice(objectData.compareAt)
            // The strike flag is OR'd into the existing paint flags, so other flags stay and
            // rebinding leaves it set.
            view.mStrikePriceView.paintFlags = view.mStrikePriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            view.mStrikePriceView.visibility = View.GONE
        }


    }

    /**
     * Each call builds a fresh parameter object from the section's settings.
     */
    override fun getUIParameters(sectionId: String): CatalogListGrenadineClassicCell.CatalogListGrenadineUIParameters {
        return CatalogListGrenadineClassicCell.CatalogListGrenadineUIParameters()
            .generateParameters(sectionId)
    }


}
