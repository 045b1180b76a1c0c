package com.obvizo.v2.core.common.viewgroups;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout whose children follow the reading direction of their section (setIsRtl).
 */
public class GBConstraintLayout extends ConstraintLayout {

    public GBConstraintLayout(Context context) {
        super(context);
    }

    public GBConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lays the children out from right to left when true, from left to right otherwise.
     */
    public void setIsRtl(boolean isRtl) {
        // An explicit direction replaces the inherited one, so the section's direction wins over
        // the locale's. Children that inherit it mirror their start and end.
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }
}
