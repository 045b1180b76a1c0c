package com.obvizo.gbuikit.styles.v2

import android.graphics.drawable.GradientDrawable

/**
 * A background of the toolkit: a color (its opacity applied), or a gradient when
 * [gradientColors] holds two colors or more, and an optional image drawn over it.
 */
class GBUIBackgroundV2(
    val color: Int,
    val gradientColors: IntArray? = null,
    val gradientOrientation: GradientDrawable.Orientation = GradientDrawable.Orientation.LEFT_RIGHT,
    val imageUrl: String? = null
) {
    /**
     * A null, empty or single-color array falls back to color, since LinearGradient needs at least
     * two colors.
     */
    val hasGradient: Boolean
        get() = (gradientColors?.size ?: 0) >= 2
}
