package com.obvizo.v2.core.data.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.NotFoundActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;

import java.util.ArrayList;

/**
 * Follows the app's internal links: a link to a shop section goes to the commerce module's links
 * manager, a link to any other section opens it on the root screen.
 */
public class GBLinksManager {

    private static GBLinksManager instance;

    /**
     * Lazily created; synchronized so two threads cannot each create one.
     */
    public static synchronized GBLinksManager instance() {
        if (instance == null) {
            instance = new GBLinksManager();
        }
        return instance;
    }

    /** The base URL of the HTML pages the app shows, so that their relative links resolve. */
    public static String getAppBaseURL() {
        return Settings.getBaseUrl();
    }

    /**
     * The forms a base URL is written in: with http and https, with and without "www.", e.g.
     * "https://shop.example/payment" gives http://shop.example/payment, https://shop.example/payment,
     * http://www.shop.example/payment and https://www.shop.example/payment.
     */
    public static ArrayList<String> getAllVersionsOfBaseUrl(String baseUrl) {
        ArrayList<String> versions = new ArrayList<>();
        if (baseUrl == null || baseUrl.isEmpty()) {
            return versions;
        }
        String rest = baseUrl.replaceFirst("^https?://", "").replaceFirst("^www\\.", "");
        for (String prefix : new String[]{"http://", "https://", "http://www.", "https://www."}) {
            versions.add(prefix + rest);
        }
        return versions;
    }

    /** Follows the URL if it is an internal link; false when it is not one. */
    public boolean processInternalLink(String url, GBLinkContextBundle contextBundle) {
        // Both the bundle's scheme and the URL itself must parse as internal links; it is the
        // bundle's scheme that is followed. True even when the link ends on the not-found screen.
        if (contextBundle == null || contextBundle.getGbLinkScheme() == null || GBLinkScheme.parse(url) == null) {
            return false;
        }
        interpretInternalLink(contextBundle);
        return true;
    }

    /** Opens what the bundle's link names. */
    public void interpretInternalLink(GBLinkContextBundle contextBundle) {
        GBLinkScheme scheme = contextBundle.getGbLinkScheme();
        Context context = contextBundle.getContext();
        // Login comes before every commerce or section check.
        if (scheme.getType() == GBLinkScheme.GBLinkType.LOGIN) {
            navigateToSection(context, Settings.getProfileSectionId(), scheme);
            return;
        }
        // Null while the commerce module is off; then product links and commerce sections fall
        // through to the plain section handling.
        ICommerceLinksManagerModule commerceLinks = GBCommerceModuleManager.getInstance().isModuleActivated()
                ? GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceLinksManager() : null;
        if (scheme.getType() == GBLinkScheme.GBLinkType.PRODUCT && commerceLinks != null) {
            commerceLinks.processProductDetails(scheme.getProductSlug(), scheme.getVariantSlug(), contextBundle);
            return;
        }
        // A missing or unknown section shows the not-found screen for the section where the link
        // was followed, not the link's section.
        if (scheme.getSectionId() == null || Settings.getGbsettingsSections(scheme.getSectionId()) == null) {
            processItemNotFound(contextBundle);
            return;
        }
        if (commerceLinks != null && isCommerceSection(scheme.getSectionId())) {
            // a profile link whose path names a screen ("https://APP_DOMAIN/ID/orders") opens that screen
            if (scheme.getType() == GBLinkScheme.GBLinkType.SECTION && scheme.hasExtraPathParams()
                    && Settings.getGbsettingsSectionsType(scheme.getSectionId()) == SettingsConstants.ModuleType.PROFILE_COMMERCE) {
                // Runs before the type checks below, which read the same scheme object.
                GBCommerceModuleManager.getInstance().getBridgeImplementation().generateCommerceProfileDetailsScheme(scheme, scheme.getSectionId());
            }
            // A TOS section opens terms or privacy by its service; any other service falls through
            // to the type checks.
            if (Settings.getGbsettingsSectionsType(scheme.getSectionId()) == SettingsConstants.ModuleType.COMMERCE_TOS) {
                if (Settings.getGbsettingsSectionsService(scheme.getSectionId()) == SettingsConstants.Service.TOS_TOS) {
                    commerceLinks.processTosSection(context);
                    return;
                }
                if (Settings.getGbsettingsSectionsService(scheme.getSectionId()) == SettingsConstants.Service.TOS_PRIVACY) {
                    commerceLinks.processPrivacySection(context);
                    return;
                }
            }
            if (scheme.getType() == GBLinkScheme.GBLinkType.ITEM) {
                commerceLinks.processItemByIdLink(contextBundle);
                return;
            }
            if (scheme.getType() == GBLinkScheme.GBLinkType.CUSTOM_TYPELINK) {
                commerceLinks.processSectionByTypeLink(contextBundle);
                return;
            }
        }
        // Every remaining case, including SECTION links to commerce sections, opens the section on
        // the root screen.
        navigateToSection(context, scheme.getSectionId(), scheme);
    }

    private static boolean isCommerceSection(String sectionId) {
        switch (Settings.getGbsettingsSectionsType(sectionId)) {
            case COMMERCE:
            case COMMERCE_BAG:
            case COMMERCE_SEARCH:
            case COMMERCE_COLLECTIONS:
            case COMMERCE_TOS:
            case PROFILE_COMMERCE:
                return true;
            default:
                return false;
        }
    }

    /** Opens the section on the root screen, with the link for the section's screen to read. */
    public void navigateToSection(Context context, String sectionId, GBLinkScheme scheme) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("EXTRA_LINK_SCHEME", scheme);
        // If the root screen is already in the task, the activities above it are closed rather
        // than a new copy stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Back to the root screen, on its first section. */
    public void navigateToRoot(Context context) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void navigateToNotfound(Context context, String sectionId) {
        NotFoundActivity.startActivity(context, sectionId);
    }

    public void processItemNotFound(GBLinkContextBundle contextBundle) {
        // Uses the bundle's section, the one where the link was followed.
        navigateToNotfound(contextBundle.getContext(), contextBundle.getSectionId());
    }

    /** A click-to section: opens its "url" (a web page, or "tel:" to call, "mailto:"...). */
    public void manageClickToCallLink(Context context, String sectionId) {
        String url = Settings.getString(Settings.getGbsettingsSections(sectionId), "url", null);
        // Only CLICKTO sections act; for any other section, or one without a "url", nothing
        // happens.
        if (url == null || Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
