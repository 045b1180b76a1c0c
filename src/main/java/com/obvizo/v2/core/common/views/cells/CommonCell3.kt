/*
 * Stacks a card container above a thin divider, with one GradientDrawable as the card's background
 * and one cornerRadius as shared state. applyCellShape writes the radius to both the drawable and
 * the container's outline, so clipping and the elevation shadow follow the same rounded rectangle
 * the background draws. applyShadowCellShadow calls applyCellShape first, then sets or clears
 * elevation. The colour and border setters change the same drawable, so they keep the current
 * shape whatever order they are called in.
 */
package com.obvizo.v2.core.common.views.cells

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import kotlin.math.min

/**
 * A list cell styled by the section's cell parameters: a card (mCellContainer, with background,
 * shape, border and shadow) holding the content (mCellContent, where subclasses inflate their
 * layout), and a divider below it (mCellDivider).
 */
abstract class CommonCell3<UIParams : CommonListCellBaseUIParameters> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val mCellContainer: FrameLayout = FrameLayout(context)
    val mCellContent: FrameLayout = FrameLayout(context)
    val mCellDivider: View = View(context)

    private val cellBackground = GradientDrawable()
    /**
     * Kept apart from the drawable because the outline provider reads it on every outline request;
     * it is stored unclamped and clamped only in getOutline.
     */
    private var cornerRadius = 0f

    init {
        orientation = VERTICAL
        // Turning off clipping lets the card's elevation shadow draw outside its bounds, including
        // into the top padding set by applyCellTopSpacing.
        clipToPadding = false
        clipChildren = false
        mCellContainer.background = cellBackground
        mCellContainer.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The radius is capped at half the smaller side, e.g. 500 px on a 300×120 card
                // gives 60 px, a pill shape.
                outline.setRoundRect(0, 0, view.width, view.height, min(cornerRadius, min(view.width, view.height) / 2f))
            }
        }
        mCellContainer.addView(mCellContent, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(mCellContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // maxOf keeps the divider at least 1 px tall when 0.5 dp converts to 0.
        addView(mCellDivider, LayoutParams(LayoutParams.MATCH_PARENT, maxOf(1, UiUtils.convertDpToPixel(0.5f))).apply { gravity = Gravity.BOTTOM })
    }

    /**
     * Applies the section's parameters to the cell: reading direction and divider colour.
     */
    open fun initUI(uiParameters: UIParams) {
        layoutDirection = if (uiParameters.mIsRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        mCellDivider.setBackgroundColor(uiParameters.mDividerColor)
    }

    fun showCellSeparator(show: Boolean) {
        // GONE removes the divider's height, so the next cell sits flush against the card.
        mCellDivider.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setCellBackgroundColor(color: Int) {
        cellBackground.setColor(color)
    }

    fun applyCellShape(shape: GBSettingsShape?) {
        // A null shape gives radius 0, which also turns clipping off below.
        cornerRadius = (shape?.getRadiusBasedOnType(true) ?: 0).toFloat()
        // The drawable's radius is capped at 1000 dp, while the outline does its own clamp.
        cellBackground.cornerRadius = min(cornerRadius, UiUtils.convertDpToPixel(1000).toFloat())
        mCellContainer.clipToOutline = cornerRadius > 0
        // Outlines are cached, so without this the clip and shadow keep the old radius.
        mCellContainer.invalidateOutline()
    }

    /** A border of the colour and width in pixels; none when the colour is transparent. */
    fun setCellBorderColor(color: Int, size: Int) {
        cellBackground.setStroke(if (color == Color.TRANSPARENT) 0 else size, color)
    }

    fun applyShadowCellShadow(shadow: GBSettingsShadow?, shape: GBSettingsShape?) {
        applyCellShape(shape)
        // Setting elevation back to 0 stops a reused cell from keeping an earlier shadow.
        if (shadow == null || !shadow.isEnabled) {
            mCellContainer.elevation = 0f
            return
        }
        // The shadow's radius, in dp, becomes the elevation in pixels.
        mCellContainer.elevation = UiUtils.convertDpToPixel(shadow.radius.toFloat()).toFloat()
        // Shadow colours can only be set from API 28, so older devices draw the system's default
        // shadow colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val color = UiUtils.addOpacity(shadow.color, shadow.opacity)
            mCellContainer.outlineAmbientShadowColor = color
            mCellContainer.outlineSpotShadowColor = color
        }
    }

    /** Space in pixels above the card. */
    fun applyCellTopSpacing(spacing: Int) {
        // Only the top changes, and the other sides keep their padding.
        setPadding(paddingLeft, spacing, paddingRight, paddingBottom)
    }
}
