package com.obvizo.gbuikit.styles

/**
 * The style of a dropdown's value box: its border corners, padding (null for the default one),
 * whether the value is centered, and the value's maximum width in ems (0 for none).
 */
class GBUISpinnerStyle {

    enum class BorderType {
        SQUARE, SQUAREROUNDED, ROUNDED
    }

    /**
     * In pixels, like every GBUIPadding. Null keeps the box's default padding.
     */
    var contentPadding: GBUIPadding? = null
    var centerContent: Boolean = false
    var valueMaxEms: Int = 0
}
