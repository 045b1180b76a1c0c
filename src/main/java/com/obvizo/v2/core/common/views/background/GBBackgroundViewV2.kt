/*
 * A frame whose outline is a rounded rectangle with its radius taken from a settings shape.
 * setSettingsShape sets the radius and turns clipping on or off; setSettingsShadow applies the
 * shape first, then the elevation and shadow colours. The outline provider set in init reads
 * cornerRadius on every outline request, so each change shows after invalidateOutline.
 */
package com.obvizo.v2.core.common.views.background

import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import kotlin.math.min

/**
 * Frame that clips its content to a shape of the settings and casts the settings' shadow around
 * it.
 */
open class GBBackgroundViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var cornerRadius = 0f

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The radius is capped at half the shorter side, e.g. 40 px on a view 60 px tall
                // gives 30, a pill.
                val radius = min(cornerRadius, min(view.width, view.height) / 2f)
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    }

    fun setSettingsShape(shape: GBSettingsShape?) {
        // A null shape gives 0: square corners and no clipping.
        cornerRadius = (shape?.getRadiusBasedOnType(true) ?: 0).toFloat()
        clipToOutline = cornerRadius > 0
        invalidateOutline()
    }

    /**
     * Casts the shadow (when enabled) around the shape, in its colour and opacity.
     */
    fun setSettingsShadow(shadow: GBSettingsShadow?, shape: GBSettingsShape?) {
        setSettingsShape(shape)
        if (shadow == null || !shadow.isEnabled) {
            // Zero elevation removes the shadow; the shape set above still holds.
            elevation = 0f
            return
        }
        // The shadow radius in dp becomes the elevation in pixels; translationZ is zeroed so only
        // the elevation sets the shadow's depth.
        elevation = UiUtils.convertDpToPixel(shadow.radius.toFloat()).toFloat()
        translationZ = 0f
        // Shadow colours exist only from API 28; earlier versions keep the system's default shadow
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val color = UiUtils.addOpacity(shadow.color, shadow.opacity)
            outlineAmbientShadowColor = color
            outlineSpotShadowColor = color
        }
    }
}
