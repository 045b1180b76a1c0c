@file:JvmName("UiUtilsExtKt")
@file:JvmMultifileClass

package com.obvizo.v2.core.common.utils.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.obvizo.gbuikit.drawing.helpers.GBUIBackgroundDrawHelper
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.styles.v2.GBUIBackgroundV2
import com.obvizo.v2.data.SettingsConstants

/**
 * Sets up the helper that draws the image effect of the settings over a picture: a gradient
 * darkening towards the bottom (GRADIENT), an even dimming (OPACITY), or nothing; its corners
 * rounded by cornerRadius dp.
 */
fun buildEffectImageOverlay(helper: GBUIBackgroundDrawHelper, effectImage: SettingsConstants.EffectImage?, cornerRadius: Int) {
    // A null effect, or any effect other than GRADIENT and OPACITY, clears the background, so no
    // overlay is drawn.
    helper.background = when (effectImage) {
        SettingsConstants.EffectImage.GRADIENT -> GBUIBackgroundV2(
            Color.TRANSPARENT,
            intArrayOf(Color.TRANSPARENT, 0x99000000.toInt()),
            GradientDrawable.Orientation.TOP_BOTTOM
        )
        SettingsConstants.EffectImage.OPACITY -> GBUIBackgroundV2(0x4D000000)
        else -> null
    }
    // A radius of 0 or less gives sharp corners.
    helper.shape = if (cornerRadius > 0) GBUIShape(GBUIShape.ShapeType.CUSTOM, cornerRadius) else GBUIShape(GBUIShape.ShapeType.SHARP)
}
