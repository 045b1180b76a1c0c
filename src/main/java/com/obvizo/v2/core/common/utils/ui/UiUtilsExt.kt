@file:JvmName("UiUtilsExtKt")
@file:JvmMultifileClass

package com.obvizo.v2.core.common.utils.ui

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.roundToInt

/** This many dp in pixels. */
fun Int.getPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** dp dp in pixels. */
@JvmName("dpToPx")
fun getPx(dp: Int): Int = dp.getPx()

/**
 * The spacing of a gutter of this many dp, the whole or a share of it (type), in pixels unless
 * inPixels is false.
 */
@JvmOverloads
fun Int.getDynamicGutter(type: GutterType = GutterType.NORMAL, inPixels: Boolean = true): Int {
    // Rounds to whole dp before converting to pixels. Were the factor 0.5, 15 dp would become 8 dp
    // (7.5 rounds up), then 24 px at density 3.
    val gutter = (this * type.factor).roundToInt()
    return if (inPixels) gutter.getPx() else gutter
}

/**
 * Any view can take margins this way. Params that carry no margins are wrapped, keeping their
 * width and height. A view with no params yet gets WRAP_CONTENT both ways.
 */
private fun View.updateMargins(update: ViewGroup.MarginLayoutParams.() -> Unit) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams
        ?: ViewGroup.MarginLayoutParams(layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    params.update()
    // The assignment goes through setLayoutParams, which asks for a new layout. Changing the
    // fields in place alone would not.
    layoutParams = params
}

fun View.setTopMargin(margin: Int) = updateMargins { topMargin = margin }

fun View.setBottomMargin(margin: Int) = updateMargins { bottomMargin = margin }

fun View.setStartMargin(margin: Int) = updateMargins { marginStart = margin }

fun View.setEndMargin(margin: Int) = updateMargins { marginEnd = margin }

/**
 * All four margins are set in a single update, so the layout is asked for once.
 */
fun View.setMarginsRelative(start: Int, top: Int, end: Int, bottom: Int) = updateMargins {
    marginStart = start
    topMargin = top
    marginEnd = end
    bottomMargin = bottom
}

/**
 * The top margin a view of a ConstraintLayout takes when the view its top is constrained to is
 * gone.
 */
fun View.setGoneMarginTop(margin: Int) {
    (layoutParams as? ConstraintLayout.LayoutParams)?.let {
        // Only a child of a ConstraintLayout is changed; any other view is left as it is.
        it.goneTopMargin = margin
        layoutParams = it
    }
}

fun View.setPaddingTop(padding: Int) = setPadding(paddingLeft, padding, paddingRight, paddingBottom)

fun View.setPaddingBottom(padding: Int) = setPadding(paddingLeft, paddingTop, paddingRight, padding)

/**
 * Adds the room the system bars take at the given sides to the view's margins there, and follows
 * it when it changes.
 */
fun View.applySystemInsetAsMargin(vararg positions: InsetPosition) {
    // The margins are read once, at call time. Each insets pass then sets margin plus inset,
    // instead of adding the inset again to a margin that already has it. A view without margins
    // starts from 0.
    val params = layoutParams as? ViewGroup.MarginLayoutParams
    val initialTop = params?.topMargin ?: 0
    val initialBottom = params?.bottomMargin ?: 0
    // A view holds a single insets listener. This replaces any set before, including one from
    // applySystemInsetAsPadding. Only TOP and BOTTOM are acted on.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        if (InsetPosition.TOP in positions) view.setTopMargin(initialTop + bars.top)
        if (InsetPosition.BOTTOM in positions) view.setBottomMargin(initialBottom + bars.bottom)
        // The insets are returned unconsumed, so children still receive them.
        insets
    }
    // Asks for a new insets pass, so the listener runs even if the insets were dispatched before
    // it was set.
    ViewCompat.requestApplyInsets(this)
}

/**
 * Adds the room the system bars take at the given sides to the view's padding there, and follows
 * it when it changes.
 */
fun View.applySystemInsetAsPadding(vararg positions: InsetPosition) {
    // The padding is captured once, so repeated passes do not pile insets onto padding that
    // already has them.
    val initialTop = paddingTop
    val initialBottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        if (InsetPosition.TOP in positions) view.setPaddingTop(initialTop + bars.top)
        if (InsetPosition.BOTTOM in positions) view.setPaddingBottom(initialBottom + bars.bottom)
        insets
    }
    ViewCompat.requestApplyInsets(this)
}
