package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * A text field of the settings, with its style when focused and when filled in:
 * {"textFont": {...}, "placeholderColor": "#888888", "backgroundColor": "#FFFFFF",
 * "borderColor": "#CCCCCC", "iconColor": "#888888", "focus": {...}, "complete": {...}}.
 * The focus and complete styles take the field's own values for what they leave out.
 */
public class GBSettingsField implements Serializable {

    private GBSettingsFont textFont;
    private int placeholderColor;
    private int backgroundColor;
    private int borderColor;
    private int iconColor;
    /**
     * The icon keys are not read from the JSON. They stay null until setIconsKey sets them.
     */
    private String leftIconKey;
    private String rightIconKey;
    private GBSettingsField focus;
    private GBSettingsField complete;

    public GBSettingsField(JsonNode jsonElem) {
        textFont = GBSettingsFont.Builder(Settings.getObject(jsonElem, "textFont")).setDefaultSize(15).build();
        placeholderColor = Settings.getColor(jsonElem, "placeholderColor", 0xFF888888);
        backgroundColor = Settings.getColor(jsonElem, "backgroundColor", Color.WHITE);
        borderColor = Settings.getColor(jsonElem, "borderColor", 0xFFCCCCCC);
        // iconColor falls back to placeholderColor, so it must be read after it. With neither set,
        // both are 0xFF888888.
        iconColor = Settings.getColor(jsonElem, "iconColor", placeholderColor);
        // The focus and complete styles are built only after this field's own values are set, so
        // whatever they leave out takes the resolved values. The private constructor never sets
        // focus or complete, so nesting stops at one level and those two hold null.
        focus = new GBSettingsField(Settings.getObject(jsonElem, "focus"), this);
        complete = new GBSettingsField(Settings.getObject(jsonElem, "complete"), this);
    }

    private GBSettingsField(JsonNode jsonElem, GBSettingsField defaultField) {
        // Values missing from the state's textFont take the field's font, so its size of 15
        // carries over.
        textFont = new GBSettingsFont(Settings.getObject(jsonElem, "textFont"), defaultField.textFont);
        placeholderColor = Settings.getColor(jsonElem, "placeholderColor", defaultField.placeholderColor);
        backgroundColor = Settings.getColor(jsonElem, "backgroundColor", defaultField.backgroundColor);
        borderColor = Settings.getColor(jsonElem, "borderColor", defaultField.borderColor);
        iconColor = Settings.getColor(jsonElem, "iconColor", defaultField.iconColor);
    }

    public GBSettingsFont getTextFont() {
        return textFont;
    }

    public int getPlaceholderColor() {
        return placeholderColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public String getLeftIconKey() {
        return leftIconKey;
    }

    public String getRightIconKey() {
        return rightIconKey;
    }

    /** Sets the settings icons shown at the start and at the end of the field. */
    public void setIconsKey(String leftIconKey, String rightIconKey) {
        this.leftIconKey = leftIconKey;
        this.rightIconKey = rightIconKey;
    }

    /** The style when focused; null for the focus and complete styles themselves. */
    public GBSettingsField getFocus() {
        return focus;
    }

    /** The style when filled in; null for the focus and complete styles themselves. */
    public GBSettingsField getComplete() {
        return complete;
    }
}
