package com.obvizo.v2.core.common.viewgroups;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children follow the reading direction of their section (setIsRtl).
 */
public class GBRelativeLayout extends RelativeLayout {

    public GBRelativeLayout(Context context) {
        super(context);
    }

    public GBRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lays the children out from right to left when true, from left to right otherwise.
     */
    public void setIsRtl(boolean isRtl) {
        // An explicit direction replaces the inherited one. Rules and margins given as start or
        // end then resolve to the section's side, not the locale's.
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }
}
