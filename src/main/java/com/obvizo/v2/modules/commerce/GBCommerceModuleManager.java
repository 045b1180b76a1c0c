/*
 * Holds the one commerce module manager. The base class loads the bridge named below once, by
 * reflection, and the module counts as on only when that class is in the build.
 */
package com.obvizo.v2.modules.commerce;

import com.obvizo.v2.modules.AbsBaseModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * Manager of the commerce module; its bridge is looked up by name.
 */
public class GBCommerceModuleManager extends AbsBaseModuleManager<ICommerceModuleInterface> {

    private static GBCommerceModuleManager instance;

    /**
     * Synchronized, so first calls made at the same time still share one manager and so one bridge
     * lookup.
     */
    public static synchronized GBCommerceModuleManager getInstance() {
        if (instance == null) {
            instance = new GBCommerceModuleManager();
        }
        return instance;
    }

    @Override
    protected String getModuleName() {
        return "GBCommerceModule";
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.commerce.module.GBCommerceModuleBridge";
    }
}
