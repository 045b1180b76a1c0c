package com.obvizo.gbuikit.styles

/**
 * A drop shadow of the toolkit: its color (opacity applied), blur radius and offsets, in pixels.
 */
class GBUIShadow(
    val color: Int,
    val radius: Float,
    val offsetX: Float,
    val offsetY: Float
)
