package com.obvizo.v2.core.common.navbar.toolbar;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * One element of a section's navbar, from its settings: its id, its type and its title.
 */
public class GBNavbarElement {

    /** Where the element is shown. */
    public enum ElementType {
        ACTION_SHEET
    }

    /** What the element does; from the "type" of its settings. */
    public enum NavbarElementType {
        NAVBAR_ELEMENT_BAG("bag");

        private final String value;

        NavbarElementType(String value) {
            this.value = value;
        }

        /** The type written as the given string, null when none is. */
        public static NavbarElementType getType(String value) {
            // The match ignores case, so "BAG" and "bag" both give NAVBAR_ELEMENT_BAG. A null
            // value matches nothing, since equalsIgnoreCase(null) is false.
            for (NavbarElementType type : values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    private final String id;
    private final NavbarElementType type;
    private final String title;
    private final String sectionId;
    private final ElementType elementType;

    public GBNavbarElement(JsonNode elementSettings, String sectionId, ElementType elementType) {
        // A missing id stays null, while a missing title gives "" instead of null.
        this.id = Settings.getString(elementSettings, "id", null);
        // An unknown or missing "type" leaves the type null, so callers compare it with == instead
        // of calling methods on it.
        this.type = NavbarElementType.getType(Settings.getString(elementSettings, "type", null));
        this.title = Settings.getString(elementSettings, "title", "");
        this.sectionId = sectionId;
        this.elementType = elementType;
    }

    public String getId() {
        return id;
    }

    public NavbarElementType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSectionId() {
        return sectionId;
    }

    public ElementType getElementType() {
        return elementType;
    }
}
