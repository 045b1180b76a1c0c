/*
 * Holds background styling values: a color, a selected color, a gradient, an opacity, an image and
 * a blur-or-normal transparency effect, read from a Jackson JsonNode through the Settings helpers.
 * One constructor starts from fixed defaults and then applies the node. Another takes each missing
 * key from a given default background, and a third copies another instance. The nested Builder
 * combines these: build() resolves a node against a default background and then applies any
 * override values that were set. toGBUIBackgroundV2 hands the result to GBUISettingsHelper for
 * conversion.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.v2.GBUIBackgroundV2;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

public class GBSettingsBackground implements Serializable {

    /**
     * Parsed from the lower-case strings below; any other string maps to NORMAL.
     */
    public enum TransparencyEffectType {
        BLUR, NORMAL
    }

    public static final String TRANSPARENCY_EFFECT_TYPE_BLUR = "blur";
    public static final String TRANSPARENCY_EFFECT_TYPE_NORMAL = "normal";

    private int color;
    private int selectedColor;
    private GBSettingsGradient gradient;
    private float opacity;
    private GBSettingsImage image;
    private TransparencyEffectType transparencyEffectType;

    public GBSettingsBackground() {
        setDefaultValues();
    }

    /**
     * Defaults are set first, so keys absent from the node keep them; image has no default and
     * stays null unless the node has "image".
     */
    public GBSettingsBackground(JsonNode jsonElem) {
        setDefaultValues();

        if (jsonElem != null) {
            // Read without a has() check; a missing key gives 0, which equals the default anyway.
            color = Settings.getColor(jsonElem, "color", 0);
            selectedColor = Settings.getColor(jsonElem, "selectedColor", 0);

            if (jsonElem.has("colorGradient")) {
                gradient = new GBSettingsGradient(Settings.getObject(jsonElem, "colorGradient"));
            }

            // The 1.0f is only the fallback passed to Settings.getFloat; thanks to has(), a
            // missing key keeps the default opacity of 1.
            if (jsonElem.has("opacity")) {
                opacity = Settings.getFloat(jsonElem, "opacity", 1.0f);
            }

            if (jsonElem.has("image")) {
                image = new GBSettingsImage(Settings.getObject(jsonElem, "image"));
            }

            if (jsonElem.has("transparencyEffect")) {
                transparencyEffectType = getTransparencyEffectFromString(Settings.getString(jsonElem, "transparencyEffect", TRANSPARENCY_EFFECT_TYPE_NORMAL));
            }
        }
    }

    /**
     * Skips setDefaultValues, because every field comes from the node or from
     * defaultSettingsBackground, which must be non-null in both branches. Gradient and image, when
     * not in the node, are the default's own instances assigned by reference.
     */
    public GBSettingsBackground(JsonNode jsonElem, GBSettingsBackground defaultSettingsBackground) {
        if (jsonElem != null) {
            color = Settings.getColor(jsonElem, "color", defaultSettingsBackground.getColor());
            selectedColor = Settings.getColor(jsonElem, "selectedColor", defaultSettingsBackground.getSelectedColor());

            if (jsonElem.has("colorGradient")) {
                gradient = new GBSettingsGradient(Settings.getObject(jsonElem, "colorGradient"));
            } else {
                gradient = defaultSettingsBackground.gradient;
            }

            // No has() check is needed here because the default's opacity is the fallback, e.g. a
            // default at 0.5 and no "opacity" key gives 0.5.
            opacity = Settings.getFloat(jsonElem, "opacity", defaultSettingsBackground.getOpacity());

            if (jsonElem.has("image")) {
                image = new GBSettingsImage(Settings.getObject(jsonElem, "image"));
            } else {
                image = defaultSettingsBackground.image;
            }

            if (jsonElem.has("transparencyEffect")) {
                transparencyEffectType = getTransparencyEffectFromString(Settings.getString(jsonElem, "transparencyEffect", TRANSPARENCY_EFFECT_TYPE_NORMAL));
            } else {
                transparencyEffectType = defaultSettingsBackground.transparencyEffectType;
            }

        } else {
            color = defaultSettingsBackground.getColor();
            gradient = defaultSettingsBackground.gradient;
            image = defaultSettingsBackground.getImage();
            selectedColor = defaultSettingsBackground.getSelectedColor();
            opacity = defaultSettingsBackground.getOpacity();
            transparencyEffectType = defaultSettingsBackground.transparencyEffectType;
        }
    }

    /**
     * Gradient and image are passed to their own copy constructors instead of being assigned,
     * while the color, opacity and effect values are copied directly.
     */
    public GBSettingsBackground(GBSettingsBackground backgroundTocopy) {
        color = backgroundTocopy.color;
        selectedColor = backgroundTocopy.selectedColor;
        gradient = new GBSettingsGradient(backgroundTocopy.gradient);
        opacity = backgroundTocopy.opacity;
        image = new GBSettingsImage(backgroundTocopy.image);
        transparencyEffectType = backgroundTocopy.transparencyEffectType;
    }

    /**
     * image is not touched, so a fresh instance has a null image.
     */
    private void setDefaultValues() {
        color = 0;
        selectedColor = 0;
        gradient = new GBSettingsGradient();
        opacity = 1;
        transparencyEffectType = TransparencyEffectType.NORMAL;
    }

    public int getColor() {
        return color;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public GBSettingsGradient getGradient() {
        return gradient;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImage(GBSettingsImage image) {
        this.image = image;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public float getOpacity() {
        return opacity;
    }

    public GBSettingsImage getImage() {
        return image;
    }

    /**
     * Maps "blur" to BLUR and every other string, known or not, to NORMAL; a null argument throws
     * NullPointerException because a switch on a String dereferences it.
     */
    public TransparencyEffectType getTransparencyEffectFromString(String transparencyEffectType) {

        TransparencyEffectType transparencyEffect = TransparencyEffectType.NORMAL;

        switch (transparencyEffectType) {
            case TRANSPARENCY_EFFECT_TYPE_BLUR:
                transparencyEffect = TransparencyEffectType.BLUR;
                break;

            case TRANSPARENCY_EFFECT_TYPE_NORMAL:
                transparencyEffect = TransparencyEffectType.NORMAL;
                break;

            default:
                break;
        }

        return transparencyEffect;
    }

    public TransparencyEffectType getTransparencyEffectType() {
        return transparencyEffectType;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setGradient(GBSettingsGradient gradient) {
        this.gradient = gradient;
    }

    public GBUIBackgroundV2 toGBUIBackgroundV2() {
        // Conversion lives entirely in GBUISettingsHelper.INSTANCE; this class only passes itself.
        return GBUISettingsHelper.INSTANCE.buildGBUIBackground(this);
    }

    public void setTransparencyEffectType(TransparencyEffectType transparencyEffectType) {
        this.transparencyEffectType = transparencyEffectType;
    }

    // region Builder
    public static Builder Builder() {
        // With no node, build() returns a fresh default background plus any overrides.
        return new Builder();
    }

    public static Builder Builder(JsonNode jsonElem) {
            return new Builder(jsonElem);
    }

    public static Builder Builder(JsonNode jsonElem, JsonNode jsonOverrideElem) {
        // The second node becomes the default background, so keys missing from jsonElem are read
        // from jsonOverrideElem, e.g. a color present only in the second node ends up in the
        // result.
        Builder builder = new Builder(jsonElem);

        builder.setDefaultJsonNode(jsonOverrideElem);

        return builder;
    }

    public static Builder Builder(JsonNode jsonElem, GBSettingsBackground defaultSettingsBackground) {
        // The given default is kept by reference, so the setDefault methods and a build() without
        // a node modify that same object.
        return new Builder(jsonElem, defaultSettingsBackground);
    }

    public static class Builder {
        /**
         * May be null, in which case build() skips parsing and returns the default.
         */
        private JsonNode mJsonNode;
        private GBSettingsBackground mDefaultSettingsBackground;

        // local overrides to set in addition of whatever comes from the json node
        private Integer mOverrideColor;
        private GBSettingsGradient mOverrideGradient;
        private Float mOverrideOpacity;
        private GBSettingsImage mOverrideImage;
        private TransparencyEffectType mOverrideTransparencyEffectType;

        private Builder() {
            this.mJsonNode = null;
            mDefaultSettingsBackground = new GBSettingsBackground();
        }

        private Builder(JsonNode jsonElem) {
            this.mJsonNode = jsonElem;
            mDefaultSettingsBackground = new GBSettingsBackground();
        }

        private Builder(JsonNode jsonElem, GBSettingsBackground defaultSettingsBackground) {
            this.mJsonNode = jsonElem;
            this.mDefaultSettingsBackground = defaultSettingsBackground;
        }

        /**
         * @param jsonElem - builds the default background from this node;
         * values missing from the main json node fall back to it
         */
        public Builder setDefaultJsonNode(JsonNode jsonElem) {
            // Replaces any earlier default, including values set through setDefaultColor and the
            // like, so call it before those setters.
            this.mDefaultSettingsBackground = new GBSettingsBackground(jsonElem);
            return this;
        }

        private GBSettingsBackground getDefaultSettingsBackground() {
            // Null only when the three-argument constructor received a null default; a fresh
            // default is then created on first use.
            if (mDefaultSettingsBackground == null) {
                mDefaultSettingsBackground = new GBSettingsBackground();
            }
            return mDefaultSettingsBackground;
        }

        public Builder setDefaultColor(int color) {
            getDefaultSettingsBackground().setColor(color);
            return this;
        }

        public Builder setDefaultOpacity(float opacity) {
            getDefaultSettingsBackground().setOpacity(opacity);
            return this;
        }

        public Builder setDefaultTransparencyEffect(TransparencyEffectType transparencyEffectType) {
            getDefaultSettingsBackground().setTransparencyEffectType(transparencyEffectType);
            return this;
        }
        /**
         * Applies the builder's override values, when set,
         * on the provided background.
         */
        private GBSettingsBackground mergeWithOverrideData(GBSettingsBackground defaultSettingsBackground) {
            if (mOverrideColor != null) {
                defaultSettingsBackground.setColor(mOverrideColor);
            }

            if (mOverrideGradient != null) {
                defaultSettingsBackground.setGradient(mOverrideGradient);
            }

            if (mOverrideOpacity != null) {
                defaultSettingsBackground.setOpacity(mOverrideOpacity);
            }

            if (this.mOverrideImage != null) {
                defaultSettingsBackground.setImage(mOverrideImage);
            }

            if (this.mOverrideTransparencyEffectType != null) {
                defaultSettingsBackground.setTransparencyEffectType(mOverrideTransparencyEffectType);
            }

            return defaultSettingsBackground;
        }

        public GBSettingsBackground build() {
            GBSettingsBackground defaultSettingsBackground;
            // if a json node is provided to this object fill up missing data and
            // merge with overriden details
            if (this.mJsonNode != null) {
                // With a node, a new object is built and the default is only read from, though
                // gradient and image may still be its instances. Without a node, the builder's
                // default itself is returned, so the caller and repeated build() calls share one
                // object.
                defaultSettingsBackground = new GBSettingsBackground(this.mJsonNode, getDefaultSettingsBackground());
            } else {
                // if no json node is provided
                // the default background is used as is
                defaultSettingsBackground = getDefaultSettingsBackground();
            }

            // Applied last, so overrides beat both node values and defaults; the return value is
            // ignored because the argument is changed in place.
            mergeWithOverrideData(defaultSettingsBackground);

            return defaultSettingsBackground;
        }
    }
    // endregion Builder
}
