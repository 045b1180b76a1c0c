/*
 * Converts settings styles into toolkit objects for backgrounds, shapes and shadows. Each color
 * gets its opacity folded into the alpha byte by withOpacity, and shadow sizes go from dp to
 * pixels with the system density. GBSettingsShape and GBSettingsShadow reach this object through
 * their toGBUI methods.
 */
package com.obvizo.v2.core.data.models.settings

import android.content.res.Resources
import com.obvizo.gbuikit.styles.GBUIShadow
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.styles.v2.GBUIBackgroundV2

/**
 * Turns the settings' styles (GBSettings*) into the toolkit's (GBUI*).
 */
object GBUISettingsHelper {

    fun buildGBUIBackground(background: GBSettingsBackground): GBUIBackgroundV2 {
        val gradient = background.gradient
        val color = withOpacity(background.color, background.opacity)
        // With an enabled gradient, every gradient color also gets the background's opacity. The
        // orientation is taken from the drawable the gradient builds.
        return if (gradient != null && gradient.isEnabled) {
            GBUIBackgroundV2(color, gradient.colors.map { withOpacity(it, background.opacity) }.toIntArray(),
                gradient.generateDrawable().orientation, background.image?.imageUrl)
        } else {
            GBUIBackgroundV2(color, null, imageUrl = background.image?.imageUrl)
        }
    }

    fun buildGBUIShape(shape: GBSettingsShape?): GBUIShape {
        return if (shape == null) GBUIShape(GBUIShape.ShapeType.SHARP) else GBUIShape(shape.type, shape.radius)
    }

    /** The shadow in pixels; a shadow the settings turn off is fully transparent. */
    fun buildGBUIShadow(shadow: GBSettingsShadow?): GBUIShadow {
        val density = Resources.getSystem().displayMetrics.density
        if (shadow == null || !shadow.isEnabled) {
            return GBUIShadow(0, 0f, 0f, 0f)
        }
        return GBUIShadow(withOpacity(shadow.color, shadow.opacity), shadow.radius * density,
            shadow.offsetX * density, shadow.offsetY * density)
    }

    private fun withOpacity(color: Int, opacity: Float): Int {
        // The opacity is held to 0..1 and scales the color's own alpha rather than replacing it.
        // For example, 0xFF000000 at 0.2 gives round(255 × 0.2) = 51, so 0x33000000. ushr keeps
        // the top byte of a negative int unsigned.
        val alpha = Math.round(((color ushr 24) and 0xFF) * opacity.coerceIn(0f, 1f))
        return (alpha shl 24) or (color and 0x00FFFFFF)
    }
}
