package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ButtonStyleV2;

import java.io.Serializable;

/**
 * A button of the settings: {"display": true, "style": "square" | "squareRounded" | "rounded",
 * "titleFont": {...}, "background": {...}, "borderColor": "#000000"}.
 */
public class GBSettingsButton implements Serializable {

    private boolean jsonNull;
    private boolean shouldValidateJson;
    private boolean display;
    private ButtonStyleV2 style;
    private GBSettingsFont titleFont;
    private GBSettingsBackground background;
    private int borderColor;

    /** A button built in code, with no settings behind it. */
    public GBSettingsButton() {
        // Every value takes its default here. jsonNull is true, so the button stays invalid while
        // validation is on.
        this(null);
    }

    public GBSettingsButton(JsonNode jsonElem) {
        // A missing node is recorded here. Validation starts on, so a button with no node counts
        // as invalid until setShouldValidateJson(false) is called.
        jsonNull = jsonElem == null;
        shouldValidateJson = true;
        display = Settings.getBool(jsonElem, "display", true);
        style = ButtonStyleV2.getButtonStyle(Settings.getString(jsonElem, "style", null));
        // The title font is white and the background black unless the settings say otherwise.
        // setDefaultColor gives the white to both the font's color and its selected color.
        titleFont = GBSettingsFont.Builder(Settings.getObject(jsonElem, "titleFont")).setDefaultColor(Color.WHITE).build();
        background = GBSettingsBackground.Builder(Settings.getObject(jsonElem, "background")).setDefaultColor(Color.BLACK).build();
        // A missing borderColor gives 0, which as an ARGB int is fully transparent.
        borderColor = Settings.getColor(jsonElem, "borderColor", 0);
    }

    /** True when the settings have no node for this button. */
    public boolean isJsonNull() {
        return jsonNull;
    }

    /** A button is valid when it comes from the settings, or when it is not to be checked. */
    public boolean isSettingsValid() {
        return !shouldValidateJson || !jsonNull;
    }

    public boolean getShouldValidateJson() {
        return shouldValidateJson;
    }

    public void setShouldValidateJson(boolean shouldValidateJson) {
        this.shouldValidateJson = shouldValidateJson;
    }

    public boolean isDisplay() {
        return display;
    }

    public ButtonStyleV2 getStyle() {
        return style;
    }

    public void setStyle(ButtonStyleV2 style) {
        this.style = style;
    }

    public GBSettingsFont getTitleFont() {
        return titleFont;
    }

    public int getTitleColor() {
        return titleFont.getColor();
    }

    public GBSettingsBackground getBackground() {
        return background;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }
}
