/*
 * Builds a horizontally scrolling banner widget cell with a segmented story progress pager laid
 * over it. initCell creates and attaches the recycler adapter and reverses the layout for
 * right-to-left. It also sizes the recycler from the widget height and positions and configures
 * the pager, whose segment-finish callback advances the cell's navigation manager. refreshCell
 * applies padding, margins and background info, and reloads the adapter's list only when the group
 * id changes. It then sets the pager's segment count and attaches the pager once there is more
 * than one item. refreshCell reads the adapter that initCell assigns, so initCell must run first
 * on a non-null view.
 */
package com.obvizo.v2.core.widgets.story

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.R
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.shadow.v2.data.BackgroundListInfo
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.GBWidgetUniversalGrenadineIndicator
import com.obvizo.v2.core.widgets.WidgetBannerRecyclerViewAdapter
import com.obvizo.v2.data.Settings
import kotlin.math.max
import kotlin.math.min

open class GBWidgetBannerUniversalStoryIndicator(gbItem: GBWidgetItem) : GBWidgetUniversalGrenadineIndicator
<GBWidgetBannerItem, WidgetBannerUniversalStoryCell.WidgetBannerUniversalCellUIParameters, WidgetBannerUniversalStoryCell>
    (gbItem as GBWidgetBannerItem?
) {
    // Assigned in initCell and used in refreshCell as this.adapter, because refreshCell's own
    // adapter parameter shadows it; reading it before initCell assigns it throws.
    private lateinit var adapter: WidgetBannerRecyclerViewAdapter

    // Bounds for initRecyclerViewChildHeight; with these defaults a positive widget height passes
    // unchanged, e.g. 300 gives max(0, 300) = 300, then min(Int.MAX_VALUE, 300) = 300.
    private var widgetMinHeight = 0
    private var widgetMaxHeight = Int.MAX_VALUE

    override fun getViewCell(context: Context, parent: ViewGroup?): WidgetBannerUniversalStoryCell {
        return WidgetBannerUniversalStoryCell(context)
    }

    override fun getUIParameters(sectionId: String): WidgetBannerUniversalStoryCell.WidgetBannerUniversalCellUIParameters {
        return WidgetBannerUniversalStoryCell.WidgetBannerUniversalCellUIParameters(
            groupId,
            cellConfigItem.getParentGroupSectionId()
        )
    }

    override fun initCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<WidgetBannerUniversalStoryCell>?,
        uiParameters: WidgetBannerUniversalStoryCell.WidgetBannerUniversalCellUIParameters
    ) {
        gbRecyclerViewHolder?.view?.let { view ->
            view.initUI(uiParameters)

            val configs = GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build()
            adapter = WidgetBannerRecyclerViewAdapter(view.getContext(), configs, cellConfigItem.getId())
            view.mRecyclerView.setGBAdapter(adapter)

            // Reverse layout is set only when the layout manager is a LinearLayoutManager, so
            // items run right to left in RTL.
            if (uiParameters.mIsRtl && view.mRecyclerView.getLayoutManager() is LinearLayoutManager) {
                val layoutManager: LinearLayoutManager = view.mRecyclerView.layoutManager as LinearLayoutManager
                layoutManager.reverseLayout = true
            }


            initRecyclerViewChildHeight(view.mRecyclerView)

            val params = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                view.resources.getDimensionPixelSize(R.dimen.story_pager_segment_height)
            )

            // Root padding is added only on the side the pager is anchored to; e.g. pagerAlign
            // "top", gutter 16 and paddingTop 8 give a top margin of 24 and a bottom margin of 16.
            val gutter = Settings.getGbsettingsGutter().getDynamicGutter()
            val onTop = uiParameters.pagerAlign == "top"
            val topBonus = if (onTop) uiParameters.rootPadding.paddingTop else 0
            val bottomBonus = if (onTop) 0 else uiParameters.rootPadding.paddingBottom
            // When the cell begins under the navbar, the top margin becomes navbar height plus
            // gutter, replacing the top padding bonus; this applies whichever way the pager is
            // aligned.
            params.setMargins(
                gutter + uiParameters.rootPadding.paddingLeft,
                if (cellConfigItem.getShouldBeginUnderNavbar()) NavbarUtils.getNavbarHeight(cellConfigItem.getParentGroupSectionId()) + gutter else gutter + topBonus,
                gutter + uiParameters.rootPadding.paddingRight,
                gutter + bottomBonus
            )
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID

            if (onTop) {
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }

            // Both ROUNDED and ROUND background shapes count as round for the pager.
            val isRoundShape =
                uiParameters.mBackgroundShape.type == GBUIShape.ShapeType.ROUNDED || uiParameters.mBackgroundShape.type == GBUIShape.ShapeType.ROUND
            val pager = view.mStoryProgressBarPager
            pager.initUI(
                isRoundShape,
                uiParameters.pagerColor,
                uiParameters.mIsRtl,
                uiParameters.autoScrollEnabled,
                uiParameters.autoScrollIntervalDurationMillis.toLong(),
                object : StoryProgressBarPager.OnSegmentFinishListener {
                    // A finished segment moves to the next item as a non-user action, so no
                    // feedback is played; after the last item it wraps to 0.
                    override fun onSegmentFinished() {
                        view.mNavigationManager.navigateToNextItem(false)
                    }
                },
                0
            )
            pager.layoutParams = params
            // Navigation starts at the first item, matching the pager's starting segment of 0.
            view.mNavigationManager.initStartPosition(0)
        }
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<WidgetBannerUniversalStoryCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: WidgetBannerUniversalStoryCell.WidgetBannerUniversalCellUIParameters,
        position: Int,
        columnPosition: Int
    ) {
        viewHolder?.view?.let { view ->
            val border = if (uiParameters.rootBorder.color != Color.TRANSPARENT)
                getPx(uiParameters.rootBorder.size)
            else
                0
            view.setPadding(border, 0, border, 0)
            view.mRecyclerView.setPadding(
                uiParameters.rootPadding.paddingLeft,
                uiParameters.rootPadding.paddingTop,
                uiParameters.rootPadding.paddingRight,
                uiParameters.rootPadding.paddingBottom
            )

            view.applyMargins(
                cellConfigItem.getShouldApplyMarginLeft(),
                cellConfigItem.getShouldApplyMarginRight(),
                cellConfigItem.getShouldApplyMarginTop(),
                cellConfigItem.getShouldApplyMarginBottom()
            )

            view.setGlobalBackgroundListInfo(
                BackgroundListInfo(
                    cellConfigItem.getGroupId(),
                    cellConfigItem.isFirstItem(),
                    cellConfigItem.isLastItem()
                )
            )

            // The list is reloaded only when the adapter's widget id differs from the group id,
            // ignoring case, so repeated refreshes of the same widget keep the current list and
            // scroll position.
            if (!this.adapter.getCurrentWidgetId()
                    .equals(cellConfigItem.getGroupId(), ignoreCase = true)
            ) {
                this.adapter.setCurrentWidgetId(cellConfigItem.getGroupId())
                this.adapter.addListData((objectData as GBWidgetBannerItem).getWidgetItemsList(), true)
                // After a reload the list jumps to the item position the data marks as initially
                // selected.
                view.mRecyclerView.getLayoutManager()?.scrollToPosition(objectData.initialItemPositionSelection)
            }

            val pager = view.mStoryProgressBarPager
            // The segment count follows the adapter's item count on every refresh.
            pager.segmentCount = this.adapter.itemCount
            // The pager is shown only for more than one item, and the parent check stops it being
            // added twice, since a view that already has a parent cannot be added again.
            if (this.adapter.itemCount > 1 && pager.parent == null) {
                view.cellContent.addView(pager)
            }
        }
    }

    // Sets the recycler height only when the widget height is positive: first raised to
    // widgetMinHeight, then capped by widgetMaxHeight; e.g. min 200, item 150, max 180 gives
    // max(200, 150) = 200, then min(180, 200) = 180.
    private fun initRecyclerViewChildHeight(recycler: View) {
        val itemHeight = objectData.getWidgetHeight()
        if (itemHeight > 0) {
            val recyclerLayoutParams = recycler.layoutParams
            val minHeight = if (widgetMinHeight >= 0) max(widgetMinHeight, itemHeight) else itemHeight
            recyclerLayoutParams.height = if (widgetMaxHeight > 0) min(widgetMaxHeight, minHeight) else minHeight
            recycler.layoutParams = recyclerLayoutParams
        }
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
