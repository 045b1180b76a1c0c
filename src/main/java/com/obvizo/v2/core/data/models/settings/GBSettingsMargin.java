package com.obvizo.v2.core.data.models.settings;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.data.Settings;

/**
 * Margins of the settings, {"left": 16, "top": 16, "right": 16, "bottom": 16} in dp, held in
 * pixels. A missing side is the app's gutter when the default margin is asked for, else 0.
 */
public class GBSettingsMargin extends GBMargin {

    public GBSettingsMargin(JsonNode jsonElem, boolean isDefaultMargin) {
        super(0, 0, 0, 0);
        // The gutter fills a missing side only for the default margin; other margins fall back to
        // 0.
        int defaultMargin = isDefaultMargin ? Settings.getGbsettingsGutter() : 0;
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounded to whole pixels, so 16 dp at density 2.75 gives 44 px.
        marginLeft = Math.round(Settings.getInt(jsonElem, "left", defaultMargin) * density);
        marginTop = Math.round(Settings.getInt(jsonElem, "top", defaultMargin) * density);
        marginRight = Math.round(Settings.getInt(jsonElem, "right", defaultMargin) * density);
        marginBottom = Math.round(Settings.getInt(jsonElem, "bottom", defaultMargin) * density);
    }
}
