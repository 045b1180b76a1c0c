package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;

import com.obvizo.v2.R;

/**
 * The transitions between screens: lateral (a detail pushed from the side) or vertical (a screen
 * coming up from the bottom).
 */
public class NavigationAnimationUtils {

    public enum NavigationAnimationType {
        LATERAL,
        VERTICAL
    }

    /**
     * overridePendingTransition applies to the transition already pending, so call this right
     * after startActivity.
     */
    public static void overrideForwardAnimation(Activity activity, NavigationAnimationType type) {
        if (type == NavigationAnimationType.VERTICAL) {
            // stay_animation holds the current screen still while the new one slides up over it.
            activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
        } else {
            activity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

    /** The forward transition of a screen opened from a section: lateral. */
    public static void overrideForwardAnimation(Activity activity, String sectionId) {
        // Every section gets the lateral transition.
        overrideForwardAnimation(activity, NavigationAnimationType.LATERAL);
    }

    /**
     * Call this right after finish(). Each case mirrors its forward transition, so a vertical
     * screen slides back down.
     */
    public static void overrideBackAnimation(Activity activity, NavigationAnimationType type) {
        if (type == NavigationAnimationType.VERTICAL) {
            activity.overridePendingTransition(R.anim.stay_animation, R.anim.swipe_out_top_to_bottom);
        } else {
            activity.overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
        }
    }
}
