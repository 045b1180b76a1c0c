package com.obvizo.gbuikit.utils

import android.content.Context
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import com.obvizo.gbuikit.GBUIKit
import com.obvizo.gbuikit.styles.GBUIShape

/**
 * Unit conversions and shape helpers of the UI toolkit.
 */
object GBUiUtils {

    /**
     * dp times the display density. For example, 8 dp at density 2.75 gives 22.0 px, kept as a
     * float.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun convertDpToPixel(dp: Int, context: Context): Float = convertDpToPixel(dp.toFloat(), context)

    /**
     * Includes the user's font scale. toInt truncates: for example, 36.75 px becomes 36.
     */
    fun convertSpToPx(context: Context, sp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()

    fun convertSpToPx(context: Context, sp: Int): Int = convertSpToPx(context, sp.toFloat())

    /**
     * The corner radius of a shape in pixels: none when sharp, the toolkit's rounded radius, the
     * custom radius, or the largest float when round (outlines and drawables clamp it to a pill).
     */
    fun getRadiusForShape(context: Context, shape: GBUIShape): Float = when (shape.type) {
        // A null type from the Java getter is drawn as sharp.
        GBUIShape.ShapeType.SHARP, null -> 0f
        GBUIShape.ShapeType.ROUNDED -> convertDpToPixel(GBUIShape.ROUNDED_RADIUS, context)
        GBUIShape.ShapeType.CUSTOM -> convertDpToPixel(shape.radius, context)
        // Clamped in getOutline to half the shorter side, which makes a pill or a circle.
        GBUIShape.ShapeType.ROUND -> Float.MAX_VALUE
    }

    fun createShapeOutlineProvider(context: Context, shape: GBUIShape): ViewOutlineProvider =
        createShapeOutlineProvider(context, shape, true, true, true, true)

    /**
     * An outline of the view's bounds with the shape's radius on the corners asked for (top left,
     * top right, bottom right, bottom left) and square corners elsewhere.
     */
    fun createShapeOutlineProvider(context: Context, shape: GBUIShape, topLeft: Boolean, topRight: Boolean,
                                   bottomRight: Boolean, bottomLeft: Boolean): ViewOutlineProvider {
        // Computed once when the provider is made; a later density change does not update it.
        val radius = getRadiusForShape(context, shape)
        return object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val width = view.width
                val height = view.height
                // For example, a 100x40 view with a ROUND shape gets r = 20.
                val r = minOf(radius, minOf(width, height) / 2f)
                // Outline.setPath exists only from API 30. Older versions, and the cases where
                // every corner is the same, use one radius on all four corners.
                if (topLeft && topRight && bottomRight && bottomLeft || r == 0f || Build.VERSION.SDK_INT < 30) {
                    outline.setRoundRect(0, 0, width, height, r)
                } else {
                    val radii = floatArrayOf(
                        if (topLeft) r else 0f, if (topLeft) r else 0f,
                        if (topRight) r else 0f, if (topRight) r else 0f,
                        if (bottomRight) r else 0f, if (bottomRight) r else 0f,
                        if (bottomLeft) r else 0f, if (bottomLeft) r else 0f)
                    val path = Path()
                    path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
                    outline.setPath(path)
                }
            }
        }
    }
}

/** This number of dp in pixels. */
fun Int.getDpToPx(): Int = GBUiUtils.convertDpToPixel(this, GBUIKit.getAppContext()).toInt()

/** This number of sp in pixels. */
fun Int.getSpToPx(): Int = GBUiUtils.convertSpToPx(GBUIKit.getAppContext(), this)
