package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * An image of the settings: {"imageUrl": "...", "imageId": "...", "colored": false}; an image that
 * is not colored is a shape to tint.
 */
public class GBSettingsImage implements Serializable {

    private String imageUrl;
    private String imageId;
    private boolean colored;

    public GBSettingsImage(JsonNode jsonElem) {
        imageUrl = Settings.getString(jsonElem, "imageUrl", "");
        imageId = Settings.getString(jsonElem, "imageId", "");
        colored = Settings.getBool(jsonElem, "colored", false);
    }

    /** A copy; the copy of null is an image with no URL. */
    public GBSettingsImage(GBSettingsImage imageToCopy) {
        imageUrl = imageToCopy != null ? imageToCopy.imageUrl : "";
        imageId = imageToCopy != null ? imageToCopy.imageId : "";
        // The && short-circuits, so a null source is never read and its copy is not colored.
        colored = imageToCopy != null && imageToCopy.colored;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageId() {
        return imageId;
    }

    public boolean isColored() {
        return colored;
    }

    /**
     * Only the URL counts. An image with an id but no URL, or the copy of null, is not valid.
     */
    public boolean isValid() {
        return imageUrl != null && !imageUrl.isEmpty();
    }
}
