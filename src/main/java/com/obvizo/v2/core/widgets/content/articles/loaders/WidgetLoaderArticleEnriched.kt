/*
 * Builds the enriched article cells for one widget from a list of content items. Input beyond
 * mNbItems is dropped, the inherited mWidgetItems is cleared, and each GBArticle becomes a
 * GBWidgetItem with shared EnrichedMetaCell parameters. notifyDataRefreshed runs only after every
 * cell has been added. The first and last flags, margins and separators depend on the cell's
 * position and on whether the widget header is enabled. A tap opens the article detail screen on
 * the truncated list at the tapped index.
 */
package com.obvizo.v2.core.widgets.content.articles.loaders

import android.content.Context
import android.view.View

import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBWidgetIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf
import com.obvizo.v2.core.common.views.cells.universal.models.UniversalSeparatorInfo
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.meta.enriched.EnrichedMetaCell
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.modules.ads.AdsModuleManager

import java.util.ArrayList

class WidgetLoaderArticleEnriched(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContent(context, widgetId, listener) {

	override fun getHeaderType(): Int {
		return 119
	}

	override fun applyTopBorderToHeader(): Boolean {
		return false
	}

	/**
	 * Process data and create corresponding GBWidgetItems
	 * @param itemsList List containing all the data
	 */
	override fun createGBWidgetItemsFromDataList(itemsList: List<GBItem>?) {
		// A null itemsList fails at `!!` with NullPointerException. For example, 2 items with
		// mNbItems 4 keep both, and 10 items keep indices 0 to 3. The click listeners capture this
		// truncated copy.
		val newItemsList: ArrayList<GBItem> = ArrayList(itemsList!!.subList(0, Math.min(itemsList.size, mNbItems)))
		// A visible header means index 0 loses the first flag and the top margin, but it keeps its
		// top padding.
		val isHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

		// Without this clear, each refresh would add its cells after the previous set.
		mWidgetItems.clear()

		val cellUiParams = UniversalWidgetUIParametersHelper(mWidgetId, mParentSectionWidgetId)
		// The enriched parameters are built once for all cells. Their divider color, rootSpacing,
		// rootPadding and contentPadding feed the separator below.
		val params: UniversalUIParameters = EnrichedMetaCell.EnrichedMetaCellUIParameters(mWidgetId, cellUiParams, WidgetLoaderArticleEnrichedUiParams(), true, false)

		if (AdsModuleManager.getInstance().isModuleActivated()) {
			AdsModuleManager.getInstance().bridgeImplementation.nativeAdsManagerInstance
			throw NullPointerException()
		}

		// The index is a position in the truncated list, and entries that are not GBArticle still
		// take up a position. The flags and the detail screen's starting item follow that list.
		newItemsList.forEachIndexed { index, newItem ->
			if (newItem is GBArticle) {
				// No separator is added after the last position or when mDividerColor is 0. For
				// example, rootSpacing 20, paddingRight 10 and contentPadding 6 give marginBottom
				// -10 and marginRight 16.
				mWidgetItems.add(GBWidgetItem.Builder(mWidgetId, 118)
					.setGBData(newItem)
					.setId(newItem.id)
					.setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
					.setIsFirstItem(index == 0 && isHeaderEnabled.not())
					.setIsLastItem(index == newItemsList.size - 1)
					.setShouldApplyMarginTop(index == 0 && isHeaderEnabled.not())
					.setShouldApplyMarginBottom(index == newItemsList.size - 1)
					.setShouldApplyPaddingTop(index == 0)
					.setShouldApplyPaddingBottom(index == newItemsList.size - 1)
					.setShouldApplyPaddingLeft(true)
					.setShouldApplyPaddingRight(true)
					.setClickListener { v: View ->
						startActivityWithAnim(NavigationAndDetailsFactory.createArticleDetailIntent(mParentSectionWidgetId, newItemsList, index, mContext), R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
					}
					.setUniversalIndicatorHelper(GBUniversalIndicatorHelper(indicatorHelper = GBWidgetIndicatorHelper()))
					.setUniversalUIParameters(params)
					.setDecorationConfig(CellDecorationVerticalConf())
					.setSeparatorInfo(if (params.mDividerColor != 0 && index != newItemsList.size - 1) UniversalSeparatorInfo(params.mDividerColor, marginBottom = -params.rootSpacing / 2, marginLeft = params.rootPadding.paddingLeft + params.contentPadding, marginRight = params.rootPadding.paddingRight + params.contentPadding) else null)
					.build())
			}
		}

		// This runs once, after mWidgetItems holds every new cell.
		notifyDataRefreshed()
	}

}
