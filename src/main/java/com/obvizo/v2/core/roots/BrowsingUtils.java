package com.obvizo.v2.core.roots;

import com.obvizo.v2.data.Settings;

/**
 * Facts about the root screen's navigation.
 */
public class BrowsingUtils {

    /** Whether the section is one of the root screen's tabs. */
    public static boolean hasSectionOnNavigationElements(String sectionId) {
        // An id unknown to the settings gives false before the root is checked.
        return Settings.getGbsettingsSections(sectionId) != null && Settings.isSectionOnRoot(sectionId);
    }
}
