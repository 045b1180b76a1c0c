/*
 * Drives BagReminderFragment through starts of HomeRootActivity. forgetLastReminder clears the
 * reminder's shared preferences, start launches the root on an optional section, and reminder
 * looks the fragment up by its tag. reminderOnStart combines these and waits until the reminder's
 * list holds one row, and nextScreen reads the activity the root asked to start. The first test
 * clicks the row, the see button and the checkout button, each on a fresh start. The second
 * expects no fragment for an empty bag, on the bag's own section, or on a start straight after a
 * shown reminder.
 */
package com.obvizo.v2.commerce.core;

import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.await;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.fillBag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bag reminder: shown at the root's start when the bag holds items and the delay is over; it opens an item, the bag or checkout. */
@RunWith(RobolectricTestRunner.class)
public class BagReminderTest {

    /**
     * The bag module's section id is used both to start the root on the bag itself and to check
     * where the see button leads.
     */
    static final String BAG = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG);

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // The repository outlives each test, so it is emptied before every one.
        CommerceRepository.getInstance().resetData();
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending work land before resetShop reseeds the server, so no late answer arrives in
        // the next test.
        GuestCheckoutTest.settle();
        TestApp.resetShop();
    }

    static void forgetLastReminder() {
        // The preferences file name is the sandbox prefix plus "bag_reminder"; commit writes
        // synchronously, so the next start already reads the cleared state.
        GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Context.MODE_PRIVATE).edit().clear().commit();
    }

    static HomeRootActivity start(String sectionId) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // Without a section id, no extra is put and the root opens on its default section.
        if (sectionId != null) launch.putExtra("sectionId", sectionId);
        return Robolectric.buildActivity(HomeRootActivity.class, launch).setup().get();
    }

    static BagReminderFragment reminder(HomeRootActivity home) {
        // The fragment is found by the tag from its companion; null means the root chose not to
        // show it.
        return (BagReminderFragment) home.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG());
    }

    /** Starts the root with the delay over and gives the reminder's view once it lists the bag. */
    static View reminderOnStart(HomeRootActivity[] home) throws Exception {
        forgetLastReminder();
        home[0] = start(null);
        BagReminderFragment fragment = reminder(home[0]);
        RecyclerView list = fragment.requireView().findViewById(R.id.view_recycler_view);
        // One child, because each test's fillBag puts a single tote in the bag.
        await(() -> list.getChildCount() == 1);
        return fragment.requireView();
    }

    static String nextScreen(HomeRootActivity home) {
        // Robolectric records the intents an activity starts; each call takes the next one off
        // that record.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void reminderOpensAnItemTheBagOrCheckout() throws Exception {
        fillBag("p-tote", "v-tote");
        HomeRootActivity[] home = {null};
        ((RecyclerView) reminderOnStart(home).findViewById(R.id.view_recycler_view)).getChildAt(0).performClick();
        // Clicking the bag row is expected to open the product's detail screen.
        assertEquals(CatalogProductDetailActivity.class.getName(), nextScreen(home[0]));

        // Each call clears the preferences and builds a new root in home[0], so later reads of
        // started intents concern that new screen.
        reminderOnStart(home).findViewById(R.id.view_see_button).performClick();
        Intent bag = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(HomeRootActivity.class.getName(), bag.getComponent().getClassName());
        // The see button reopens the root itself, on the bag's section.
        assertEquals(BAG, bag.getStringExtra("sectionId"));

        reminderOnStart(home).findViewById(R.id.view_checkout_button).performClick();
        assertEquals(CommerceCheckoutActivity.class.getName(), nextScreen(home[0]));
    }

    @Test
    public void reminderWaitsForItsDelayAndSkipsAnEmptyBagOrTheBagSection() throws Exception {
        // Waits until the bag's items are known, so the empty case is a loaded empty bag and not
        // one still loading.
        CommerceRepository.getInstance().loadCommerceBag();
        await(() -> CommerceRepository.getInstance().getBagRepository().getListBagVariants().getValue() != null);
        forgetLastReminder();
        assertNull("an empty bag", reminder(start(null)));

        fillBag("p-tote", "v-tote");
        forgetLastReminder();
        // The bag holds an item and the delay is over, yet no reminder is expected on the bag's
        // own section.
        assertNull("on the bag's own section", reminder(start(BAG)));
        forgetLastReminder();
        // This start is expected to show the reminder and record when it did, so the start right
        // after it falls within the delay.
        start(null);
        assertNull("within the delay", reminder(start(null)));
    }
}
