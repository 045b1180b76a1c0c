/*
 * Keeps one shared, lazily created module manager typed on IPaymentSandboxModuleInterface, and
 * answers the two base-class hooks with a fixed module name and a fully qualified bridge class
 * name given as strings.
 */
package com.obvizo.v2.commerce.module.payment.sandbox;

import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

public class GBPaymentSandboxModuleManager extends AbsBaseModuleManager<IPaymentSandboxModuleInterface> {

    private static GBPaymentSandboxModuleManager instance = null;
    public static final GBPaymentSandboxModuleManager getInstance() {
        // The static field starts null, so the first call creates the manager and every later call
        // hands back that same object.
        if (instance == null) {
            instance = new GBPaymentSandboxModuleManager();
        }

        return instance;
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentSandboxModule";
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.sandbox.module.GBPaymentSandboxModuleBridge";
    }
}
