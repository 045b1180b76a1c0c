/*
 * Reads one settings element (title, optional description, button and link) from JSON once, at
 * construction. Every field is final.
 */
package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * An element of the settings that leads somewhere (a banner, a legal line...), by its "link".
 */
public class GBLinkNavigationElement implements Serializable {

    private final GBLinkNavigation link;
    private final String title;
    private final String description;
    private final boolean buttonEnabled;
    private final String buttonTitle;

    public GBLinkNavigationElement(JsonNode elementSettings) {
        // The link object is built even when "link" is absent, so getLink never returns null. Its
        // own fields may still be null.
        this.link = new GBLinkNavigation(Settings.getObject(elementSettings, "link"));
        this.title = Settings.getString(elementSettings, "title", "");
        // The description defaults to null, while both titles default to "", so callers must
        // null-check only the description.
        this.description = Settings.getString(elementSettings, "description", null);
        JsonNode button = Settings.getObject(elementSettings, "button");
        // The button stays disabled unless the settings enable it.
        this.buttonEnabled = Settings.getBool(button, "enabled", false);
        this.buttonTitle = Settings.getString(button, "title", "");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isButtonEnabled() {
        return buttonEnabled;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public GBLinkNavigation getLink() {
        return link;
    }
}
