/*
 * Checks that each of the three policy texts from the shop infos reaches a WebView, both in its
 * section of HomeRootActivity and in RootingPrivacyActivity started for its type. Pages are read
 * back from Robolectric's ShadowWebView, which records the last loadDataWithBaseURL call.
 * assertShows waits for the text, then checks the title markup and that no template placeholder is
 * left. POLICIES serves both tests, and its row order matches the TOS, PRIVACY, REFUND order used
 * by the activity test.
 */
package com.obvizo.v2.commerce.core.policy;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shop's terms, privacy and refund policies: their page is the policy_html template filled
 * with the title and text of the shop's infos (the stand-in's seed), as sections of the root
 * screen and from the policy activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyScreensTest {

    /** section id, its title and text in the seed's shop infos */
    private static final String[][] POLICIES = {
            {"10", "Terms of service", "Orders are accepted once paid."},
            {"11", "Privacy policy", "We keep your name, addresses and orders"},
            {"12", "Refund policy", "Returned items are refunded within 14 days"},
    };

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
        // The infos are requested before each test so their texts can reach the screens; the tests
        // wait on the pages, not on this load.
        CommerceRepository.getInstance().loadCommerceInfos();
    }

    /**
     * Returns an empty string until something is loaded, so the polling in assertShows can call
     * contains() without a null check.
     */
    private static String page(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        return loaded == null ? "" : loaded.data;
    }

    private static void assertShows(WebView webView, String title, String text) throws InterruptedException {
        // The wait ends only once the infos' text is in the loaded page. That same page is then
        // read again for the title paragraph and the template checks, and the HTML is the failure
        // message for the title check.
        await(() -> page(webView).contains(text));
        String html = page(webView);
        assertTrue(html, html.contains("<p class=\"title\">" + title + "</p>"));
        assertTrue("the policy_html template", html.startsWith("<!DOCTYPE html>") && !html.contains("[CONTENT]") && !html.contains("[TEXTFONT]"));
    }

    @Test
    public void policySectionsShowTheShopsTexts() throws Exception {
        for (String[] policy : POLICIES) {
            // Each section gets a fresh HomeRootActivity launched with its id in "sectionId", and
            // its fragment is found under a tag equal to that id.
            Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("sectionId", policy[0]);
            HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, launch).setup().get();
            assertEquals(policy[0], home.getCurrentSectionId());
            Fragment section = home.getSupportFragmentManager().findFragmentByTag(policy[0]);
            assertNotNull("a screen for section " + policy[0], section);
            assertShows(section.getView().findViewById(R.id.webview), policy[1], policy[2]);
        }
    }

    @Test
    public void policyActivityShowsEachPolicy() throws Exception {
        RootingPrivacyActivity.PolicyFragmentType[] types = {
                RootingPrivacyActivity.PolicyFragmentType.TOS,
                RootingPrivacyActivity.PolicyFragmentType.PRIVACY,
                RootingPrivacyActivity.PolicyFragmentType.REFUND};
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // types[i] and POLICIES[i] are paired by index, so the two arrays must keep the same
        // order.
        for (int i = 0; i < types.length; i++) {
            RootingPrivacyActivity.startActivity(caller, types[i]);
            // Robolectric records the started intent instead of launching it. The intent is then
            // built into a real RootingPrivacyActivity, and the main looper is idled so work it
            // posted runs before the page is checked.
            Intent next = shadowOf(caller).getNextStartedActivity();
            assertEquals(RootingPrivacyActivity.class.getName(), next.getComponent().getClassName());
            RootingPrivacyActivity activity = Robolectric.buildActivity(RootingPrivacyActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertShows(activity.findViewById(R.id.webview), POLICIES[i][1], POLICIES[i][2]);
        }
    }
}
