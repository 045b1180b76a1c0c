/*
 * Reads one widget's content and look from the shared settings tree, locating the widget by id on
 * every call. Every other public method reaches the widget through getGbsettingsWidgets, directly
 * or through getObject, getFont or getImmersiveCard. Nested groups such as header, actionIcon,
 * player or immersiveCard are reached by chaining Settings.getObject. The class holds no fields,
 * so nothing is cached, and each value reflects what Settings.getGbsettings() holds at the time of
 * the call. Each getter passes its own default to Settings, and those defaults differ from key to
 * key.
 */
package com.obvizo.v2.core.widgets;

import android.graphics.Color;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets of the settings: the "widgets" array of the settings file, one object a widget with
 * its "id", "type", "title", "sectionId" (the section it shows, and opens on "see all") and its look
 * (fonts, colours, margins, buttons, header). Each getter reads one key of the widget of the given id.
 */
public class WidgetsSettings {

    /** The widget of the id, null when there is none. */
    public static JsonNode getGbsettingsWidgets(String widgetId) {
        // The "widgets" node is looked up anew on every call, so each getter costs a scan of the
        // whole widget list.
        JsonNode widgets = Settings.getObject(Settings.getGbsettings(), "widgets");
        // Checking widgetId here keeps widgetId.equals below from throwing a NullPointerException
        // on a null id.
        if (widgets == null || widgetId == null) {
            return null;
        }
        // Walks the widgets in order and returns the first match, so a later widget with the same
        // id is never reached.
        for (JsonNode widget : widgets) {
            // equals is called on widgetId, not on the value read, so a widget whose "id" reads as
            // the null default never matches.
            if (widgetId.equals(Settings.getString(widget, "id", null))) {
                return widget;
            }
        }
        return null;
    }

    /**
     * Shortcut for a direct child of the widget, used by every getter that reads a nested group.
     */
    private static JsonNode getObject(String widgetId, String key) {
        return Settings.getObject(getGbsettingsWidgets(widgetId), key);
    }

    /**
     * Builds a font from the widget's sub-object under key, with the colour and size given as
     * defaults; for example, "titleFont" gets black and 16.
     */
    private static GBSettingsFont getFont(String widgetId, String key, int defaultColor, int defaultSize) {
        return GBSettingsFont.Builder(getObject(widgetId, key)).setDefaultColor(defaultColor).setDefaultSize(defaultSize).build();
    }

    /**
     * Case-insensitive: "Center" gives TEXT_ALIGNMENT_CENTER. A null value is handled, because
     * equalsIgnoreCase is called on the literal, so null or an unknown word gives defaultValue.
     */
    private static int textAlignment(String value, int defaultValue) {
        if ("left".equalsIgnoreCase(value)) {
            // VIEW_START follows the layout direction, so in a right-to-left layout "left" is
            // drawn at the right-hand edge; "right" behaves the same way through VIEW_END.
            return View.TEXT_ALIGNMENT_VIEW_START;
        } else if ("center".equalsIgnoreCase(value)) {
            return View.TEXT_ALIGNMENT_CENTER;
        } else if ("right".equalsIgnoreCase(value)) {
            return View.TEXT_ALIGNMENT_VIEW_END;
        }
        return defaultValue;
    }

    /** The effect over the widget's images: 0 none, 1 gradient, 2 opacity, 3 blur. */
    private static int effectImage(JsonNode node, String key) {
        // Any constant not listed below falls to 0, the code for no effect.
        switch (Settings.getEffectImage(node, key)) {
            case GRADIENT:
                return 1;
            case OPACITY:
                return 2;
            case BLUR:
                return 3;
            default:
                return 0;
        }
    }

    // region Widget

    public static String getGbsettingsWidgetsType(String widgetId) {
        // Widget type; the default passed for a missing key is the empty string.
        return Settings.getString(getGbsettingsWidgets(widgetId), "type", "");
    }

    public static String getGbsettingsWidgetsTitle(String widgetId) {
        return Settings.getString(getGbsettingsWidgets(widgetId), "title", "");
    }

    /**
     * Template number, with 0 passed as the default.
     */
    public static int getGbsettingsWidgetsTemplate(String widgetId) {
        return Settings.getInt(getGbsettingsWidgets(widgetId), "template", 0);
    }

    public static String getGbsettingsWidgetsSectionid(String widgetId) {
        // The default passed here is null, not "", so callers must handle a null section id.
        return Settings.getString(getGbsettingsWidgets(widgetId), "sectionId", null);
    }

    public static int getGbsettingsWidgetsNbitems(String widgetId) {
        // Defaults passed here are 6 items and, below, 2 lines.
        return Settings.getInt(getGbsettingsWidgets(widgetId), "nbItems", 6);
    }

    public static int getGbsettingsWidgetsNblines(String widgetId) {
        return Settings.getInt(getGbsettingsWidgets(widgetId), "nbLines", 2);
    }

    public static List<GBLinkNavigationElement> getGbsettingsWidgetsElements(String widgetId) {
        // A new list is built on each call; it is empty when "elements" is missing or is not an
        // array.
        List<GBLinkNavigationElement> elements = new ArrayList<>();
        JsonNode array = getObject(widgetId, "elements");
        // The isArray check keeps an object node from being iterated, which would walk its field
        // values.
        if (array != null && array.isArray()) {
            for (JsonNode element : array) {
                // Each array entry becomes one navigation element, in array order.
                elements.add(new GBLinkNavigationElement(element));
            }
        }
        return elements;
    }

    public static GBSettingsMargin getGbsettingsWidgetsMargin(String widgetId, boolean isDefaultMargin) {
        // isDefaultMargin is handed unchanged to GBSettingsMargin along with the "margin"
        // sub-object.
        return new GBSettingsMargin(getObject(widgetId, "margin"), isDefaultMargin);
    }

    public static int getGbsettingsWidgetsWidgetbackgroundcolor(String widgetId) {
        // The default 0 is a fully transparent ARGB colour; WidgetCommonCell sets this value as
        // the widget background.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "widgetBackgroundColor", 0);
    }

    public static float getGbsettingsWidgetsWidgetbackgroundopacity(String widgetId) {
        return Settings.getFloat(getGbsettingsWidgets(widgetId), "widgetBackgroundOpacity", 1f);
    }

    public static GBSettingsImage getGbsettingsWidgetsWidgetbackgroundimage(String widgetId) {
        return new GBSettingsImage(getObject(widgetId, "widgetBackgroundImage"));
    }

    public static int getGbsettingsWidgetsCellbackgroundcolor(String widgetId) {
        // Cells default to white, unlike the widget background, which defaults to transparent.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "cellBackgroundColor", Color.WHITE);
    }

    public static float getGbsettingsWidgetsCellbackgroundopacity(String widgetId) {
        return Settings.getFloat(getGbsettingsWidgets(widgetId), "cellBackgroundOpacity", 1f);
    }

    public static int getGbsettingsWidgetsBordercolor(String widgetId) {
        // The default 0 is drawn as transparent by WidgetCommonCell.initUI.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "borderColor", 0);
    }

    public static int getGbsettingsWidgetsSeparatorcolor(String widgetId) {
        // Falls back to the app-wide separator colour when the widget sets none.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "separatorColor", Settings.getGbsettingsSeparatorcolor());
    }

    public static String getGbsettingsWidgetsDefaultthumbImageurl(String widgetId) {
        // Reads the nested "defaultThumb" object's "imageUrl", with null passed as the default.
        return Settings.getString(getObject(widgetId, "defaultThumb"), "imageUrl", null);
    }

    public static SettingsConstants.HorizontalAlign getGbsettingsWidgetsHorizontalalign(String widgetId) {
        // Reads the same "horizontalAlign" key as getGbsettingsWidgetsTextHorizontalalign, but as
        // an enum defaulting to LEFT rather than a View constant.
        return Settings.getHorizontalAlign(getGbsettingsWidgets(widgetId), "horizontalAlign", SettingsConstants.HorizontalAlign.LEFT);
    }

    /** The text alignment (View.TEXT_ALIGNMENT_*) of the widget's "horizontalAlign". */
    public static int getGbsettingsWidgetsTextHorizontalalign(String widgetId, int defaultValue) {
        return textAlignment(Settings.getString(getGbsettingsWidgets(widgetId), "horizontalAlign", null), defaultValue);
    }

    public static boolean getGbsettingsWidgetsheightBasedOnImage(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "heightBasedOnImage", false);
    }

    public static boolean getGbsettingsWidgetsCanStartBehindHeader(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "canStartBehindHeader", false);
    }
    // endregion

    // region Header and buttons

    public static boolean getGbsettingsWidgetsHeaderEnabled(String widgetId) {
        JsonNode header = getObject(widgetId, "header");
        // The nested header object takes priority. When it exists, only its "enabled" is read, so
        // a widget with "header": {} and "headerEnabled": true gives false. The flat
        // "headerEnabled" key is read only when there is no "header" object.
        return header != null ? Settings.getBool(header, "enabled", false) : Settings.getBool(getGbsettingsWidgets(widgetId), "headerEnabled", false);
    }

    public static int getGbsettingsWidgetsHeaderBackgroundcolor(String widgetId) {
        // Header background colour, with transparent 0 passed as the default.
        return Settings.getColor(getObject(widgetId, "header"), "backgroundColor", 0);
    }

    public static GBSettingsFont getGbsettingsWidgetsHeaderTitlefont(String widgetId) {
        // Header title font, default black and 18, two points larger than the widget title font.
        return GBSettingsFont.Builder(Settings.getObject(getObject(widgetId, "header"), "titleFont")).setDefaultColor(Color.BLACK).setDefaultSize(18).build();
    }

    public static boolean getGbsettingsWidgetsMorebuttonDisplay(String widgetId) {
        // "display" is read from the moreButton object, with false as the default.
        return Settings.getBool(getObject(widgetId, "moreButton"), "display", false);
    }

    public static GBSettingsButton getGbsettingsWidgetsMorebutton(String widgetId) {
        JsonNode button = getObject(widgetId, "moreButton");
        // Without a "moreButton" object, the app-wide level-2 button style is used instead.
        return button != null ? new GBSettingsButton(button) : Settings.getGbsettingsButtonLevelObject(2);
    }

    public static GBSettingsButton getGbsettingsWidgetsActionbutton(String widgetId) {
        JsonNode button = getObject(widgetId, "actionButton");
        // Same fallback as the more button: app-wide button level 2.
        return button != null ? new GBSettingsButton(button) : Settings.getGbsettingsButtonLevelObject(2);
    }

    public static boolean getGbsettingsWidgetsActionbuttonDisplay(String widgetId) {
        return Settings.getBool(getObject(widgetId, "actionButton"), "display", false);
    }

    public static String getGbsettingsWidgetsActionbuttonTitle(String widgetId) {
        // Title of the action button, with "" passed as the default.
        return Settings.getString(getObject(widgetId, "actionButton"), "title", "");
    }

    public static int getGbsettingsWidgetsActionButtonColor(String widgetId) {
        // Unlike the other action button keys, this colour sits on the widget itself, not inside
        // "actionButton".
        return Settings.getColor(getGbsettingsWidgets(widgetId), "actionButtonColor", Color.BLACK);
    }

    public static GBSettingsButton getGbsettingsWidgetsWidgetQuickBuyButton(String widgetId) {
        JsonNode button = getObject(widgetId, "quickBuyButton");
        // The quick-buy button falls back to button level 1, not level 2 like the more and action
        // buttons.
        return button != null ? new GBSettingsButton(button) : Settings.getGbsettingsButtonLevelObject(1);
    }

    public static GBSettingsField getGbsettingsWidgetsField(String widgetId) {
        // The "field" sub-object is passed to GBSettingsField as it is.
        return new GBSettingsField(getObject(widgetId, "field"));
    }
    // endregion

    // region Fonts

    public static GBSettingsFont getGbsettingsWidgetsTitlefont(String widgetId) {
        // Default colours and sizes for the fonts below: title black 16, subtitle dark grey 14,
        // sale price black 14, strike price grey 12, out of stock grey 13, infos grey 12, author
        // dark grey 12.
        return getFont(widgetId, "titleFont", Color.BLACK, 16);
    }

    public static GBSettingsFont getGbsettingsWidgetsSubtitlefont(String widgetId) {
        return getFont(widgetId, "subtitleFont", Color.DKGRAY, 14);
    }

    public static GBSettingsFont getGbsettingsWidgetSalepricefont(String widgetId) {
        return getFont(widgetId, "salePriceFont", Color.BLACK, 14);
    }

    public static GBSettingsFont getGbsettingsWidgetStrikepricefont(String widgetId) {
        return getFont(widgetId, "strikePriceFont", Color.GRAY, 12);
    }

    public static GBSettingsFont getGbsettingsWidgetsNoStockFont(String widgetId) {
        return getFont(widgetId, "noStockFont", Color.GRAY, 13);
    }

    public static GBSettingsFont getGbsettingsWidgetsInfosfont(String widgetId) {
        return getFont(widgetId, "infosFont", Color.GRAY, 12);
    }

    public static GBSettingsFont getGbsettingsWidgetsAuthorfont(String widgetId) {
        return getFont(widgetId, "authorFont", Color.DKGRAY, 12);
    }
    // endregion

    // region Images effect

    public static int getGbsettingsWidgetsEffectimage(String widgetId) {
        // Returns the int code from effectImage, 0 to 3, not the enum.
        return effectImage(getGbsettingsWidgets(widgetId), "effectImage");
    }

    public static float getGbsettingsWidgetsEffectimageopacity(String widgetId) {
        // Opacity of the image effect, with 0.3 passed as the default.
        return Settings.getFloat(getGbsettingsWidgets(widgetId), "effectImageOpacity", 0.3f);
    }

    public static GBSettingsGradient getGbsettingsWidgetsEffectimagebackgroundcolorgradient(String widgetId) {
        // The "effectImageBackgroundColorGradient" sub-object is passed to GBSettingsGradient as
        // it is.
        return new GBSettingsGradient(getObject(widgetId, "effectImageBackgroundColorGradient"));
    }
    // endregion

    // region Promo banner

    /** The link of the promo banner, read by GBLinkNavigationElement. */
    public static JsonNode getGbsettingsWidgetsPromobanner(String widgetId) {
        // Returned as the raw node.
        return getObject(widgetId, "promoBanner");
    }

    public static String getGbsettingsWidgetsPromobannertitle(String widgetId) {
        // The title falls back in two steps: the promo banner's "title", then the widget's own
        // "title", then "".
        return Settings.getString(getObject(widgetId, "promoBanner"), "title", Settings.getString(getGbsettingsWidgets(widgetId), "title", ""));
    }
    // endregion

    // region Content cards

    public static boolean getGbsettingsWidgetsInfostopEnabled(String widgetId) {
        // The info slots (infosTop, infosBottom, infosBottom1, infosBottom2) are read the same
        // way: "enabled" with default false and "template" with default null.
        return Settings.getBool(getObject(widgetId, "infosTop"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfostopTemplate(String widgetId) {
        return Settings.getString(getObject(widgetId, "infosTop"), "template", null);
    }

    public static boolean getGbsettingsWidgetsInfosbottomEnabled(String widgetId) {
        return Settings.getBool(getObject(widgetId, "infosBottom"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfosbottomTemplate(String widgetId) {
        return Settings.getString(getObject(widgetId, "infosBottom"), "template", null);
    }

    public static boolean getGbsettingsWidgetsInfosbottom1Enabled(String widgetId) {
        return Settings.getBool(getObject(widgetId, "infosBottom1"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfosbottom1Template(String widgetId) {
        return Settings.getString(getObject(widgetId, "infosBottom1"), "template", null);
    }

    public static boolean getGbsettingsWidgetsInfosbottom2Enabled(String widgetId) {
        return Settings.getBool(getObject(widgetId, "infosBottom2"), "enabled", false);
    }

    public static String getGbsettingsWidgetsInfosbottom2Template(String widgetId) {
        return Settings.getString(getObject(widgetId, "infosBottom2"), "template", null);
    }

    public static boolean getGbsettingsWidgetsShowToolbar(String widgetId) {
        // The flags below sit directly on the widget, each with false passed as the default.
        return Settings.getBool(getGbsettingsWidgets(widgetId), "showToolbar", false);
    }

    public static boolean getGbsettingsWidgetsShowAuthor(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "showAuthor", false);
    }

    public static boolean getGbsettingsWidgetsAuthoravatarenabled(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "authorAvatarEnabled", false);
    }

    public static boolean getGbsettingsWidgetsShowAddress(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "showAddress", false);
    }

    public static boolean getGbsettingsWidgetsShowdate(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "showDate", false);
    }

    public static boolean getGbsettingsWidgetsDistancedisabled(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "distanceDisabled", false);
    }

    public static int getGbsettingsWidgetsActioniconColor(String widgetId) {
        // Both action icon colours pass 0, transparent, as the default.
        return Settings.getColor(getObject(widgetId, "actionIcon"), "color", 0);
    }

    public static int getGbsettingsWidgetsActioniconSelectedcolor(String widgetId) {
        return Settings.getColor(getObject(widgetId, "actionIcon"), "selectedColor", 0);
    }

    public static GBSettingsBackground getGbsettingsWidgetsActioniconBackground(String widgetId) {
        // Reads "background" nested inside "actionIcon".
        return new GBSettingsBackground(Settings.getObject(getObject(widgetId, "actionIcon"), "background"));
    }

    public static GBSettingsShape getGbsettingsWidgetsActioniconShapeWithDefault(String widgetId, GBSettingsShape defaultShape) {
        JsonNode shape = Settings.getObject(getObject(widgetId, "actionIcon"), "shape");
        // Unlike getGbsettingsWidgetsDatebulletShape, a missing shape returns the caller's
        // defaultShape instead of building a GBSettingsShape from null.
        return shape != null ? new GBSettingsShape(shape) : defaultShape;
    }

    public static GBSettingsBackground getGbsettingsWidgetsDatebulletBackground(String widgetId) {
        return new GBSettingsBackground(Settings.getObject(getObject(widgetId, "dateBullet"), "background"));
    }

    public static GBSettingsFont getGbsettingsWidgetsDatebulletMainfont(String widgetId) {
        // Date bullet fonts default to black, 16 for the main font and 11 for the secondary font.
        return GBSettingsFont.Builder(Settings.getObject(getObject(widgetId, "dateBullet"), "mainFont")).setDefaultColor(Color.BLACK).setDefaultSize(16).build();
    }

    public static GBSettingsFont getGbsettingsWidgetsDatebulletSecondaryfont(String widgetId) {
        return GBSettingsFont.Builder(Settings.getObject(getObject(widgetId, "dateBullet"), "secondaryFont")).setDefaultColor(Color.BLACK).setDefaultSize(11).build();
    }

    public static GBSettingsShape getGbsettingsWidgetsDatebulletShape(String widgetId) {
        return new GBSettingsShape(Settings.getObject(getObject(widgetId, "dateBullet"), "shape"));
    }

    public static int getGbsettingsWidgetsDatebulletIconcolor(String widgetId) {
        // Date bullet icon colour, with black passed as the default.
        return Settings.getColor(getObject(widgetId, "dateBullet"), "iconColor", Color.BLACK);
    }

    public static SettingsConstants.BulletDisplayType getGbsettingsWidgetsBulletdisplay(String widgetId) {
        // An empty string is passed to getBulletDisplayType when the key is missing.
        return SettingsConstants.BulletDisplayType.getBulletDisplayType(Settings.getString(getGbsettingsWidgets(widgetId), "bulletDisplay", ""));
    }

    public static int getGbsettingsWidgetsPlayerPlayiconColor(String widgetId) {
        // The player's play and pause icons sit two levels down: player, then playIcon or
        // pauseIcon.
        return Settings.getColor(Settings.getObject(getObject(widgetId, "player"), "playIcon"), "color", 0);
    }

    public static GBSettingsBackground getGbsettingsWidgetsPlayerPlayiconBackground(String widgetId) {
        return new GBSettingsBackground(Settings.getObject(Settings.getObject(getObject(widgetId, "player"), "playIcon"), "background"));
    }

    public static int getGbsettingsWidgetsPlayerPauseiconColor(String widgetId) {
        return Settings.getColor(Settings.getObject(getObject(widgetId, "player"), "pauseIcon"), "color", 0);
    }

    public static GBSettingsBackground getGbsettingsWidgetsPlayerPauseiconBackground(String widgetId) {
        return new GBSettingsBackground(Settings.getObject(Settings.getObject(getObject(widgetId, "player"), "pauseIcon"), "background"));
    }

    public static GBSettingsFont getGbsettingsWidgetsPlayerTimerfont(String widgetId) {
        // The timer font's default colour is 0, transparent, unlike the other fonts in this class.
        return GBSettingsFont.Builder(Settings.getObject(getObject(widgetId, "player"), "timerFont")).setDefaultColor(0).setDefaultSize(12).build();
    }

    public static GBSettingsShape getGbsettingsWidgetsPlayerShape(String widgetId) {
        return new GBSettingsShape(Settings.getObject(getObject(widgetId, "player"), "shape"));
    }

    public static int getGbsettingsWidgetsNativeadsFrequency(String widgetId) {
        // Both native ad values pass 0 as the default.
        return Settings.getInt(getObject(widgetId, "nativeAds"), "frequency", 0);
    }

    public static int getGbsettingsWidgetsNativeadsIndex(String widgetId) {
        return Settings.getInt(getObject(widgetId, "nativeAds"), "index", 0);
    }
    // endregion

    // region Immersive cards and stories

    private static JsonNode getImmersiveCard(String widgetId) {
        // Root of the immersive card group read by the getters below.
        return getObject(widgetId, "immersiveCard");
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardTitlefont(String widgetId) {
        // Immersive card fonts default to white: title 22, subtitle 15, text 14, infos 12, author
        // 12.
        return GBSettingsFont.Builder(Settings.getObject(getImmersiveCard(widgetId), "titleFont")).setDefaultColor(Color.WHITE).setDefaultSize(22).build();
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardSubtitlefont(String widgetId) {
        return GBSettingsFont.Builder(Settings.getObject(getImmersiveCard(widgetId), "subtitleFont")).setDefaultColor(Color.WHITE).setDefaultSize(15).build();
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardTextfont(String widgetId) {
        return GBSettingsFont.Builder(Settings.getObject(getImmersiveCard(widgetId), "textFont")).setDefaultColor(Color.WHITE).setDefaultSize(14).build();
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardInfosfont(String widgetId) {
        return GBSettingsFont.Builder(Settings.getObject(getImmersiveCard(widgetId), "infosFont")).setDefaultColor(Color.WHITE).setDefaultSize(12).build();
    }

    public static GBSettingsFont getGbsettingsWidgetsImmersivecardAuthorfont(String widgetId) {
        return GBSettingsFont.Builder(Settings.getObject(getImmersiveCard(widgetId), "authorFont")).setDefaultColor(Color.WHITE).setDefaultSize(12).build();
    }

    public static SettingsConstants.EffectImage getGbsettingsWidgetsImmersivecardEffectimage(String widgetId) {
        JsonNode card = getImmersiveCard(widgetId);
        // GRADIENT is used unless the card explicitly has "effectImage"; whatever default
        // Settings.getEffectImage applies is never reached when the key is absent.
        return card != null && card.has("effectImage") ? Settings.getEffectImage(card, "effectImage") : SettingsConstants.EffectImage.GRADIENT;
    }

    public static int getGbsettingsWidgetsImmersivecardActioniconColor(String widgetId) {
        // Both immersive action icon colours pass white as the default.
        return Settings.getColor(getImmersiveCard(widgetId), "actionIconColor", Color.WHITE);
    }

    public static int getGbsettingsWidgetsImmersivecardActioniconSelectedcolor(String widgetId) {
        return Settings.getColor(getImmersiveCard(widgetId), "actionIconSelectedColor", Color.WHITE);
    }

    /** Where the story pager stands: "top" or "bottom". */
    public static String getGbsettingsWidgetsImmersivecardPagerAlign(String widgetId) {
        // The pager position defaults to "top".
        return Settings.getString(getImmersiveCard(widgetId), "pagerAlign", "top");
    }

    public static int getGbsettingsWidgetsPagerColor(String widgetId) {
        // The pager group sits on the widget itself, not inside "immersiveCard"; it defaults to a
        // white colour on grey at 0.5 opacity.
        return Settings.getColor(getObject(widgetId, "pager"), "color", Color.WHITE);
    }

    public static int getGbsettingsWidgetsPagerBackgroundColor(String widgetId) {
        return Settings.getColor(getObject(widgetId, "pager"), "backgroundColor", Color.GRAY);
    }

    public static float getGbsettingsWidgetsPagerBackgroundOpacity(String widgetId) {
        return Settings.getFloat(getObject(widgetId, "pager"), "backgroundOpacity", 0.5f);
    }

    public static boolean getGbsettingsWidgetsAutoscrollEnabled(String widgetId, boolean defaultValue) {
        // The caller chooses the default, so each widget type can decide whether it scrolls on its
        // own.
        return Settings.getBool(getObject(widgetId, "autoScroll"), "enabled", defaultValue);
    }

    /** Seconds a page stays before the next one. */
    public static int getGbsettingsWidgetsAutoscrollDuration(String widgetId) {
        // Duration in seconds, with 5 passed as the default.
        return Settings.getInt(getObject(widgetId, "autoScroll"), "duration", 5);
    }
    // endregion
}
