package com.obvizo.v2.core.common.views.background.data

import com.obvizo.gbuikit.styles.GBUIShapeInfo

/**
 * Which corners of a view its shape rounds (all by default).
 */
class GBBackgroundShapeInfo(
    val topLeft: Boolean = true,
    val topRight: Boolean = true,
    val bottomRight: Boolean = true,
    val bottomLeft: Boolean = true
) {
    /**
     * Same corner order as the constructor, clockwise from top left.
     */
    fun toGBUIShapeInfo(): GBUIShapeInfo = GBUIShapeInfo(topLeft, topRight, bottomRight, bottomLeft)
}
