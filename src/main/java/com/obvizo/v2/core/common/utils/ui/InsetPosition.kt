package com.obvizo.v2.core.common.utils.ui

/**
 * A side of the screen where the system bars take room.
 */
enum class InsetPosition {
    /**
     * Only the top and bottom sides are listed here.
     */
    TOP,
    BOTTOM
}
