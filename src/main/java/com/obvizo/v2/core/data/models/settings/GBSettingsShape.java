package com.obvizo.v2.core.data.models.settings;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.gbuikit.styles.GBUIShape.ShapeType;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * The corner shape of a view: {"type": "sharp" | "rounded" | "round" | "custom", "radius": 12},
 * the radius in dp (used by "custom").
 */
public class GBSettingsShape implements Serializable {

    private ShapeType type;
    private int radius;

    public GBSettingsShape() {
        type = ShapeType.SHARP;
        radius = 0;
    }

    public GBSettingsShape(JsonNode jsonElem) {
        this(jsonElem, ShapeType.SHARP);
    }

    public GBSettingsShape(JsonNode jsonElem, ShapeType defaultType) {
        // The type is matched by enum name ignoring case, so "Rounded" gives ROUNDED. A missing or
        // unknown type gives defaultType.
        type = getShapeType(Settings.getString(jsonElem, "type", null), defaultType);
        // The radius is read whatever the type, but only CUSTOM uses it for the corner radius.
        radius = Settings.getInt(jsonElem, "radius", 0);
    }

    private static ShapeType getShapeType(String value, ShapeType defaultType) {
        if (value != null) {
            for (ShapeType shapeType : ShapeType.values()) {
                if (shapeType.name().equalsIgnoreCase(value)) {
                    return shapeType;
                }
            }
        }
        return defaultType;
    }

    public ShapeType getType() {
        return type;
    }

    public void setType(ShapeType type) {
        this.type = type;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }

    public GBUIShape toGBUIShape() {
        return GBUISettingsHelper.INSTANCE.buildGBUIShape(this);
    }

    /**
     * The corner radius of the shape: 0 when sharp, the toolkit's rounded radius when rounded, the
     * custom radius when custom, and the largest int when round (drawables clamp it to a pill or
     * circle). In pixels when asked, else in dp.
     */
    public int getRadiusBasedOnType(boolean inPixels) {
        int result;
        switch (type) {
            case ROUND:
                // This returns before the density scaling, so a round shape is Integer.MAX_VALUE
                // in dp and in pixels alike.
                return Integer.MAX_VALUE;
            case ROUNDED:
                result = GBUIShape.ROUNDED_RADIUS;
                break;
            case CUSTOM:
                result = radius;
                break;
            default:
                // SHARP and any other type have square corners.
                result = 0;
                break;
        }
        if (inPixels) {
            // For example, a custom 12 dp at density 3 gives 36 px.
            result = Math.round(result * Resources.getSystem().getDisplayMetrics().density);
        }
        return result;
    }
}
