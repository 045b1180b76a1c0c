package com.obvizo.v2.core.common.navbar;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The navbar's settings: the app's "navbar" object, and the "navbar" object of each section
 * (its title alignment, its elements by id and their order).
 */
public class NavbarSettings {

    private static JsonNode getGbsettingsNavbar() {
        return Settings.getObject(Settings.getGbsettings(), "navbar");
    }

    private static JsonNode getGbsettingsSectionsNavbar(String sectionId) {
        return Settings.getObject(Settings.getGbsettingsSections(sectionId), "navbar");
    }

    public static GBSettingsFont getGbsettingsNavbarActionbuttonTitlefont() {
        // Reads the font object from the app's navbar, with 15 as its default size.
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsNavbar(), "actionButtonTitleFont")).setDefaultSize(15).build();
    }

    public static int getGbsettingsNavbarBackgroundcolor() {
        return Settings.getColor(getGbsettingsNavbar(), "backgroundColor", Color.WHITE);
    }

    /** Whether lists may be refreshed by pulling them down. */
    public static boolean getGbsettingsNavbarPulltorefresh() {
        // Defaults to true, so pull-to-refresh is on unless the app's navbar turns it off.
        return Settings.getBool(getGbsettingsNavbar(), "pullToRefresh", true);
    }

    /**
     * The colour of the section's navbar buttons: the section's "buttonIconColor", else the app's,
     * else the navbar title's colour.
     */
    public static int getGbsettingsSectionsNavbarButtoniconcolor(String sectionId) {
        // Each level is the fallback of the next. With no section or app "buttonIconColor" and no
        // title colour, the result is Color.BLACK.
        int titleColor = Settings.getColor(Settings.getObject(getGbsettingsNavbar(), "titleFont"), "color", Color.BLACK);
        int appColor = Settings.getColor(getGbsettingsNavbar(), "buttonIconColor", titleColor);
        return Settings.getColor(getGbsettingsSectionsNavbar(sectionId), "buttonIconColor", appColor);
    }

    public static SettingsConstants.HorizontalAlign getGbsettingsSectionsNavbarHorizontalalign(String sectionId) {
        return Settings.getHorizontalAlign(getGbsettingsSectionsNavbar(sectionId), "horizontalAlign", SettingsConstants.HorizontalAlign.LEFT);
    }

    /** The ids of the section's navbar elements in display order, null when it has none. */
    public static String[] getGbsettingsSectionsNavbarElementsOrder(String sectionId) {
        // A missing or non-array "elementsOrder" gives null, not an empty array, so callers must
        // check for null. An empty array gives an empty result.
        JsonNode order = Settings.getObject(getGbsettingsSectionsNavbar(sectionId), "elementsOrder");
        if (order == null || !order.isArray()) {
            return null;
        }
        String[] ids = new String[order.size()];
        for (int i = 0; i < ids.length; i++) {
            // asText turns a number entry into its text, e.g. 3 becomes "3", so it still works as
            // a key of "elements".
            ids[i] = order.get(i).asText();
        }
        return ids;
    }

    /** The settings of one navbar element of the section, by its id; null when missing. */
    public static JsonNode getGbsettingsSectionNavbarElements(String sectionId, String elementId) {
        // The element id is a key of the section's "elements" object, so it must match the
        // spelling used in "elementsOrder".
        return Settings.getObject(Settings.getObject(getGbsettingsSectionsNavbar(sectionId), "elements"), elementId);
    }
}
