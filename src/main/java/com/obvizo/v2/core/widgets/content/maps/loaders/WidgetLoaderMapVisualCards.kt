/*
 * Builds one banner of map visual cards for a widget from the loaded item list.
 * createGBWidgetItemsFromDataList cuts the list to mNbItems, keeps only GBMaps entries and builds
 * one GBWidgetMap item per entry. All items share a single VisualCardMetaCellUIParameters and one
 * fixed card width. Each item is filled through MapVisualCardsFiller and measured, and the largest
 * height is then written to every item. The items are wrapped in one GBWidgetBannerItem in
 * mWidgetItems before notifyDataRefreshed, and the overrides below set the header type, header
 * border and global background support.
 */
package com.obvizo.v2.core.widgets.content.maps.loaders

import android.content.Context
import android.view.View
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBHorizontalUniversalIndicatorHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBWidgetIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationHorizontalConf
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding
import com.obvizo.v2.core.maps.list.fillers.MapVisualCardsFiller
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.maps.data.GBWidgetMap

/**
 * Displays the map items (as visual cards) in the widget
 */
class WidgetLoaderMapVisualCards(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener)
    : WidgetLoaderContent(context, widgetId, listener) {
    /**
     * itemsList is non-null here. The cut keeps min(size, mNbItems) entries, so 7 items with
     * mNbItems 5 leave five and 3 items leave three, and toMutableList gives the click listeners
     * their own list.
     */
    override fun createGBWidgetItemsFromDataList(itemsList: MutableList<GBItem>) {

        // Limit list capacity to number of items to display
        val mapItems = itemsList.subList(0, Math.min(itemsList.size, mNbItems)).toMutableList()
        // Clearing first means each call replaces the previous banner instead of adding to it.
        mWidgetItems.clear()

        // Read once; with the header enabled, the banner gets no top margin and is not marked as
        // the first item.
        val hasHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

        //Init cell param and data model
        val mapCell = VisualCardMetaCell(mContext)
        // A single cell and filler are reused for every map item, and the filled view only serves
        // to measure height.
        val filler = MapVisualCardsFiller(mapCell)

        //Gather data for the cell
        val parameters = VisualCardMetaCell.VisualCardMetaCellUIParameters(mWidgetId,
                UniversalWidgetUIParametersHelper(mWidgetId, mParentSectionWidgetId),
                object : VisualCardMetaCell.VisualCardMetaMapping {
                    // Fonts per slot: title from mTitleFont, info top from mInfosFont, info bottom
                    // from mSubtitleFont and address from mTextFont.
                    override fun getTitleFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mTitleFont

                    override fun getInfoTopFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mInfosFont

                    override fun getInfoBottomFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mSubtitleFont

                    override fun getAddressFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mTextFont

                }, true, true, false,
                true, false, false, false, false).apply {

            // The same parameters instance is passed to every card, so this default rootPadding is
            // shared by all of them.
            rootPadding = GBSettingsPadding()
        }

        // Calculate width of the cell (considering 70% of screen size)
        val itemWidth = (UiUtils.getScreenWidth(mContext) * 0.7 -
                parameters.mMarginLeft -
                parameters.mMarginRight).toInt()

        // Track max height of cells to apply it to all the items in the banner
        var maxHeight = 0

        // Fill cells with data
        val visualCardsItemList = ArrayList<GBWidgetItem>()
        // itemWidth is 70% of the screen width minus left and right margins, truncated by toInt: a
        // 720 px screen with 12 px margins gives 504 - 24 = 480.
        for ((index, mapItem) in mapItems.withIndex()) {
            // Skipped entries still advance index, so index keeps pointing at the right position
            // in mapItems for the detail intent.
            if(mapItem !is GBMaps) continue

            // Built with GBWidgetMap.Builder but typed as GBWidgetItem so it fits the banner's
            // list. Items take mParentSectionWidgetId as their parent group, while the banner
            // below uses the section id from WidgetsSettings.
            val mapWidgetItem: GBWidgetItem = GBWidgetMap.Builder(mWidgetId, 125)
                    .setGBData(mapItem)
                    .setId(mapItem.id) // Use item id
                    .setParentGroupSectionId(mParentSectionWidgetId)
                    .setSpecificWidth(itemWidth)
                    .setIsFirstItem(index == 0)
                    .setIsLastItem(index == mapItems.size - 1)
                    .setClickListener {
                        // The click opens the map detail screen at this position in mapItems, so the
                        // user can move through the same subset.
                        startActivityWithAnim(NavigationAndDetailsFactory.createMapDetailIntent(mParentSectionWidgetId, mapItems, index, mContext), R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
                    }
                    .setShowBorderTop(index == 0)
                    .setShowBorderBottom(index == mapItems.size - 1)
                    .setUniversalUIParameters(parameters)
                    .setDecorationConfig(CellDecorationHorizontalConf())
                    .setUniversalIndicatorHelper(GBHorizontalUniversalIndicatorHelper(GBWidgetIndicatorHelper()))
                    .build()

            //Fill the view with the data
            val dummyView = filler.fillCellWithInfo(mapWidgetItem, parameters, index == 0)
            dummyView?.let {

                //Measure the view and potentially update max height
                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY)
                // An EXACTLY width with an UNSPECIFIED height makes measure return the card's
                // natural height at itemWidth; a null view is not measured.
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                it.measure(widthMeasureSpec, heightMeasureSpec)
                val measuredHeight = it.measuredHeight
                if (measuredHeight > maxHeight) {
                    // For measured heights of 250, 310 and 290 px, maxHeight ends at 310.
                    maxHeight = measuredHeight
                }
            }

            //Add the item to the collection
            visualCardsItemList.add(mapWidgetItem)
        }

        //Ensure all the items in the banner have the same height
        for (widgetItem in visualCardsItemList) {
            // Applied only after the loop, so every card gets the same tallest height, or 0 when
            // no view was measured. The banner is created only for a non-empty list, but
            // notifyDataRefreshed is still called when it is empty.
            widgetItem.setSpecificHeight(maxHeight)
        }

        //Create the final banner cell
        if (visualCardsItemList.isNotEmpty()) mWidgetItems.add(GBWidgetBannerItem.Builder(mWidgetId, 117)
                .setWidgetItemsList(visualCardsItemList)
                .setShouldCenterSingleItem(true)
                .setId(mWidgetId + "_BANNER")
                .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                .setShouldApplyMarginTop(!hasHeader)
                .setShouldApplyMarginBottom(true)
                .setShouldApplyPaddingTop(true)
                .setShouldApplyPaddingBottom(true)
                .setIsFirstItem(!hasHeader)
                .setIsLastItem(true)
                .build())

        //Refresh the data
        notifyDataRefreshed()
    }

    /**
     * Returns true, declaring that this loader supports the global background.
     */
    override fun isSupportingGlobalBackground(): Boolean = true

    override fun getHeaderType() = 98

    /**
     * Returns false, so no top border is requested for the header.
     */
    override fun applyTopBorderToHeader(): Boolean = false
}
