package com.obvizo.v2.data;

import android.view.Gravity;

/**
 * The values the settings file gives as strings, as enums. Each enum knows the string it is
 * written as in the settings file and falls back to a default for an unknown or missing string.
 */
public class SettingsConstants {

    /**
     * The type of a section ("type" of a section in the settings file).
     */
    public enum ModuleType {
        /**
         * Matched ignoring case, so "gbmoduletypecommerce" also gives COMMERCE. The strings must
         * stay distinct from one another ignoring case, or the first constant declared wins.
         */
        COMMERCE("GBModuleTypeCommerce"),
        COMMERCE_BAG("GBModuleTypeCommercebag"),
        COMMERCE_SEARCH("GBModuleTypeCommercesearch"),
        COMMERCE_COLLECTIONS("GBModuleTypeCommercecollectionslist"),
        COMMERCE_TOS("GBModuleTypeCommercetos"),
        PROFILE_COMMERCE("GBModuleTypeCommerceprofile"),
        ARTICLE("GBModuleTypeArticle"),
        EVENT("GBModuleTypeEvent"),
        MAP("GBModuleTypeMap"),
        PODCAST("GBModuleTypePodcast"),
        WIDGETS("GBModuleTypeWidgets"),
        CLICKTO("GBModuleTypeClickto"),
        /**
         * The fallback of getModuleType for an unknown or null type.
         */
        NONE("");

        private final String value;

        ModuleType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * A null value matches no constant, because equalsIgnoreCase(null) is false, so it also
         * gives NONE.
         */
        public static ModuleType getModuleType(String value) {
            for (ModuleType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * The template of a section or of its design ("template").
     */
    public enum TemplateType {
        CATALOG_LIST_CARD("catalogCard"),
        CATALOG_LIST_GRID("catalogGrid"),
        CATALOG_LIST_GRENADINE_CLASSIC("catalogGrenadineClassic"),
        COMMERCE_BAG("bag"),
        COMMERCE_SEARCH("search"),
        COMMERCE_COLLECTIONS_CLASSIC("collectionsClassic"),
        COMMERCE_COLLECTIONS_VISUAL("collectionsVisual"),
        COMMERCE_PROFILE("profile"),
        COMMERCE_TOS("tos"),
        VISUAL_CARDS("visualCards"),
        WIDGETS("widgets"),
        NONE("");

        private final String value;

        TemplateType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Same rule as getModuleType: the first match ignoring case wins, and unknown or null
         * input gives NONE.
         */
        public static TemplateType getTemplateType(String value) {
            for (TemplateType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /**
     * The service of a section ("service"): which policy a terms section shows, which content a
     * content section lists.
     */
    public enum Service {
        /**
         * TOS_TOS and TemplateType.COMMERCE_TOS share the string "tos". They are separate enums
         * read from different keys, so they do not clash.
         */
        TOS_TOS("tos"),
        TOS_PRIVACY("privacy"),
        TOS_REFUND("refund"),
        ARTICLES("articles"),
        EVENTS("events"),
        PLACES("places"),
        SOUNDS("sounds"),
        NONE("");

        private final String value;

        Service(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public static Service getService(String value) {
            for (Service service : values()) {
                if (service.value.equalsIgnoreCase(value)) {
                    return service;
                }
            }
            return NONE;
        }
    }

    public enum DisplayMode {
        COVER("cover"),
        CONTAIN("contain");

        private final String value;

        DisplayMode(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input gives COVER, never null, so callers need no null check.
         */
        public static DisplayMode getDisplayMode(String value) {
            for (DisplayMode mode : values()) {
                if (mode.value.equalsIgnoreCase(value)) {
                    return mode;
                }
            }
            return COVER;
        }
    }

    public enum EffectImage {
        NONE("none"),
        BLUR("blur"),
        GRADIENT("gradient"),
        OPACITY("opacity");

        private final String value;

        EffectImage(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input gives NONE, which means no effect.
         */
        public static EffectImage getEffectImage(String value) {
            for (EffectImage effect : values()) {
                if (effect.value.equalsIgnoreCase(value)) {
                    return effect;
                }
            }
            return NONE;
        }
    }

    public enum HorizontalAlign {
        LEFT("left"),
        CENTER("center"),
        RIGHT("right");

        private final String value;

        HorizontalAlign(String value) {
            this.value = value;
        }

        /**
         * The gravity of the alignment, left and right as start and end so that they follow the
         * layout direction.
         */
        public int getGravityRTL() {
            // A value added to the enum falls to START unless it gets its own case.
            switch (this) {
                case CENTER:
                    return Gravity.CENTER_HORIZONTAL;
                case RIGHT:
                    return Gravity.END;
                // LEFT lands here, as does any value without its own case.
                default:
                    return Gravity.START;
            }
        }

        /**
         * The caller picks the fallback. A null defaultValue makes this return null for unknown
         * input.
         */
        public static HorizontalAlign getHorizontalAlign(String value, HorizontalAlign defaultValue) {
            for (HorizontalAlign align : values()) {
                if (align.value.equalsIgnoreCase(value)) {
                    return align;
                }
            }
            return defaultValue;
        }
    }

    public enum SeparatorType {
        NONE("none"),
        FULL("full"),
        INSET("inset");

        private final String value;

        SeparatorType(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input returns the caller's defaultValue, which may itself be null.
         */
        public static SeparatorType getSeparatorType(String value, SeparatorType defaultValue) {
            for (SeparatorType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return defaultValue;
        }
    }

    public enum ThumbFormat {
        SQUARE("square"),
        RATIO_43("ratio43"),
        PORTRAIT("portrait"),
        WIDE("wide"),
        GOLDEN_RATIO("goldenRatio"),
        CIRCLE("circle"),
        /**
         * Written as "original", not as "originalRatio".
         */
        ORIGINAL_RATIO("original");

        private final String value;

        ThumbFormat(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Unknown or null input returns the caller's defaultValue.
         */
        public static ThumbFormat getThumbFormat(String value, ThumbFormat defaultValue) {
            for (ThumbFormat format : values()) {
                if (format.value.equalsIgnoreCase(value)) {
                    return format;
                }
            }
            return defaultValue;
        }
    }

    public enum ThumbPosition {
        LEFT("left"),
        RIGHT("right");

        private final String value;

        ThumbPosition(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input returns the caller's defaultValue.
         */
        public static ThumbPosition getThumbPosition(String value, ThumbPosition defaultValue) {
            for (ThumbPosition position : values()) {
                if (position.value.equalsIgnoreCase(value)) {
                    return position;
                }
            }
            return defaultValue;
        }
    }

    /**
     * Button styles of the first generation of settings.
     */
    public enum ButtonStyle {
        SQUARE_NORMAL
    }

    /**
     * Button corner styles ("style" of a button in the settings file).
     */
    public enum ButtonStyleV2 {
        SQUARE("square"),
        SQUARE_ROUNDED("squareRounded"),
        ROUNDED("rounded");

        private final String value;

        ButtonStyleV2(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input gives SQUARE.
         */
        public static ButtonStyleV2 getButtonStyle(String value) {
            for (ButtonStyleV2 style : values()) {
                if (style.value.equalsIgnoreCase(value)) {
                    return style;
                }
            }
            return SQUARE;
        }
    }

    public enum BulletDisplayType {
        DATE("date"),
        HOUR("hour");

        private final String value;

        BulletDisplayType(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input gives DATE.
         */
        public static BulletDisplayType getBulletDisplayType(String value) {
            for (BulletDisplayType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return DATE;
        }
    }

    /**
     * Where a cell's content stands relative to its image; the image's shape rounds only the
     * corners that the content does not touch.
     */
    public enum ContentPosition {
        BOTTOM_OF_IMAGE
    }

    /**
     * The category bar template of a list (pull to refresh header); NONE shows no category bar.
     */
    public enum CategoryTemplate {
        NONE
    }

    /**
     * How the filters of a catalog section are shown ("filters" / "template").
     */
    public enum FiltersTemplate {
        FLOATING("floating"),
        CIRCLEBAND("circleBand");

        private final String value;

        FiltersTemplate(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input gives FLOATING.
         */
        public static FiltersTemplate getFiltersTemplate(String value) {
            for (FiltersTemplate template : values()) {
                if (template.value.equalsIgnoreCase(value)) {
                    return template;
                }
            }
            return FLOATING;
        }
    }

    /**
     * The template of the login screen in front of a section that needs a user ("login" /
     * "template"): its layouts login_v2_view_long, _short and _social.
     */
    public enum LoginTemplate {
        LONG("long"),
        SHORT("short"),
        SOCIAL("social");

        private final String value;

        LoginTemplate(String value) {
            this.value = value;
        }

        /**
         * Unknown or null input gives LONG.
         */
        public static LoginTemplate getLoginTemplate(String value) {
            for (LoginTemplate template : values()) {
                if (template.value.equalsIgnoreCase(value)) {
                    return template;
                }
            }
            return LONG;
        }
    }

    /**
     * The kind of a filter criterion ("filters" / "criteria" / name / "type").
     */
    public enum FilterCriteriaType {
        OPTIONS("options"),
        NONE("");

        private final String value;

        FilterCriteriaType(String value) {
            this.value = value;
        }

        /**
         * Any string other than "options", ignoring case, gives NONE.
         */
        public static FilterCriteriaType getFilterCriteriaType(String value) {
            for (FilterCriteriaType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
