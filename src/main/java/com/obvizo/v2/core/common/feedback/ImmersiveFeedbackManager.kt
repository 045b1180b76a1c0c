package com.obvizo.v2.core.common.feedback

import android.view.View
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants

/**
 * Gives the haptic feedback of a user action on the view it happened on.
 */
object ImmersiveFeedbackManager {

    fun performFeedback(feedbackName: FeedbackConstants.FeedbackName, view: View?) {
        // A null view gives no feedback. The view may still skip it if its haptic feedback is
        // disabled.
        view?.performHapticFeedback(feedbackName.hapticFeedback)
    }
}
