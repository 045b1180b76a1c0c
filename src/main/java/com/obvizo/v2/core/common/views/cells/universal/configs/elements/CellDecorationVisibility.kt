package com.obvizo.v2.core.common.views.cells.universal.configs.elements

/**
 * A configuration interface for the visibility of the decorations around the cell.
 */
interface CellDecorationVisibility {
    /**
     * This returns true when the decorations around the cell should be shown.
     */
    fun isCellDecorationVisible(): Boolean
}
