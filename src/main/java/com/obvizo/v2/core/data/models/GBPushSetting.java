/*
 * Reads one push subscription from a JSON object in the constructor and exposes its values
 * read-only.
 */
package com.obvizo.v2.core.data.models;

import org.json.JSONObject;

/**
 * A push subscription the user can switch: JSON {"id", "category", "enabled",
 * "sub_section_index" (-1 for the category itself), "subsection_title"}.
 */
public class GBPushSetting {

    private final String id;
    private final String category;
    private final boolean enabled;
    private final int subSectionIndex;
    private final String subsectionTitle;

    public GBPushSetting(JSONObject json) {
        id = json.optString("id");
        category = json.optString("category");
        // A missing "enabled" key reads as false.
        enabled = json.optBoolean("enabled");
        // A missing index defaults to -1, the value the class doc gives for the category itself,
        // so absent JSON reads as a category-level setting.
        subSectionIndex = json.optInt("sub_section_index", -1);
        subsectionTitle = json.optString("subsection_title");
    }

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSubSectionIndex() {
        return subSectionIndex;
    }

    public String getSubsectionTitle() {
        return subsectionTitle;
    }
}
