package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A widget cell that may start under the navigation bar (a full-screen first widget): it lays its
 * content out of the bar's way in that mode, plainly otherwise.
 */
public abstract class WidgetUnderNavbarCommonCell extends WidgetCommonCell {

    /** The section the widget is shown in, whose navigation bar the cell may sit under. */
    protected String mSectionId;

    public WidgetUnderNavbarCommonCell(Context context) {
        super(context);
    }

    public WidgetUnderNavbarCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetUnderNavbarCommonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUnderNavbarMode(boolean underNavbar, String sectionId) {
        // The section is stored before either setup runs, so both can read it.
        mSectionId = sectionId;
        // Every call runs exactly one setup, and a later call can switch the mode. Each setup may
        // therefore find the cell laid out by the other.
        if (underNavbar) {
            initUnderNavbarMode();
        } else {
            initStandardMode();
        }
    }

    public abstract void initUnderNavbarMode();

    public abstract void initStandardMode();
}
