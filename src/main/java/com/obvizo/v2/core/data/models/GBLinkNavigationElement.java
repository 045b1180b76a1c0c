package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * An element of the settings that leads somewhere (a banner, a legal line...), by its "link".
 */
public class GBLinkNavigationElement implements Serializable {

    private final GBLinkNavigation link;

    public GBLinkNavigationElement(JsonNode elementSettings) {
        this.link = new GBLinkNavigation(Settings.getObject(elementSettings, "link"));
    }

    public GBLinkNavigation getLink() {
        return link;
    }
}
