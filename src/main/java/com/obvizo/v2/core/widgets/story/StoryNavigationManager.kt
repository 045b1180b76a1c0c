/*
 * Tracks the current item of a story recycler view and moves it forward or back with wrap-around,
 * scrolling the recycler and reporting each new position through the optional callback. Moves made
 * here hold lockPosition while they scroll, give feedback and invoke the callback, so setPosition
 * calls arriving during that time are ignored. setPosition records a position reported from
 * outside, accepting it only when in range and different from the current one.
 */
package com.obvizo.v2.core.widgets.story

import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants

class StoryNavigationManager(
    private val recyclerView: GBRecyclerView,
    private val onPositionChanged: ((position: Int) -> Unit)?
) {

    var currentPosition = 0
        private set

    private var lockPosition = false

    /**
     * The start position is stored without a range check.
     */
    fun initStartPosition(startPosition: Int) {
        this.currentPosition = startPosition
    }

    fun navigateToNextItem(navigationByUserAction: Boolean) {
        val it = recyclerView.adapter ?: return
        // Wraps to the first item after the last, e.g. with 3 items position 2 becomes 0; with no
        // items the result stays 0.
        currentPosition =
            if (currentPosition < it.itemCount - 1) currentPosition + 1 else 0

        lockPosition = true
        recyclerView.scrollToPosition(currentPosition)

        if (navigationByUserAction) ImmersiveFeedbackManager.performFeedback(
            FeedbackConstants.FeedbackName.SLIDEPAGER,
            recyclerView
        )

        onPositionChanged?.invoke(currentPosition)

        lockPosition = false
    }

    fun navigateToPreviousItem(navigationByUserAction: Boolean) {
        val it = recyclerView.adapter ?: return

        // A user moving back from the first item does not wrap; the callback just re-reports 0. An
        // automatic move wraps, e.g. 0 becomes 2 with 3 items.
        if (navigationByUserAction && currentPosition == 0) {
            onPositionChanged?.invoke(currentPosition)
            return
        }

        currentPosition =
            if (currentPosition > 0) currentPosition - 1 else it.itemCount - 1

        lockPosition = true
        recyclerView.scrollToPosition(currentPosition)

        if (navigationByUserAction) ImmersiveFeedbackManager.performFeedback(
            FeedbackConstants.FeedbackName.SLIDEPAGER,
            recyclerView
        )

        onPositionChanged?.invoke(currentPosition)

        lockPosition = false

    }

    /**
     * Unlike the navigate methods, an accepted change always plays feedback, because it is not
     * told whether the user caused it.
     */
    fun setPosition(position: Int) {
        if (lockPosition) return
        recyclerView.adapter?.let {
            if (position >= 0 && position < it.itemCount) {
                if (position != currentPosition) {
                    currentPosition = position
                    ImmersiveFeedbackManager.performFeedback(
                        FeedbackConstants.FeedbackName.SLIDEPAGER,
                        recyclerView
                    )

                    onPositionChanged?.invoke(currentPosition)
                }
            }
        }
    }
}
