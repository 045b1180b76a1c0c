package com.obvizo.v2.core.common.navbar.utils;

import android.util.TypedValue;

import com.obvizo.v2.GBApplication;

/**
 * Sizes of the navbar, in pixels, for the content laid out below it.
 */
public class NavbarUtils {

    private static final int NAVBAR_HEIGHT_DP = 56;

    /** The height of a section's navbar. */
    public static int getNavbarHeight(String sectionId) {
        // 56 dp converted to pixels and truncated, e.g. 168 px at density 3.0 and 147 px at
        // density 2.625.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, NAVBAR_HEIGHT_DP, GBApplication.getAppResources().getDisplayMetrics());
    }

    /** The height of a section's navbar when it is collapsed, i.e. fixed above the content. */
    public static int getCollapsedNavbarHeight(String sectionId) {
        return getNavbarHeight(sectionId);
    }
}
