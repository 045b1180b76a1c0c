package com.obvizo.v2.core.common.views

import androidx.recyclerview.widget.RecyclerView

/**
 * Follows the swipes of a paging list: a page swiped past its middle, and the page it settles on.
 */
interface PagerEffectListener {
    fun onPageHalfScrolled(recyclerView: RecyclerView)

    /**
     * position is the page the list settled on.
     */
    fun onPageChanged(recyclerView: RecyclerView, position: Int)
}
