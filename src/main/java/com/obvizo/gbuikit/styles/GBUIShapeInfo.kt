package com.obvizo.gbuikit.styles

/**
 * Which corners of a view its shape rounds.
 */
class GBUIShapeInfo(
    val topLeft: Boolean = true,
    val topRight: Boolean = true,
    val bottomRight: Boolean = true,
    val bottomLeft: Boolean = true
)
