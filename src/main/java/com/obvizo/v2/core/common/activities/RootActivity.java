package com.obvizo.v2.core.common.activities;

import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

/**
 * Base of the root screen: what changes with the user's login state is refreshed from here.
 */
public abstract class RootActivity extends GBBaseActivity {

    /** After a log in or log out: the modules reload what depends on the user, then the screen. */
    public void refreshLoginState() {
        // Modules reload first, so the screen redraws from their updated state.
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().onUserStateChanged();
        }
        onLoginStateRefreshed();
    }

    /** Redraws what the screen shows of the user. */
    protected abstract void onLoginStateRefreshed();
}
