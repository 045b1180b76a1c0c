/*
 * Keeps one shared, lazily created module manager typed on IPaymentStripeModuleInterface, whose
 * two base-class hooks return a fixed module name and a fully qualified bridge class name as plain
 * strings.
 */
package com.obvizo.v2.commerce.module.payment.stripe;

import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface;
import com.obvizo.v2.modules.AbsBaseModuleManager;

public class GBPaymentStripeModuleManager extends AbsBaseModuleManager<IPaymentStripeModuleInterface> {

    private static GBPaymentStripeModuleManager instance = null;
    public static final GBPaymentStripeModuleManager getInstance() {
        // Only the first call constructs the manager; each later call returns the object already
        // stored in the static field.
        if (instance == null) {
            instance = new GBPaymentStripeModuleManager();
        }

        return instance;
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentStripeModule";
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.stripe.module.GBPaymentStripeModuleBridge";
    }
}
