/*
 * Keeps one shared, lazily created module manager typed on IPaymentPaypalModuleInterface, whose
 * two base-class hooks return a fixed module name and a fully qualified bridge class name as plain
 * strings.
 */
package com.obvizo.v2.commerce.module.payment.paypal;

import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

public class GBPaymentPaypalModuleManager extends AbsBaseModuleManager<IPaymentPaypalModuleInterface> {

    private static GBPaymentPaypalModuleManager instance = null;
    public static final GBPaymentPaypalModuleManager getInstance() {
        // Only the first call constructs the manager; each later call returns the object already
        // stored in the static field.
        if (instance == null) {
            instance = new GBPaymentPaypalModuleManager();
        }

        return instance;
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentPaypalModule";
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.paypal.module.GBPaymentPaypalModuleBridge";
    }
}
