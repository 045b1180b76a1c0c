/*
 * Shows a distance string as a text badge with fixed padding and a translucent rounded background.
 * initUI applies the styling once, and setDistance decides for each item whether the badge is
 * visible. Only the background shape can be configured; the colour, the 50% opacity, the white
 * text and the 13 sp size are fixed vals.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

class DistanceElementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GBTextView(context, attrs) {

    class DistanceElementUIParameters : BaseElementUIParameters() {
        var backgroundShape: GBSettingsShape? = null
        val backgroundColor: Int = Color.BLACK
        val backgroundOpacity: Float = 0.5f
        val textColor: Int = Color.WHITE
        val textSize: Float = 13f // 13 sp
    }


    init {
        // The padding is 4 vertically and 8 horizontally, converted through getPx.
        val paddingV = 4.getPx()
        val paddingH = 8.getPx()
        setPadding(paddingH, paddingV, paddingH, paddingV)
    }


    fun initUI(uiParameters: DistanceElementUIParameters) {
        // The radius comes from getRadiusBasedOnType(false), falling back to 0 without a shape.
        // Unlike DurationElementView, ROUND gets no special case here.
        background = UiUtils.createRectangleBackground(UiUtils.addOpacity(uiParameters.backgroundColor, uiParameters.backgroundOpacity),
                uiParameters.backgroundShape?.getRadiusBasedOnType(false) ?: 0)
        // TextView.setTextSize(Float) treats the value as sp.
        textSize = uiParameters.textSize
        setTextColor(uiParameters.textColor)
    }


    /**
     * The badge shows only when it is enabled and the string is non-null and non-empty. The text
     * is still assigned when hidden, so null clears any old value.
     */
    fun setDistance(enabled: Boolean, distanceString: String?) {
        val isAvailable = enabled && distanceString != null && distanceString.isNotEmpty()
        visibility = if (isAvailable) View.VISIBLE else View.GONE
        text = distanceString
    }

}
