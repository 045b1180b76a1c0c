/*
 * Keeps the styling a view sets and repaints from it on each draw, rebuilding the outline path
 * from the bounds last given to onLayout, the shape's density-scaled radius and the chosen
 * corners. onDraw layers shadow, fill or gradient and bitmap, then runs the content inside a clip
 * of that path; onDrawForeground strokes the border last, over the content.
 */
package com.obvizo.gbuikit.drawing.helpers

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.obvizo.gbuikit.styles.GBUIShadow
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.styles.GBUIShapeInfo
import com.obvizo.gbuikit.styles.v2.GBUIBackgroundV2

/**
 * Draws a view's background the toolkit's way: shadow, color or gradient, bitmap, in the view's
 * shape (rounded corners), then the view's content clipped to that shape, then the border. The
 * view calls onLayout with the area to paint, onDraw from its draw or dispatchDraw, and
 * onDrawForeground from its onDrawForeground.
 */
class GBUIBackgroundDrawHelper {

    var background: GBUIBackgroundV2? = null
    var shape: GBUIShape = GBUIShape(GBUIShape.ShapeType.SHARP)
    var borderColor: Int = 0
    /** The border width in pixels, 0 for none. */
    var borderSize: Int = 0
    var backgroundBitmap: Bitmap? = null

    private var shapeInfo = GBUIShapeInfo()
    /**
     * Only CENTER_CROP changes how the bitmap is drawn; every other value stretches it to the
     * bounds.
     */
    private var scaleType = ImageView.ScaleType.FIT_XY
    private var shadow: GBUIShadow? = null
    private var shadowShape: GBUIShape? = null
    /**
     * Set by onLayout and used as is, so it must be in the canvas's coordinates; empty until then.
     */
    private val bounds = RectF()
    /**
     * Shared by every drawing step; each step resets it first so no shader, stroke or shadow layer
     * carries over.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setBackgroundScaleType(scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
    }

    fun setShapeInfo(shapeInfo: GBUIShapeInfo) {
        this.shapeInfo = shapeInfo
    }

    fun setShadow(shadow: GBUIShadow, shape: GBUIShape) {
        this.shadow = shadow
        this.shadowShape = shape
    }

    fun resetShadow() {
        shadow = null
        shadowShape = null
    }

    fun onLayout(left: Int, top: Int, right: Int, bottom: Int) {
        bounds.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    fun onDraw(canvas: Canvas) {
        onDraw(canvas) {}
    }

    /** Paints the shadow and the background, then the content clipped to the shape. */
    fun onDraw(canvas: Canvas, drawContent: () -> Unit) {
        // Nothing to paint before layout or at zero size, but the content still draws, unclipped.
        if (bounds.isEmpty) {
            drawContent()
            return
        }
        val path = buildPath(shape)
        // A fully transparent shadow color skips the shadow; otherwise the path is filled in that
        // color with the shadow layer's blur and offset.
        shadow?.let {
            if (Color.alpha(it.color) != 0) {
                paint.reset()
                paint.isAntiAlias = true
                paint.color = it.color
                paint.setShadowLayer(it.radius, it.offsetX, it.offsetY, it.color)
                canvas.drawPath(buildPath(shadowShape ?: shape), paint)
                paint.clearShadowLayer()
            }
        }
        background?.let { drawBackground(canvas, path, it) }
        backgroundBitmap?.let { drawBitmap(canvas, path, it) }
        // restoreToCount removes the clip even if drawContent leaves its own saves unbalanced.
        val count = canvas.save()
        canvas.clipPath(path)
        drawContent()
        canvas.restoreToCount(count)
    }

    /** Paints the border along the shape. */
    fun onDrawForeground(canvas: Canvas) {
        if (borderSize > 0 && Color.alpha(borderColor) != 0 && !bounds.isEmpty) {
            paint.reset()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = borderSize.toFloat()
            paint.color = borderColor
            // The stroke is centered on the path, so a 4 px border insets it 2 px and stays inside
            // the bounds.
            canvas.drawPath(buildPath(shape, borderSize / 2f), paint)
        }
    }

    private fun drawBackground(canvas: Canvas, path: Path, background: GBUIBackgroundV2) {
        paint.reset()
        paint.isAntiAlias = true
        val colors = background.gradientColors
        // Gradient only with two or more colors; with null positions LinearGradient spreads them
        // evenly, and CLAMP repeats the end colors past the line.
        if (background.hasGradient && colors != null) {
            val (x0, y0, x1, y1) = gradientLine(background.gradientOrientation)
            paint.shader = LinearGradient(x0, y0, x1, y1, colors, null, Shader.TileMode.CLAMP)
        } else {
            paint.color = background.color
        }
        canvas.drawPath(path, paint)
        paint.shader = null
    }

    private fun drawBitmap(canvas: Canvas, path: Path, bitmap: Bitmap) {
        val matrix = Matrix()
        // For a 200x100 area and a 100x100 bitmap, scaleX is 2 and scaleY 1: CENTER_CROP scales
        // both by 2 and shifts up 50 px to center, the path clip cutting the overflow; other types
        // stretch it to 200x100.
        val scaleX = bounds.width() / bitmap.width
        val scaleY = bounds.height() / bitmap.height
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            val scale = maxOf(scaleX, scaleY)
            matrix.setScale(scale, scale)
            matrix.postTranslate(bounds.left + (bounds.width() - bitmap.width * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.height * scale) / 2f)
        } else {
            matrix.setScale(scaleX, scaleY)
            matrix.postTranslate(bounds.left, bounds.top)
        }
        val count = canvas.save()
        canvas.clipPath(path)
        canvas.drawBitmap(bitmap, matrix, null)
        canvas.restoreToCount(count)
    }

    private fun buildPath(shape: GBUIShape, inset: Float = 0f): Path {
        val rect = RectF(bounds)
        rect.inset(inset, inset)
        val density = Resources.getSystem().displayMetrics.density
        // Density comes from the system display. At density 2, ROUNDED gives 16 px; a 100x20 rect
        // clamps any radius to 10 px, so ROUND makes a pill.
        val radius = when (shape.type) {
            GBUIShape.ShapeType.ROUNDED -> GBUIShape.ROUNDED_RADIUS * density
            GBUIShape.ShapeType.CUSTOM -> shape.radius * density
            GBUIShape.ShapeType.ROUND -> minOf(rect.width(), rect.height()) / 2f
            else -> 0f
        }.coerceAtMost(minOf(rect.width(), rect.height()) / 2f)
        // addRoundRect takes an x and a y radius per corner, clockwise from top left; corners left
        // out of shapeInfo stay square.
        val radii = floatArrayOf(
            if (shapeInfo.topLeft) radius else 0f, if (shapeInfo.topLeft) radius else 0f,
            if (shapeInfo.topRight) radius else 0f, if (shapeInfo.topRight) radius else 0f,
            if (shapeInfo.bottomRight) radius else 0f, if (shapeInfo.bottomRight) radius else 0f,
            if (shapeInfo.bottomLeft) radius else 0f, if (shapeInfo.bottomLeft) radius else 0f)
        return Path().apply { addRoundRect(rect, radii, Path.Direction.CW) }
    }

    /**
     * Endpoints x0, y0, x1, y1 across the bounds; LEFT_RIGHT and any unlisted orientation run left
     * to right along the top edge.
     */
    private fun gradientLine(orientation: GradientDrawable.Orientation): List<Float> {
        val l = bounds.left; val t = bounds.top; val r = bounds.right; val b = bounds.bottom
        return when (orientation) {
            GradientDrawable.Orientation.TOP_BOTTOM -> listOf(l, t, l, b)
            GradientDrawable.Orientation.BOTTOM_TOP -> listOf(l, b, l, t)
            GradientDrawable.Orientation.RIGHT_LEFT -> listOf(r, t, l, t)
            GradientDrawable.Orientation.TL_BR -> listOf(l, t, r, b)
            GradientDrawable.Orientation.BR_TL -> listOf(r, b, l, t)
            GradientDrawable.Orientation.TR_BL -> listOf(r, t, l, b)
            GradientDrawable.Orientation.BL_TR -> listOf(l, b, r, t)
            else -> listOf(l, t, r, t)
        }
    }

    /**
     * Reads the top byte of an ARGB int; ushr keeps it in 0..255, so 0x80FF0000 gives 128.
     */
    private object Color {
        fun alpha(color: Int) = color ushr 24
    }
}
