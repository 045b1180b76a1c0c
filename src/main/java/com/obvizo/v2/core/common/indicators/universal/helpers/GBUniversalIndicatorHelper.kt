package com.obvizo.v2.core.common.indicators.universal.helpers

import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.data.models.config.GBCellConfigItem

/**
 * How a universal cell is spaced in its list, from its item's place (first, last, which margins and
 * paddings apply) and the UI parameters: in a vertical list by default, in a horizontal one (a
 * widget's banner) with a horizontal helper; a widget helper adds the widget's own top and bottom
 * margins.
 */
class GBUniversalIndicatorHelper(
    val indicatorHelper: GBWidgetIndicatorHelper? = null,
    val horizontalHelper: GBHorizontalUniversalIndicatorHelper? = null
) {

    fun applyDecorations(cell: View, item: GBCellConfigItem, params: UniversalUIParameters) {
        // Cells without margin layout params are left as they are.
        val layoutParams = cell.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        if (horizontalHelper != null) {
            horizontalHelper.applyMargins(layoutParams, item, params)
        } else {
            // Each cell takes half the spacing, so two neighbours add up to one spacing. Integer
            // division: a spacing of 15 gives 7 per side, 14 in all.
            val halfSpacing = params.rootSpacing / 2
            // Without a widget helper, the side margins always apply.
            layoutParams.marginStart = (if (item.shouldApplyMarginLeft || indicatorHelper == null) params.mMarginLeft else 0) +
                    (if (item.shouldApplyPaddingLeft) params.rootPadding.paddingLeft else 0)
            layoutParams.marginEnd = (if (item.shouldApplyMarginRight || indicatorHelper == null) params.mMarginRight else 0) +
                    (if (item.shouldApplyPaddingRight) params.rootPadding.paddingRight else 0)
            // The first cell has no spacing above and the last none below, so the list edges carry
            // only padding and widget margins.
            layoutParams.topMargin = (if (item.isFirstItem) 0 else halfSpacing) +
                    (if (item.shouldApplyPaddingTop) params.rootPadding.paddingTop else 0) +
                    (indicatorHelper?.getTopMargin(item, params) ?: 0)
            layoutParams.bottomMargin = (if (item.isLastItem) 0 else halfSpacing) +
                    (if (item.shouldApplyPaddingBottom) params.rootPadding.paddingBottom else 0) +
                    (indicatorHelper?.getBottomMargin(item, params) ?: 0)
        }
        // Setting the params back makes the view lay itself out again with the new margins.
        cell.layoutParams = layoutParams
    }
}

/**
 * The cells of a widget: the widget's margin above its first cell and below its last one.
 */
class GBWidgetIndicatorHelper {

    fun getTopMargin(item: GBCellConfigItem, params: UniversalUIParameters): Int =
        if (item.shouldApplyMarginTop) params.mCommonGutter.toPx() else 0

    fun getBottomMargin(item: GBCellConfigItem, params: UniversalUIParameters): Int =
        if (item.shouldApplyMarginBottom) params.mCommonGutter.toPx() else 0

    /**
     * Gutters are in dp and converted with the system density. Example: 8 at density 2.75 gives 22
     * px.
     */
    private fun Int.toPx(): Int = Math.round(this * android.content.res.Resources.getSystem().displayMetrics.density)
}

/**
 * The cells of a horizontal list (a widget's banner): the side margins before the first cell and
 * after the last, half a spacing between two cells.
 */
class GBHorizontalUniversalIndicatorHelper(val widgetHelper: GBWidgetIndicatorHelper? = null) {

    fun applyMargins(layoutParams: ViewGroup.MarginLayoutParams, item: GBCellConfigItem, params: UniversalUIParameters) {
        val halfSpacing = params.rootSpacing / 2
        // Example: margin 16, padding 8, spacing 12 gives 24 before the first cell and 6 on each
        // inner side.
        layoutParams.marginStart = if (item.isFirstItem) params.mMarginLeft + params.rootPadding.paddingLeft else halfSpacing
        layoutParams.marginEnd = if (item.isLastItem) params.mMarginRight + params.rootPadding.paddingRight else halfSpacing
        layoutParams.topMargin = (if (item.shouldApplyPaddingTop) params.rootPadding.paddingTop else 0) +
                (widgetHelper?.getTopMargin(item, params) ?: 0)
        layoutParams.bottomMargin = (if (item.shouldApplyPaddingBottom) params.rootPadding.paddingBottom else 0) +
                (widgetHelper?.getBottomMargin(item, params) ?: 0)
    }
}
