package com.obvizo.v2.core.common.utils.ui

/**
 * Share of the settings' gutter a spacing takes.
 */
enum class GutterType(val factor: Float) {
    /**
     * The factor multiplies the gutter: a gutter of 16 gives 16 with NORMAL and 8 with HALF.
     */
    NORMAL(1f),
    HALF(0.5f)
}
