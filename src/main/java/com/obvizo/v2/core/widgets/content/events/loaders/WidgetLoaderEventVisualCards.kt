/*
 * Builds one banner of event visual cards for a widget from the loaded item list.
 * createGBWidgetItemsFromDataList cuts the list to mNbItems and keeps only GBEvent entries. It
 * makes one GBWidgetItem per event, and all of them share a single VisualCardMetaCellUIParameters
 * and one fixed card width. Each item is filled through EventVisualCardsFiller and measured, so
 * the tallest card's height can be applied to all of them. The items are then wrapped in one
 * GBWidgetBannerItem in mWidgetItems, and notifyDataRefreshed follows.
 */
package com.obvizo.v2.core.widgets.content.events.loaders

import android.content.Context
import android.view.View
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBHorizontalUniversalIndicatorHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBWidgetIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationHorizontalConf
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding
import com.obvizo.v2.core.events.list.fillers.EventVisualCardsFiller
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetsSettings

/**
 * Displays the events (as visual cards) in the widget
 */
class WidgetLoaderEventVisualCards(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener)
    : WidgetLoaderContent(context, widgetId, listener) {

    /**
     * Rebuilds mWidgetItems on every call, and itemsList must not be null because it is
     * dereferenced with !!. Items beyond mNbItems are dropped before any work: 10 items with
     * mNbItems 4 keep the first four, while 2 items keep both through min(2, 4).
     */
    override fun createGBWidgetItemsFromDataList(itemsList: MutableList<GBItem>?) {

        val cell = VisualCardMetaCell(mContext)
        // One filler around one VisualCardMetaCell serves every event, and the view it returns is
        // used below only for measuring.
        val filler = EventVisualCardsFiller(cell)

        // Limit list capacity to number of items to display
        val events = itemsList!!.subList(0, Math.min(itemsList.size, mNbItems)).toMutableList()
        // When the header is enabled, the banner is built without a top margin and is not flagged
        // as the first item.
        val hasHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

        // Clearing first stops a repeated call from adding a second banner next to the old one.
        mWidgetItems.clear()

        //Gather data for the cell
        val parameters = VisualCardMetaCell.VisualCardMetaCellUIParameters(mWidgetId,
                UniversalWidgetUIParametersHelper(mWidgetId, mParentSectionWidgetId),
                object : VisualCardMetaCell.VisualCardMetaMapping {
                    // Each card slot reads its font from the shared parameters: info top uses
                    // mInfosFont, info bottom mSubtitleFont and address mTextFont.
                    override fun getTitleFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mTitleFont

                    override fun getInfoTopFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mInfosFont

                    override fun getInfoBottomFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mSubtitleFont

                    override fun getAddressFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont =
                            uiParameters.mTextFont

                }, true, true, false,
                false, false, false, true, false).apply {

            // This one parameters object goes to every card and every filler call, so the new
            // default rootPadding applies to all of them.
            rootPadding = GBSettingsPadding()
        }

        // Calculate width of the cell (considering 70% of screen size)
        val itemWidth = (UiUtils.getScreenWidth(mContext) * 0.7 -
                parameters.mMarginLeft -
                parameters.mMarginRight).toInt()

        // Track max height of cells to apply it to all the items in the banner
        var maxHeight = 0

        // Fill cells with data
        val eventWidgetItems = ArrayList<GBWidgetItem>()
        // Every card gets the same itemWidth, which is 70% of the screen width minus the side
        // margins, truncated by toInt: a 1080 px screen with 16 px margins gives 756 - 32 = 724.
        for ((index, eventItem) in events.withIndex()) {

            // Non-event items are skipped, but index still counts them, so index matches the
            // position in events that the click passes on.
            if(eventItem !is GBEvent) continue

            // First and last flags and borders compare index against events.size. The click opens
            // event detail on the whole cut events list at this index, for example index 2 for the
            // third card.
            val eventWidgetItem: GBWidgetItem = GBWidgetItem.Builder(mWidgetId, 126)
                    .setGBData(eventItem)
                    .setId(eventItem.id)
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setIsFirstItem(index == 0)
                    .setIsLastItem(index == events.size - 1)
                    .setSpecificWidth(itemWidth)
                    .setClickListener {
                        startActivityWithAnim(NavigationAndDetailsFactory.createEventDetailIntent(mParentSectionWidgetId, events, index, mContext), R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
                    }
                    .setShowBorderTop(index == 0)
                    .setShowBorderBottom(index == events.size - 1)
                    .setUniversalUIParameters(parameters)
                    .setDecorationConfig(CellDecorationHorizontalConf())
                    .setUniversalIndicatorHelper(GBHorizontalUniversalIndicatorHelper(GBWidgetIndicatorHelper()))
                    .build()

            //Fill the view with the data
            val dummyView = filler.fillCellWithInfo(eventWidgetItem, parameters, index == 0)
            dummyView?.let {

                //Measure the view and potentially update max height
                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY)
                // Width is fixed at itemWidth and height is UNSPECIFIED, so measure reports the
                // height the card needs at that width; a null view leaves maxHeight unchanged.
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                it.measure(widthMeasureSpec, heightMeasureSpec)
                val measuredHeight = it.measuredHeight
                if (measuredHeight > maxHeight) {
                    // For cards measured at 300, 420 and 380 px, maxHeight ends at 420.
                    maxHeight = measuredHeight
                }
            }

            //Add the item to the collection
            eventWidgetItems.add(eventWidgetItem)
        }

        //Ensure all the items in the banner have the same height
        for (widgetItem in eventWidgetItems) {
            // Heights are set only after every card is measured, so each card gets the tallest
            // value, or 0 if the filler returned no view at all. The banner is added only when at
            // least one event remains, yet notifyDataRefreshed runs either way.
            widgetItem.setSpecificHeight(maxHeight)
        }

        //Create the final banner cell
        if (eventWidgetItems.isNotEmpty()) mWidgetItems.add(GBWidgetBannerItem.Builder(mWidgetId, 117)
                .setWidgetItemsList(eventWidgetItems)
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

    override fun getHeaderType() = 119

    /**
     * Returns false, so this widget's header is requested without a top border.
     */
    override fun applyTopBorderToHeader(): Boolean = false
}
