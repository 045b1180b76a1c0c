/*
 * Checks where the app's link handling sends each kind of link. follow() passes a URL to
 * GBLinksManager with a context bundle built from the parsed scheme, asserts that the link was
 * handled, and polls the source activity's shadow until a started intent appears. assertOpens then
 * checks the target class. Tests that need an account create a new user manager and log in first,
 * and the @After step logs out and resets the server, so login state does not carry over between
 * tests. One test instead resolves a browsable intent through the package manager and builds the
 * launcher from it.
 */
package com.obvizo.v2.commerce.module;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.stubs.StandInServer;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shop's links, followed by the core's links manager and handed to the commerce module's:
 * profile screens by link type or URL segment, an order or a reward by id (log in first), a
 * product by id with a variant, a product by slug whose variant is unknown, the terms and privacy
 * pages; a link tapped in another app, which the manifest hands to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopLinksTest {

    private static final String PROFILE = "9";
    /**
     * Plain activity used as the source of every link; started intents are read from its shadow.
     */
    private Activity from;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void logOut() throws Exception {
        // Settling before and after each step lets pending callbacks from the test finish before
        // the logout, and the logout's own work finish before the server reset.
        TestApp.settle();
        GBApiUserManager.instance().doLocalLogout();
        TestApp.settle();
        StandInServer.reset();
        TestApp.settle();
    }

    /** Follows the link as the app does and gives the screen it opens. */
    private Intent follow(String url) throws Exception {
        // processInternalLink returns whether the link was handled. The URL is the assertion
        // message, so a failure names the link.
        assertTrue(url, GBLinksManager.instance().processInternalLink(url, new GBLinkContextBundle(from, GBLinkScheme.parse(url), null, false)));
        AtomicReference<Intent> next = new AtomicReference<>();
        // Some links start their screen only after a lookup, so the intent is polled for instead
        // of read once.
        await(() -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /**
     * The null check comes first, so a link that started nothing fails with an assertion rather
     * than a NullPointerException.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void profileScreensByLinkTypeOrUrlSegment() throws Exception {
        TestApp.newUserManager();
        TestApp.logIn(from);
        // A custom-scheme link naming the screen by type and a web URL naming it by path segment
        // both open the profile activity. The screen_extra serializable tells it which profile
        // screen to show.
        Intent orders = follow("obvizo://open?section=" + PROFILE + "&type=GBLinkTypeScreenMyOrders");
        assertOpens(ProfileCustomerActivity.class, orders);
        assertEquals(ProfileCustomerActivity.ProfileScreenType.ORDERS, orders.getSerializableExtra("screen_extra"));

        Intent addresses = follow("https://app.example/" + PROFILE + "/addresses");
        assertOpens(ProfileCustomerActivity.class, addresses);
        assertEquals(ProfileCustomerActivity.ProfileScreenType.ADDRESSES, addresses.getSerializableExtra("screen_extra"));

        // a settings link (a widget's or banner's) naming the screen by its type
        GBLinkNavigation push = new GBLinkNavigation(new ObjectMapper().readTree("{\"sectionId\": \"" + PROFILE + "\", \"type\": \"GBLinkTypeScreenMyPush\"}"));
        // This path goes through GBLinkNavigationController, not the links manager. The start is
        // read from the shadow once, with no polling, so it must happen during the call.
        GBLinkNavigationController.openLinkNavigation(from, push, false);
        assertOpens(ProfileCustomerPushActivity.class, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void orderOrRewardByIdAsksToLogInFirst() throws Exception {
        // Before login the order link goes to HomeRootActivity with the profile section id in
        // sectionId. After login the same link opens the order detail, with the id taken from the
        // item query parameter.
        Intent login = follow("https://app.example/" + PROFILE + "/orders?item=o-1001");
        assertOpens(HomeRootActivity.class, login);
        assertEquals(PROFILE, login.getStringExtra("sectionId"));

        TestApp.newUserManager();
        TestApp.logIn(from);
        Intent order = follow("https://app.example/" + PROFILE + "/orders?item=o-1001");
        assertOpens(ProfileOrderDetailActivity.class, order);
        assertEquals("o-1001", order.getStringExtra("orderid"));
        // The reward id also comes from the item parameter and is read back under the detail
        // activity's own extra key.
        Intent reward = follow("https://app.example/" + PROFILE + "/rewards?item=r-five");
        assertOpens(ProfileRewardDetailActivity.class, reward);
        assertEquals("r-five", reward.getStringExtra(ProfileRewardDetailActivity.Companion.getEXTRA_REWARD_ID()));
    }

    /** The OS resolves a tapped link through the manifest; the launcher follows it as from another app. */
    @Test
    public void linkFromAnotherAppReachesTheLauncher() throws Exception {
        TestApp.newUserManager();
        TestApp.logIn(from);
        // The BROWSABLE category marks a link tapped elsewhere. Resolving it through the package
        // manager tests the manifest's intent filter rather than app code.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/" + PROFILE + "/push")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(HomeRootActivity.class.getName(), target.activityInfo.name);
        // The intent carries the resolved package and class, so the root receives it as the system
        // would deliver it. The root then forwards to the push screen and flags the start as an
        // external deep link.
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, link.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
        Intent push = shadowOf(home).getNextStartedActivity();
        assertOpens(ProfileCustomerPushActivity.class, push);
        assertTrue(push.getBooleanExtra("isExternalDeepLink", false));
    }

    @Test
    public void productByIdWithItsVariant() throws Exception {
        // The product id appears in the path and in the item parameter, and the variant id in the
        // path. Both must reach the detail screen inside its ProductDetailsDataExtra.
        Intent product = follow("https://app.example/2/p-shirt/2051?item=p-shirt");
        assertOpens(CatalogProductDetailActivity.class, product);
        CatalogProductDetailActivity.ProductDetailsDataExtra extra = (CatalogProductDetailActivity.ProductDetailsDataExtra) product.getSerializableExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY");
        assertEquals("p-shirt", extra.getSelectedProductId());
        assertEquals("2051", extra.getSelectedVariantId());
    }

    @Test
    public void productBySlugWithAnUnknownVariantOpensTheProduct() throws Exception {
        // The product is looked up by slug, giving the id p-mug. Because the requested variant
        // does not exist, the selected variant is v-mug-black rather than the one asked for.
        Intent product = follow("obvizo://open?product=ceramic-mug&variant=no-such-variant");
        assertOpens(CatalogProductDetailActivity.class, product);
        CatalogProductDetailActivity.ProductDetailsDataExtra extra = (CatalogProductDetailActivity.ProductDetailsDataExtra) product.getSerializableExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY");
        assertEquals("p-mug", extra.getSelectedProductId());
        assertEquals("v-mug-black", extra.getSelectedVariantId());
    }

    @Test
    public void termsAndPrivacyLinksOpenThePolicyPage() throws Exception {
        // Sections 10 and 11 both open RootingPrivacyActivity, which is told which page to show by
        // its FRAGMENT_TYPE extra.
        Intent terms = follow("https://app.example/10");
        assertOpens(RootingPrivacyActivity.class, terms);
        assertEquals("TOS", terms.getStringExtra("FRAGMENT_TYPE"));
        Intent privacy = follow("obvizo://open?section=11");
        assertOpens(RootingPrivacyActivity.class, privacy);
        assertEquals("PRIVACY", privacy.getStringExtra("FRAGMENT_TYPE"));
    }
}
