/*
 * Reads four paddings from a settings JSON object and stores them as whole pixels for the getters.
 * Each side is multiplied by the system display density and rounded. The empty constructor leaves
 * all four sides at 0.
 */
package com.obvizo.v2.core.data.models.settings;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * Paddings of the settings, {"left": 8, "top": 8, "right": 8, "bottom": 8} in dp, held in pixels;
 * a missing side is 0.
 */
public class GBSettingsPadding implements Serializable {

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public GBSettingsPadding() {
    }

    public GBSettingsPadding(JsonNode jsonElem) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Worked example at density 2.625: a side of 8 dp gives 21.0, so 21 px. A side of 3 dp
        // gives 7.875, which Math.round turns into 8 px.
        paddingLeft = Math.round(Settings.getInt(jsonElem, "left", 0) * density);
        paddingTop = Math.round(Settings.getInt(jsonElem, "top", 0) * density);
        paddingRight = Math.round(Settings.getInt(jsonElem, "right", 0) * density);
        paddingBottom = Math.round(Settings.getInt(jsonElem, "bottom", 0) * density);
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }
}
