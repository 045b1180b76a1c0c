package com.obvizo.v2.core.data.links;

import android.net.Uri;

import com.obvizo.v2.CommonConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An internal link, read from a URL: the app's own scheme ("obvizo://open?section=ID&item=ID
 * &type=NAME&path=A/B&product=SLUG&variant=SLUG", other parameters kept as query parameters) or a
 * page of the app's domain ("https://APP_DOMAIN/SECTION_ID/A/B?..."). It says which section it
 * opens and, within it, which item, screen (type link) or path.
 */
public class GBLinkScheme implements Serializable {

    public enum GBLinkType {
        /** Opens a section. */
        SECTION,
        /** Opens an item of a section. */
        ITEM,
        /** Opens a screen of a section named by its type link. */
        CUSTOM_TYPELINK,
        /** Opens a product by its slug. */
        PRODUCT,
        /** Needs the user to log in first. */
        LOGIN
    }

    private String url;
    private String sectionId;
    private String itemId;
    private String typeLink;
    private String productSlug;
    private String variantSlug;
    /**
     * Stays SECTION unless parse finds a product, an item or a type link.
     */
    private GBLinkType type = GBLinkType.SECTION;
    private final ArrayList<String> extraPathParams = new ArrayList<>();
    private final HashMap<String, String> qparams = new HashMap<>();
    /**
     * Never null: "" when the URL has no query.
     */
    private String qFullparams = "";

    /** The scheme of the URL, null when it is not an internal link. */
    public static GBLinkScheme parse(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        GBLinkScheme scheme = new GBLinkScheme();
        scheme.url = url;
        // A plain, case-sensitive prefix test on the raw string.
        if (url.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                switch (name) {
                    case "section": scheme.sectionId = value; break;
                    case "item": scheme.itemId = value; break;
                    case "type": scheme.typeLink = value; break;
                    case "product": scheme.productSlug = value; break;
                    case "variant": scheme.variantSlug = value; break;
                    case "path":
                        // Empty parts are dropped, so "a//b/" gives [a, b].
                        for (String part : value.split("/")) {
                            if (!part.isEmpty()) scheme.extraPathParams.add(part);
                        }
                        break;
                    // Only unknown parameters land in qparams; the named ones above are not copied
                    // there.
                    default: scheme.qparams.put(name, value); break;
                }
            }
        } else if (("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.getHost() != null && uri.getHost().replaceFirst("^www\\.", "").equals(CommonConstants.APP_DOMAIN)) {
            List<String> segments = uri.getPathSegments();
            // A link to the bare domain names no section, so it is not treated as internal.
            if (segments.isEmpty()) {
                return null;
            }
            scheme.sectionId = segments.get(0);
            // E.g. "/S1/orders/12" gives section S1 and path [orders, 12].
            scheme.extraPathParams.addAll(segments.subList(1, segments.size()));
            for (String name : uri.getQueryParameterNames()) {
                // Unlike the custom scheme, web links keep every parameter in qparams, "item"
                // included.
                scheme.qparams.put(name, uri.getQueryParameter(name));
            }
            scheme.itemId = uri.getQueryParameter("item");
        } else {
            return null;
        }
        if (uri.getEncodedQuery() != null) {
            scheme.qFullparams = uri.getEncodedQuery();
        }
        // Product wins over item, item over type link: "item=5&type=x" gives ITEM, with typeLink
        // still set.
        if (scheme.productSlug != null) {
            scheme.type = GBLinkType.PRODUCT;
        } else if (scheme.itemId != null) {
            scheme.type = GBLinkType.ITEM;
        } else if (scheme.typeLink != null) {
            scheme.type = GBLinkType.CUSTOM_TYPELINK;
        }
        return scheme;
    }

    public String getUrl() {
        return url;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getItemId() {
        return itemId;
    }

    public GBLinkType getType() {
        return type;
    }

    public void setType(GBLinkType type) {
        this.type = type;
    }

    public String getTypeLink() {
        return typeLink;
    }

    public void setTypeLink(String typeLink) {
        this.typeLink = typeLink;
    }

    public String getProductSlug() {
        return productSlug;
    }

    public String getVariantSlug() {
        return variantSlug;
    }

    public boolean hasExtraPathParams() {
        return !extraPathParams.isEmpty();
    }

    /**
     * Returns the scheme's own list, so a caller changing it changes the scheme.
     */
    public ArrayList<String> getExtraPathParams() {
        return extraPathParams;
    }

    public HashMap<String, String> getQparams() {
        return qparams;
    }

    /** The whole query string of the link ("" when none), to pass on to a page. */
    public String getqFullparams() {
        return qFullparams;
    }

    /** Turns this link into one that asks the user to log in first. */
    public void generateLoginScheme() {
        // interpretInternalLink then opens the profile section with this scheme, whatever section
        // the link named.
        type = GBLinkType.LOGIN;
    }
}
