/*
 * Robolectric tests of the profile screen's card list for the logged-in seed shopper. Before a
 * screen is built, saveCard writes saved cards straight into the backend's in-memory data by
 * reflection. Each test then opens the MYCARDS screen and polls by collecting the card rows, the
 * AbsShopRadioButtonContainer views, from the whole window. It acts on the rows and checks both
 * the UI and the backend's shopper record, read through TestApp.shopper.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.views.AbsShopRadioButtonContainer;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.stubs.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My cards: for a user with none, the empty state, whose button opens the add-card screen;
 * with two saved cards, the other one made the default, then the first deleted, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsScreenTest {

    @Before
    public void setUp() throws Exception {
        // Every test here needs a logged-in shopper before the screen is opened.
        TestApp.loggedInShopper();
    }

    @After
    public void tearDown() throws Exception {
        // Lets pending work settle after each test so that it does not run into the next one.
        TestApp.settle();
    }

    /** A card saved for the seed's shopper: Stripe's payment method and the user's card list. */
    @SuppressWarnings("unchecked")
    private static void saveCard(String id, String last4) throws Exception {
        // The backend's private "stripe" and "methods" fields are reached by reflection, so
        // renaming either field breaks this helper.
        Object backend = StandInServer.backend();
        Field stripeField = backend.getClass().getDeclaredField("stripe");
        stripeField.setAccessible(true);
        Object stripe = stripeField.get(backend);
        Field methodsField = stripe.getClass().getDeclaredField("methods");
        methodsField.setAccessible(true);
        // Map.of gives immutable maps, so each is copied into a LinkedHashMap, which can be
        // changed and keeps its key order.
        Map<String, Object> card = new LinkedHashMap<>(Map.of("brand", "visa", "last4", last4, "exp_month", 12, "exp_year", 2034));
        Map<String, Object> method = new LinkedHashMap<>(Map.of("id", id, "object", "payment_method", "type", "card", "card", card));
        ((Map<String, Map<String, Object>>) methodsField.get(stripe)).put(id, method);
        // The card id goes onto the first seeded user's card list, and putIfAbsent makes only the
        // first saved card the default. For example, saving pm_first4242 and then pm_other4444
        // leaves pm_first4242 as the default.
        Map<String, Object> alice = (Map<String, Object>) ((List<Object>) GuestCheckoutTest.seed().get("users")).get(0);
        ((List<Object>) alice.get("cards")).add(id);
        alice.putIfAbsent("default_card_id", id);
    }

    /**
     * The walk is depth-first and adds a container before its children, so rows come in layout
     * order, and nested rows would be counted too.
     */
    private static void rows(View v, List<AbsShopRadioButtonContainer<?>> out) {
        if (v instanceof AbsShopRadioButtonContainer) out.add((AbsShopRadioButtonContainer<?>) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void noCardShowsTheEmptyStateAndItsButtonOpensAddCard() throws Exception {
        Intent intent = TestApp.profileScreen(ProfileCustomerActivity.ProfileScreenType.MYCARDS);
        Activity screen = Robolectric.buildActivity(ProfileCustomerActivity.class, intent).setup().get();
        View empty = screen.findViewById(R.id.empty_container);
        // The empty state appears only after the card list has loaded, so its visibility is
        // awaited.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(Languages.getProfileNoCard(), ((TextView) screen.findViewById(R.id.empty_textview)).getText().toString());

        screen.findViewById(R.id.empty_action_button).performClick();
        // The button only starts an activity, so the intent it started is checked for the add-card
        // screen.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ProfileActionScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anotherCardBecomesTheDefaultAndTheFirstIsDeleted() throws Exception {
        saveCard("pm_first4242", "4242");
        saveCard("pm_other4444", "4444");
        Intent intent = TestApp.profileScreen(ProfileCustomerActivity.ProfileScreenType.MYCARDS);
        Activity screen = Robolectric.buildActivity(ProfileCustomerActivity.class, intent).setup().get();
        List<AbsShopRadioButtonContainer<?>> rows = new ArrayList<>();
        await(() -> {
            // rows() only appends, so the list is cleared on each poll to avoid counting the same
            // rows twice.
            rows.clear();
            rows(screen.getWindow().getDecorView(), rows);
            return rows.size() == 2;
        });
        // Each row's tag is its card id, and the first card is selected because saveCard made it
        // the default.
        assertEquals("pm_first4242", rows.get(0).getTag());
        assertTrue(rows.get(0).isSelected());

        // the other card becomes the default
        rows.get(1).getShopRadioView().performClick();
        // memory is collected while the request runs, as it may be on a phone
        System.gc();
        // the selection moves once the server has taken the new default
        await(() -> {
            // The rows are collected again on each poll, because the screen may rebuild its views
            // when the selection changes.
            rows.clear();
            rows(screen.getWindow().getDecorView(), rows);
            return rows.size() == 2 && rows.get(1).isSelected();
        });
        // The backend's record, and not only the UI, must hold the new default.
        assertEquals("pm_other4444", TestApp.shopper().getString("default_card_id"));
        assertFalse(rows.get(0).isSelected());

        // the first one is deleted: its row goes, and so does the stand-in's card
        rows.get(0).findViewById(R.id.container_delete).performClick();
        // The garbage collection runs while the delete request is still pending, as for the
        // default change above.
        System.gc();
        await(() -> {
            // A fresh list on each poll, so earlier rows are not counted again.
            List<AbsShopRadioButtonContainer<?>> left = new ArrayList<>();
            rows(screen.getWindow().getDecorView(), left);
            return left.size() == 1;
        });
        JSONObject alice = TestApp.shopper();
        // The whole card array is compared as JSON text, so only the other card may remain.
        assertEquals("[\"pm_other4444\"]", alice.getJSONArray("cards").toString());
        // Deleting a card that is no longer the default leaves the default unchanged.
        assertEquals("pm_other4444", alice.getString("default_card_id"));
    }
}
