package com.obvizo.v2.commerce.module.payment.googlepay;

import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

/**
 * Manager of the Google Pay payment module; its bridge is looked up by name and is not part of
 * this build, so the module is off.
 */
public class GBPaymentGPayModuleManager extends AbsBaseModuleManager<IPaymentGPayModuleInterface> {

    private static GBPaymentGPayModuleManager instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized GBPaymentGPayModuleManager getInstance() {
        if (instance == null) {
            instance = new GBPaymentGPayModuleManager();
        }
        return instance;
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentGPayModule";
    }

    @Override
    protected String getBridgeClassName() {
        // Being a string, this name is not checked at compile time; moving or renaming that class
        // without updating it breaks the lookup.
        return "com.obvizo.v2.payment.googlepay.module.GBPaymentGPayModuleBridge";
    }
}
