package com.obvizo.v2.core.common.accessibility

/**
 * A screen that gives the title the screen reader announces when it shows.
 */
interface IAccessibilityInterface {
    /**
     * Null when the screen has no title of its own to announce.
     */
    fun getScreenTitleForAccessibility(): String?
}
