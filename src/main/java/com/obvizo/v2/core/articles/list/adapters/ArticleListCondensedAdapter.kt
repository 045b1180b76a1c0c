/*
 * Builds a single-column linear list of condensed article cells. Each call to addListData wraps
 * every article in a GBCellConfigItem that carries its position flags, the shared UI parameters,
 * an optional divider and a click handler that opens the article detail screen. It then hands the
 * resulting indicators to the base adapter. The last non-null batch is also kept in mListData.
 */
package com.obvizo.v2.core.articles.list.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleListCondensedIndicator
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalSectionUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf
import com.obvizo.v2.core.common.views.cells.universal.models.UniversalSeparatorInfo
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.meta.condensed.CondensedMetaCell

class ArticleListCondensedAdapter(c: Context, sectionId: String?) :
    GBBaseRecyclerAdapter<GBArticle>(c, sectionId) {

    /**
     * Holds only the most recent non-null batch, replaced on every such call whatever
     * cleanListBefore says.
     */
    private val mListData = ArrayList<GBArticle>()

    override fun getLayoutManagerType() =
        GBRecyclerLayoutManagerType.LINEAR_LAYOUT

    override fun getGBColumnsCount() = 1

    override fun addListData(listData: List<GBArticle>?, cleanListBefore: Boolean) {
        val listToAdd: ArrayList<GBRecyclerViewIndicator<*, *, *>> = ArrayList()

        val uiSectionParams =
            UniversalSectionUIParametersHelper(mSectionId)
        // Built once per call and shared by every cell of the batch; its divider color and spacing
        // also drive the separators below.
        val uiParams = CondensedMetaCell.CondensedMetaCellUIParameters(
            mSectionId, uiSectionParams, object : UniversalUIParameters.UniversalUIParametersCustomValues {}
        )

        when (listData) {
            // A null list adds no cells and leaves mListData as it was, but the base adapter is
            // still called with an empty list and cleanListBefore.
            null -> {
                //do nothing
            }
            else -> {
                // Copy of this batch only, captured by every click handler and passed with the
                // tapped index to the detail intent, so the detail screen sees this batch even if
                // earlier batches were appended before it.
                val mutableList = ArrayList<GBItem>(listData)
                // Traced for three articles: index 0 is first and gets top margin and padding,
                // index 2 is last and gets bottom margin and padding, and index 1 gets neither.
                // Indices 0 and 1 get a divider unless the divider color is transparent. The
                // divider sits half the root spacing above the cell (a spacing of 16 gives
                // marginTop -8) and is inset on each side by the content padding plus the root
                // padding.
                listData.forEachIndexed { index, data ->
                    //We add a configitem for every article data
                    val configItem: GBCellConfigItem = GBCellConfigItem.Builder()
                        .setGBData(data)
                        .setId(data.id)
                        .setIsFirstItem(index == 0)
                        .setIsLastItem(index == listData.size - 1)
                        .setShouldApplyMarginTop(index == 0)
                        .setShouldApplyMarginBottom(index == listData.size - 1)
                        .setShouldApplyPaddingTop(index == 0)
                        .setShouldApplyPaddingBottom(index == listData.size - 1)
                        .setShouldApplyPaddingLeft(true)
                        .setShouldApplyPaddingRight(true)
                        .setClickListener {
                            NavigationAndDetailsFactory.createArticleDetailIntent(
                                mSectionId,
                                mutableList,
                                index,
                                mContext
                            ).run {
                                mContext.startActivity(this)
                                // The cast needs mContext to be an Activity, otherwise the click
                                // throws; the forward transition is applied right after the detail
                                // activity is started.
                                NavigationAnimationUtils.overrideForwardAnimation(mContext as Activity, mSectionId)
                            }
                        }
                        .setUniversalIndicatorHelper(GBUniversalIndicatorHelper())
                        .setUniversalUIParameters(uiParams)
                        .setDecorationConfig(CellDecorationVerticalConf())
                        .setSeparatorInfo(
                            if (uiParams.mDividerColor != Color.TRANSPARENT && index != listData.size - 1)
                                UniversalSeparatorInfo(
                                    uiParams.mDividerColor,
                                    marginTop = -(uiParams.rootSpacing / 2),
                                    marginLeft = uiParams.contentPadding + uiParams.rootPadding.paddingLeft,
                                    marginRight = uiParams.contentPadding + uiParams.rootPadding.paddingRight
                                )
                            else null
                        ).build()
                    listToAdd.add(
                        ArticleListCondensedIndicator(
                            configItem
                        )
                    )
                }
                mListData.clear()
                mListData.addAll(listData)
            }
        }

        addGBListIndicators(listToAdd, cleanListBefore)
    }
}
