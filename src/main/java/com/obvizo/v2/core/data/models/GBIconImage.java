package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.Settings;

/**
 * An icon of the settings given as an image: {"image": {"imageUrl": "...", "colored": false}}.
 */
public class GBIconImage {

    private final GBSettingsImage image;

    public GBIconImage(JsonNode jsonElem) {
        image = new GBSettingsImage(Settings.getObject(jsonElem, "image"));
    }

    public GBSettingsImage getImage() {
        return image;
    }

    /**
     * An icon is valid exactly when its image is, so callers need only this check.
     */
    public boolean isValid() {
        return image.isValid();
    }
}
