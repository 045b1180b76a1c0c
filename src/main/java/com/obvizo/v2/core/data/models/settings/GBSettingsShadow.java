/*
 * Holds a drop shadow read from the settings, with its sizes still in dp. toGBUIShadow passes the
 * whole object to GBUISettingsHelper, which folds the opacity into the color and scales the radius
 * and offsets to pixels.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShadow;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * A drop shadow: {"enabled": true, "color": "#000000", "opacity": 0.2, "radius": 4, "offsetX": 0,
 * "offsetY": 2}, sizes in dp.
 */
public class GBSettingsShadow implements Serializable {

    private boolean enabled;
    private int color;
    private float opacity;
    private int radius;
    private int offsetX;
    private int offsetY;

    public GBSettingsShadow(JsonNode jsonElem) {
        // Each call names the value to use when the settings give none. Taken together, those
        // values are a disabled black shadow at 0.2 opacity, 4 dp of blur, shifted 2 dp down.
        enabled = Settings.getBool(jsonElem, "enabled", false);
        color = Settings.getColor(jsonElem, "color", Color.BLACK);
        opacity = Settings.getFloat(jsonElem, "opacity", 0.2f);
        radius = Settings.getInt(jsonElem, "radius", 4);
        offsetX = Settings.getInt(jsonElem, "offsetX", 0);
        offsetY = Settings.getInt(jsonElem, "offsetY", 2);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getColor() {
        return color;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getRadius() {
        return radius;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public GBUIShadow toGBUIShadow() {
        return GBUISettingsHelper.INSTANCE.buildGBUIShadow(this);
    }
}
