/*
 * Walks the add-card flow from My cards. With a logged-in shopper and payment services loaded, the
 * empty-state button opens ProfileActionScreenActivity, the four card fields are typed and Save
 * starts an activity for a result whose class is in a com.stripe. package. The test builds that
 * activity itself, waits for it to finish and passes its result back to the add screen, which must
 * then finish. A freshly opened My cards screen must then show a visible text containing 4242.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.views;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Adding a card: the backend's setup intent confirmed by Stripe's SDK, the card then listed in My cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class AddCardTest {

    @After
    public void tearDown() throws Exception {
        // Pending work is settled before the local logout and the StandInServer reset, and again
        // after them, so nothing from this test runs into the next.
        TestApp.settle();
        GBApiUserManager.instance().doLocalLogout();
        StandInServer.reset();
        TestApp.settle();
    }

    /**
     * Types into the EditText inside a GBMatEditText, then idles the main looper so work posted in
     * reaction to the text runs before the next field is typed.
     */
    static void type(Activity screen, int id, String text) {
        ((GBMatEditText) screen.findViewById(id)).getEditText().setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardAddedThroughStripeIsListed() throws Exception {
        TestApp.loggedInShopper();
        // The await below holds until the payment services LiveData has a value, before My cards
        // is opened.
        CommerceRepository.getInstance().loadPaymentServices();
        await(() -> CommerceRepository.getInstance().getPaymentServices().getValue() != null);
        Intent cards = TestApp.profileScreen(ProfileCustomerActivity.ProfileScreenType.MYCARDS);
        ActivityController<ProfileCustomerActivity> list = Robolectric.buildActivity(ProfileCustomerActivity.class, cards).setup();
        // isShown is true only when the button and every ancestor are visible, so this waits for
        // the empty state to be displayed.
        await(() -> list.get().findViewById(R.id.empty_action_button).isShown());
        list.get().findViewById(R.id.empty_action_button).performClick();
        // Under Robolectric the click only records the intent; the add screen is built and set up
        // from it by hand.
        ActivityController<ProfileActionScreenActivity> add = Robolectric.buildActivity(ProfileActionScreenActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        Activity screen = add.get();
        // 4242424242424242 is Stripe's well-known test card number; its last four digits are what
        // the final check looks for.
        type(screen, R.id.card_number, "4242424242424242");
        type(screen, R.id.card_owner_name, "Alice Martin");
        type(screen, R.id.card_exp_date, "12/34");
        type(screen, R.id.card_cvc, "123");
        // Save is awaited until enabled, so the click lands only once the screen accepts the typed
        // card.
        await(() -> screen.findViewById(R.id.profile_add_card_save_button).isEnabled());
        screen.findViewById(R.id.profile_add_card_save_button).performClick();

        // Stripe's SDK starts its screen for a result; it runs and finishes, and its result comes back.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Drains the started-for-result queue, skipping intents, until one has a non-negative
        // request code and a com.stripe. class; the one-slot array lets the lambda hand that
        // intent out.
        await(() -> {
            while ((next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                if (next[0].requestCode >= 0 && next[0].intent.getComponent().getClassName().startsWith("com.stripe.")) return true;
            }
            return false;
        });
        // The Stripe activity class is loaded by the name in the intent and set up with that same
        // intent, since Robolectric never starts it.
        Activity stripe = Robolectric.buildActivity(Class.forName(next[0].intent.getComponent().getClassName()).asSubclass(Activity.class), next[0].intent).setup().get();
        await(stripe::isFinishing);
        // receiveResult hands the Stripe activity's result code and data to the add screen as an
        // activity result for the intent it started.
        shadowOf(screen).receiveResult(next[0].intent, shadowOf(stripe).getResultCode(), shadowOf(stripe).getResultIntent());
        await(screen::isFinishing);

        // My cards, opened again, lists the card (the screen left open does not reload its list).
        Activity again = Robolectric.buildActivity(ProfileCustomerActivity.class, cards).setup().get();
        // A shown TextView containing 4242 anywhere under the decor view proves the new card is
        // listed.
        await(() -> views(again.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(text -> text.isShown() && text.getText().toString().contains("4242")));
    }
}
