/*
 * Turns a list of content items into a single banner of event cells.
 * createGBWidgetItemsFromDataList caps the input at mNbItems and always clears and rebuilds
 * mWidgetItems. It makes each GBEvent a GBWidgetEvent cell with span width 1, then wraps the cells
 * in one GBWidgetBannerItem and notifies listeners.
 */
package com.obvizo.v2.core.widgets.content.events.loaders

import android.content.Context
import android.view.View
import com.obvizo.v2.R
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.events.data.GBWidgetEvent

class WidgetLoaderEventImmersiveCardBanner(context: Context,widgetId: String,listener: WidgetLoader.WidgetLoaderListener) : BaseWidgetLoaderEvent(context, widgetId, listener) {

    override fun createGBWidgetItemsFromDataList(itemsList: List<GBItem>) {
        // Keeps at most mNbItems leading items: 3 items with mNbItems 10 keeps all three, and 12
        // items keeps ten.
        val items = ArrayList(itemsList.subList(0, Math.min(itemsList.size, mNbItems)))
        // Nothing compares the new items with the existing ones, so every call clears and
        // rebuilds, even when the data has not changed.
        mWidgetItems.clear()
        val hasHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)
        val cellsList = ArrayList<GBWidgetItem>()

        for (i in items.indices) {
            // Items that are not events are skipped, but i still indexes the capped list, so the
            // first/last flags and the detail intent use positions that count those items.
            if (items[i] is GBEvent) {

                val currentEvent = items[i] as GBEvent

                cellsList.add(
                    GBWidgetEvent.Builder(mWidgetId, 112)
                        .setGBEvent(currentEvent)
                        .setSpanWidth(1F)
                        .setId(currentEvent.id)
                        .setIsFirstItem(i == 0)
                        .setIsLastItem(i == items.size -1)
                        .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .setClickListener(View.OnClickListener {
                            // Opens the event detail screen for position i in the capped list,
                            // with the lateral forward animations.
                            startActivityWithAnim(
                                NavigationAndDetailsFactory.createEventDetailIntent(
                                    mParentSectionWidgetId,
                                    items,
                                    i,
                                    mContext
                                ),
                                R.anim.activity_forward_enter_lateral_animation,
                                R.anim.activity_forward_exit_lateral_animation
                            )
                        }).build())
            }
        }

        if (!cellsList.isNullOrEmpty()) {
            // Built only when some event produced a cell, and a lone cell is centered. Each cell's
            // parent group comes from the widget settings, while the banner's parent group is
            // mParentSectionWidgetId. The top margin and the first-item flag apply only when there
            // is no header.
            mWidgetItems.add(
                GBWidgetBannerItem.Builder(mWidgetId, 106)
                    .setShouldCenterSingleItem(true)
                    .setWidgetItemsList(cellsList)
                    .setId(mWidgetId+"_BANNER")
                    .setParentGroupSectionId(mParentSectionWidgetId)
                    .setShouldApplyMarginTop(!hasHeader)
                    .setShouldApplyMarginBottom(true)
                    .setShouldApplyPaddingTop(true)
                    .setShouldApplyPaddingBottom(true)
                    .setIsFirstItem(!hasHeader)
                    .setIsLastItem(true)
                    .build()
            )
        }
        notifyDataRefreshed()
    }

    /**
     * Returns false, so this widget does not use the global background.
     */
    override fun isSupportingGlobalBackground(): Boolean {
        return false
    }

    override fun applyTopBorderToHeader(): Boolean {
        return false
    }

    override fun getHeaderType(): Int {
        return 98
    }
}
