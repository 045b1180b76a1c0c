/*
 * Turns a list of catalog variants into one full-screen horizontal slideshow widget. It keeps at
 * most mNbItems variants and wraps each non-null one in a GBWidgetVariant. All of them are grouped
 * into a single GBWidgetBannerItem that pages horizontally with an indicator and auto-scroll.
 * Listeners are then notified through notifyDataRefreshed.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders

import android.content.Context

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetUtils
import com.obvizo.v2.core.widgets.WidgetsSettings

import kotlin.math.min

class WidgetLoaderCatalogSlideshow(
    context: Context,
    widgetId: String,
    listener: WidgetLoader.WidgetLoaderListener
) : WidgetLoaderContentCommerce(context, widgetId, listener) {

    override fun createGBWidgetItemsFromDataList(itemsList: MutableList<GBVariant>?) {
        // A null list makes !! throw. The first min(size, mNbItems) entries are kept: with 10
        // variants and mNbItems 5 it keeps 5, and with 3 variants it keeps all 3. The ArrayList
        // copy detaches the result from the caller's list.
        val items: ArrayList<GBVariant?> = ArrayList(itemsList!!.subList(0, min(itemsList.size, mNbItems)))

        // Clearing first keeps a repeated load from adding a second banner next to the old one.
        mWidgetItems.clear()

        val widgetItemsList = ArrayList<GBWidgetItem>()

        items.forEach { item ->
            if (item != null) {
                widgetItemsList.add(
                    GBWidgetVariant.Builder(mWidgetId, 85)
                        .setVariant(item)
                        .setId(item.id)
                        .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .build()
                )
            }
        }

        // When no non-null variant is left, as with mNbItems 0, no banner is added, but
        // notifyDataRefreshed still runs with mWidgetItems empty.
        if (!widgetItemsList.isNullOrEmpty()){
            mWidgetItems.add(
                GBWidgetBannerItem.Builder(mWidgetId, 20)
                    .setOnlyVerticalMargin(false)
                    .setWidgetItemsList(widgetItemsList)
                    .setDisplayPagerIndicator(true)
                    .setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT)
                    .setEnablePagerImmersiveFeedback(true)
                    .setWidgetHeight(
                        WidgetUtils.getHeightForFullScreenWidget(
                            mContext,
                            isUnderNavbarEnabled(0)
                        )
                    )
                    .setShouldBeginUnderNavbar(isUnderNavbarEnabled(0))
                    .setSpanWidth(1f)
                    .setId(mWidgetId + "_BANNER")
                    .setShouldApplyMarginBottom(true)
                    .setShouldApplyMarginTop(true)
                    .setShouldApplyBottomCorners(true)
                    .setShouldApplyTopCorners(true)
                    .setShouldApplyRightCorners(true)
                    .setShouldApplyLeftCorners(true)
                    .setAutoScrollAuthorized(true)
                    .setParentGroupSectionId(
                        WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId)
                    )
                    .build()
            )
        }
        notifyDataRefreshed()
    }

    override fun applyTopBorderToHeader(): Boolean = true

    override fun isSupportingGlobalBackground(): Boolean {
        return false
    }
}
