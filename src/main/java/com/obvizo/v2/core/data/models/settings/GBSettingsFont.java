package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.graphics.Typeface;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * A text style of the settings: {"color": "#222222", "selectedColor": "#000000", "size": 14,
 * "fontType": "sans-serif-medium", "urlFont": "", "lineHeight": 0, "letterSpacing": 0,
 * "colorGradient": {...}}. The size is in sp, the line height in sp (0: the font's own), the
 * letter spacing in em; fontType is a font family name, urlFont a font file to download.
 */
public class GBSettingsFont implements Serializable {

    private int color;
    private int selectedColor;
    private int size;
    private String fontType;
    private String urlFont;
    private float lineHeight;
    private float letterSpacing;
    private GBSettingsGradient gradient;

    /**
     * These defaults are black text, 14 sp, no family, no font file, the font's own line height,
     * and no letter spacing.
     */
    public GBSettingsFont() {
        color = Color.BLACK;
        selectedColor = Color.BLACK;
        size = 14;
        fontType = null;
        urlFont = null;
        lineHeight = 0;
        letterSpacing = 0;
        gradient = new GBSettingsGradient();
    }

    public GBSettingsFont(JsonNode jsonElem) {
        this(jsonElem, new GBSettingsFont());
    }

    /**
     * Each value missing from the JSON takes the default font's value.
     */
    public GBSettingsFont(JsonNode jsonElem, GBSettingsFont defaultFont) {
        color = Settings.getColor(jsonElem, "color", defaultFont.color);
        selectedColor = Settings.getColor(jsonElem, "selectedColor", defaultFont.selectedColor);
        size = Settings.getInt(jsonElem, "size", defaultFont.size);
        fontType = Settings.getString(jsonElem, "fontType", defaultFont.fontType);
        urlFont = Settings.getString(jsonElem, "urlFont", defaultFont.urlFont);
        lineHeight = Settings.getFloat(jsonElem, "lineHeight", defaultFont.lineHeight);
        letterSpacing = Settings.getFloat(jsonElem, "letterSpacing", defaultFont.letterSpacing);
        JsonNode gradientNode = Settings.getObject(jsonElem, "colorGradient");
        // A colorGradient node replaces the default's gradient as a whole, without merging. With
        // no node, a new GBSettingsGradient is made from the default's gradient, so the two fonts
        // never share one gradient instance.
        gradient = gradientNode != null ? new GBSettingsGradient(gradientNode) : new GBSettingsGradient(defaultFont.gradient);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFontType() {
        return fontType;
    }

    public void setFontType(String fontType) {
        this.fontType = fontType;
    }

    public String getUrlFont() {
        return urlFont;
    }

    public void setUrlFont(String urlFont) {
        this.urlFont = urlFont;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public GBSettingsGradient getGradient() {
        return gradient;
    }

    /** The typeface of the font family, the default typeface when none is set. */
    public Typeface getTypeFace() {
        // A null or empty family both give Typeface.DEFAULT. Any other name is passed to
        // Typeface.create in the normal style.
        if (fontType == null || fontType.isEmpty()) {
            return Typeface.DEFAULT;
        }
        return Typeface.create(fontType, Typeface.NORMAL);
    }

    /** Drops the line height (the font's own is used); returns this font. */
    public GBSettingsFont resetLineHeight() {
        // 0 means the font's own line height. Returning this lets callers chain the reset after a
        // build.
        lineHeight = 0;
        return this;
    }

    /** Drops the letter spacing; returns this font. */
    public GBSettingsFont resetLetterSpacing() {
        letterSpacing = 0;
        return this;
    }

    // region Builder
    public static Builder Builder(JsonNode jsonElem) {
        Builder builder = new Builder();
        builder.mJsonNode = jsonElem;
        return builder;
    }

    /**
     * Builds a font from a JSON node (possibly null) whose missing values take the defaults set
     * here.
     */
    public static class Builder {
        private JsonNode mJsonNode;
        /**
         * Each builder owns its own default font, so its setters never touch the defaults of other
         * builders.
         */
        private final GBSettingsFont mDefaultFont = new GBSettingsFont();

        public Builder() {
        }

        public Builder setDefaultColor(int color) {
            mDefaultFont.setColor(color);
            // Both colors take the value, so a font whose JSON has no selectedColor keeps its
            // color when selected. Example: Builder(null).setDefaultColor(Color.WHITE).build()
            // gives white and white at 14 sp.
            mDefaultFont.setSelectedColor(color);
            return this;
        }

        public Builder setDefaultSize(int size) {
            mDefaultFont.setSize(size);
            return this;
        }

        public GBSettingsFont build() {
            // The defaults apply only to values the JSON lacks. Any value present in the JSON
            // wins.
            return new GBSettingsFont(mJsonNode, mDefaultFont);
        }
    }
    // endregion Builder
}
