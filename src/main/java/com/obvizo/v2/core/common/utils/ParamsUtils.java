package com.obvizo.v2.core.common.utils;

import android.text.TextUtils;

import java.util.Set;

/**
 * Request parameters.
 */
public class ParamsUtils {

    /** The values as one parameter value of several values: "a,b,c". */
    public static String getArrayParamsAsMultipleValues(Set<String> values) {
        // Values keep the set's iteration order. A null or empty set gives "".
        return values != null ? TextUtils.join(",", values) : "";
    }
}
