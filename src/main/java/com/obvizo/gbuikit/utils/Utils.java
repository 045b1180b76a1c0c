package com.obvizo.gbuikit.utils;

import android.os.Build;

/**
 * Small helpers of the UI toolkit.
 */
public class Utils {

    public static boolean hasOreo_API26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** True for a string that is neither null nor blank. */
    public static boolean isStringValid(String string) {
        // Whitespace-only strings are invalid. trim drops only chars up to U+0020, so a string of
        // non-breaking spaces passes.
        return string != null && !string.trim().isEmpty();
    }
}
