/*
 * Shows a duration as a text badge with fixed padding and a translucent, optionally rounded
 * background. initUI applies the styling, and the caller sets the text directly through the
 * inherited TextView API. Only the background shape can be configured; the black 60% background,
 * the white text and the 13 sp size are fixed vals.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

class DurationElementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBTextView(context, attrs)  {

    class DurationElementUIParameters : BaseElementUIParameters() {
        var backgroundShape: GBSettingsShape? = null
        val backgroundColor: Int = Color.BLACK
        val backgroundOpacity: Float = 0.6f
        val textColor: Int = Color.WHITE
        val textSize: Float = 13f // 13 sp
    }


    init {
        val paddingV = 4.getPx()
        val paddingH = 8.getPx()
        setPadding(paddingH, paddingV, paddingH, paddingV)
    }


    fun initUI(uiParameters: DurationElementUIParameters) {
        val backgroundShape = uiParameters.backgroundShape
        val radius =
            when {
                // A null shape gives square corners. ROUND passes Integer.MAX_VALUE so the corners
                // are as round as the background allows, and other shapes use
                // getRadiusBasedOnType(false).
                backgroundShape == null -> 0
                backgroundShape.type == GBUIShape.ShapeType.ROUND -> Integer.MAX_VALUE
                else -> backgroundShape.getRadiusBasedOnType(false)
            }
        background = UiUtils.createRectangleBackground(UiUtils.addOpacity(uiParameters.backgroundColor, uiParameters.backgroundOpacity), radius)
        // The value is in sp, per TextView.setTextSize(Float).
        textSize = uiParameters.textSize
        setTextColor(uiParameters.textColor)
    }

}
