/*
 * Holds the visible-at-init and right-to-left flags that element parameter classes inherit.
 */
package com.obvizo.v2.core.common.views.cells.elements

open class BaseElementUIParameters() {
    var isVisibleAtInit: Boolean = true
    var isRTL: Boolean = false
}
