/*
 * Builds the shared behaviour for recycler indicators whose cells are CommonCell3 views, wrapping
 * subclass hooks with common layout rules. initCell sizes the cell and sets the divider margins,
 * then calls initCellUI, then may style the cell's background, border and shadow or put the shadow
 * on the thumbnail instead. refreshCell calls refreshCellUI, then may set the top spacing and
 * separator from the item position. Two boolean hooks decide whether each shared block runs, and
 * getThumbnailShadow supplies the view that receives the thumbnail shadow.
 */
package com.obvizo.v2.core.common.indicators

import android.graphics.Color
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.updateLayoutParams
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.GutterType
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2
import com.obvizo.v2.core.common.views.cells.CommonCell3
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import kotlin.math.max

/**
 * Common class that factorize all the logic common to all indicators that instantiate CommonCell3.
 */
abstract class CommonCell3Indicator<ViewType : CommonCell3<UIParametersType>, ObjectDataType : Any, UIParametersType : CommonListCellBaseUIParameters>(
    dataObject: ObjectDataType
) : GBRecyclerViewIndicator<ViewType, ObjectDataType, UIParametersType>(dataObject) {

    /**
     * Checked once per initCell; when false, only the size, divider margins and initCellUI are
     * applied.
     */
    abstract fun shouldApplyCommonMarginsShapeAndShadowRules(): Boolean

    /**
     * Checked once per refreshCell; when false, the top spacing and separator visibility are left
     * to refreshCellUI.
     */
    abstract fun shouldApplyCommonSpacingAndDividerRules(): Boolean

    /**
     * Runs after the size and divider margins are set and before the common shape and shadow
     * rules, so those rules can override its styling.
     */
    abstract fun initCellUI(
        gbRecyclerViewHolder: GBRecyclerViewHolder<ViewType>,
        uiParameters: UIParametersType
    )

    /**
     * Runs before the common spacing and separator rules, which can override it.
     */
    abstract fun refreshCellUI(
        viewHolder: GBRecyclerViewHolder<ViewType>,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParameters: UIParametersType,
        position: Int,
        columnPosition: Int
    )

    /**
     * A null result makes both thumbnail shape and shadow calls no-ops.
     */
    abstract fun getThumbnailShadow(gbRecyclerViewHolder: GBRecyclerViewHolder<ViewType>): GBBackgroundViewV2?

    override fun initCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<ViewType>,
        uiParameters: UIParametersType
    ) {
        // Replaces any existing layout params: full width, height from content.
        gbRecyclerViewHolder.view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        gbRecyclerViewHolder.view.mCellDivider.updateLayoutParams<MarginLayoutParams> {
            marginEnd = uiParameters.mCommonGutter.getDynamicGutter()
            marginStart = uiParameters.mCommonGutter.getDynamicGutter()
        }

        // Called before the common rules so that they are applied last.
        initCellUI(gbRecyclerViewHolder, uiParameters)

        if(shouldApplyCommonMarginsShapeAndShadowRules()) {
            with(gbRecyclerViewHolder.view) {
                if (uiParameters.hasHorizontalMargins()) {
                    showCellSeparator(false)
                    setCellBackgroundColor(uiParameters.mCellBackgroundColor)
                    applyCellShape(uiParameters.mBackgroundShape)

                    // A transparent border with a transparent background falls back to the
                    // thumbnail shadow, so the cell shadow needs a visible border or background.
                    if (uiParameters.mBorderColor != Color.TRANSPARENT || uiParameters.mCellBackgroundColor != Color.TRANSPARENT) {
                        setCellBorderColor(uiParameters.mBorderColor, uiParameters.mBorderSize)
                        applyShadowCellShadow(uiParameters.mShadow, uiParameters.mBackgroundShape)
                    } else {
                        applyShadowOnThumb(gbRecyclerViewHolder, uiParameters)
                    }
                } else {
                    applyShadowOnThumb(gbRecyclerViewHolder, uiParameters)
                }
            }
        }
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<ViewType>,
        adapter: GBBaseRecyclerAdapter<*>,
        uiParameters: UIParametersType,
        position: Int,
        columnPosition: Int
    ) {

        refreshCellUI(viewHolder, adapter, uiParameters, position, columnPosition)
        if(shouldApplyCommonSpacingAndDividerRules()) {
            with(viewHolder.view) {
                if (uiParameters.hasHorizontalMargins()) {
                    // Position 0 gets no top spacing; for example, a half gutter of 8 and
                    // mMarginLeft of 16 gives 16 for every later row.
                    val topSpacing =
                        if (position != 0) max(
                            uiParameters.mCommonGutter.getDynamicGutter(
                                GutterType.HALF
                            ), uiParameters.mMarginLeft
                        ) else 0

                    applyCellTopSpacing(topSpacing)
                    showCellSeparator(false)
                } else {
                    // Hides the separator only under the last item; with 5 items, positions 0 to 3
                    // show it and position 4 does not.
                    showCellSeparator(position != adapter.gbItemsCount - 1)
                }
            }
        }
    }

    private fun applyShadowOnThumb(
        gbRecyclerViewHolder: GBRecyclerViewHolder<ViewType>,
        uiParams: UIParametersType
    ) {
        // The thumbnail view is fetched separately for each call; the shadow uses the same thumb
        // shape as the outline.
        getThumbnailShadow(gbRecyclerViewHolder)?.setSettingsShape(uiParams.mThumbShape)
        getThumbnailShadow(gbRecyclerViewHolder)?.setSettingsShadow(uiParams.mShadow, uiParams.mThumbShape)
    }
}
