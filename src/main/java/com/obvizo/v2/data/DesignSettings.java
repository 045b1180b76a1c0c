/*
 * Reads per-section visual design values (colours, fonts, buttons, shapes, margins, flags) out of
 * the gbsettings JSON tree through the Settings helpers, in most cases handing those helpers a
 * fallback for absent keys. Nearly every public getter starts with getGbsettingsSectionsDesign.
 * That method finds a section's design node either in the shared designCommon block or on a path
 * inside the section's own settings, in an order chosen by the DesignType enum, and can cache the
 * node in CacheSettingsManager. Getters then step into sub-objects such as checkout, order,
 * address, cards, push, infos or reward through small node helpers, and wrap the leaf node in
 * GBSettingsFont, GBSettingsButton, GBSettingsShape and similar models. Some fallbacks chain to
 * other getters, so a value missing from one block is taken from the order block, a font colour or
 * a global gbsettings value. State shared across calls is the public static cache switch plus the
 * CacheSettingsManager singleton.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape.ShapeType;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.GBIconImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.SettingsConstants.DisplayMode;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;

/**
 * Section Design configuration settings
 */
public class DesignSettings {

    /**
     * Turns on or off the caching of loaded section designs, see
     * {@link #getGbsettingsSectionsDesign(String, DesignType)}.
     * Found nodes are stored in the {@link CacheSettingsManager}, so later loads of the same key
     * are served from the cache instead of being looked up again in the gbsettings.
     */
    public static boolean CACHE_MECHANISM_ENABLED = true;

    /**
     * An instance gbsettings design common json node, this call will return instance of {@link com.fasterxml.jackson.databind.JsonNode}
     * pointing to under the designCommon gbsettings configuration section, e.g.:
     * <pre>
     * {@code
     *     "designCommon": {
     *          "GBModuleTypeCommercebag": {...},
     *          "GBModuleTypeCommercetos": {...}
     *     }
     * }
     *
     * </pre>
     *
     * Thus the following call
     *
     * {@code
     *      JsonNode gbsettingsDesignCommon = DesignSettings.getGbsettingsDesignCommon();
     * }
     *
     * Would return a JSON node which will provide access to all what is described under the "designCommon"
     *
     *
     * @return The JsonNode instance pointing to "designCommon" section in gbsettings.
     */
    public static JsonNode getGbsettingsDesignCommon() {
        // Starts from the root gbsettings node on every call. No caching happens at this level:
        // only getGbsettingsSectionsDesign stores what it finds, so the type-specific helper below
        // and the quick-buy flag getter walk from the root each time.
        return Settings.getObject(Settings.getGbsettings(), "designCommon");
    }

    /**
     * Returns the node stored under gbsettings.designCommon for the given design type.
     *
     * @param moduleType - the requested design type.
     *
     * @return Instance of {@link com.fasterxml.jackson.databind.JsonNode} under the designCommon section,
     * or the whole designCommon node for {@link DesignType#NONE}.
     */
    public static JsonNode getGbsettingsDesignCommonByType(DesignType moduleType)  {
        // For the NONE design type return the designCommon itself
        // i.e. everything under the "designCommon" key
        if (moduleType != DesignType.NONE) {
            // The child is picked by the enum's exact designCommon key, for example
            // GBModuleTypeCommercebag for COMMERCE_BAG. When either designCommon or that child is
            // missing, whatever Settings.getObject yields is passed back, and
            // getGbsettingsSectionsDesign treats a null here as a miss and turns to its other
            // source.
            return Settings.getObject(getGbsettingsDesignCommon(), moduleType.getDesignCommonKey());
        } else {
            return getGbsettingsDesignCommon();
        }
    }

    /**
     * Returns the JSON node holding the design of a section.
     *
     * When the type is {@link DesignType#NONE} it is resolved from the section's type string.
     * Types for which {@link DesignType#isDesignCommonPrimarySource()} is true are looked up first with
     * {@link #getGbsettingsDesignCommonByType(DesignType)} and fall back to
     * {@link #getGbsettingsSectionsDesignFromSectionPath(String, String[])}; all other types use the reverse order.
     *
     * When {@link #CACHE_MECHANISM_ENABLED} is set, found nodes are cached under the section name and the
     * designCommon key of the requested type.
     *
     * @param sectionName The requested section.
     * @param moduleType The {@link DesignType} to be used for the lookup.
     *
     * @return The {@link JsonNode} instance, or null if none was found.
     */
    public static JsonNode getGbsettingsSectionsDesign(String sectionName, DesignType moduleType) {
        JsonNode result = null;
        // The key is built from the type as passed in, before a NONE type is resolved below. A
        // NONE request and a request with the resolved type for the same section are therefore
        // cached under different keys. For COMMERCE_BAG and a section named bag1 the key is
        // bag1_GBModuleTypeCommercebag.
        String cacheKey = sectionName + "_" + moduleType.getDesignCommonKey();

        if (moduleType == DesignType.NONE) {
            // NONE is replaced by the type named by the section's own type string. If that string
            // matches no key, getModuleTypeByName gives NONE back, which is not a
            // designCommon-primary type. The section path is then tried first, and the last
            // fallback is the entire designCommon node.
            moduleType = DesignType.getModuleTypeByName(Settings.getGbsettingsSectionsTypeString(sectionName));
        }


        if (CACHE_MECHANISM_ENABLED) {
            // Only a non-null hit skips the lookups below. Misses are never stored (see the guard
            // before putJsonNodeOnCache), so a section without any design is searched afresh on
            // each call.
            result = CacheSettingsManager.getInstance().getCacheKeyNode(cacheKey);
        }

        if (result == null) {
            // The designCommon is the primary source for this design type
            if (moduleType.isDesignCommonPrimarySource()) {

                /* Get from the design common if present the designCommon section as is expected to be
                 * pointing to the result */
                result = getGbsettingsDesignCommonByType(moduleType);

                // If result is null i.e. no design common is present for this moduleType
                // continue with getting the sections node design
                if (result == null) {
                    result =  getGbsettingsSectionsDesignFromSectionPath(sectionName, moduleType.getSectionPaths());
                }

            } else {
                // The section's own design is the primary source

                /* Get from the section's own design path if present the
                 * result */
                result = getGbsettingsSectionsDesignFromSectionPath(sectionName, moduleType.getSectionPaths());

                // If result is null i.e. no section design is present for this moduleType
                // continue with getting the design common
                if (result == null) {
                    result = getGbsettingsDesignCommonByType(moduleType);
                }
            }

            // Cache if enabled and store only if result is not null
            if(CACHE_MECHANISM_ENABLED && result != null) {
                // Once stored, a node is served for every later call with the same key while
                // caching stays on. Nothing in this class evicts entries, and clearing
                // CACHE_MECHANISM_ENABLED only stops reads and writes here; it does not drop what
                // was already stored.
                CacheSettingsManager.getInstance().putJsonNodeOnCache(cacheKey, result);
            }
        }
        return result;
    }

    /**
     * Returns a JsonNode found inside the settings of the given section by following the given paths.
     * A path may consist of several parts separated by "/". Every path is looked up in turn, the last one
     * determines the result.
     *
     * @param sectionName The requested section.
     * @param inSectionsDesignPath Array of string pointing to the specifc design placeholder.
     *
     * @return The {@link JsonNode} instance if found null otherwise.
     */
    private static JsonNode getGbsettingsSectionsDesignFromSectionPath(String sectionName, String[] inSectionsDesignPath) {
        JsonNode result = null;

        // A null or empty path array skips the loop, so the method returns null.
        if (inSectionsDesignPath != null && inSectionsDesignPath.length > 0) {
            for (String path: inSectionsDesignPath) {
                // The walk restarts from the section's root node for each path, so paths are
                // independent and only the final iteration decides the result: a hit on an earlier
                // path is overwritten if a later one misses. Every DesignType declared below
                // passes a single path, so in practice one walk is made.
                result = Settings.getGbsettingsSections(sectionName);
                // Example: detail/design splits into detail and design and is walked section, then
                // detail, then design. A plain design gives a one-element array and takes the else
                // branch instead.
                String[] pathParts = path.split("/");


                if (pathParts != null && pathParts.length > 1) {
                    for(String part: pathParts) {
                        // Each part steps one level down from the node reached so far. The break
                        // stops at the first part whose lookup yields null, which leaves result
                        // null for this path.
                        result = Settings.getObject(result, part);
                        if (result == null ) {
                            break;
                        }
                    }
                } else if (Utils.isStringValid(path) && path.length() > 0) {
                    // Single-part path: one lookup of that key directly under the section node,
                    // fetched again from Settings rather than reusing the node loaded at the top
                    // of the iteration.
                    result = Settings.getObject(Settings.getGbsettingsSections(sectionName), path);
                }
            }
        }

        return result;
    }

    /**
     * Maps the design node's template entry to a TemplateType through Settings.getTemplateType. No
     * fallback is passed here, so the result for an absent key is decided by that helper.
     */
    public static TemplateType getGbsettingsSectionsDesignTemplate(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getTemplateType(jsonNode, "template");
    }

    /**
     * The fallback 0 is, as an Android colour int, fully transparent, so a section with no
     * listBackgroundColor gets a transparent list unless a caller substitutes something else.
     */
    public static int getGbsettingsSectionsDesignListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", 0);
    }

    /**
     * Opacity is kept apart from the colour, with 1.0f (fully opaque) as the fallback, and the two
     * are only merged by getGbsettingsSectionsDesignListbackgroundcolorWithOpacity.
     */
    public static float getGbsettingsSectionsDesignListbackgroundopacity(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity", 1.0f);
    }

    /**
     * Runs two design lookups, one for each value; with caching on, the second is normally a cache
     * hit. The colour and opacity are then combined by UiUtils.addOpacity. For example,
     * listBackgroundOpacity 0.5 is passed with the colour as 0.5, while an absent key passes 1.0f.
     */
    public static int getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(String sectionName, DesignType
            moduleType) {
        int color = getGbsettingsSectionsDesignListbackgroundcolor(sectionName, moduleType);
        float opacity = getGbsettingsSectionsDesignListbackgroundopacity(sectionName, moduleType);
        return UiUtils.addOpacity(color, opacity);
    }

    /**
     * Builds the title font from the titleFont sub-object with black and size 13 as builder
     * defaults. This font's colour also acts as the fallback for
     * getGbsettingsSectionsDesignClosediaporamaiconcolor, so changing these defaults changes that
     * icon too.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignTitlefont(String sectionName, DesignType moduleType) {
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "titleFont")).setDefaultColor(Color.BLACK).setDefaultSize(13).build();
    }

    /**
     * Alignment is read as a raw string directly on the design node, with left as the fallback.
     * Text alignment, by contrast, lives inside the textFont object.
     */
    public static String getGbsettingsSectionsDesignTitlealign(String sectionName, DesignType moduleType) {
        return Settings.getString(getGbsettingsSectionsDesign(sectionName, moduleType), "titleAlign",
                "left");
    }

    /**
     * Same builder defaults as the title font, black and 13, but read from subtitleFont. It is
     * unrelated to the item-level subtitle font that feeds the popup close icon colour.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSubtitlefont(String sectionName, DesignType moduleType) {
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "subtitleFont")).setDefaultColor(Color.BLACK).setDefaultSize(13).build();
    }

    /**
     * Uses the same defaults as the title and subtitle fonts. The textAlign entry inside this same
     * textFont object is read on its own by getGbsettingsSectionsDesignTextalign.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignTextfont(String sectionName, DesignType moduleType) {
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "textFont")).setDefaultColor(Color.BLACK).setDefaultSize(13).build();
    }

    /**
     * Reaches one level deeper than titleAlign. The alignment is taken from inside textFont, so a
     * textAlign key placed directly on the design node is not seen and left is returned instead.
     */
    public static String getGbsettingsSectionsDesignTextalign(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        JsonNode jsonNodeFont = Settings.getObject(jsonNode, "textFont");
        return Settings.getString(jsonNodeFont, "textAlign", "left");
    }

    /**
     * The fallback is whatever Settings.getGbsettingsSeparatortype() returns. A section therefore
     * gets that separator type unless its own design sets separatorType, and the fallback is
     * computed on every call.
     */
    public static SeparatorType getGbsettingsSectionsDesignSeparatortype(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getSeparatorType(jsonNode, "separatorType", Settings
                .getGbsettingsSeparatortype());
    }

    /**
     * Same pattern as the separator type: Settings.getGbsettingsSeparatorcolor() is evaluated as
     * the fallback argument on every call, even when separatorColor is present in the design.
     */
    public static int getGbsettingsSectionsDesignSeparatorcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "separatorColor", Settings.getGbsettingsSeparatorcolor());
    }

    /**
     * No shared or global fallback is consulted for the dropdown colour; only black is used.
     */
    public static int getGbsettingsSectionsDesignDropdowncolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "dropdownColor", Color.BLACK);
    }

    /**
     * Banner background falls back to white. Banner text styling comes separately from
     * getGbsettingsSectionsDesignBannerfont.
     */
    public static int getGbsettingsSectionsDesignBannerBackgroundColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "bannerBackgroundColor", Color.WHITE);
    }

    /**
     * The quickBuyButton object is handed to GBSettingsButton unchanged, so how a missing object
     * is styled is up to that model. The grenadine variant below reads a separate object.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignQuickBuyButton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "quickBuyButton"));
    }

	/**
	 * Private helper for the grenadine sub-object of the design node. The grenadine quick-buy
	 * button is its only reader in this class.
	 */
	private static JsonNode getGbsettingsSectionsDesignGrenadine(String sectionName, DesignType moduleType) {
		JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
		return Settings.getObject(jsonNode, "grenadine");
	}

	/**
	 * Same key as getGbsettingsSectionsDesignQuickBuyButton but one level deeper, under grenadine,
	 * so the two buttons can be configured independently in one design.
	 */
	public static GBSettingsButton getGbsettingsSectionsDesignGrenadineQuickBuyButton(String sectionName, DesignType moduleType) {
		JsonNode jsonNode = getGbsettingsSectionsDesignGrenadine(sectionName, moduleType);
		return new GBSettingsButton(Settings.getObject(jsonNode, "quickBuyButton"));
	}

    /**
     * Like the other button getters, this wraps the raw sub-object; the button model gets no
     * colour or size defaults from this class.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignAddtocartbutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "addToCartButton"));
    }

    /**
     * Reads buyButton from the top of the design node. Whether the buy button floats is a separate
     * flag read by getGbsettingsSectionsDesignBuyButtonFloatingEnabled.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignBuybutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "buyButton"));
    }

    /**
     * Reads payNowButton from the top level of the design node. The checkout blocks further down
     * have their own buttons under checkout.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignPaynowbutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "payNowButton"));
    }

    /**
     * Reads seeBagButton straight from the design node, with no fallback to another block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignSeeBagButton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "seeBagButton"));
    }

    /**
     * Parsed into the HorizontalAlign enum with LEFT as the fallback. The similar-products block
     * keeps its own horizontalAlign, read by getGbsettingsSectionsDesignSimilarHorizontalalign.
     */
    public static HorizontalAlign getGbsettingsSectionsDesignHorizontalAlign(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getHorizontalAlign(jsonNode, "horizontalAlign", HorizontalAlign.LEFT);
    }

    /**
     * Unlike the title, subtitle and text fonts, this builder gets no explicit colour or size, so
     * only GBSettingsFont's own builder defaults apply; the same goes for the sale and strike
     * price fonts below.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignNoStockFont(String sectionName, DesignType moduleType) {
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "noStockFont")).build();
    }

    /**
     * Top-level sale price font. The similar, item, checkout order and design-level order blocks
     * each have their own sale price font under their own key.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSalePriceFont(String sectionName, DesignType moduleType) {
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "salePriceFont")).build();
    }

    /**
     * Top-level strike price font, built without explicit defaults like its sale price
     * counterpart.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignStrikePriceFont(String sectionName, DesignType moduleType) {
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "strikePriceFont")).build();
    }

    /**
     * Sharing is on by default: false is returned only when the design explicitly sets
     * sharingEnabled to false.
     */
    public static boolean getGbsettingsSectionsDesignSharingenabled(String sectionName, DesignType moduleType) {
        return Settings.getBool(getGbsettingsSectionsDesign(sectionName, moduleType), "sharingEnabled", true);
    }

    /**
     * Reads the shareButton object whether or not sharing is enabled; callers have to check the
     * flag themselves.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignSharebutton(String sectionName, DesignType moduleType) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "shareButton"));
    }

    /**
     * The navigation bar title is hidden unless showNavBarTitle is set to true.
     */
    public static boolean getGbsettingsSectionsDesignShowNavBarTitle(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getBool(jsonNode, "showNavBarTitle", false);
    }

    /**
     * SQUARE is the fallback here, whereas the classic block's thumb format falls back to CIRCLE.
     */
    public static ThumbFormat getGbsettingsSectionsDesignThumbformat(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getThumbFormat(jsonNode, "thumbFormat", ThumbFormat.SQUARE);
    }

    /**
     * Thumbnail position is parsed into ThumbPosition with LEFT as the fallback.
     */
    public static ThumbPosition getGbsettingsSectionsDesignThumbposition(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getThumbPosition(jsonNode, "thumbPosition", ThumbPosition.LEFT);
    }

    /**
     * A section-level customCss overrides the value from Settings.getGbsettingsCustomcss(), which
     * is fetched on each call as the fallback argument.
     */
    public static String getGbsettingsSectionsDesignCustomcss(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getString(jsonNode, "customCss", Settings.getGbsettingsCustomcss());
    }

    /**
     * The link font defaults to black at size 14, where the title, subtitle and text fonts default
     * to 13.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignLinkfont(String sectionName, DesignType moduleType) {
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "linkFont")).setDefaultColor(Color.BLACK).setDefaultSize(14).build();
    }

    /**
     * A link colour kept separately from the link font, with blue as the fallback; a caller may
     * use either.
     */
    public static int getGbsettingsSectionsDesignLinkcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "linkColor", Color.BLUE);
    }

    /**
     * Falls back to the node from Settings.getGbsettingsShape() when the design has no shape
     * object. The same fallback is used for the checkout, cards, visual, address, order and reward
     * shapes.
     */
    private static JsonNode getGbsettingsSectionsDesignShapeNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "shape");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShape();
        }
        return jsonNode;
    }

    /**
     * ShapeType.SHARP is passed alongside the node to GBSettingsShape; every shape getter in this
     * class passes the same value.
     */
    public static GBSettingsShape getGbsettingsSectionsDesignShape(String sectionName, DesignType moduleType) {
        return new GBSettingsShape(getGbsettingsSectionsDesignShapeNode(sectionName, moduleType), ShapeType.SHARP);
    }

    /**
     * Follows the shape pattern: the section's shadow object first, otherwise the node from
     * Settings.getGbsettingsShadow().
     */
    public static GBSettingsShadow getGbsettingsSectionsDesignShadow(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "shadow");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShadow();
        }
        return new GBSettingsShadow(jsonNode);
    }

    /**
     * The fallback 0 is a transparent colour int. This borderColor key is distinct from the color
     * inside the border object read by getGbsettingsSectionsDesignBorderColor.
     */
    public static int getGbsettingsSectionsDesignBordercolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "borderColor", 0);
    }

    /**
     * Background for the infos area, white when absent. It is unrelated to the infos sub-object
     * helpers further down.
     */
    public static int getGbsettingsSectionsDesignInfosBackgroundColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "infosBackgroundColor", Color.WHITE);
    }

    /**
     * subtotalPriceFont is read from the design node and built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSubtotalpricefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "subtotalPriceFont");
        return GBSettingsFont.Builder(jsonNode).build();
    }

    /**
     * Header title font, built without explicit colour or size defaults, unlike the page-level
     * titleFont.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignHeadertitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "headerTitleFont");
        return GBSettingsFont.Builder(jsonNode).build();
    }

    /**
     * Quantity text colour, with black as the fallback, paired with the background colour below.
     */
    public static int getGbsettingsSectionsDesignQuantitycolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "quantityColor", Color.BLACK);
    }

    /**
     * Quantity background, white when absent.
     */
    public static int getGbsettingsSectionsDesignQuantityBackgroundColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "quantityBackgroundColor", Color.WHITE);
    }

    /**
     * The quantity control is off unless quantityEnabled is true.
     */
    public static boolean getGbsettingsSectionsDesignQuantityEnabled(String sectionName, DesignType moduleType) {
        return Settings.getBool(getGbsettingsSectionsDesign(sectionName, moduleType), "quantityEnabled", false);
    }

    /**
     * Unlike its neighbours, this reads from designCommon for the type directly, skipping the
     * section path lookup and the cache, and sectionName is not used. With NONE it reads
     * quickBuyEnabled from the top of designCommon itself.
     */
    public static boolean getGbsettingsSectionsDesignQuickBuyEnabled(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsDesignCommonByType(moduleType);
        return Settings.getBool(jsonNode, "quickBuyEnabled", false);
    }

    /**
     * The floating buy button is off unless buyButtonFloatingEnabled is true.
     */
    public static boolean getGbsettingsSectionsDesignBuyButtonFloatingEnabled(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getBool(jsonNode, "buyButtonFloatingEnabled", false);
    }

    /**
     * Only a size default of 18 is given; the colour is left to the builder's own default.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignBannerfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "bannerFont");
        return GBSettingsFont.Builder(jsonNode).setDefaultSize(18).build();
    }

    /**
     * The gradient object is passed to GBSettingsGradient as is. The plain avatarBackgroundColor
     * below is a separate key, and nothing here chooses between them.
     */
    public static GBSettingsGradient getGbsettingsSectionsDesignAvatarbackgroundcolorgradient(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "avatarBackgroundColorGradient");
        return new GBSettingsGradient(jsonNode);
    }

    /**
     * Plain avatar background colour, black when absent, kept separately from the gradient variant
     * above.
     */
    public static int getGbsettingsSectionsDesignAvatarbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "avatarBackgroundColor", Color.BLACK);
    }

    /**
     * Avatar foreground colour, white when absent.
     */
    public static int getGbsettingsSectionsDesignAvatarcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "avatarColor", Color.WHITE);
    }

    /**
     * Plain action button background, black when absent. A gradient variant is read from
     * actionButtonBackgroundColorGradient.
     */
    public static int getGbsettingsSectionsDesignActionButtonbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "actionButtonBackgroundColor", Color.BLACK);
    }

    /**
     * Action button colour, also black by default, so with neither key set the button and its
     * background share a colour.
     */
    public static int getGbsettingsSectionsDesignActionbuttoncolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getColor(jsonNode, "actionButtonColor", Color.BLACK);
    }

    /**
     * Gradient object for the action button background, wrapped without any fallback node.
     */
    public static GBSettingsGradient getGbsettingsSectionsDesignActionbuttonbackgroundcolorgradient(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "actionButtonBackgroundColorGradient");
        return new GBSettingsGradient(jsonNode);
    }

    /**
     * The page title text comes straight from the design node; no section title is consulted.
     */
    public static String getGbsettingsSectionsDesignPagetitle(String sectionName, DesignType moduleType) {
        return Settings.getString(getGbsettingsSectionsDesign(sectionName, moduleType), "pageTitle", "");
    }

    /**
     * Uses the GBSettingsFont constructor rather than the builder, so no default colour or size is
     * supplied here. The same holds for most fonts in the cards, address, order, push and reward
     * blocks.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignPagetitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "pageTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Returns a boxed Boolean; the reminder is off unless popupReminderEnabled is true.
     */
    public static Boolean getGbsettingsSectionsDesignPopupReminderEnabled(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getBool(jsonNode, "popupReminderEnabled", false);
    }

    /**
     * No unit conversion is done here: the configured integer, or 24 when absent, is boxed and
     * returned as is.
     */
    public static Integer getGbsettingsSectionsDesignShowBagPopupDelay(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getInt(jsonNode, "showBagPopupDelay", 24);
    }

    /**
     * Thumbnails are shown unless showThumb is explicitly false.
     */
    public static Boolean getGbsettingsSectionsDesignShowthumb(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getBool(jsonNode, "showThumb", true);
    }

    /**
     * The fallback is the item subtitle font colour, so an extra lookup of design, then item, then
     * subtitleFont runs on every call, even when closePopupIconColor is set.
     */
    public static int getGbsettingsSectionsDesignClosePopupIconColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        GBSettingsFont itemSubtitlefont = getGbsettingsSectionsDesignItemSubtitlefont(sectionName, moduleType);
        return Settings.getColor(jsonNode, "closePopupIconColor", itemSubtitlefont.getColor());
    }

    /**
     * Unlike the shape and shadow helpers, the fallback is the top-level margin object under the
     * root gbsettings node, fetched with Settings.getObject rather than a dedicated Settings
     * getter.
     */
    private static JsonNode getGbsettingsSectionsDesignMarginNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "margin");
        if (jsonNode == null) {
            jsonNode = Settings.getObject(Settings.getGbsettings(), "margin");
        }
        return jsonNode;
    }

    /**
     * isDefaultMargin is forwarded unchanged to GBSettingsMargin; this class does not interpret
     * it.
     */
    public static GBSettingsMargin getGbsettingsSectionsDesignMargin(String sectionName, DesignType moduleType,
                                                                     boolean isDefaultMargin) {
        return new GBSettingsMargin(getGbsettingsSectionsDesignMarginNode(sectionName, moduleType), isDefaultMargin);
    }

    /**
     * Public accessor for the slideshow sub-object. The slideshow colour, display mode and pager
     * getters below all start from it.
     */
    public static JsonNode getGbsettingsSectionsDesignSlideshowObject(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "slideshow");
    }

    /**
     * Red is the fallback for the slideshow background.
     */
    public static int getGbsettingsSectionsDesignSlideshowBackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSlideshowObject(sectionName, moduleType);
        return Settings.getColor(jsonNode, "backgroundColor", Color.RED);
    }

    /**
     * The raw displayMode string, or cover when absent, is turned into the enum by
     * DisplayMode.getDisplayMode.
     */
    public static DisplayMode getGbsettingsSectionsDesignSlideshowDisplaymode(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSlideshowObject(sectionName, moduleType);
        return DisplayMode.getDisplayMode(Settings.getString(jsonNode, "displayMode", "cover"));
    }

    /**
     * The pager node sits two levels below the design: design, then slideshow, then pager.
     */
    public static JsonNode getGbsettingsSectionsDesignSlideshowPagerObject(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSlideshowObject(sectionName, moduleType);
        return Settings.getObject(jsonNode, "pager");
    }

    /**
     * The pager background is transparent by default; the opacity below is read separately and not
     * applied here.
     */
    public static int getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSlideshowPagerObject(sectionName, moduleType);
        return Settings.getColor(jsonNode, "backgroundColor", Color.TRANSPARENT);
    }

    /**
     * The pager background opacity defaults to fully opaque, 1.0f.
     */
    public static float getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSlideshowPagerObject(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "backgroundOpacity", 1.0f);
    }

    /**
     * Reaches the same design, slideshow, pager node as
     * getGbsettingsSectionsDesignSlideshowPagerObject, but writes the two steps out inline, then
     * reads onColor with black as the fallback.
     */
    public static int getGbsettingsSectionsDesignSlideshowPagerOncolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSlideshowObject(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "pager");
        return Settings.getColor(jsonNode, "onColor", Color.BLACK);
    }

    /**
     * Public accessor for the similar-products sub-object that the getters below read from.
     */
    public static JsonNode getGbsettingsSectionsDesignSimilarObject(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "similar");
    }

    /**
     * Background of the similar block, white when absent.
     */
    public static int getGbsettingsSectionsDesignSimilarBackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        return Settings.getColor(jsonNode, "backgroundColor", Color.WHITE);
    }

    /**
     * The similar block is displayed unless its display flag is explicitly false.
     */
    public static boolean getGbsettingsSectionsDesignSimilarDisplay(String sectionName, DesignType moduleType) {
        return Settings.getBool(getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType), "display", true);
    }

    /**
     * Alignment for the similar block only, with LEFT as the fallback, independent of the
     * design-level horizontalAlign.
     */
    public static HorizontalAlign getGbsettingsSectionsDesignSimilarHorizontalalign(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        return Settings.getHorizontalAlign(jsonNode, "horizontalAlign", HorizontalAlign.LEFT);
    }

    /**
     * Item title font inside the similar block, built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSimilarItemtitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "itemTitleFont");
        return GBSettingsFont.Builder(jsonNode).build();
    }

    /**
     * Sale price font of the similar block, independent of the top-level salePriceFont.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSimilarSalepricefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "salePriceFont");
        return GBSettingsFont.Builder(jsonNode).build();
    }

    /**
     * Strike price font of the similar block, independent of the top-level one.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSimilarStrikepricefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "strikePriceFont");
        return GBSettingsFont.Builder(jsonNode).build();
    }

    /**
     * Thumb format for similar items, SQUARE when absent, the same fallback as the top-level thumb
     * format.
     */
    public static ThumbFormat getGBsettingsSectionsDesignSimilarThumbFormat(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        return Settings.getThumbFormat(jsonNode, "thumbFormat", ThumbFormat.SQUARE);
    }

    /**
     * Out-of-stock font inside the similar block, built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSimilarNoStockFont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "noStockFont");
        return GBSettingsFont.Builder(jsonNode).build();
    }

    /**
     * Title font of the similar block, which gets none of the black, size 13 defaults used by the
     * top-level title font.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignSimilarTitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignSimilarObject(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "titleFont");
        return GBSettingsFont.Builder(jsonNode).build();
    }

    /**
     * Public accessor for the placeholder sub-object; the only reader in this class is the
     * placeholder image getter.
     */
    public static JsonNode getGbsettingsSectionsDesignPlaceholder(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "placeholder");
    }

    /**
     * Descends design, then placeholder, then image, and wraps the final node in GBSettingsImage.
     */
    public static GBSettingsImage getGbsettingsSectionsDesignPlaceholderImage(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignPlaceholder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "image");
        return new GBSettingsImage(jsonNode);
    }

    /**
     * Public accessor for the emptyScreen sub-object shared by the icon, colour, button, font and
     * background getters that follow.
     */
    public static JsonNode getGbsettingsSectionsDesignEmptyscreen(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "emptyScreen");
    }

    /**
     * The icon object under emptyScreen is wrapped in GBIconImage. Its colour is a separate key,
     * iconColor, read next.
     */
    public static GBIconImage getGbsettingsSectionsDesignEmptyscreenIcon(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "icon");
        return new GBIconImage(jsonNode);
    }

    /**
     * Empty-screen icon colour, black when absent.
     */
    public static int getGbsettingsSectionsDesignEmptyscreenIconcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return Settings.getColor(jsonNode, "iconColor", Color.BLACK);
    }

    /**
     * Empty-screen text colour, black when absent; the title and subtitle fonts below carry their
     * own settings.
     */
    public static int getGbsettingsSectionsDesignEmptyscreenTextcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return Settings.getColor(jsonNode, "textColor", Color.BLACK);
    }

    /**
     * Login button of the empty screen, read from emptyScreen.loginButton.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignEmptyscreenLoginbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "loginButton"));
    }

    /**
     * Register button of the empty screen, read from emptyScreen.registerButton.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignEmptyscreenRegisterbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "registerButton"));
    }

    /**
     * Shop button of the empty screen. The design-level order block has its own shopButton.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignEmptyscreenShopbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "shopButton"));
    }

    /**
     * Subtitle font under emptyScreen, built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignEmptyscreenSubtitleFont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "subtitleFont")).build();
    }

    /**
     * Title font under emptyScreen, built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignEmptyscreenTitleFont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "titleFont")).build();
    }

    /**
     * The empty-screen background is transparent when not configured.
     */
    public static int getGbsettingsSectionsDesignEmptyscreenBackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignEmptyscreen(sectionName, moduleType);
        return Settings.getColor(jsonNode, "backgroundColor", Color.TRANSPARENT);
    }

    /**
     * Public accessor for the item sub-object. Besides the item fonts below,
     * getGbsettingsSectionsDesignClosePopupIconColor reads its subtitleFont.
     */
    public static JsonNode getGbsettingsSectionsItemobject(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "item");
    }

    /**
     * Sale price font of the item block, built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignItemSalepricefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsItemobject(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "salePriceFont")).build();
    }

    /**
     * Strike price font of the item block, built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignItemStrikepricefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsItemobject(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "strikePriceFont")).build();
    }

    /**
     * This font's colour is also the fallback for closePopupIconColor, so changes to it show up in
     * that icon.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignItemSubtitlefont(String sectionName, DesignType moduleType)
    {
        JsonNode jsonNode = getGbsettingsSectionsItemobject(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "subtitleFont")).build();
    }

    /**
     * Title font of the item block, built without explicit defaults.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignItemTitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsItemobject(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "titleFont")).build();
    }

    /**
     * Public accessor for the checkout sub-object, the parent of the confirm, infos and order
     * blocks and of the checkout shape.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckout(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "checkout");
    }

    /**
     * The checkout shape falls back to the node from Settings.getGbsettingsShape() when checkout
     * has no shape object.
     */
    private static JsonNode getGbsettingsSectionsDesignCheckoutShapeNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = Settings.getObject(getGbsettingsSectionsDesignCheckout(sectionName, moduleType), "shape");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShape();
        }

        return jsonNode;
    }

    /**
     * Wraps the checkout shape node with ShapeType.SHARP, like every other shape getter here.
     */
    public static GBSettingsShape getGbsettingsSectionsDesignCheckoutShape(String sectionName, DesignType moduleType) {
        return new GBSettingsShape(getGbsettingsSectionsDesignCheckoutShapeNode(sectionName, moduleType),
                ShapeType.SHARP);
    }

    /**
     * The confirm block lies at design, then checkout, then confirm.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckoutConfirm(String sectionName, DesignType moduleType) {
        return Settings.getObject(getGbsettingsSectionsDesignCheckout(sectionName, moduleType), "confirm");
    }

    /**
     * Title font of the checkout confirmation block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutConfirm(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "titleFont")).build();
    }

    /**
     * Subtitle font of the checkout confirmation block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutConfirm(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "subtitleFont")).build();
    }

    /**
     * Text font of the checkout confirmation block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTextfont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutConfirm(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "textFont")).build();
    }

    /**
     * Home button inside the checkout confirmation block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutConfirmHomebutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutConfirm(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "homeButton"));
    }

    /**
     * The confirm list background defaults to white, unlike the checkout order list, whose default
     * is black.
     */
    public static int getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutConfirm(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.WHITE);
    }

    /**
     * This infos node sits under checkout and is distinct from the design-level infos node read by
     * getGbsettingsSectionsDesignInfos.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckoutInfos(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckout(sectionName, moduleType);
        return Settings.getObject(jsonNode, "infos");
    }

    /**
     * Block title font under checkout.infos.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "blockTitleFont")).build();
    }

    /**
     * Button background in checkout infos, black when absent.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "buttonBackgroundColor", Color.BLACK);
    }

    /**
     * Hint colour in checkout infos, black when absent; payment fields have their own
     * paymentFieldHintColor.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosHintcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "hintColor", Color.BLACK);
    }

    /**
     * The checkout infos list background defaults to white.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.WHITE);
    }

    /**
     * Opacity for the checkout infos list, 1.0f when absent; it is not applied to the colour here.
     */
    public static float getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity", 1.0f);
    }

    /**
     * Background of an unselected option, black when absent.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionBackgroundColor", Color.BLACK);
    }

    /**
     * Background of a selected option; like the unselected one it defaults to black, so both look
     * the same unless configured.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(String sectionName,
                                                                                            DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionSelectedBackgroundColor", Color.BLACK);
    }

    /**
     * Option border colour in checkout infos, black when absent.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionBorderColor", Color.BLACK);
    }

    /**
     * Radio button colour for options in checkout infos, black when absent.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionRadioColor", Color.BLACK);
    }

    /**
     * Hint colour inside payment fields, distinct from the general hintColor above.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosPaymentfieldhintcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "paymentFieldHintColor", Color.BLACK);
    }

    /**
     * Text colour inside payment fields, black when absent.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "paymentFieldTextColor", Color.BLACK);
    }

    /**
     * Sale price font under checkout.infos.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSalepricefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "salePriceFont")).build();
    }

    /**
     * Subtitle font under checkout.infos.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "subtitleFont")).build();
    }

    /**
     * Text font under checkout.infos.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTextfont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "textFont")).build();
    }

    /**
     * Option text colour; the selected variant below also defaults to black.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "textOptionColor", Color.BLACK);
    }

    /**
     * Selected option text colour, read from textOptionSelectedColor.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "textOptionSelectedColor", Color.BLACK);
    }

    /**
     * Title font under checkout.infos.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "titleFont")).build();
    }

    /**
     * Option title colour, black when absent.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "titleOptionColor", Color.BLACK);
    }

    /**
     * Selected option title colour, black when absent.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "titleOptionSelectedColor", Color.BLACK);
    }

    /**
     * The selected toggle colour defaults to black, while the unselected toggle below defaults to
     * gray, so the two are distinguishable without any configuration.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "toggleSelectedColor", Color.BLACK);
    }

    /**
     * Gray is the only fallback among the checkout infos colours that is not black or white.
     */
    public static int getGbsettingsSectionsDesignCheckoutInfosTogglecolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "toggleColor", Color.GRAY);
    }

    /**
     * One-click button under checkout.infos.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(String sectionName,
                                                                                          DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "oneClickButton"));
    }

    /**
     * Customer button under checkout.infos.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(String sectionName,
                                                                                          DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "customerButton"));
    }

    /**
     * Modify button under checkout.infos.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifybutton(String sectionName,
                                                                                        DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "modifyButton"));
    }

    /**
     * New-address button under checkout.infos; the address block further down has its own add and
     * save buttons.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(String sectionName,
                                                                                            DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "newAddressButton"));
    }

    /**
     * Save-address button under checkout.infos.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(String sectionName,
                                                                                             DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "saveAddressButton"));
    }

    /**
     * New-card button under checkout.infos; the cards block has its own addButton.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(String sectionName,
                                                                                         DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "newCardButton"));
    }

    /**
     * Modify-card button under checkout.infos.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(String sectionName,
                                                                                         DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "modifyCardButton"));
    }

    /**
     * Apply button under checkout.infos.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosApplybutton(String sectionName,
                                                                                          DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutInfos(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "applyButton"));
    }

    /**
     * This order node sits under checkout and is distinct from the design-level order node used by
     * getGbsettingsSectionsDesignOrder and by the address, push, infos and reward fallbacks.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckoutOrder(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckout(sectionName, moduleType);
        return Settings.getObject(jsonNode, "order");
    }

    /**
     * Block title font of the checkout order.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(String sectionName,
                                                                                        DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "blockTitleFont")).build();
    }

    /**
     * Item subtitle font of the checkout order.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(String sectionName,
                                                                                          DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "itemSubtitleFont")).build();
    }

    /**
     * Item title font of the checkout order.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(String sectionName,
                                                                                       DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "itemTitleFont")).build();
    }

    /**
     * Sale price font of the checkout order.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderSalepricefont(String sectionName,
                                                                                       DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "salePriceFont")).build();
    }

    /**
     * Strike price font of the checkout order.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(String sectionName,
                                                                                         DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "strikePriceFont")).build();
    }

    /**
     * Subtitle font of the checkout order.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderSubtitlefont(String sectionName,
                                                                                      DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "subtitleFont")).build();
    }

    /**
     * Text font of the checkout order.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderTextfont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return GBSettingsFont.Builder(Settings.getObject(jsonNode, "textFont")).build();
    }

    /**
     * Checkout button of the checkout order block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutOrderCheckoutbutton(String sectionName,
                                                                                          DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return new GBSettingsButton(Settings.getObject(jsonNode, "checkoutButton"));
    }

    /**
     * Defaults to black, whereas the design-level order list background defaults to white; the two
     * keys share a name but live under different parents.
     */
    public static int getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.BLACK);
    }

    /**
     * Black fallback only; unlike the design-level order separator, no section separator colour is
     * consulted.
     */
    public static int getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return Settings.getColor(jsonNode, "separatorColor", Color.BLACK);
    }

    /**
     * List opacity for the checkout order, 1.0f when absent.
     */
    public static float getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCheckoutOrder(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity", 1.0f);
    }

    /**
     * Private accessor for the cards sub-object used by the card list getters below.
     */
    private static JsonNode getGbsettingsSectionsDesignCards(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "cards");
    }

    /**
     * Cards list background, white when absent.
     */
    public static int getGbsettingsSectionsDesignCardsListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.WHITE);
    }

    /**
     * Cards list opacity, 1.0f when absent.
     */
    public static float getGbsettingsSectionsDesignCardsListbackgroundopacity(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity", 1.0f);
    }

    /**
     * Page title font of the cards block, built with the plain constructor.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCardsPagetitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "pageTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * The cards shape falls back to the node from Settings.getGbsettingsShape() when cards has no
     * shape object.
     */
    private static JsonNode getGbsettingsSectionsDesignCardsShapeNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "shape");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShape();
        }
        return jsonNode;
    }

    /**
     * Wraps the cards shape node with ShapeType.SHARP.
     */
    public static GBSettingsShape getGbsettingsSectionsDesignCardsShape(String sectionName, DesignType moduleType) {
        return new GBSettingsShape(getGbsettingsSectionsDesignCardsShapeNode(sectionName, moduleType),
                ShapeType.SHARP);
    }

    /**
     * Subtitle font of the cards block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCardsSubtitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "subtitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Text font of the cards block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCardsTextfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "textFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Infos font of the cards block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCardsInfosfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "infosFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Add button of the cards block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCardsAddbutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "addButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Save button of the cards block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCardsSavebutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "saveButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Reads the noCardAddButton key, the button for the empty card list.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignCardsNocardsaddbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "noCardAddButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Selected option text colour in the cards block, black when absent.
     */
    public static int getGbsettingsSectionsDesignCardsTextoptionselectedcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getColor(jsonNode, "textOptionSelectedColor", Color.BLACK);
    }

    /**
     * Option border colour in the cards block, defaulting to white rather than the black used
     * under checkout.infos.
     */
    public static int getGbsettingsSectionsDesignCardsOptionbordercolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionBorderColor", Color.WHITE);
    }

    /**
     * Selected option background in the cards block, white when absent.
     */
    public static int getGbsettingsSectionsDesignCardsOptionselectedbackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionSelectedBackgroundColor", Color.WHITE);
    }

    /**
     * Option radio colour in the cards block, black when absent.
     */
    public static int getGbsettingsSectionsDesignCardsOptionradiocolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionRadioColor", Color.BLACK);
    }

    /**
     * Reads optionRadioSelectedColor, black when absent, the same default as the unselected radio.
     */
    public static int getGbsettingsSectionsDesignCardsOptionselectedradiocolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionRadioSelectedColor", Color.BLACK);
    }

    /**
     * Icon colour for the empty card list, white when absent.
     */
    public static int getGbsettingsSectionsDesignCardsNocardiconcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        return Settings.getColor(jsonNode, "noCardIconColor", Color.WHITE);
    }

    /**
     * Title font for the empty card list.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignCardsNocardtitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignCards(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "noCardTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Private accessor for the visual sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignVisual(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "visual");
    }

    /**
     * Visual list background, white when absent.
     */
    public static int getGbsettingsSectionsDesignVisualListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignVisual(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.WHITE);
    }

    /**
     * Visual list opacity, 1.0f when absent.
     */
    public static float getGbsettingsSectionsDesignVisualListbackgroundopacity(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignVisual(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity", 1.0f);
    }

    /**
     * The visual shape falls back to the node from Settings.getGbsettingsShape() when visual has
     * no shape object.
     */
    private static JsonNode getGbsettingsSectionsDesignVisualShapeNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignVisual(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "shape");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShape();
        }

        return jsonNode;
    }

    /**
     * Wraps the visual shape node with ShapeType.SHARP.
     */
    public static GBSettingsShape getGbsettingsSectionsDesignVisualShape(String sectionName, DesignType moduleType) {
        return new GBSettingsShape(getGbsettingsSectionsDesignVisualShapeNode(sectionName, moduleType),
                ShapeType.SHARP);
    }

    /**
     * The visual title font gets a size default of 20 and no colour default.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignVisualTitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignVisual(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "titleFont");
        return GBSettingsFont.Builder(jsonNode).setDefaultSize(20).build();
    }

    /**
     * No fallback is passed to Settings.getEffectImage, so an absent effectImage is resolved by
     * that helper.
     */
    public static EffectImage getGbsettingsSectionsDesignVisualEffectimage(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignVisual(sectionName, moduleType);
        return Settings.getEffectImage(jsonNode, "effectImage");
    }

    /**
     * Gradient object for the image effect background, wrapped as is.
     */
    public static GBSettingsGradient getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignVisual(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "effectImageBackgroundColorGradient");
        return new GBSettingsGradient(jsonNode);
    }

    /**
     * Push history is hidden unless displayPushHistory is true.
     */
    public static boolean getGbsettingsSectionsDesignDisplaypushhistory(String sectionName, DesignType moduleType) {
        return Settings.getBool(getGbsettingsSectionsDesign(sectionName, moduleType), "displayPushHistory", false);
    }

    /**
     * The contact entry is hidden unless displayContact is true.
     */
    public static boolean getGbsettingsSectionsDesignDisplaycontact(String sectionName, DesignType moduleType) {
        return Settings.getBool(getGbsettingsSectionsDesign(sectionName, moduleType), "displayContact", false);
    }

    /**
     * Public accessor for the descriptionTop object; its template string is read by the next
     * getter.
     */
    public static JsonNode getGbsettingsSectionsDesignDescriptionTop(String sectionName, DesignType moduleType) {
        return Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "descriptionTop");
    }

    /**
     * Reads the template string under descriptionTop, with a fixed fallback.
     */
    public static String getGbsettingsSectionsDesignDescriptionTopTemplate(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignDescriptionTop(sectionName, moduleType);
        return Settings.getString(jsonNode, "template", "");
    }

    /**
     * Public accessor for the descriptionBottom object, mirroring descriptionTop.
     */
    public static JsonNode getGbsettingsSectionsDesignDescriptionBottom(String sectionName, DesignType moduleType) {
        return Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "descriptionBottom");
    }

    /**
     * Reads the template string under descriptionBottom, with the same fixed fallback as the top
     * one.
     */
    public static String getGbsettingsSectionsDesignDescriptionBottomTemplate(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignDescriptionBottom(sectionName, moduleType);
        return Settings.getString(jsonNode, "template", "");
    }

    /**
     * Private accessor for the classic sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignClassic(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "classic");
    }

    /**
     * Classic list background, white when absent.
     */
    public static int getGbsettingsSectionsDesignClassicListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignClassic(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.WHITE);
    }

    /**
     * Classic list opacity, 1.0f when absent.
     */
    public static float getGbsettingsSectionsDesignClassicListbackgroundopacity(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignClassic(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity", 1.0f);
    }

    /**
     * Like the visual title font, the classic title font gets only a size default of 20.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignClassicTitlefont(String sectionName, DesignType moduleType)
    {
        JsonNode jsonNode = getGbsettingsSectionsDesignClassic(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "titleFont");
        return GBSettingsFont.Builder(jsonNode).setDefaultSize(20).build();
    }

    /**
     * Classic separator colour, white when absent, with no global separator fallback.
     */
    public static int getGbsettingsSectionsDesignClassicSeparatorcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignClassic(sectionName, moduleType);
        return Settings.getColor(jsonNode, "separatorColor", Color.WHITE);
    }

    /**
     * CIRCLE here, unlike the SQUARE fallback of the top-level and similar thumb formats.
     */
    public static ThumbFormat getGbsettingsSectionsDesignClassicThumbformat(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignClassic(sectionName, moduleType);
        return Settings.getThumbFormat(jsonNode, "thumbFormat", ThumbFormat.CIRCLE);
    }

    /**
     * Private accessor for the address sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignAddress(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "address");
    }

    /**
     * The fallback is the design-level order list background, so an address list with no colour of
     * its own matches the order list, which is white when that is also unset.
     */
    public static int getGbsettingsSectionsDesignAddressListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor",
                getGbsettingsSectionsDesignOrderListbackgroundcolor(sectionName, moduleType));
    }

    /**
     * The opacity fallback likewise comes from the order block, so two lookups run on each call.
     */
    public static float getGbsettingsSectionsDesignAddressListbackgroundopacity(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity",
                getGbsettingsSectionsDesignOrderListbackgroundopacity(sectionName, moduleType));
    }

    /**
     * Page title font of the address block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignAddressPagetitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "pageTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * The address shape falls back to the node from Settings.getGbsettingsShape(), not to the
     * order shape.
     */
    private static JsonNode getGbsettingsSectionsDesignAddressShapeNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "shape");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShape();
        }
        return jsonNode;
    }

    /**
     * Wraps the address shape node with ShapeType.SHARP.
     */
    public static GBSettingsShape getGbsettingsSectionsDesignAddressShape(String sectionName, DesignType moduleType) {
        return new GBSettingsShape(getGbsettingsSectionsDesignAddressShapeNode(sectionName, moduleType),
                ShapeType.SHARP);
    }

    /**
     * Subtitle font of the address block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignAddressSubtitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "subtitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Text font of the address block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignAddressTextfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "textFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Infos font of the address block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignAddressInfosfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "infosFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Add button of the address block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignAddressAddbutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "addButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Save button of the address block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignAddressSavebutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "saveButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Reads noAddressAddButton, the button for an empty address list.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignAddressNoaddressaddbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "noAddressAddButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Option text colour in the address block, black when absent.
     */
    public static int getGbsettingsSectionsDesignAddressTextoptioncolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "textOptionColor", Color.BLACK);
    }

    /**
     * Selected option text colour in the address block, black when absent.
     */
    public static int getGbsettingsSectionsDesignAddressTextoptionselectedcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "textOptionSelectedColor", Color.BLACK);
    }

    /**
     * Option background in the address block, white when absent.
     */
    public static int getGbsettingsSectionsDesignAddressOptionbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionBackgroundColor", Color.WHITE);
    }

    /**
     * Option border colour in the address block, white when absent.
     */
    public static int getGbsettingsSectionsDesignAddressOptionbordercolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionBorderColor", Color.WHITE);
    }

    /**
     * Selected option background in the address block, white when absent.
     */
    public static int getGbsettingsSectionsDesignAddressOptionselectedbackgroundcolor(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionSelectedBackgroundColor", Color.WHITE);
    }

    /**
     * Option radio colour in the address block, black when absent.
     */
    public static int getGbsettingsSectionsDesignAddressOptionradiocolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionRadioColor", Color.BLACK);
    }

    /**
     * Reads optionRadioSelectedColor with black as the fallback.
     */
    public static int getGbsettingsSectionsDesignAddressOptionselectedradiocolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "optionRadioSelectedColor", Color.BLACK);
    }

    /**
     * Icon colour for the empty address list, white when absent.
     */
    public static int getGbsettingsSectionsDesignAddressNoaddressiconcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        return Settings.getColor(jsonNode, "noAddressIconColor", Color.WHITE);
    }

    /**
     * Title font for the empty address list.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignAddressNoaddresstitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignAddress(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "noAddressTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Private accessor for the design-level order node. The address, push, infos and reward
     * getters fall back to values read through it.
     */
    private static JsonNode getGbsettingsSectionsDesignOrder(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        return Settings.getObject(jsonNode, "order");
    }

    /**
     * Its white fallback carries through to the address, push and infos list backgrounds whenever
     * neither block sets listBackgroundColor.
     */
    public static int getGbsettingsSectionsDesignOrderListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.WHITE);
    }

    /**
     * Opacity fallback shared in the same way by the address, push and infos blocks.
     */
    public static float getGbsettingsSectionsDesignOrderListbackgroundopacity(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity", 1.0f);
    }

    /**
     * The order shape falls back to the node from Settings.getGbsettingsShape() when the order
     * block has no shape object.
     */
    private static JsonNode getGbsettingsSectionsDesignOrderShapeNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "shape");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShape();
        }
        return jsonNode;
    }

    /**
     * Wraps the order shape node with ShapeType.SHARP.
     */
    public static GBSettingsShape getGbsettingsSectionsDesignOrderShape(String sectionName, DesignType moduleType) {
        return new GBSettingsShape(getGbsettingsSectionsDesignOrderShapeNode(sectionName, moduleType),
                ShapeType.SHARP);
    }

    /**
     * Page title font of the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderPagetitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "pageTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Two-level fallback: order.separatorColor, else
     * Settings.getGbsettingsSectionsSeparatorcolor(sectionName), which is keyed by section name
     * only, not by design type. The reward separator falls back to this value in turn.
     */
    public static int getGbsettingsSectionsDesignOrderSeparatorcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        return Settings.getColor(jsonNode, "separatorColor", Settings.getGbsettingsSectionsSeparatorcolor(sectionName));
    }

    /**
     * Title font for the empty order list.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderNoordertitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "noOrderTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Title font of the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderTitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "titleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Subtitle font of the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderSubtitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "subtitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Also used as the second constructor argument for the infos text font.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderTextfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "textFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Also used as the second constructor argument for the infos infos font.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderInfosfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "infosFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Price font of the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderPricefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "priceFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Item title font of the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemTitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "itemTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Item subtitle font of the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemSubtitlefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "itemSubtitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Item text font of the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemTextfont(String sectionName, DesignType moduleType)
    {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "itemTextFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Reads itemStrikePriceFont, not strikePriceFont, from the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemStrikePricefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "itemStrikePriceFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Reads itemSalePriceFont from the order block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemSalePricefont(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "itemSalePriceFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Invoice button of the order block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignOrderInvoicebutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "invoiceButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Tracking button of the order block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignOrderTrackingbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "trackingButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Shop button of the order block, independent of the empty-screen and reward shop buttons.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignOrderShopbutton(String sectionName, DesignType moduleType)
    {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "shopButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Order icon colour, white when absent.
     */
    public static int getGbsettingsSectionsDesignOrderIconcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        return Settings.getColor(jsonNode, "iconColor", Color.WHITE);
    }

    /**
     * Icon colour for the empty order list, white when absent.
     */
    public static int getGbsettingsSectionsDesignOrderNoordericoncolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        return Settings.getColor(jsonNode, "noOrderIconColor", Color.WHITE);
    }

    /**
     * The button is read whether or not buyAgainButtonEnabled is set; the flag comes from a
     * separate getter.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignOrderBuyagainbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "buyAgainButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Instructions button of the order block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignOrderInstructionsbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignOrder(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "instructionsButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * The buy-again button is off unless buyAgainButtonEnabled is true in the order block.
     */
    public static boolean getGbsettingsSectionsDesignOrderBuyagainbuttonenabled(String sectionName, DesignType
            moduleType) {
        return Settings.getBool(getGbsettingsSectionsDesignOrder(sectionName, moduleType), "buyAgainButtonEnabled",
                false);
    }

    /**
     * Private accessor for the push sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignPush(String sectionName, DesignType moduleType) {
        return Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "push");
    }

    /**
     * Falls back to the design-level order list background, itself white when unset.
     */
    public static int getGbsettingsSectionsDesignPushListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignPush(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor",
                getGbsettingsSectionsDesignOrderListbackgroundcolor(sectionName, moduleType));
    }

    /**
     * Falls back to the design-level order list opacity.
     */
    public static float getGbsettingsSectionsDesignPushListbackgroundopacity(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignPush(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity",
                getGbsettingsSectionsDesignOrderListbackgroundopacity(sectionName, moduleType));
    }

    /**
     * Title font of the push block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignPushTitlefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignPush(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "titleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Date font of the push block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignPushDatefont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignPush(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "dateFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Text font of the push block.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignPushTextfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignPush(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "textFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Private accessor for the design-level infos node, not the one under checkout.
     */
    private static JsonNode getGbsettingsSectionsDesignInfos(String sectionName, DesignType moduleType) {
        return Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "infos");
    }

    /**
     * Falls back to the design-level order list background, like address and push.
     */
    public static int getGbsettingsSectionsDesignInfosListbackgroundcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor",
                getGbsettingsSectionsDesignOrderListbackgroundcolor(sectionName, moduleType));
    }

    /**
     * Falls back to the design-level order list opacity.
     */
    public static float getGbsettingsSectionsDesignInfosListbackgroundopacity(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        return Settings.getFloat(jsonNode, "listBackgroundOpacity",
                getGbsettingsSectionsDesignOrderListbackgroundopacity(sectionName, moduleType));
    }

    /**
     * Passes the order block's text font as the second GBSettingsFont constructor argument, so
     * this font is tied to order.textFont; building it costs a second design lookup.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignInfosTextfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "textFont");
        return new GBSettingsFont(jsonNode, getGbsettingsSectionsDesignOrderTextfont(sectionName, moduleType));
    }

    /**
     * Passes the order block's infos font as the second constructor argument, mirroring the text
     * font above.
     */
    public static GBSettingsFont getGbsettingsSectionsDesignInfosInfosfont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "infosFont");
        return new GBSettingsFont(jsonNode, getGbsettingsSectionsDesignOrderInfosfont(sectionName, moduleType));
    }

    /**
     * Password button of the infos block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignInfosPasswordbutton(String sectionName, DesignType
            moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "passwordButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Save button of the infos block.
     */
    public static GBSettingsButton getGbsettingsSectionsDesignInfosSavebutton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "saveButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * The infos block is enabled unless enabled is explicitly false.
     */
    public static Boolean getGbsettingsSectionsDesignInfosEnabled(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        return Settings.getBool(jsonNode, "enabled", true);
    }

    /**
     * The caller picks the template fallback, unlike the description templates, which use a fixed
     * one.
     */
    public static String getGbsettingsSectionsDesignInfosTemplateWithDefault(String sectionName, DesignType moduleType, String defaultValue) {
        JsonNode jsonNode = getGbsettingsSectionsDesignInfos(sectionName, moduleType);
        return Settings.getString(jsonNode, "template", defaultValue);
    }

    /**
     * Private accessor for the reward sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignReward(String sectionName, DesignType moduleType) {
        return Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "reward");
    }

    /**
     * Icon colour for the empty reward list, black when absent.
     */
    public static int getGbsettingsSectionsRewardNoRewardIconColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        return Settings.getColor(jsonNode, "noRewardIconColor", Color.BLACK);
    }

    /**
     * Title font for the empty reward list.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardNoRewardTitleFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "noRewardTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Shop button of the reward block.
     */
    public static GBSettingsButton getGbsettingsSectionsRewardShopButton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "shopButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * The reward list background defaults to black and does not fall back to the order block,
     * unlike the address, push and infos lists.
     */
    public static int getGbsettingsSectionsRewardListBackgroundColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        return Settings.getColor(jsonNode, "listBackgroundColor", Color.BLACK);
    }

    /**
     * Title font of the reward block.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardTitleFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "titleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Infos font of the reward block.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardInfosFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "infosFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * The reward shape falls back to the node from Settings.getGbsettingsShape() when reward has
     * no shape object.
     */
    private static JsonNode getGbsettingsSectionsDesignRewardShapeNode(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "shape");
        if (jsonNode == null) {
            jsonNode = Settings.getGbsettingsShape();
        }
        return jsonNode;
    }

    /**
     * Wraps the reward shape node with ShapeType.SHARP.
     */
    public static GBSettingsShape getGbsettingsSectionsDesignRewardShape(String sectionName, DesignType moduleType) {
        return new GBSettingsShape(getGbsettingsSectionsDesignRewardShapeNode(sectionName, moduleType),
                ShapeType.SHARP);
    }

    /**
     * Reads the rewardThumbFont key of the reward block.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardThumbFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "rewardThumbFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Reward thumb background, white when absent.
     */
    public static int getGbsettingsSectionsRewardThumbBackgroundColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        return Settings.getColor(jsonNode, "rewardThumbBackgroundColor", Color.WHITE);
    }

    /**
     * Reward thumb border, white when absent, the same as the background default.
     */
    public static int getGbsettingsSectionsRewardThumbBorderColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        return Settings.getColor(jsonNode, "rewardThumbBorderColor", Color.WHITE);
    }

    /**
     * Three-level chain: reward.separatorColor, else order.separatorColor, else
     * Settings.getGbsettingsSectionsSeparatorcolor(sectionName). With none of them set, the
     * section's separator colour is returned. The whole chain is evaluated on every call.
     */
    public static int getGbsettingsSectionsRewardSeparatorColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        return Settings.getColor(jsonNode, "separatorColor", getGbsettingsSectionsDesignOrderSeparatorcolor
                (sectionName, moduleType));
    }

    /**
     * Page title font of the reward block.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardPageTitleFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "pageTitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Subtitle font of the reward block.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardSubtitleFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "subtitleFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Code font of the reward block.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardCodeFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "codeFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * Copy button of the reward block.
     */
    public static GBSettingsButton getGbsettingsSectionsRewardCopyButton(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "copyButton");
        return new GBSettingsButton(jsonNode);
    }

    /**
     * Text font of the reward block.
     */
    public static GBSettingsFont getGbsettingsSectionsRewardTextFont(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignReward(sectionName, moduleType);
        jsonNode = Settings.getObject(jsonNode, "textFont");
        return new GBSettingsFont(jsonNode);
    }

    /**
     * The fallback is the colour of the title font, which is built with a black default colour.
     * The title font lookup runs on every call, even when closeDiaporamaIconColor is set.
     */
    public static int getGbsettingsSectionsDesignClosediaporamaiconcolor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesign(sectionName, moduleType);
        GBSettingsFont titlefont = getGbsettingsSectionsDesignTitlefont(sectionName, moduleType);
        return Settings.getColor(jsonNode, "closeDiaporamaIconColor", titlefont.getColor());
    }

    /**
     * Private accessor for the border sub-object that holds color and size; this is separate from
     * the flat borderColor key.
     */
    private static JsonNode getGbsettingsSectionsDesignBorderNode(String sectionName, DesignType moduleType) {
        return Settings.getObject(getGbsettingsSectionsDesign(sectionName, moduleType), "border");
    }

    /**
     * The border is transparent when border.color is absent.
     */
    public static int getGbsettingsSectionsDesignBorderColor(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignBorderNode(sectionName, moduleType);
        return Settings.getColor(jsonNode, "color", Color.TRANSPARENT);
    }

    /**
     * Private overload that returns the raw configured size, 1 when absent; the public overload
     * below optionally converts it.
     */
    private static int getGbsettingsSectionsDesignBorderSize(String sectionName, DesignType moduleType) {
        JsonNode jsonNode = getGbsettingsSectionsDesignBorderNode(sectionName, moduleType);
        return Settings.getInt(jsonNode, "size", 1);
    }

    /**
     * With isInPixels true, the configured value is treated as dp and converted; with false it is
     * returned untouched.
     */
    public static int getGbsettingsSectionsDesignBorderSize(String sectionName, DesignType moduleType, boolean
            isInPixels) {
        int result = getGbsettingsSectionsDesignBorderSize(sectionName, moduleType);
        if (isInPixels) {
            // Example: a configured size of 2 goes to UiUtils.convertDpToPixel, while with
            // isInPixels false the caller gets 2 back.
            result = UiUtils.convertDpToPixel(result);
        }

        return result;
    }

    /**
     * A enum of the possible designType to be used in the
     * {@link #getGbsettingsSectionsDesign(String, DesignType)}
     *
     * Every instance of it holds the designCommonKey which is corresponding to the key
     * pointing to the gbsettings.designCommon.designCommonKey and the sectionPaths which is
     * used for the local search for the design data in the sections; a path may consist of
     * several parts separated by "/".
     *
     * Moreover the {@link #isDesignCommonPrimarySource} is used to denote the search order i.e if
     * the value is set to false - this means that the {@link #getGbsettingsSectionsDesignFromSectionPath(String, String[])}
     * will be ahead of the call to {@link #getGbsettingsDesignCommonByType(DesignType)}
     *
     */
    public enum DesignType {

        /**
         * Each constant is built from whether designCommon is searched before the section path,
         * the key under gbsettings.designCommon, and the in-section path or paths. The key also
         * has to equal the section's type string (ignoring case) for getModuleTypeByName to pick
         * the constant.
         */
        COMMERCE(false, "GBModuleTypeCommerce", "design"),
        COMMERCE_COLLECTIONLIST(false, "GBModuleTypeCommercecollectionslist", "design"),
        COMMERCE_SEARCH(false, "GBModuleTypeCommercesearch", "design"),
        COMMERCE_TOS(false, "GBModuleTypeCommercetos", "design"),
        COMMERCE_PROFILE(false, "GBModuleTypeCommerceprofile", "design"),
        /**
         * COMMERCE_BAG and COMMERCE_PRODUCTDETAILS are the two constants that read designCommon
         * first, so for them a designCommon entry wins over anything in the section.
         */
        COMMERCE_BAG(true, "GBModuleTypeCommercebag", "design"),
        /**
         * Product details use the in-section path detail rather than design, and a designCommon
         * key without the GBModuleType prefix.
         */
        COMMERCE_PRODUCTDETAILS(true, "GBCommerceProductDetail", "detail"),
        /**
         * NONE is what getModuleTypeByName returns when nothing matches.
         * getGbsettingsSectionsDesign resolves it from the section type, and
         * getGbsettingsDesignCommonByType maps it to the whole designCommon node.
         */
        NONE(false, "", "");

        /**
         * Set once by the constructor; nothing in this enum reassigns these fields afterwards.
         */
        private String designCommonKey;
        private String[] sectionPaths;
        private boolean isDesignCommonPrimarySource;

        /**
         * The varargs parameter lets a constant declare several paths, tried in turn by
         * getGbsettingsSectionsDesignFromSectionPath; every constant here gives exactly one.
         */
        DesignType(boolean isPrimary, String designCommonKey, String... sectionPaths){
            this.designCommonKey = designCommonKey;
            this.sectionPaths = sectionPaths;
            this.isDesignCommonPrimarySource = isPrimary;
        }

        public String getDesignCommonKey() {
            return this.designCommonKey;
        }

        /**
         * The array is returned by reference; the lookups in this class only read it.
         */
        public String[] getSectionPaths() {
            return this.sectionPaths;
        }

        public boolean isDesignCommonPrimarySource() {
            return this.isDesignCommonPrimarySource;
        }

        /**
         * Case-insensitive linear match of the given name against each constant's designCommonKey
         * in declaration order. The keys differ from one another, so at most one constant matches.
         * A string rejected by Utils.isStringValid and a name that matches nothing both yield
         * NONE.
         */
        public static DesignType getModuleTypeByName(String moduleName) {
            if (Utils.isStringValid(moduleName)) {
                DesignType[] types = DesignType.values();
                if (types != null) {
                    for (DesignType type: types) {
                        if (type.designCommonKey.equalsIgnoreCase(moduleName)) {
                            return type;
                        }
                    }
                }
            }
            return NONE;
        }
    }
}
