/*
 * Turns a list of content items into a single banner of article cards for an immersive story
 * widget. createGBWidgetItemsFromDataList caps the input at mNbItems and skips the rebuild when
 * the current widget items already match. Otherwise it works out one cell size from the screen and
 * the card's UI parameters, makes a cell for each GBArticle, and wraps all the cells in one
 * GBWidgetBannerItem in mWidgetItems before notifying.
 */
package com.obvizo.v2.core.widgets.content.articles.loaders

import android.content.Context
import android.graphics.Color
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBHorizontalUniversalIndicatorHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.meta.immersive_card.ImmersiveCardMetaCell.ImmersiveCardMetaCellUIParameters
import com.obvizo.v2.core.meta.immersive_card.ImmersiveCardMetaCell.ImmersiveCardMetaMapping
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetUtils
import com.obvizo.v2.core.widgets.WidgetsSettings
import kotlin.math.min

class WidgetLoaderArticleImmersiveCardStory(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) :
    WidgetLoaderContent(context, widgetId, listener) {

    override fun createGBWidgetItemsFromDataList(itemsList: MutableList<GBItem>) {
        // Keeps at most mNbItems leading items, copied into a new list: with 8 items and mNbItems
        // 5 only the first five are used, and with fewer items than mNbItems all are kept.
        val itemsToDisplay = ArrayList(itemsList.subList(0, min(itemsList.size, mNbItems)))

        // When the capped list matches the items already built, this returns before the clear, so
        // mWidgetItems is left as it is and notifyDataRefreshed is not called.
        if (WidgetUtils.areGBItemsTheSameAsGBWidgetBannerItemList(itemsToDisplay, mWidgetItems)) {
            return
        }

        mWidgetItems.clear()
        val hasWidgetHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

        val uiUtils = UniversalWidgetUIParametersHelper(
            mWidgetId, mParentSectionWidgetId
        )

        // A single UI parameter object is shared by every cell. Its mapping sends the top info
        // line to the infos font, the title to the title font, the bottom info line to the
        // subtitle font and the address to the texts font.
        val builder = ImmersiveCardMetaCellUIParameters(
            mWidgetId
        , uiUtils
        , object : ImmersiveCardMetaMapping {
            override fun getInfoTopFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mInfosFont
            override fun getTitleFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mTitleFont
            override fun getInfoBottomFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mSubtitleFont
            override fun getAddressFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mTextsFont
        })

        // The width is the screen width minus the root's left and right padding and the left and
        // right margins, and also minus twice the border size (through getPx) when the border is
        // not transparent. For example, 1080 - 16 - 16 - 24 - 24 - 2 × 3 gives 994 when getPx
        // returns 3.
        val cellWidth = UiUtils.getScreenWidth(mContext) - builder.rootPadding.paddingLeft - builder.rootPadding.paddingRight - builder.mMarginLeft - builder.mMarginRight -
                if ( builder.rootBorder.color != Color.TRANSPARENT ) (getPx(builder.rootBorder.size) * 2) else 0
        // Half the screen height, extended by the navbar height when the cell starts behind the header
        val cellHeight = if ( builder.startsBehindHeader && mStartBehindHeaderAllowed ) {
            (UiUtils.getScreenHeight(mContext) * 0.50).toInt() + NavbarUtils.getNavbarHeight(builder.uiParamsHelper.id)
        } else {
            (UiUtils.getScreenHeight(mContext) * 0.50).toInt()
        }

        val bannerItemList = ArrayList<GBWidgetItem>()
        // Only GBArticle items become cells, but index and the first/last flags count positions in
        // itemsToDisplay, including any items that are not articles.
        itemsToDisplay.forEachIndexed { index, item ->
            if (item is GBArticle) {
                bannerItemList.add(
                    GBWidgetItem.Builder(
                        mWidgetId, 123
                    )
                        .setGBData(item)
                        .setId(item.id)
                        .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .setIsFirstItem(index == 0)
                        .setIsLastItem(index == itemsToDisplay.size - 1)
                        .setClickListener {
                            // Opens the article detail screen, built from the parent section id,
                            // the whole displayed list and this card's index, with the lateral
                            // forward enter and exit animations.
                            startActivityWithAnim(
                                NavigationAndDetailsFactory.createArticleDetailIntent(
                                    mParentSectionWidgetId, itemsToDisplay, index, mContext
                                ),
                                R.anim.activity_forward_enter_lateral_animation,
                                R.anim.activity_forward_exit_lateral_animation
                            )
                        }
                        .setUniversalIndicatorHelper(
                            GBUniversalIndicatorHelper(
                                horizontalHelper = GBHorizontalUniversalIndicatorHelper()
                            )
                        )
                        .setUniversalUIParameters(builder)
                        .setSpecificHeight(cellHeight)
                        .setSpecificWidth(cellWidth)
                        .build()
                )
            }
        }

        // The banner is added only if at least one article produced a cell; otherwise mWidgetItems
        // stays empty after the clear above.
        if (!bannerItemList.isNullOrEmpty()) {
            // The top margin and the first-item flag apply only when the widget has no header. The
            // banner begins under the navbar under the same condition that lengthened cellHeight.
            mWidgetItems.add(
                GBWidgetBannerItem.Builder(mWidgetId, 124)
                    .setWidgetItemsList(bannerItemList)
                    .setId(mWidgetId+"_BANNER")
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShouldApplyMarginTop(!hasWidgetHeader)
                    .setShouldApplyMarginBottom(true)
                    .setShouldApplyMarginLeft(true)
                    .setShouldApplyMarginRight(true)
                    .setShouldApplyPaddingTop(true)
                    .setShouldApplyPaddingBottom(true)
                    .setIsFirstItem(!hasWidgetHeader)
                    .setIsLastItem(true)
                    .setShouldBeginUnderNavbar(if (builder.startsBehindHeader && mStartBehindHeaderAllowed) true else false)
                    .build()
            )
        }
        // Runs after every rebuild, including one that produced no banner.
        notifyDataRefreshed()
    }

    override fun applyTopBorderToHeader(): Boolean {
        return false
    }

    override fun isSupportingGlobalBackground(): Boolean {
        return true
    }

    override fun getHeaderType(): Int {
        return 119
    }
}
