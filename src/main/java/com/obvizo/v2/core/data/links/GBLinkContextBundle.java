package com.obvizo.v2.core.data.links;

import android.content.Context;

/**
 * An internal link together with where it was followed: the screen's context and section, and
 * whether it came from another app.
 */
public class GBLinkContextBundle {

    private final Context context;
    private final GBLinkScheme gbLinkScheme;
    private final String sectionId;
    /**
     * True when the link reached the app from another app; createWebviewContext always sets it to
     * false.
     */
    private final boolean fromOtherApp;

    public GBLinkContextBundle(Context context, GBLinkScheme gbLinkScheme, String sectionId, boolean fromOtherApp) {
        this.context = context;
        this.gbLinkScheme = gbLinkScheme;
        this.sectionId = sectionId;
        this.fromOtherApp = fromOtherApp;
    }

    /** A link followed in a web view of the app, in the given section. */
    public static GBLinkContextBundle createWebviewContext(Context context, String url, String sectionId) {
        // parse returns null for a URL that is not an internal link, so the bundle may hold no
        // scheme; processInternalLink then returns false.
        return new GBLinkContextBundle(context, GBLinkScheme.parse(url), sectionId, false);
    }

    public Context getContext() {
        return context;
    }

    public GBLinkScheme getGbLinkScheme() {
        return gbLinkScheme;
    }

    /** The section where the link was followed. */
    public String getSectionId() {
        return sectionId;
    }

    public boolean isFromOtherApp() {
        return fromOtherApp;
    }
}
