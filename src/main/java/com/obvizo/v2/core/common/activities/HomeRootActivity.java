package com.obvizo.v2.core.common.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.umpconsent.GBUMPConsentModuleManager;

/**
 * The launcher: the root screen, showing the section named by the "sectionId" extra, else the
 * first section of the tab bar. At its start the consent popup is asked for and the shop's bag
 * reminder is set up. It takes the app's links tapped in other apps (the manifest's VIEW filters)
 * and follows them as coming from another app.
 */
public class HomeRootActivity extends AbsRootBrowsingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openSectionOf(getIntent());
        // On recreation the intent is the same one, so its link is not followed a second time.
        if (savedInstanceState == null) {
            followLinkOf(getIntent());
        }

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
        // setIntent makes later getIntent() calls return this intent rather than the one that
        // launched the screen.
        setIntent(intent);
        openSectionOf(intent);
        followLinkOf(intent);
    }

    private void followLinkOf(Intent intent) {
        // Only a VIEW intent with data carries a link; a plain launch just opens a section.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String url = intent.getData().toString();
            GBLinksManager.instance().processInternalLink(url, new GBLinkContextBundle(this, GBLinkScheme.parse(url), null, true));
        }
    }

    private void openSectionOf(Intent intent) {
        String sectionId = intent.getStringExtra("sectionId");
        // An id the settings do not know falls back to the first section, as a missing id does.
        if (sectionId != null && Settings.getGbsettingsSections(sectionId) != null) {
            openSection(sectionId);
        } else {
            openFirstSection();
        }
    }
}
