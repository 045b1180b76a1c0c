package com.obvizo.v2.core.data.settingsfocalpoint;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * The focal points of the settings' images ("focalPoints": {imageId: {"width": 1200,
 * "height": 800, "x": 0.5, "y": 0.4}}): an image's size and the point (as parts of its width and
 * height) that a crop keeps in view.
 */
public class SettingsFocalPointImagesManager {

    private static SettingsFocalPointImagesManager sInstance;

    /**
     * Synchronized, so racing first calls still make only one instance.
     */
    public static synchronized SettingsFocalPointImagesManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsFocalPointImagesManager();
        }
        return sInstance;
    }

    private JsonNode getImageData(String imageId) {
        // The image id is the key inside the settings' "focalPoints" object.
        return Settings.getObject(Settings.getObject(Settings.getGbsettings(), "focalPoints"), imageId);
    }

    /** True when the settings give the image's size, so a view can size itself on the image. */
    public boolean isImageDataValid(String imageId) {
        JsonNode data = getImageData(imageId);
        // Both sides must be above 0. A missing side reads as 0 and fails, as does a negative
        // size.
        return Settings.getInt(data, "width", 0) > 0 && Settings.getInt(data, "height", 0) > 0;
    }
}
