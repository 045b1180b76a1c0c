package com.obvizo.v2.core.common.feedback

object FeedbackUtils {

    private const val SLIDE_THRESHOLD = 0.5f

    /**
     * True when a slide's progress (0..1 within a page) crossed the middle of the page, in either
     * direction, between the two values.
     */
    @JvmStatic
    fun getSlideThresholdResult(lastPercentage: Float, percentage: Float): Boolean {
        // The start side is strict and the landing side inclusive: 0.4→0.5 counts, while 0.5→0.6
        // and 0.5→0.4 do not.
        return (lastPercentage < SLIDE_THRESHOLD && percentage >= SLIDE_THRESHOLD) ||
                (lastPercentage > SLIDE_THRESHOLD && percentage <= SLIDE_THRESHOLD)
    }
}
