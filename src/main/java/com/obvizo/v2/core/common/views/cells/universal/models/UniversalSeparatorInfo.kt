package com.obvizo.v2.core.common.views.cells.universal.models

/**
 * The line drawn under (or over) a universal cell: its colour, and its offsets from the cell's
 * edges in pixels (a negative top or bottom puts it in the spacing between two cells).
 */
data class UniversalSeparatorInfo(
    val color: Int,
    val marginTop: Int = 0,
    val marginBottom: Int = 0,
    val marginLeft: Int = 0,
    val marginRight: Int = 0
)
