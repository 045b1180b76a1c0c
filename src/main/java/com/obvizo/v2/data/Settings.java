/*
 * Reads every setting through one lazily parsed JSON tree. getGbsettings parses the asset once
 * under the class lock and keeps the tree until init resets it together with CacheSettingsManager.
 * The getters walk the tree with getObject and getValue, which turn a missing node, a JSON null or
 * a node of the wrong kind into null. A chain of lookups over an absent branch therefore ends in
 * the getter's default instead of throwing. Section getters find their section by id on every call
 * by scanning the "sections" array, and several section values fall back to app-wide ones.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.FilterCriteriaType;
import com.obvizo.v2.data.SettingsConstants.FiltersTemplate;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings ("gbsettings"): one JSON file of the assets, SETTINGS_FILE, read once with
 * Jackson. It holds the app-wide values, the login screen, the common designs ("designCommon",
 * see DesignSettings), the app's words ("languages", see Languages), the widgets and the sections
 * ("sections": an array of sections, each with its "id", "type", "title", "design" and so on).
 */
public class Settings {

    public static final String SETTINGS_FILE = "gbsettings.json";

    /**
     * Null before the first read and again after each init; only synchronized methods read or
     * write it.
     */
    private static JsonNode sGbsettings;
    /**
     * Context whose assets hold the file; while it is null, reads use the running application.
     */
    private static Context sContext;

    // region Loading

    /** Gives the application context the settings are read with; the app calls it at start. */
    public static synchronized void init(Context context) {
        // Keeps the application context when there is one, so this static field does not hold a
        // shorter-lived context such as an activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Resetting the tree makes the next read parse the file again, and clearing the cache
        // drops nodes looked up from the old tree.
        sGbsettings = null;
        CacheSettingsManager.getInstance().clear();
    }

    /** The whole settings file, read on first use. */
    public static synchronized JsonNode getGbsettings() {
        // Parsed at most once until the next init; the method lock makes concurrent first calls
        // share one parse.
        if (sGbsettings == null) {
            Context context = sContext != null ? sContext : currentApplication();
            // try-with-resources closes the asset stream whether or not parsing succeeds.
            try (InputStream inputStream = context.getAssets().open(SETTINGS_FILE)) {
                sGbsettings = new ObjectMapper().readTree(inputStream);
            } catch (IOException e) {
                // A missing or malformed file becomes an unchecked exception. Getters can then
                // call this without handling IOException, and the failure surfaces at the first
                // read.
                throw new IllegalStateException("Cannot read the settings file " + SETTINGS_FILE, e);
            }
        }
        return sGbsettings;
    }

    /** The running application, for reads made before init. */
    private static Context currentApplication() {
        try {
            // Calls the framework's ActivityThread.currentApplication through reflection; a failed
            // lookup or call becomes an IllegalStateException.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Settings read before the application exists", e);
        }
    }
    // endregion

    // region JSON helpers

    /** The object or array under the key, null when the node or the key is missing. */
    public static JsonNode getObject(JsonNode jsonNode, String key) {
        // Accepts null input so lookups can be nested: getObject(getObject(root, "navbar"),
        // "titleFont") is null when "navbar" is absent, instead of throwing.
        if (jsonNode == null || key == null) {
            return null;
        }
        JsonNode result = jsonNode.get(key);
        // A scalar under the key also gives null, so "login": "x" reads as no login object.
        if (result != null && (result.isObject() || result.isArray())) {
            return result;
        }
        return null;
    }

    private static JsonNode getValue(JsonNode jsonNode, String key) {
        if (jsonNode == null || key == null) {
            return null;
        }
        JsonNode result = jsonNode.get(key);
        // Missing keys, JSON nulls and objects or arrays all count as absent, so "gutter": null
        // and "gutter": {} both give the caller's default.
        if (result == null || result.isNull() || result.isContainerNode()) {
            return null;
        }
        return result;
    }

    public static String getString(JsonNode jsonNode, String key, String defaultValue) {
        JsonNode value = getValue(jsonNode, key);
        // asText turns any scalar into text, so a number 12 read as a string gives "12".
        return value != null ? value.asText() : defaultValue;
    }

    public static boolean getBool(JsonNode jsonNode, String key, boolean defaultValue) {
        JsonNode value = getValue(jsonNode, key);
        // A scalar that Jackson cannot read as a boolean gives the default, not false.
        return value != null ? value.asBoolean(defaultValue) : defaultValue;
    }

    public static int getInt(JsonNode jsonNode, String key, int defaultValue) {
        JsonNode value = getValue(jsonNode, key);
        // asInt converts text too, so "24" gives 24 while "abc" gives the default; a fractional
        // number is cut to its integer part, 12.7 giving 12.
        return value != null ? value.asInt(defaultValue) : defaultValue;
    }

    public static float getFloat(JsonNode jsonNode, String key, float defaultValue) {
        JsonNode value = getValue(jsonNode, key);
        // Read as a double, then narrowed to float.
        return value != null ? (float) value.asDouble(defaultValue) : defaultValue;
    }

    /** A color written "#RRGGBB" or "#AARRGGBB". */
    public static int getColor(JsonNode jsonNode, String key, int defaultValue) {
        // A missing key passes null on, which parseColor turns into the default.
        return parseColor(getString(jsonNode, key, null), defaultValue);
    }

    public static int parseColor(String color, int defaultValue) {
        if (color == null || color.isEmpty()) {
            return defaultValue;
        }
        try {
            // Color.parseColor throws for malformed text such as "#FFF" or "#GG0000"; both give
            // the default, as an empty string does.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    private static List<String> getStringList(JsonNode jsonNode, String key) {
        JsonNode array = getObject(jsonNode, key);
        // getObject also returns objects, so this check rejects an object under the key; null
        // means the key held no array.
        if (array == null || !array.isArray()) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (JsonNode item : array) {
            // Each element is read with asText, so ["a", 3] gives ["a", "3"].
            result.add(item.asText());
        }
        return result;
    }

    public static TemplateType getTemplateType(JsonNode jsonNode, String key) {
        // A missing key reaches the enum lookup as an empty string, and the enum decides what that
        // maps to.
        return TemplateType.getTemplateType(getString(jsonNode, key, ""));
    }

    public static EffectImage getEffectImage(JsonNode jsonNode, String key) {
        return EffectImage.getEffectImage(getString(jsonNode, key, ""));
    }

    public static HorizontalAlign getHorizontalAlign(JsonNode jsonNode, String key, HorizontalAlign defaultValue) {
        // Unlike getTemplateType and getEffectImage, these enum readers also pass a default on to
        // the lookup.
        return HorizontalAlign.getHorizontalAlign(getString(jsonNode, key, ""), defaultValue);
    }

    public static SeparatorType getSeparatorType(JsonNode jsonNode, String key, SeparatorType defaultValue) {
        return SeparatorType.getSeparatorType(getString(jsonNode, key, ""), defaultValue);
    }

    public static ThumbFormat getThumbFormat(JsonNode jsonNode, String key, ThumbFormat defaultValue) {
        return ThumbFormat.getThumbFormat(getString(jsonNode, key, ""), defaultValue);
    }

    public static ThumbPosition getThumbPosition(JsonNode jsonNode, String key, ThumbPosition defaultValue) {
        return ThumbPosition.getThumbPosition(getString(jsonNode, key, ""), defaultValue);
    }
    // endregion

    // region App-wide values

    public static String getWebzineid() {
        return getString(getGbsettings(), "webzineId", "");
    }

    public static String getBaseUrl() {
        return getString(getGbsettings(), "baseUrl", "");
    }

    public static String getMobileUrl() {
        return getString(getGbsettings(), "mobileUrl", "");
    }

    public static String getWhiteLabelCDN() {
        return getString(getGbsettings(), "whiteLabelCDN", "");
    }
    public static boolean getGbsettingsIsrtl() {
        return getBool(getGbsettings(), "isRtl", false);
    }

    public static int getGbsettingsBackgroundcolor() {
        // Defaults to white; the login screen's and each section's background colors fall back to
        // this value.
        return getColor(getGbsettings(), "backgroundColor", Color.WHITE);
    }

    public static int getGbsettingsSeparatorcolor() {
        // Defaults to light gray; sections without their own separatorColor inherit it.
        return getColor(getGbsettings(), "separatorColor", Color.LTGRAY);
    }

    public static SeparatorType getGbsettingsSeparatortype() {
        return getSeparatorType(getGbsettings(), "separatorType", SeparatorType.FULL);
    }

    /** The app's gutter (spacing between and around cells) in dp. */
    public static int getGbsettingsGutter() {
        // 16 dp when the key is missing or is not a scalar.
        return getInt(getGbsettings(), "gutter", 16);
    }

    public static int getGbsettingsLoadmoreTextcolor() {
        // Nested under "loadMore"; a missing loadMore object gives dark gray.
        return getColor(getObject(getGbsettings(), "loadMore"), "textColor", Color.DKGRAY);
    }

    public static String getGbsettingsCustomcss() {
        return getString(getGbsettings(), "customCss", "");
    }

    /** The date format of dates the user types (e.g. a birth date), "dd/MM/yyyy". */
    public static String getGbsettingsDatelocalisationFormattxt2() {
        // The default applies when either "dateLocalisation" or its "formatTxt2" is absent.
        return getString(getObject(getGbsettings(), "dateLocalisation"), "formatTxt2", "dd/MM/yyyy");
    }

    /** The app's shape node (see GBSettingsShape). */
    public static JsonNode getGbsettingsShape() {
        return getObject(getGbsettings(), "shape");
    }

    /** The app's shadow node (see GBSettingsShadow). */
    public static JsonNode getGbsettingsShadow() {
        return getObject(getGbsettings(), "shadow");
    }

    /** The app's button of the given level, 1 the main button ("buttons": [level 1, level 2, ...]). */
    public static GBSettingsButton getGbsettingsButtonLevelObject(int level) {
        JsonNode buttons = getObject(getGbsettings(), "buttons");
        // Level is 1-based, so level 2 reads buttons[1]. Level 0, a level beyond the array's size,
        // or no "buttons" array passes a null node to GBSettingsButton.
        JsonNode button = buttons != null && level >= 1 && level <= buttons.size() ? buttons.get(level - 1) : null;
        return new GBSettingsButton(button);
    }

    public static GBSettingsFont getGbsettingsNavbarTitlefont() {
        // Built from navbar.titleFont with 17 given as the default size.
        return GBSettingsFont.Builder(getObject(getObject(getGbsettings(), "navbar"), "titleFont")).setDefaultSize(17).build();
    }
    // endregion

    // region Login
    private static JsonNode getGbsettingsLogin() {
        // Null when the file has no "login" object; every login getter then gets a null node and
        // falls back to its default.
        return getObject(getGbsettings(), "login");
    }

    public static SettingsConstants.LoginTemplate getGbsettingsLoginTemplate() {
        return SettingsConstants.LoginTemplate.getLoginTemplate(getString(getGbsettingsLogin(), "template", ""));
    }

    public static boolean getGbsettingsLoginAutofilllogin() {
        return getBool(getGbsettingsLogin(), "autofillLogin", false);
    }

    public static boolean getGbsettingsLoginSignupenabled() {
        // Sign-up stays on unless the settings turn it off.
        return getBool(getGbsettingsLogin(), "signupEnabled", true);
    }

    public static int getGbsettingsLoginBackgroundcolor() {
        // Falls back to the app background, which itself falls back to white: with no login color
        // and no app color, the result is white.
        return getColor(getGbsettingsLogin(), "backgroundColor", getGbsettingsBackgroundcolor());
    }

    public static GBSettingsGradient getGbsettingsLoginBackgroundcolorgradient() {
        return new GBSettingsGradient(getObject(getGbsettingsLogin(), "backgroundColorGradient"));
    }

    public static String getGbsettingsLoginEffectbackgroundimageImageurl() {
        // Path login.effectBackgroundImage.image.imageUrl; a break anywhere in the path gives an
        // empty URL.
        return getString(getObject(getObject(getGbsettingsLogin(), "effectBackgroundImage"), "image"), "imageUrl", "");
    }

    public static String getGbsettingsLoginLogoImageurl() {
        return getString(getObject(getGbsettingsLogin(), "logo"), "imageUrl", "");
    }

    public static String getGbsettingsLoginTitle() {
        return getString(getGbsettingsLogin(), "title", "");
    }

    public static GBSettingsFont getGbsettingsLoginTitlefont() {
        return GBSettingsFont.Builder(getObject(getGbsettingsLogin(), "titleFont")).setDefaultSize(24).build();
    }

    public static GBSettingsGradient getGbsettingsLoginTitlefontColorgradient() {
        // Reads the gradient inside the same "titleFont" node that getGbsettingsLoginTitlefont
        // reads.
        return new GBSettingsGradient(getObject(getObject(getGbsettingsLogin(), "titleFont"), "colorGradient"));
    }

    public static String getGbsettingsLoginBaseline() {
        return getString(getGbsettingsLogin(), "baseline", "");
    }

    public static GBSettingsFont getGbsettingsLoginBaselinefont() {
        return GBSettingsFont.Builder(getObject(getGbsettingsLogin(), "baselineFont")).setDefaultSize(15).build();
    }

    public static GBSettingsFont getGbsettingsLoginTextfont() {
        return GBSettingsFont.Builder(getObject(getGbsettingsLogin(), "textFont")).setDefaultSize(14).build();
    }

    public static GBSettingsField getGbsettingsLoginLoginField() {
        return new GBSettingsField(getObject(getGbsettingsLogin(), "loginField"));
    }

    public static GBSettingsField getGbsettingsLoginForgotPasswordField() {
        return new GBSettingsField(getObject(getGbsettingsLogin(), "forgotPasswordField"));
    }

    public static GBSettingsButton getGbsettingsLoginLoginbutton() {
        return new GBSettingsButton(getObject(getGbsettingsLogin(), "loginButton"));
    }

    /**
     * The caller supplies the text used when the settings give none.
     */
    public static String getGbsettingsLoginLoginbuttontext(String defaultText) {
        return getString(getGbsettingsLogin(), "loginButtonText", defaultText);
    }

    public static GBSettingsButton getGbsettingsLoginSignUpButton() {
        return new GBSettingsButton(getObject(getGbsettingsLogin(), "signUpButton"));
    }

    public static String getGbsettingsLoginSigninbuttontext(String defaultText) {
        return getString(getGbsettingsLogin(), "signinButtonText", defaultText);
    }

    public static GBSettingsButton getGbsettingsLoginSkipbutton() {
        return new GBSettingsButton(getObject(getGbsettingsLogin(), "skipButton"));
    }

    public static GBSettingsButton getGbsettingsLoginPasswordsavebutton() {
        return new GBSettingsButton(getObject(getGbsettingsLogin(), "passwordSaveButton"));
    }

    public static GBSettingsButton getGbsettingsLoginPasswordcancelbutton() {
        return new GBSettingsButton(getObject(getGbsettingsLogin(), "passwordCancelButton"));
    }
    // endregion

    // region Sections

    /** The ids of the sections, in the order of the settings file. */
    public static List<String> getGbsettingsSectionsIds() {
        // A section without an "id" still adds an entry, the empty string, so the list keeps one
        // entry per section.
        List<String> result = new ArrayList<>();
        JsonNode sections = getObject(getGbsettings(), "sections");
        if (sections != null) {
            for (JsonNode section : sections) {
                result.add(getString(section, "id", ""));
            }
        }
        return result;
    }

    /** The node of the section with the given id, null when there is none. */
    public static JsonNode getGbsettingsSections(String sectionId) {
        // Scans the sections on every call, and every per-section getter goes through this scan.
        // With duplicate ids the first section wins, and a section without an id never matches.
        JsonNode sections = getObject(getGbsettings(), "sections");
        if (sections != null && sectionId != null) {
            for (JsonNode section : sections) {
                if (sectionId.equals(getString(section, "id", null))) {
                    return section;
                }
            }
        }
        return null;
    }

    /** The id of the first section of the given type, null when there is none. */
    public static String getSectionIdForModule(ModuleType moduleType) {
        // Each step looks its section up by id again, so with duplicate ids a later section is
        // judged by the first one's type.
        for (String sectionId : getGbsettingsSectionsIds()) {
            if (getGbsettingsSectionsType(sectionId) == moduleType) {
                return sectionId;
            }
        }
        return null;
    }

    public static String getProfileSectionId() {
        return getSectionIdForModule(ModuleType.PROFILE_COMMERCE);
    }

    /**
     * The catalog section that lists the given collection; the first catalog section when none
     * does.
     */
    public static String getCommerceSectionId(String collectionId) {
        // Remembers the first catalog section while scanning on for one whose collection matches.
        // With catalog sections A (collection c1) and B (c2), c2 gives B, c9 gives A, and no
        // catalog section at all gives null.
        String firstCatalogSectionId = null;
        for (String sectionId : getGbsettingsSectionsIds()) {
            if (getGbsettingsSectionsType(sectionId) == ModuleType.COMMERCE) {
                if (firstCatalogSectionId == null) {
                    firstCatalogSectionId = sectionId;
                }
                if (getGbsettingsSectionsCommercesource(sectionId).getCollectionId().equals(collectionId)) {
                    return sectionId;
                }
            }
        }
        return firstCatalogSectionId;
    }

    /** Whether the section is one of the root's tabs ("onRoot", true by default). */
    public static boolean isSectionOnRoot(String sectionId) {
        // A missing section and a missing key both count as on the root.
        return getBool(getGbsettingsSections(sectionId), "onRoot", true);
    }

    public static String getGbsettingsSectionsTypeString(String sectionId) {
        // An unknown section gives an empty type string.
        return getString(getGbsettingsSections(sectionId), "type", "");
    }

    public static ModuleType getGbsettingsSectionsType(String sectionId) {
        return ModuleType.getModuleType(getGbsettingsSectionsTypeString(sectionId));
    }

    /** The section's own template ("template"); designs may give one too (see DesignSettings). */
    public static TemplateType getGbsettingsSectionsTemplate(String sectionId) {
        return getTemplateType(getGbsettingsSections(sectionId), "template");
    }

    public static Service getGbsettingsSectionsService(String sectionId) {
        return Service.getService(getString(getGbsettingsSections(sectionId), "service", ""));
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        // Null, not empty, when the section or its title is missing.
        return getString(getGbsettingsSections(sectionId), "title", null);
    }

    /** The title the section shows where it is listed (e.g. in a collections list). */
    public static String getGbsettingsSectionsPrettytitle(String sectionId) {
        // prettyTitle falls back to title, so a section with neither gives null.
        return getString(getGbsettingsSections(sectionId), "prettyTitle", getGbsettingsSectionsTitle(sectionId));
    }

    public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
        // The section's own isRtl overrides the app's, which defaults to false.
        return getBool(getGbsettingsSections(sectionId), "isRtl", getGbsettingsIsrtl());
    }

    public static int getGbsettingsSectionsListbackgroundcolor(String sectionId) {
        // Falls back to the app's background color.
        return getColor(getGbsettingsSections(sectionId), "listBackgroundColor", getGbsettingsBackgroundcolor());
    }

    public static float getGbsettingsSectionsListbackgroundopacity(String sectionId) {
        // Fully opaque, 1.0, unless set.
        return getFloat(getGbsettingsSections(sectionId), "listBackgroundOpacity", 1.0f);
    }

    public static GBSettingsGradient getGbsettingsSectionsBackgroundcolorgradient(String sectionId) {
        return new GBSettingsGradient(getObject(getGbsettingsSections(sectionId), "backgroundColorGradient"));
    }

    public static int getGbsettingsSectionsSeparatorcolor(String sectionId) {
        return getColor(getGbsettingsSections(sectionId), "separatorColor", getGbsettingsSeparatorcolor());
    }

    public static GBSettingsFont getGbsettingsSectionsTitlefont(String sectionId) {
        // The section title font is given 16 as its default size.
        return GBSettingsFont.Builder(getObject(getGbsettingsSections(sectionId), "titleFont")).setDefaultSize(16).build();
    }

    public static GBSettingsFont getGbsettingsSectionsSubtitlefont(String sectionId) {
        // The subtitle font is given gray and 13 as its defaults.
        return GBSettingsFont.Builder(getObject(getGbsettingsSections(sectionId), "subtitleFont")).setDefaultColor(Color.GRAY).setDefaultSize(13).build();
    }

    public static boolean getGbsettingsSectionsTextselectionenabled(String sectionId) {
        return getBool(getGbsettingsSections(sectionId), "textSelectionEnabled", false);
    }

    public static boolean getGbsettingsSectionsDetailTextselectionenabled(String sectionId) {
        // Read from the section's "detail" object, not from the section itself as
        // getGbsettingsSectionsTextselectionenabled is.
        return getBool(getObject(getGbsettingsSections(sectionId), "detail"), "textSelectionEnabled", false);
    }

    public static boolean getGbsettingsSectionDetailHidephotos(String sectionId) {
        return getBool(getObject(getGbsettingsSections(sectionId), "detail"), "hidePhotos", false);
    }

    public static GBSettingsButton getGbsettingsSectionsQuickBuyButton(String sectionId) {
        return new GBSettingsButton(getObject(getGbsettingsSections(sectionId), "quickBuyButton"));
    }

    /** The products a catalog section lists ("commerceSource"). */
    public static GBCommerceSource getGbsettingsSectionsCommercesource(String sectionId) {
        // A section without "commerceSource" passes a null node to GBCommerceSource.
        return new GBCommerceSource(getObject(getGbsettingsSections(sectionId), "commerceSource"));
    }

    /** The image of a catalog section where its collection is shown ("collectionImage"). */
    public static GBSettingsImage getGbsettingsSectionsCollectionimage(String sectionId) {
        return new GBSettingsImage(getObject(getGbsettingsSections(sectionId), "collectionImage"));
    }

    /** The catalog sections a collections section lists ("targets"), null when it has none. */
    public static List<String> getGbsettingsSectionsTargets(String sectionId) {
        // Null, not an empty list, when "targets" is missing or is not an array; elements are read
        // as text.
        return getStringList(getGbsettingsSections(sectionId), "targets");
    }

    /** The collections a search section searches in; empty for all. */
    public static Set<String> getGbsettingsSectionsSearchablecollectionsids(String sectionId) {
        List<String> ids = getStringList(getGbsettingsSections(sectionId), "searchableCollectionsIds");
        // An empty set when the key is missing; duplicate ids collapse into one entry.
        return ids != null ? new HashSet<>(ids) : new HashSet<String>();
    }

    public static int getGbsettingsSectionsSearchSearchbarTintcolor(String sectionId) {
        return getColor(getObject(getGbsettingsSections(sectionId), "search"), "searchbarTintColor", Color.GRAY);
    }

    private static JsonNode getGbsettingsSectionsCheckout(String sectionId) {
        // Null when the section has no "checkout" object; the checkout getters then give their
        // defaults.
        return getObject(getGbsettingsSections(sectionId), "checkout");
    }

    public static HorizontalAlign getGbsettingsSectionsCheckoutConfirmHorizontalalign(String sectionId) {
        // Path checkout.confirm.horizontalAlign, centered by default.
        return getHorizontalAlign(getObject(getGbsettingsSectionsCheckout(sectionId), "confirm"), "horizontalAlign", HorizontalAlign.CENTER);
    }

    public static GBSettingsFont getGbsettingsSectionsCheckoutInfosTitlefont(String sectionId) {
        return GBSettingsFont.Builder(getObject(getObject(getGbsettingsSectionsCheckout(sectionId), "infos"), "titleFont")).setDefaultSize(16).build();
    }

    // content sections

    public static boolean getGbsettingsSectionsDisqusenabled(String sectionId) {
        return getBool(getGbsettingsSections(sectionId), "disqusEnabled", false);
    }

    public static String getGbsettingsSectionsDisqusshortname(String sectionId) {
        return getString(getGbsettingsSections(sectionId), "disqusShortname", "");
    }

    public static boolean getGbsettingsSectionsShowToolbar(String sectionId) {
        // The toolbar is shown unless set to false.
        return getBool(getGbsettingsSections(sectionId), "showToolbar", true);
    }

    public static boolean getGbsettingsSectionsShowaddress(String sectionId) {
        // The address, author and date are shown by default, while starting behind the header is
        // off by default.
        return getBool(getGbsettingsSections(sectionId), "showAddress", true);
    }

    public static boolean getGbsettingsSectionsShowauthor(String sectionId) {
        return getBool(getGbsettingsSections(sectionId), "showAuthor", true);
    }

    public static boolean getGbsettingsSectionsShowdate(String sectionId) {
        return getBool(getGbsettingsSections(sectionId), "showDate", true);
    }

    public static boolean getGbsettingsSectionsStartsBehindHeader(String sectionId) {
        return getBool(getGbsettingsSections(sectionId), "startsBehindHeader", false);
    }

    // filters of catalog sections: "filters": {"enabled", "template", "criteriaOrder": [names],
    // "criteria": {name: {"enabled", "type", "optionName"}}}

    private static JsonNode getGbsettingsSectionsFilters(String sectionId) {
        return getObject(getGbsettingsSections(sectionId), "filters");
    }

    private static JsonNode getGbsettingsSectionsFiltersCriteria(String sectionId, String criteria) {
        // Criteria are keyed by name under filters.criteria; an unknown name gives a null node, so
        // the criterion reads as disabled with an empty option name.
        return getObject(getObject(getGbsettingsSectionsFilters(sectionId), "criteria"), criteria);
    }

    public static boolean getGbsettingsSectionsFiltersEnabled(String sectionId) {
        // Filters stay off unless the section enables them.
        return getBool(getGbsettingsSectionsFilters(sectionId), "enabled", false);
    }

    public static FiltersTemplate getGbsettingsSectionsFiltersTemplate(String sectionId) {
        return FiltersTemplate.getFiltersTemplate(getString(getGbsettingsSectionsFilters(sectionId), "template", ""));
    }

    public static List<String> getGbsettingsSectionsFiltersCriteriaOrder(String sectionId) {
        List<String> order = getStringList(getGbsettingsSectionsFilters(sectionId), "criteriaOrder");
        // An empty, modifiable list when the settings give no order, so callers can iterate
        // without a null check.
        return order != null ? order : new ArrayList<String>();
    }

    public static boolean getGbsettingsSectionsFiltersCriteriaEnabled(String sectionId, String criteria) {
        return getBool(getGbsettingsSectionsFiltersCriteria(sectionId, criteria), "enabled", false);
    }

    public static FilterCriteriaType getGbsettingsSectionsFiltersCriteriaType(String sectionId, String criteria) {
        return FilterCriteriaType.getFilterCriteriaType(getString(getGbsettingsSectionsFiltersCriteria(sectionId, criteria), "type", ""));
    }

    public static String getGbsettingsSectionsFiltersCriteriaOptionname(String sectionId, String criteria) {
        return getString(getGbsettingsSectionsFiltersCriteria(sectionId, criteria), "optionName", "");
    }
    // endregion
}
