/*
 * Builds a horizontal banner of equal-height visual cards for sounds, one card for each GBSound in
 * the trimmed item list. One meta cell and its filler are filled and measured for each card at a
 * fixed width of 70% of the screen. The tallest measured height is then given to every card so the
 * row lines up. The cards are wrapped in one banner item, each with a click that opens the sound
 * detail screen, and listeners are then notified.
 */
package com.obvizo.v2.core.widgets.content.podcast.loaders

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
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell.VisualCardMetaCellUIParameters
import com.obvizo.v2.core.sounds.list.fillers.SoundVisualCardsFiller
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.data.Settings

import org.apache.commons.lang3.StringUtils

import unnamed.GBSoundPlaylistData

class WidgetLoaderSoundVisualCards(context: Context, widgetId : String, listener : WidgetLoader.WidgetLoaderListener) :
WidgetLoaderPodcastBase(context, widgetId, listener) {

    override fun createGBWidgetItemsFromDataList(itemsList: List<GBItem>?) {
        super.createGBWidgetItemsFromDataList(itemsList)
        // This single cell and filler are used only to measure each card's height, and they are
        // filled again for every item.
        val cell = VisualCardMetaCell(mContext)
        val filler = SoundVisualCardsFiller(cell)
        // Same trimming as elsewhere: at most mNbItems entries from the front, and a null list
        // throws because of `!!`.
        val finalList = ArrayList(itemsList!!.subList(0, itemsList.size.coerceAtMost(mNbItems)))
        val showHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)
        mWidgetItems.clear()
        // MAPPING
        val mapping = object : VisualCardMetaCell.VisualCardMetaMapping {
            override fun getInfoTopFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont? {
                return uiParameters.mInfosFont
            }

            override fun getTitleFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont? {
                return uiParameters.mTitleFont
            }

            override fun getInfoBottomFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont? {
                return uiParameters.mSubtitleFont
            }
        }
        val visualCardsUIHelper = UniversalWidgetUIParametersHelper(mWidgetId, mParentSectionWidgetId)
        val itemParams =
            VisualCardMetaCellUIParameters(mWidgetId, visualCardsUIHelper, mapping, false, false, false, false, false, true, false, true)
        
        // Replaces the root padding with a freshly built GBSettingsPadding before any card is
        // filled or measured.
        itemParams.setRootPadding(GBSettingsPadding())
        var largestHeight = 0
        // Card width is 70% of the screen width minus the item's side margins. For example, a 1080
        // px screen with 16 px margins gives 756 − 32 = 724 px. The same width is used both for
        // measuring and as each card's specific width.
        val itemWithForCell = (UiUtils.getScreenWidth(mContext) * 0.7 - itemParams.mMarginLeft - itemParams.mMarginRight).toInt()
        val finalItems = ArrayList<GBWidgetItem>()
        finalList.forEachIndexed { index, it ->
            if (it is GBSound) {
                // Items and the banner take their parent section from the widget settings, while
                // the click handler uses mParentSectionWidgetId.
                val newItem = GBWidgetItem.Builder(mWidgetId, 127)
                    .setGBData(GBSoundPlaylistData(it, getWidgetPlaylist(), WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId), mWidgetId))
                    .setId(it.id)
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setIsFirstItem(index == 0)
                    .setIsLastItem((index == finalList.size-1))
                    .setSpecificWidth(itemWithForCell)
                    .setClickListener { 
                        val sectionService = Settings.getGbsettingsSectionsService(mParentSectionWidgetId)
                        // Only numeric section ids can be passed as a section index
                        val sectionIndex = if (StringUtils.isNumeric(mParentSectionWidgetId)) mParentSectionWidgetId.toInt() else -1
                        startActivityWithAnim(
                            NavigationAndDetailsFactory.createSoundDetailIntent(mParentSectionWidgetId, finalList, index, mContext, sectionService, sectionIndex, mWidgetId),
                            R.anim.activity_forward_enter_lateral_animation,
                            R.anim.activity_forward_exit_lateral_animation
                        )
                    }
                    .setShowBorderTop(index == 0)
                    .setShowBorderBottom(index == finalList.size-1)
                    .setUniversalUIParameters(
                        itemParams
                    )
                    .setDecorationConfig(CellDecorationHorizontalConf())
                    .setUniversalIndicatorHelper(
                        GBHorizontalUniversalIndicatorHelper(
                            GBWidgetIndicatorHelper()
                        )
                    )
                    .build()
                // Fills the shared cell with this card's data, then measures it at exactly the
                // card width with an unconstrained height, so that measuredHeight reflects the
                // content.
                val height = filler.fillCellWithInfo(newItem, itemParams, index == 0)?.let {
                    it.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            itemWithForCell,
                            View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    it.measuredHeight
                } ?: 0
                if (height > largestHeight)
                    largestHeight = height
                
                    
                finalItems.add(newItem)
            }
        }
        // Every card gets the tallest height only after all cards are measured. For example,
        // heights 300, 340 and 310 all become 340.
        finalItems.forEach {
            it.specificHeight = largestHeight
        }
        // No banner is added when there are no sound cards.
        if (finalItems.isNotEmpty()) {
            mWidgetItems.add(
                GBWidgetBannerItem.Builder(mWidgetId, 117)
                    .setWidgetItemsList(finalItems)
                    .setShouldCenterSingleItem(true)
                    .setId(mWidgetId + "_BANNER")
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShouldApplyMarginTop(!showHeader)
                    .setShouldApplyMarginBottom(true)
                    .setShouldApplyPaddingTop(true)
                    .setShouldApplyPaddingBottom(true)
                    .setIsFirstItem(!showHeader)
                    .setIsLastItem(true)
                    .build()
            )
        }

        
        // Called whether or not a banner was added.
        notifyDataRefreshed()
    }

    override fun getHeaderType(): Int = 119
    override fun applyTopBorderToHeader(): Boolean = false
    
    override fun hasLimitedWidgetItems(): Boolean = true

}
