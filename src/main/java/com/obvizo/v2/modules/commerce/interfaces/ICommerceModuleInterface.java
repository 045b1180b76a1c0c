/*
 * Declares what the core asks of the commerce module's bridge, the type that
 * GBCommerceModuleManager looks up. It covers set-up, reset and cache calls, hooks for user and
 * network changes, and getters for the module's parts, such as its fragment and widget factories,
 * login screens and links manager.
 */
package com.obvizo.v2.modules.commerce.interfaces;

import android.app.Activity;

import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.IFragmentFactoryModule;
import com.obvizo.v2.modules.IWidgetsFactoryModule;

/**
 * What the core asks of the commerce module.
 */
public interface ICommerceModuleInterface {
    void initCommerceModule();

    void initBagReminder(Activity context);

    GBCommerceBaseInfos getCommerceBaseInfos();

    ICommerceBagModule getBagModule();

    ICommerceWidgetsModule getCommerceWidgetsModule();

    void onUserStateChanged();

    void resetCommerceModule();

    void clearCache();

    ICommerceUtils getCommerceUtils();

    GBLinkScheme generateCommerceProfileDetailsScheme(GBLinkScheme linkScheme, String sectionId);

    void loadPaymentServices();

    void onNetworkConnectivityChanged(boolean isNetworkAvailable);

    /**
     * The factory builds the fragments of commerce sections. IFragmentFactoryModule returns null
     * for a module type that has no screen.
     */
    IFragmentFactoryModule getFragmentFactory();

    ICommerceUserLoginV2 getCommerceUserLoginV2();

    ICommerceLinksManagerModule getCommerceLinksManager();

    IWidgetsFactoryModule getWidgetsFactoryModule();

    GBApiUserManager generateAPIUserManager();

    ICommerceUserModule getCommerceUserModule();
}
