package com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations

import androidx.recyclerview.widget.RecyclerView
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.CellDecorationVisibility

/**
 * How the decorations (spacing, separator) go around a universal cell: along a vertical list or a
 * horizontal one.
 */
abstract class CellDecorationConf(val orientation: Int) : CellDecorationVisibility {
    /**
     * These configurations always show the decorations.
     */
    override fun isCellDecorationVisible(): Boolean = true
}

/** The cell is in a vertical list: spacing above and below it. */
class CellDecorationVerticalConf : CellDecorationConf(RecyclerView.VERTICAL)

/** The cell is in a horizontal list: spacing before and after it. */
class CellDecorationHorizontalConf : CellDecorationConf(RecyclerView.HORIZONTAL)
