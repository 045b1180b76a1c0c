package com.obvizo.v2.core.html.utils;

/**
 * What the pages of a {@link com.obvizo.v2.core.common.views.PluginWebView} may ask of the app
 * through its javascript bridge.
 */
public class PluginParams {

    /**
     * False until set, so new params allow only the limited methods.
     */
    private boolean mAllMethodsAccess;

    public PluginParams() {
    }

    /** True lets the pages call every method of the bridge, false only the harmless ones. */
    public void setAllMethodsAccess(boolean allMethodsAccess) {
        mAllMethodsAccess = allMethodsAccess;
    }

    public boolean hasAllMethodsAccess() {
        return mAllMethodsAccess;
    }
}
