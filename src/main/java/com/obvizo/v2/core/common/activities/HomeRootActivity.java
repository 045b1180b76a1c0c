package com.obvizo.v2.core.common.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.umpconsent.GBUMPConsentModuleManager;

/**
 * The launcher: the root screen, showing the section named by the "sectionId" extra, else the
 * first section of the tab bar. At its start the consent popup is asked for and the shop's bag
 * reminder is set up.
 */
public class HomeRootActivity extends AbsRootBrowsingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openSectionOf(getIntent());

        if (GBUMPConsentModuleManager.INSTANCE.isModuleActivated()) {
            GBUMPConsentModuleManager.INSTANCE.getBridgeImplementation().initTcfv2Popup(this, false);
        }
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().initBagReminder(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openSectionOf(intent);
    }

    private void openSectionOf(Intent intent) {
        String sectionId = intent.getStringExtra("sectionId");
        if (sectionId != null && Settings.getGbsettingsSections(sectionId) != null) {
            openSection(sectionId);
        } else {
            openFirstSection();
        }
    }
}
