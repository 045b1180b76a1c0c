/*
 * Exercises the app's entry point as the manifest declares it. launch() takes the package's launch
 * intent, checks that it names HomeRootActivity, optionally adds a sectionId extra and builds the
 * activity. rootSections() lists, in settings order, the section ids flagged to sit on the root.
 * The tests compare the tab bar with that list, switch tabs, recreate the root, start each section
 * by id, follow the profile through a login, and check which modules are active.
 */
package com.obvizo.v2.core.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2SocialFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileListCustomerFragment;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.R;
import com.obvizo.v2.modules.ads.AdsModuleManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.umpconsent.GBUMPConsentModuleManager;
import com.obvizo.v2.stubs.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: the manifest's application and launcher, the root's tab bar and the modules. */
@RunWith(RobolectricTestRunner.class)
public class HomeRootActivityTest {

    /**
     * The settings' section order is kept, because the tab bar order is compared against it.
     * Sections not on the root are skipped.
     */
    private static List<String> rootSections() {
        List<String> ids = new ArrayList<>();
        for (String id : Settings.getGbsettingsSectionsIds()) {
            if (Settings.isSectionOnRoot(id)) ids.add(id);
        }
        return ids;
    }

    private static HomeRootActivity launch(String sectionId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("a launcher activity in the manifest", launch);
        assertEquals(HomeRootActivity.class.getName(), launch.getComponent().getClassName());
        // A null id leaves the launch intent as the system would send it, so the default section
        // shows.
        if (sectionId != null) launch.putExtra("sectionId", sectionId);
        return Robolectric.buildActivity(HomeRootActivity.class, launch).setup().get();
    }

    @Test
    public void theApplicationIsTheManifests() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GBApplication);
        // GBApplication.getAppContext must return the same instance Robolectric created from the
        // manifest, so static context access reaches the running app.
        assertEquals(RuntimeEnvironment.getApplication(), GBApplication.getAppContext());
    }

    @Test
    public void tabBarListsTheRootSectionsAndShowsTheFirst() {
        HomeRootActivity activity = launch(null);
        List<String> sections = rootSections();
        ViewGroup tabBar = activity.findViewById(R.id.home_root_tabbar);
        // There must be one tab per root section, in the same order, each labelled with its
        // section title.
        assertEquals(sections.size(), tabBar.getChildCount());
        for (int i = 0; i < sections.size(); i++) {
            assertEquals(Settings.getGbsettingsSectionsTitle(sections.get(i)), ((TextView) tabBar.getChildAt(i)).getText().toString());
        }
        // With no sectionId extra, the first root section is current.
        assertEquals(sections.get(0), activity.getCurrentSectionId());
    }

    @Test
    public void switchingTabsShowsEachSection() {
        HomeRootActivity activity = launch(null);
        ViewGroup tabBar = activity.findViewById(R.id.home_root_tabbar);
        List<String> sections = rootSections();
        for (int i = 0; i < sections.size(); i++) {
            tabBar.getChildAt(i).performClick();
            assertEquals(sections.get(i), activity.getCurrentSectionId());
            // Section fragments are tagged with their section id. The visibility check only runs
            // when a fragment with that tag exists.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(sections.get(i));
            if (fragment != null) {
                assertTrue(fragment.isVisible());
            }
        }
    }

    /** A rotation with the second tab shown keeps a single section on screen, the current one. */
    @Test
    public void aRecreatedRootShowsOneSection() {
        // Built with an empty intent, the root starts on the first section. Clicking tab 1 makes
        // the second section current before the recreate.
        ActivityController<HomeRootActivity> root = Robolectric.buildActivity(HomeRootActivity.class, new Intent()).setup();
        ((ViewGroup) root.get().findViewById(R.id.home_root_tabbar)).getChildAt(1).performClick();
        root.recreate();
        List<String> shown = new ArrayList<>();
        // The tags of all visible fragments are collected and compared with a one-element list.
        // The test fails if an earlier tab is still shown, or if nothing is shown.
        for (Fragment fragment : root.get().getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) shown.add(fragment.getTag());
        }
        assertEquals(List.of(root.get().getCurrentSectionId()), shown);
    }

    /** Each section of the settings, started by its id, shows the screen its module makes for it. */
    @Test
    public void everySectionReachesItsScreen() throws Exception {
        // Each pair is a section id and the simple class name of the fragment expected under that
        // tag. Section 9 is expected to show the login fragment.
        String[][] screens = {
                {"1", "WidgetsSectionFragment"}, {"2", "CatalogListCardFragment"}, {"3", "CatalogListGridFragment"},
                {"4", "CatalogListGrenadineClassicFragment"}, {"5", "CollectionListVisualFragment"},
                {"6", "CollectionListClassicFragment"}, {"7", "CommerceSearchSectionFragment"}, {"8", "CommerceBagListFragment"},
                {"9", "UserLoginV2SocialFragment"}, {"10", "TermsOfServiceFragment"}, {"11", "PrivacyPolicyFragment"},
                {"12", "RefundPolicyFragment"}, {"13", "ContentSectionFragment"}};
        // The commerce info is awaited first, so every commerce section is launched with it
        // already loaded.
        TestApp.await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        for (String[] screen : screens) {
            HomeRootActivity activity = launch(screen[0]);
            // The section id is the failure message, naming the section whose screen differed.
            assertEquals(screen[0], screen[1], activity.getSupportFragmentManager().findFragmentByTag(screen[0]).getClass().getSimpleName());
        }
        TestApp.settle();
    }

    /** The profile asks to log in first; back on the root after a log in, it shows the account hub. */
    @Test
    public void theProfileShowsItsLoginUntilLoggedIn() throws Exception {
        // The user manager is recreated and logged out, so section 9 starts on the login fragment
        // whatever earlier tests did.
        TestApp.newUserManager().doLocalLogout();
        TestApp.await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        ActivityController<HomeRootActivity> root = Robolectric.buildActivity(HomeRootActivity.class,
                new Intent().putExtra("sectionId", "9")).setup();
        assertTrue(root.get().getSupportFragmentManager().findFragmentByTag("9") instanceof UserLoginV2SocialFragment);
        // The root is paused and stopped around the login, as when leaving for another screen.
        // Restarting and resuming it is expected to swap section 9 to ProfileListCustomerFragment.
        root.pause().stop();
        TestApp.logIn(root.get());
        root.restart().resume();
        assertTrue(root.get().getSupportFragmentManager().findFragmentByTag("9") instanceof ProfileListCustomerFragment);
        // The test logs out again after settling, so later tests do not start logged in.
        TestApp.settle();
        GBApiUserManager.instance().doLocalLogout();
        TestApp.settle();
    }

    @Test
    public void sectionIdExtraPicksTheSection() {
        // This test needs at least two root sections. An unknown sectionId falls back to the first
        // root section.
        String second = rootSections().get(1);
        assertEquals(second, launch(second).getCurrentSectionId());
        assertEquals(rootSections().get(0), launch("no such section").getCurrentSectionId());
    }

    @Test
    public void contentTabsListTheirItems() throws Exception {
        StandInServer.ensureStarted();
        HomeRootActivity activity = launch(null);
        ViewGroup tabBar = activity.findViewById(R.id.home_root_tabbar);
        // The content tabs are found by their view tag rather than by position. Each list loads
        // from the server started above.
        for (String sectionId : new String[] {"13", "14", "15", "16"}) {
            tabBar.findViewWithTag(sectionId).performClick();
            RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag(sectionId).getView().findViewById(R.id.content_section_list);
            // The list fills from the network, so the main looper is idled every 20 ms for up to
            // 15 seconds. The loop stops as soon as an item arrives, and the assertion names any
            // section that stayed empty.
            long end = System.currentTimeMillis() + 15000;
            while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(sectionId, list.getAdapter().getItemCount() > 0);
        }
    }

    @Test
    public void modulesAreOnWhenTheirBridgeIsInTheBuild() {
        // Two modules are expected active and the ads module inactive in this build.
        assertTrue(GBUMPConsentModuleManager.INSTANCE.isModuleActivated());
        assertTrue(GBCommerceModuleManager.getInstance().isModuleActivated());
        assertFalse(AdsModuleManager.getInstance().isModuleActivated());
    }
}
