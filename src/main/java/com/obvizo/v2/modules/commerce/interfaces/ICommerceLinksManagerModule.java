/*
 * Declares the calls through which the core hands shop links to the commerce module. Each takes a
 * link navigation, a link context bundle, slugs or a Context, and returns nothing.
 */
package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;

import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.models.GBLinkNavigation;

/**
 * The shop links that the core's links manager hands to the commerce module.
 */
public interface ICommerceLinksManagerModule {
    void processLinkNavigation(Context context, GBLinkNavigation linkNavigation);

    void processSectionByTypeLink(GBLinkContextBundle linkContextBundle);

    void processProductDetails(String productSlug, String variantSlug, GBLinkContextBundle linkContextBundle);

    void processItemByIdLink(GBLinkContextBundle linkContextBundle);

    /**
     * The privacy and terms sections take only a Context, with no link bundle.
     */
    void processPrivacySection(Context context);

    void processTosSection(Context context);
}
