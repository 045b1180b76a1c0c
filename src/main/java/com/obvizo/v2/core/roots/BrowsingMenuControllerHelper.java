package com.obvizo.v2.core.roots;

import android.content.Context;

import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;

/**
 * Actions on the root screen's browsing, from the screens shown inside it.
 */
public class BrowsingMenuControllerHelper {

    /** Opens the first section of the root screen, when the context is the root screen. */
    public static void sendOpenFirstSectionAction(Context context) {
        // Any other context, even one wrapping the root screen, does nothing.
        if (context instanceof AbsRootBrowsingActivity) {
            ((AbsRootBrowsingActivity) context).openFirstSection();
        }
    }
}
