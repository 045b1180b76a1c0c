/*
 * Builds the condensed article cells for one widget from a list of content items. The list is cut
 * to at most mNbItems entries, the inherited mWidgetItems is cleared and refilled with one
 * GBWidgetItem per GBArticle, and then notifyDataRefreshed runs. Every cell shares one
 * CondensedMetaCell parameter object and takes its edge flags from its position and the widget's
 * header setting. Tapping a cell opens the article detail screen for the truncated list at that
 * cell's index.
 */
package com.obvizo.v2.core.widgets.content.articles.loaders

import android.content.Context
import android.view.View

import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBWidgetIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf
import com.obvizo.v2.core.common.views.cells.universal.models.UniversalSeparatorInfo
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.meta.condensed.CondensedMetaCell
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderContent
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.modules.ads.AdsModuleManager

import java.util.ArrayList

class WidgetLoaderArticleCondensed(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContent(context, widgetId, listener) {

	override fun getHeaderType(): Int = 119

	override fun applyTopBorderToHeader(): Boolean = false

	/**
	 * Process data and create corresponding GBWidgetItems
	 * @param itemsList List containing all the data
	 */
	override fun createGBWidgetItemsFromDataList(itemsList: List<GBItem>?) {
		// `!!` throws NullPointerException when itemsList is null. The copy keeps the first
		// min(size, mNbItems) items: 7 items with mNbItems 5 keep indices 0 to 4, and 3 items are
		// all kept. Click listeners pass this copy, not the caller's list, to the detail screen.
		val newItemsList: ArrayList<GBItem> = ArrayList(itemsList!!.subList(0, Math.min(itemsList.size, mNbItems)))
		// With the header shown, the first cell is neither flagged first nor given a top margin,
		// because the header sits above it. It still gets top padding.
		val isHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(this@WidgetLoaderArticleCondensed.mWidgetId)

		// Clearing first makes a refresh replace the earlier cells instead of appending to them.
		mWidgetItems.clear()

		val cellUiParams = UniversalWidgetUIParametersHelper(this@WidgetLoaderArticleCondensed.mWidgetId, this@WidgetLoaderArticleCondensed.mParentSectionWidgetId)
		// One instance is shared by all cells, and its divider color and spacing also size the
		// separators.
		val params = CondensedMetaCell.CondensedMetaCellUIParameters(this@WidgetLoaderArticleCondensed.mWidgetId, cellUiParams, WidgetLoaderArticleCondensedUiParams())

		if (AdsModuleManager.getInstance().isModuleActivated()) {
			AdsModuleManager.getInstance().bridgeImplementation.nativeAdsManagerInstance
			throw NullPointerException()
		}

		// The index counts positions in the truncated list, and non-article entries there still
		// take up a position. The first and last flags and the click position follow that list.
		newItemsList.forEachIndexed { index, newItem ->
			if (newItem is GBArticle) {
				// A separator is added under each cell except the last, and only when
				// mDividerColor is non-zero. For example, rootSpacing 16, paddingLeft 12 and
				// contentPadding 8 give marginBottom -8 and marginLeft 20.
				mWidgetItems.add(GBWidgetItem.Builder(this@WidgetLoaderArticleCondensed.mWidgetId, 120)
					.setGBData(newItem)
					.setId(newItem.id)
					.setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(this@WidgetLoaderArticleCondensed.mWidgetId))
					.setIsFirstItem(index == 0 && isHeaderEnabled.not())
					.setIsLastItem(index == newItemsList.size - 1)
					.setShouldApplyMarginTop(index == 0 && isHeaderEnabled.not())
					.setShouldApplyMarginBottom(index == newItemsList.size - 1)
					.setShouldApplyPaddingTop(index == 0)
					.setShouldApplyPaddingBottom(index == newItemsList.size - 1)
					.setShouldApplyPaddingLeft(true)
					.setShouldApplyPaddingRight(true)
					.setClickListener { v: View ->
						startActivityWithAnim(NavigationAndDetailsFactory.createArticleDetailIntent(this@WidgetLoaderArticleCondensed.mParentSectionWidgetId, newItemsList, index, mContext), R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
					}
					.setUniversalIndicatorHelper(GBUniversalIndicatorHelper(indicatorHelper = GBWidgetIndicatorHelper()))
					.setUniversalUIParameters(params)
					.setDecorationConfig(CellDecorationVerticalConf())
					.setSeparatorInfo(if (params.mDividerColor != 0 && index != newItemsList.size - 1) UniversalSeparatorInfo(params.mDividerColor, marginBottom = -params.rootSpacing / 2, marginLeft = params.rootPadding.paddingLeft + params.contentPadding, marginRight = params.rootPadding.paddingRight + params.contentPadding) else null)
					.build())
			}
		}

		// This call comes after the loop, so listeners see the full rebuilt list.
		notifyDataRefreshed()
	}
}
