/*
 * Reads a color gradient from settings JSON, or copies another one, and turns it into a
 * GradientDrawable whose direction comes from the angle. A gradient counts as on only when its
 * flag is set and it has two or more colors. Otherwise drawing still works, using two zero colors.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.drawable.GradientDrawable;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * A color gradient: on or off, its colors and its angle in degrees (0 left to right, 90 bottom to
 * top), e.g. {"enabled": true, "colors": ["#FF0000", "#0000FF"], "angle": 90}.
 */
public class GBSettingsGradient implements Serializable {

    private boolean enabled;
    private int[] colors;
    private int angle;

    public GBSettingsGradient() {
        enabled = false;
        // Starts as an empty array, not null, so the length checks and the clone in the copy
        // constructor need no null tests.
        colors = new int[0];
        angle = 0;
    }

    public GBSettingsGradient(JsonNode jsonElem) {
        // Defaults are set first, so a null node or a missing key keeps them.
        this();
        if (jsonElem != null) {
            enabled = Settings.getBool(jsonElem, "enabled", false);
            angle = Settings.getInt(jsonElem, "angle", 0);
            JsonNode colorsNode = jsonElem.get("colors");
            if (colorsNode != null && colorsNode.isArray()) {
                // The array keeps one slot per JSON entry, so the length check in isEnabled counts
                // entries, whatever each one parses to.
                colors = new int[colorsNode.size()];
                for (int i = 0; i < colorsNode.size(); i++) {
                    colors[i] = Settings.parseColor(colorsNode.get(i).asText(), 0);
                }
            }
        }
    }

    public GBSettingsGradient(GBSettingsGradient gradientToCopy) {
        this();
        if (gradientToCopy != null) {
            enabled = gradientToCopy.enabled;
            // Cloned so the copy and the source never share one array.
            colors = gradientToCopy.colors.clone();
            angle = gradientToCopy.angle;
        }
    }

    /** On when the settings turn it on and give at least two colors. */
    public boolean isEnabled() {
        return enabled && colors.length >= 2;
    }

    public int[] getColors() {
        return colors;
    }

    public int getAngle() {
        return angle;
    }

    public GradientDrawable generateDrawable() {
        return generateDrawable(0f);
    }

    /** The gradient as a drawable with the given corner radius in pixels. */
    public GradientDrawable generateDrawable(float radius) {
        // Fewer than two colors draw as two zero colors; the enabled flag is not checked here.
        GradientDrawable drawable = new GradientDrawable(getOrientation(), colors.length >= 2 ? colors : new int[]{0, 0});
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private GradientDrawable.Orientation getOrientation() {
        // The angle is brought into 0 to 359, negatives included, then split into 45-degree steps:
        // -90 gives 270, step 6, TOP_BOTTOM, and 100 gives step 2, BOTTOM_TOP.
        switch (((angle % 360) + 360) % 360 / 45) {
            case 1:
                return GradientDrawable.Orientation.BL_TR;
            case 2:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 3:
                return GradientDrawable.Orientation.BR_TL;
            case 4:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 5:
                return GradientDrawable.Orientation.TR_BL;
            case 6:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            case 7:
                return GradientDrawable.Orientation.TL_BR;
            // Step 0, angles 0 to 44 degrees, lands here.
            default:
                return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }
}
