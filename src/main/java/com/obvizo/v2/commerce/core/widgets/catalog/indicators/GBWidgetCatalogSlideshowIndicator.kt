/*
 * Binds one catalog variant into a slideshow cell inside a widget list. On each bind, refreshCell
 * casts the holder's view to WCatalogSlideshowCell and defines local GBVariant helpers that fill
 * the title, subtitle, thumbnail and action button. It applies those helpers to the variant from
 * getObjectData, then sets the sold-out label and button visibility from stock. A click on the
 * title or the button opens CatalogProductDetailActivity with the variant id, its product id and
 * the widget's section id. getViewCell, getUIParameters and initCell supply the view, its
 * parameters and their first application.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetsSettings

class GBWidgetCatalogSlideshowIndicator(widgetItem: GBWidgetItem) : WidgetBaseIndicator(widgetItem) {

    override fun refreshCell(
        viewholder: GBRecyclerViewHolder<*>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        super.refreshCell(viewholder, adapter, uiParameters, position, columnPosition)

        // Requires a non-null holder whose itemView is a WCatalogSlideshowCell, or this cast
        // throws; the local helpers below all capture this cell.
        val cell = (viewholder?.itemView as WCatalogSlideshowCell)

        // A variant without a product, or whose product has no title, hides the title.
        fun GBVariant.initializeTitle() {
            (product?.title as String?)?.let { title ->
                cell.getViewTextTitle().visibility = View.VISIBLE
                cell.getViewTextTitle().text = title

                // Only this variant is passed, so the detail screen receives a one-element variant
                // list.
                cell.getViewTextTitle().setOnClickListener { view ->
                    CatalogProductDetailActivity.startActivity(
                        view.context,
                        CatalogProductDetailActivity.ProductDetailsDataExtra(
                            id,
                            product.id,
                            WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.groupId)
                        ).setVariants(
                            listOf(this@initializeTitle)
                        )
                    )
                }
            } ?: run { cell.getViewTextTitle().visibility = View.GONE }
        }

        // Same rule as the title: a null summary hides the subtitle.
        fun GBVariant.initializeSubtitle() {
            (product?.summary as String?)?.let { summary ->
                cell.getViewTextSubtitle().visibility = View.VISIBLE
                cell.getViewTextSubtitle().text = summary
            } ?: run { cell.getViewTextSubtitle().visibility = View.GONE }
        }

        fun GBVariant.initializeImageWidget() {
            if (product != null) {
                // A viewWidth of exactly 1f requests FULLSCREEN_WIDTH and any other value, such as
                // 0.5f, requests HALFSCREEN_WIDTH. uiParameters must be
                // CatalogSlideshowCellUIparams, or the cast throws.
                GBImageLoader.init()
                    .url(
                        product.getMainThumbnail(
                            (uiParameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams).mThumbFormat,
                            if (viewWidth == 1f) CommonConstants.ImageSize.FULLSCREEN_WIDTH else CommonConstants.ImageSize.HALFSCREEN_WIDTH
                        )
                    )
                    .displayInto(cell.getViewImageThumbnail())
                    .defaultBitmap(uiParameters.mDefaultBitmap)
                    .useCache()
                    .addImagePlugin(FocalPointImagePlugin())
                    .addImagePlugin(FadeDisplayImagePlugin())
                    .loadImage()
            }else {
                // Clearing the bitmap stops a reused cell from keeping the image of the variant it
                // showed before.
                cell.getViewImageThumbnail().setImageBitmap(null)
            }
        }

        fun GBVariant.initializeButton() {
            // This only turns the button on and wires its click. Visibility is assigned again
            // after initUI, where stock is also checked.
            if (WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetItem.groupId)) {
                cell.getViewButton().visibility = View.VISIBLE
                cell.getViewButton().setOnClickListener { view ->
                    CatalogProductDetailActivity.startActivity(
                        view.context,
                        CatalogProductDetailActivity.ProductDetailsDataExtra(
                            id,
                            product.id,
                            WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.groupId)
                        ).setVariants(
                            listOf(this@initializeButton)
                        )
                    )
                }
            }
        }

        fun initUI(){
            cell.initUI(uiParameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams)
        }

        // The helpers run in this order and the stock-based visibility comes last. It therefore
        // overrides whatever visibility initializeButton set.
        objectData.variant.apply {
            initializeTitle()
            initializeSubtitle()
            initializeImageWidget()
            initializeButton()
            initUI()

            // The sold-out label and the action button are exclusive: they are never both
            // visible.
            cell.soldOutTextView.visibility = if (hasStock()){
                View.GONE
            }else{
                View.VISIBLE
            }
            // The button is shown only when stock is present and the action button setting is on.
            cell.getViewButton().visibility = if (hasStock() && WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetItem.groupId)){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): View =
        WCatalogSlideshowCell(context)

    override fun getUIParameters(sectionId: String) =
        WCatalogSlideshowCell.CatalogSlideshowCellUIparams().generateWidgetParameters(
            sectionId,
            widgetItem.groupId
        )

    /**
     * Narrows the base data to GBWidgetVariant; the objectData.variant access in refreshCell
     * relies on this cast.
     */
    override fun getObjectData() = super.getObjectData() as GBWidgetVariant
    /**
     * Applies the slideshow UI parameters when the cell is set up; refreshCell applies them again
     * on every bind through initUI.
     */
    override fun initCell(
        viewholder: GBRecyclerViewHolder<View>?,
        uiParameters: CommonListCellBaseUIParameters?
    ) {
        (viewholder?.itemView as WCatalogSlideshowCell).initUI(uiParameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams)
    }
}
