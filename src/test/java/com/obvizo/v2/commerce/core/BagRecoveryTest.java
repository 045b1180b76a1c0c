/*
 * Fills a bag with one tote through fillBag and turns it into an order with
 * CheckoutAPIManager.postOrder. It then clears StandInServer's map of device bags, so the next
 * load gives the device a new, empty bag. Next it sends a bag-section link carrying the order's id
 * through GBLinksManager and starts HomeRootActivity with the intent that link produced. The test
 * passes once the bag list shows the one item again and the current bag id is the one recorded
 * before ordering. TestApp.resetShop in tearDown lets pending requests land and reseeds the data.
 */
package com.obvizo.v2.commerce.core;

import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.await;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.fillBag;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.itemsInBag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.stubs.StandInServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link to the bag with an order's order_id makes that order's bag the device's bag again. */
@RunWith(RobolectricTestRunner.class)
public class BagRecoveryTest {

    @After
    public void tearDown() throws Exception {
        TestApp.resetShop();
    }

    @Test
    public void orderIdOfALinkRecoversItsBag() throws Exception {
        StandInServer.ensureStarted();
        CommerceRepository repository = CommerceRepository.getInstance();
        repository.resetData();
        fillBag("p-tote", "v-tote");
        // Recorded before ordering, so the final assertion can show the recovered bag is this same
        // bag and not a new one.
        String bagId = repository.getBagRepository().getGbBagLive().getValue().id;
        AtomicReference<GBOrder> order = new AtomicReference<>();
        CheckoutAPIManager.postOrder(repository.getBagRepository().getGbBagLive().getValue(), response -> order.set(response.getDataResponse()));
        await(() -> order.get() != null);
        // The order is left; the device starts afresh with a new, empty bag.
        Field devices = StandInServer.backend().getClass().getDeclaredField("bagOfDevice");
        // The map is private to the server object and is reached by reflection; clearing it drops
        // every device's link to a bag.
        devices.setAccessible(true);
        ((Map<?, ?>) devices.get(StandInServer.backend())).clear();
        // resetData followed by loadCommerceBag makes the repository fetch the device's bag
        // afresh; the wait ends only once that bag is loaded and empty, which proves the old bag
        // is no longer the device's.
        repository.resetData();
        repository.loadCommerceBag();
        await(() -> repository.getBagRepository().getGbBagLive().getValue() != null && itemsInBag() == 0);

        String bag = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG);
        // The path is the bag module's section id from Settings, so the link targets the bag, and
        // order_id names the order whose bag is to come back.
        String url = "https://app.example/" + bag + "?order_id=" + order.get().id;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // processInternalLink must report the link as handled; handling it is expected to start an
        // activity from the given one, whose intent Robolectric records.
        assertTrue(GBLinksManager.instance().processInternalLink(url, new GBLinkContextBundle(from, GBLinkScheme.parse(url), null, false)));
        Intent link = shadowOf(from).getNextStartedActivity();
        // The root screen is built from exactly the intent the link produced, so any order_id
        // handling happens on this start.
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class, link).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        await(() -> itemsInBag() == 1 && list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2); // the row and the subtotal
        assertEquals(bagId, repository.getBagRepository().getGbBagLive().getValue().id);
        GuestCheckoutTest.settle();
    }
}
