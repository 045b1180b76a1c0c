package com.obvizo.v2;

/**
 * Constants shared by the app's modules.
 */
public class CommonConstants {

    /** The app's own web domain; shop payment pages return to https://APP_DOMAIN/payment. */
    public static final String APP_DOMAIN = "app.example";

    /** A second web domain of the app; empty when the app has none. */
    public static final String SECONDARY_APP_DOMAIN = "";

    /** The start of the app's own links, followed by "key=value". */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "obvizo://open?";

    /** The name of the shared preferences holding the app's usage data. */
    public static final String STAT_SHARED_PREFERENCES = "stats";

    /**
     * The width an image is requested at, as a part of the screen width.
     */
    public enum ImageSize {
        /**
         * On a 1080-pixel-wide screen, HALFSCREEN_WIDTH asks for 540 pixels and
         * QUARTERSCREEN_WIDTH for 270.
         */
        ORIGINAL(0f),
        FULLSCREEN_WIDTH(1f),
        HALFSCREEN_WIDTH(0.5f),
        QUARTERSCREEN_WIDTH(0.25f);

        private final float screenRatio;

        ImageSize(float screenRatio) {
            this.screenRatio = screenRatio;
        }

        /** The part of the screen width, 0 for the original size. */
        public float getScreenRatio() {
            return screenRatio;
        }
    }

    /**
     * A date format pattern (java.text.SimpleDateFormat), as the shop settings give it.
     */
    public static class CommonFormater {
        private final String format;

        /**
         * The pattern is stored as given and is not checked here. A bad pattern only fails when a
         * SimpleDateFormat is built from it.
         */
        public CommonFormater(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }
}
