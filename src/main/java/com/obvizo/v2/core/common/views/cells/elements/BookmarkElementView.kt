/*
 * Shows a bookmark toggle icon whose image follows the view's selected state. initUI sets padding,
 * an optional clipping shape, the background colour and a state list built from two tinted icons.
 * After that, setIsBookmark only flips the selected flag, and the state list swaps between the add
 * and remove icons.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper

class BookmarkElementView : GBImageView {

    /**
     * Kept from initUI; both stay 0 until initUI runs.
     */
    private var mActionColor: Int = 0
    private var mSelectedActionColor: Int = 0

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    fun initUI(uiParameters: BookmarkElementUIParameters) {
        setPadding(uiParameters.iconPadding, uiParameters.iconPadding, uiParameters.iconPadding, uiParameters.iconPadding)
        clipToOutline = true
        // Without a backgroundShape, the view keeps its existing outline provider for clipping.
        uiParameters.backgroundShape?.let { shape ->
            outlineProvider = GBUiUtils.createShapeOutlineProvider(
                context,
                GBUISettingsHelper.buildGBUIShape(shape)
            )
        }
        // The background colour gets its opacity applied; with no background setting, it is black
        // at 0.5 opacity.
        setBackgroundColor(
            uiParameters.let { it.background?.let { background -> UiUtils.addOpacity(background.color, background.opacity) } ?: UiUtils.addOpacity(Color.BLACK, 0.5f)}
        )
        mActionColor = uiParameters.actionColor
        mSelectedActionColor = uiParameters.selectedActionColor
        val selectedStateDrawableBitmap = BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap("bookmark_remove", mSelectedActionColor))
        val notSelectedStateDrawableBitmap = BitmapDrawable(resources, UiUtils.generateSettingsColoredIconBitmap("bookmark_add", mActionColor))
        // States are matched in the order added, so pressed shows the add icon even when
        // bookmarked, and the empty state set must come last because it matches anything.
        val drawableState = StateListDrawable()
        drawableState.addState(intArrayOf(android.R.attr.state_pressed), notSelectedStateDrawableBitmap)
        drawableState.addState(intArrayOf(android.R.attr.state_selected), selectedStateDrawableBitmap)
        drawableState.addState(intArrayOf(), notSelectedStateDrawableBitmap)

        setImageDrawable(drawableState)
    }

    fun setIsBookmark(isBookmark: Boolean) {
        // Changing isSelected refreshes the drawable state, which picks the remove icon while
        // bookmarked.
        isSelected = isBookmark
    }

    class BookmarkElementUIParameters() : BaseElementUIParameters() {
        var background: GBSettingsBackground? = null
        var actionColor = 0
        var selectedActionColor = 0
        var backgroundShape: GBSettingsShape? = null
        /**
         * Fixed at 6 through getPx and read-only, so callers cannot change the padding initUI
         * applies on all four sides.
         */
        val iconPadding = 6.getPx()
    }
}
