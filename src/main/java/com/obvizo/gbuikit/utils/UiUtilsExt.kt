/*
 * Extension helpers that turn dp and sp values into whole pixels using the app context held by
 * GBUIKit, and apply a GBUIFont's typeface, color, size and letter spacing to a TextPaint,
 * CheckBox or RadioButton.
 */
package com.obvizo.gbuikit.utils

import android.text.TextPaint
import android.util.TypedValue
import android.widget.CheckBox
import android.widget.RadioButton

import com.obvizo.gbuikit.GBUIKit
import com.obvizo.gbuikit.styles.GBUIFont

/**
 * toInt truncates the converted value, so a result of 2.75 px becomes 2.
 */
val Int.dpToPx: Int
    get() = GBUiUtils.convertDpToPixel(this, GBUIKit.getAppContext()).toInt()

val Float.dpToPx: Int
    get() = GBUiUtils.convertDpToPixel(this, GBUIKit.getAppContext()).toInt()

val Float.spToPx: Int
    get() = GBUiUtils.convertSpToPx(GBUIKit.getAppContext(), this)

val Int.spToPx: Int
    get() = GBUiUtils.convertSpToPx(GBUIKit.getAppContext(), this)

fun TextPaint.setFont (font: GBUIFont) {
    typeface = font.typeface
    color = font.color.toInt()
    // TextPaint sizes are raw pixels, so the sp size is converted to pixels first.
    textSize = font.size.spToPx.toFloat()
    letterSpacing = font.letterSpacingEm
}

fun CheckBox.setFont (font: GBUIFont) {
    typeface = font.typeface
    setTextColor(font.color.toInt())
    setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size)
    letterSpacing = font.letterSpacingEm
}

fun RadioButton.setFont (font: GBUIFont) {
    typeface = font.typeface
    setTextColor(font.color.toInt())
    // The single-argument textSize setter of a TextView reads the value as sp, matching the
    // explicit unit used for CheckBox.
    textSize = font.size
    letterSpacing = font.letterSpacingEm
}
