package com.obvizo.v2.modules.ads.interfaces;

/**
 * What the widget loaders ask of the ads module.
 */
public interface IAdsModuleInterface {
    /**
     * The return type is Object, so callers cast it to the type they expect.
     */
    Object getNativeAdsManagerInstance();
}
