/*
 * Builds a play/pause toggle image. initUI turns the parameters into two StateListDrawables, one
 * for the icon and one for the background. Both are keyed on the selected state, so flipping
 * isSelected on the view swaps between play and pause without rebuilding anything.
 * setControlEnabled only changes alpha; it leaves the view's enabled flag and click handling as
 * they are.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet

import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

class PlayElementView : GBImageView {

    /**
     * The caller fills this in before initUI. A null playBackground or pauseBackground means no
     * background is installed, and iconPadding defaults to 2 dp already converted to pixels.
     */
    class PlayElementUIParameters : BaseElementUIParameters() {
        var playBackground: GBSettingsBackground? = null
        var pauseBackground: GBSettingsBackground? = null
        var backgroundShape: GBSettingsShape? = null
        var playIconColor = 0
        var pauseIconColor = 0
        var iconPadding = 2.getPx()
    }

    constructor(context: Context): this(context, null)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    fun initUI(uiParameters: PlayElementUIParameters) {
        setPadding(
                uiParameters.iconPadding,
            uiParameters.iconPadding,
            uiParameters.iconPadding,
            uiParameters.iconPadding
        )

        // ROUND asks for Float.MAX_VALUE, and its toInt() saturates to Int.MAX_VALUE, so the
        // corners round as far as the drawable allows. Other shape types take their radius from
        // the shape, and no shape gives square corners.
        val radius = if (uiParameters.backgroundShape != null) {
            when (uiParameters.backgroundShape?.type) {
                GBUIShape.ShapeType.ROUND -> Float.MAX_VALUE
                else -> uiParameters.backgroundShape?.getRadiusBasedOnType(false) ?: 0f
            }
        } else {
            0f
        }
        val playBackgroundDrawable = when {
            // addOpacity folds the setting's opacity into the colour, so each background is a
            // single solid colour.
            uiParameters.playBackground != null -> UiUtils.createRectangleBackground(
                UiUtils.addOpacity(
                    uiParameters.playBackground!!.color,
                    uiParameters.playBackground!!.opacity
                ),
                radius.toInt()
            )
            else -> null
        }
        val pauseBackgroundDrawable = when {
            uiParameters.pauseBackground != null -> UiUtils.createRectangleBackground(
                UiUtils.addOpacity(
                    uiParameters.pauseBackground!!.color,
                    uiParameters.pauseBackground!!.opacity
                ),
                radius.toInt()
            )
            else -> null
        }
        val playIcon = UiUtils.createColoredDrawable(
            DataManager.getVectorDrawableFromResource(R.drawable.transversal_player_play_button),
            uiParameters.playIconColor
        )
        val pauseIcon = UiUtils.createColoredDrawable(
            DataManager.getVectorDrawableFromResource(R.drawable.transversal_player_pause_button),
            uiParameters.pauseIconColor
        )

        // Selected means playing, so the pause icon is shown
        val iconStateDrawable = StateListDrawable().apply {
            // StateListDrawable uses the first entry whose states match, so selected is tested
            // before enabled. A selected but disabled view still shows pause, while a view that is
            // neither selected nor enabled matches no entry and shows no icon.
            addState(intArrayOf(android.R.attr.state_selected), pauseIcon)
            addState(intArrayOf(android.R.attr.state_enabled), playIcon)
        }
        val backgroundStateDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), pauseBackgroundDrawable)
            addState(intArrayOf(android.R.attr.state_enabled), playBackgroundDrawable)
        }

        setImageDrawable(iconStateDrawable)
        // Both colours are required; if either is missing, the view keeps whatever background it
        // already had.
        if (playBackgroundDrawable != null && pauseBackgroundDrawable != null) {
            background = backgroundStateDrawable
        }
    }

    fun setControlEnabled(enabled: Boolean) {
        // Disabled is shown as 20% opacity (0.2f).
        alpha = if (enabled) 1f else 0.2f
    }

}
