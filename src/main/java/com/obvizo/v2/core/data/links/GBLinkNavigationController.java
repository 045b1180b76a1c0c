/*
 * Opens a link from the settings. A link with a URL is first offered to the links manager as an
 * internal link; if the manager declines it, the URL goes to the system as a view intent. A link
 * with only a section id goes to the commerce module's links manager when it names a screen of a
 * commerce profile section. Any other section link opens that section on the root screen.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

/**
 * Opens the links of the settings (widgets, banners): a URL, a screen of the shop's profile
 * section, or a section.
 */
public class GBLinkNavigationController {

    public static void openSectionNavigation(Context context, String sectionId) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        context.startActivity(intent);
    }

    public static void openLinkNavigation(Context context, GBLinkNavigation link, boolean fromOtherApp) {
        if (link == null) {
            return;
        }
        if (link.getUrl() != null) {
            // The bundle carries the link's own section and fromOtherApp. GBLinkScheme.parse
            // returns null for a URL that is not internal, and processInternalLink then returns
            // false, so the system viewer opens it.
            GBLinkContextBundle bundle = new GBLinkContextBundle(context, GBLinkScheme.parse(link.getUrl()), link.getSectionid(), fromOtherApp);
            if (!GBLinksManager.instance().processInternalLink(link.getUrl(), bundle)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
            }
            return;
        }
        if (link.getSectionid() == null) {
            return;
        }
        // All three conditions must hold. A link whose settings have no "type" gets the empty
        // string, so it opens the plain section instead.
        if (Settings.getGbsettingsSectionsType(link.getSectionid()) == SettingsConstants.ModuleType.PROFILE_COMMERCE
                && !link.getType().getTypeValue().isEmpty()
                && GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceLinksManager().processLinkNavigation(context, link);
        } else {
            openSectionNavigation(context, link.getSectionid());
        }
    }
}
