package com.obvizo.gbuikit.styles

import android.graphics.Color
import android.graphics.Typeface

/**
 * A text style of the toolkit: typeface, color, size in sp and letter spacing in em.
 */
class GBUIFont(
    val typeface: Typeface = Typeface.DEFAULT,
    val color: GBUIColor = GBUIColor(Color.BLACK),
    val size: Float = 14f,
    val letterSpacingEm: Float = 0f
)
