package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/**
 * A link of the settings (a widget's or a banner's): the section it opens, the screen of that
 * section (its type) or a URL.
 */
public class GBLinkNavigation implements Serializable {

    /** The screen of the section that the link opens ("type"). */
    public static class LinkType implements Serializable {
        private final String typeValue;

        public LinkType(String typeValue) {
            this.typeValue = typeValue;
        }

        public String getTypeValue() {
            return typeValue;
        }
    }

    private final String sectionid;
    private final LinkType type;
    private final String url;

    public GBLinkNavigation(JsonNode linkSettings) {
        // Section and URL default to null, which openLinkNavigation reads as absent.
        this.sectionid = Settings.getString(linkSettings, "sectionId", null);
        // Always built, with "" as the default type value, so getType() is never null and its
        // value can be tested with isEmpty.
        this.type = new LinkType(Settings.getString(linkSettings, "type", ""));
        this.url = Settings.getString(linkSettings, "url", null);
    }

    public String getSectionid() {
        return sectionid;
    }

    public LinkType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
