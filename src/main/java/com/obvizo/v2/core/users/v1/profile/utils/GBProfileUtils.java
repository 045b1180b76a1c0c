/*
 * Reorders a map of push settings: categories sorted by name and, within each category, settings
 * sorted by subsection title. The result is a new insertion-ordered map with copied lists.
 */
package com.obvizo.v2.core.users.v1.profile.utils;

import com.obvizo.v2.core.data.models.GBPushSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the profile screens.
 */
public class GBProfileUtils {

    private static final Comparator<String> ALPHABETICAL = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // Ignores case and treats null as empty, so null titles sort first. For example, null,
            // "alerts", "News", "sport" come out in that order.
            return String.CASE_INSENSITIVE_ORDER.compare(a == null ? "" : a, b == null ? "" : b);
        }
    };

    /**
     * The push settings grouped by category, the categories in alphabetical order and, in each,
     * the settings in the alphabetical order of their subsection titles.
     */
    public static Map<String, List<GBPushSetting>> orderPushSettingsAlphabetically(Map<String, List<GBPushSetting>> settings) {
        List<String> categories = new ArrayList<>(settings.keySet());
        Collections.sort(categories, ALPHABETICAL);
        Map<String, List<GBPushSetting>> ordered = new LinkedHashMap<>();
        for (String category : categories) {
            // Copying leaves the caller's lists in their original order. Each key must map to a
            // non-null list, since the copy constructor cannot take null.
            List<GBPushSetting> list = new ArrayList<>(settings.get(category));
            Collections.sort(list, new Comparator<GBPushSetting>() {
                @Override
                public int compare(GBPushSetting a, GBPushSetting b) {
                    return ALPHABETICAL.compare(a.getSubsectionTitle(), b.getSubsectionTitle());
                }
            });
            // LinkedHashMap iterates in insertion order, so the sorted order of the categories is
            // kept for whoever reads the map.
            ordered.put(category, list);
        }
        return ordered;
    }
}
