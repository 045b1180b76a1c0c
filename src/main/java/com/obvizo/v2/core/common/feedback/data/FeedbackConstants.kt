package com.obvizo.v2.core.common.feedback.data

import android.view.HapticFeedbackConstants

class FeedbackConstants {

    /**
     * The user actions that give a haptic feedback, each with the feedback it gives.
     */
    enum class FeedbackName(val hapticFeedback: Int) {
        /**
         * Each value is a HapticFeedbackConstants id passed to View.performHapticFeedback; several
         * actions share one id.
         */
        SLIDEPAGER(HapticFeedbackConstants.CLOCK_TICK),
        SELECTDROPDOWN(HapticFeedbackConstants.KEYBOARD_TAP),
        SELECTCHECKBOX(HapticFeedbackConstants.KEYBOARD_TAP),
        SELECTTOGGLE(HapticFeedbackConstants.KEYBOARD_TAP),
        FIELDWARNING(HapticFeedbackConstants.LONG_PRESS),
        ACTIONTOOLBAR(HapticFeedbackConstants.VIRTUAL_KEY),
        CONTROLPLAYER(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
