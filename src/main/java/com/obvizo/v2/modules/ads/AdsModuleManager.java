package com.obvizo.v2.modules.ads;

import com.obvizo.v2.modules.AbsBaseModuleManager;
import com.obvizo.v2.modules.ads.interfaces.IAdsModuleInterface;

/**
 * Manager of the ads module; its bridge is looked up by name and is not part of this build, so the
 * module is off.
 */
public class AdsModuleManager extends AbsBaseModuleManager<IAdsModuleInterface> {

    private static AdsModuleManager instance;

    /**
     * Created lazily and synchronized, so concurrent first calls share one manager and therefore
     * one bridge lookup.
     */
    public static synchronized AdsModuleManager getInstance() {
        if (instance == null) {
            instance = new AdsModuleManager();
        }
        return instance;
    }

    @Override
    protected String getModuleName() {
        return "GBAdsModule";
    }

    @Override
    protected String getBridgeClassName() {
        // This must match the bridge's fully qualified class name. A renamed or moved class turns
        // the module off without error.
        return "com.obvizo.ads.module.GBAdsModuleBridge";
    }
}
