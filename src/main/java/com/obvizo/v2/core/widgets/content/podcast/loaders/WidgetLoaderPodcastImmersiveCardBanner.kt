/*
 * Turns the loaded item list into one horizontal banner of sound cards for this widget. It
 * refreshes the base data first, trims the list to the item limit, and builds one card for each
 * GBSound, with a click that opens the sound detail screen. Then it wraps all the cards in a
 * single banner item and notifies listeners. The banner's top margin and first-item flag depend on
 * whether the widget shows a header.
 */
package com.obvizo.v2.core.widgets.content.podcast.loaders

import android.content.Context

import com.obvizo.v2.R
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.content.podcast.data.GBWidgetPodcast
import com.obvizo.v2.data.Settings

import org.apache.commons.lang3.StringUtils

class WidgetLoaderPodcastImmersiveCardBanner(context: Context, widgetId : String, listener : WidgetLoader.WidgetLoaderListener) :
    WidgetLoaderPodcastBase(context, widgetId, listener) {

    override fun isSupportingGlobalBackground(): Boolean = false

    override fun createGBWidgetItemsFromDataList(itemsList: List<GBItem>?) {
        super.createGBWidgetItemsFromDataList(itemsList)
        // The `!!` makes a null list throw here, so this assumes the base call always gets real
        // data. The copy keeps at most mNbItems entries from the front: for example, 10 items with
        // mNbItems 4 keeps indices 0 to 3, and 2 items with mNbItems 4 keeps both.
        val finalList = ArrayList(itemsList!!.subList(0, Math.min(itemsList.size, mNbItems)))
        // Cleared after the super call so that this loader's banner is the only entry in
        // mWidgetItems.
        mWidgetItems.clear()
        val hasHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(widgetId)

        val items = ArrayList<GBWidgetItem>()
        // Non-GBSound entries are skipped. The first and last flags, and the click index, still
        // use the position in finalList.
        finalList.forEachIndexed { index, element ->
            if (element is GBSound) {
                val item = GBWidgetPodcast.Builder(mWidgetId, 116)
                    .setGBSound(element)
                    .setPlaylist(getWidgetPlaylist())
                    .setId(element.id)
                    .setIsFirstItem(index == 0)
                    .setIsLastItem(index == finalList.size - 1)
                    .setParentGroupSectionId(mParentSectionWidgetId)
                    .setClickListener {
                        val sectionService = Settings.getGbsettingsSectionsService(mParentSectionWidgetId)
                        // Only numeric section ids can be passed as a section index
                        val sectionIndex = if (StringUtils.isNumeric(mParentSectionWidgetId)) mParentSectionWidgetId.toInt() else -1
                        // The whole trimmed finalList goes to the detail screen along with the
                        // tapped index, so the detail screen can move through the same items the
                        // banner shows.
                        startActivityWithAnim(
                            NavigationAndDetailsFactory.createSoundDetailIntent(mParentSectionWidgetId, finalList, index, mContext, sectionService, sectionIndex, widgetId),
                            R.anim.activity_forward_enter_lateral_animation,
                            R.anim.activity_forward_exit_lateral_animation
                        )
                    }
                    .build()
                items.add(item)
            }
        }

        // No banner is added when no GBSound was found, which leaves mWidgetItems empty.
        if (items.isNotEmpty()) {
            // With a header shown, the header sits above the banner, so the banner drops its top
            // margin and is not marked first. With no header, the banner takes both.
            mWidgetItems.add(
                GBWidgetBannerItem.Builder(mWidgetId, 106)
                    .setShouldCenterSingleItem(true)
                    .setWidgetItemsList(items)
                    .setId(mWidgetId + "_BANNER")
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
        // Runs even when the banner was not added, so listeners also hear about an empty result.
        notifyDataRefreshed()
    }

    override fun getHeaderType(): Int = 98

    override fun applyTopBorderToHeader(): Boolean = false

    override fun hasLimitedWidgetItems(): Boolean = true

}
