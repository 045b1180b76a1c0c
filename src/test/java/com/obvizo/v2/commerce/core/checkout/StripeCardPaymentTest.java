package com.obvizo.v2.commerce.core.checkout;

import static com.obvizo.v2.commerce.core.checkout.PaymentsTest.click;
import static com.obvizo.v2.commerce.core.checkout.PaymentsTest.find;
import static com.obvizo.v2.commerce.core.checkout.PaymentsTest.lastOrder;
import static com.obvizo.v2.commerce.core.checkout.PaymentsTest.lastOrderHasShipping;
import static com.obvizo.v2.commerce.core.checkout.PaymentsTest.paidToTheConfirmation;
import static com.obvizo.v2.commerce.core.checkout.PaymentsTest.shows;
import static com.obvizo.v2.commerce.core.checkout.PaymentsTest.startedScreen;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.commerce.core.common.views.GBCardNumberEditText;
import com.obvizo.v2.commerce.core.data.viewmodels.CommerceBagSectionViewModel;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Paying by Stripe card from the checkout's Proceed, for the logged-in user of CheckoutScreenTest:
 * the backend's payment intent is confirmed by Stripe's SDK against the stand-in's api.stripe.com,
 * and the SDK's own screen (started for a result, as on a phone) hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class StripeCardPaymentTest {

    /**
     * This test reuses CheckoutScreenTest's log-in and bag setup, and its tearDown below, so both
     * tests share one user and bag state.
     */
    private final CheckoutScreenTest loggedInWithABag = new CheckoutScreenTest();
    private ActivityController<CommerceCheckoutActivity> checkoutScreen;
    private CommerceCheckoutActivity checkout;

    @Before
    public void setUp() throws Exception {
        loggedInWithABag.logInAndFillTheBag();
        openCheckout();
    }

    /**
     * Called again by savedCardThenPaidAgainWithIt after a new bag, which replaces both
     * checkoutScreen and checkout.
     */
    private void openCheckout() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The checkout is opened for the bag module's section, as the bag screen would open it.
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        checkoutScreen = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup();
        checkout = checkoutScreen.get();
        // Waits until the total view is shown and the last order has a shipping method, so no
        // payment step starts before the order is priced.
        await(() -> {
            View total = find(checkout, CommerceCheckoutOrderItemsTotalView.class);
            return total != null && total.isShown() && lastOrderHasShipping();
        });
    }

    @After
    public void tearDown() throws Exception {
        loggedInWithABag.tearDown();
    }

    @Test
    public void paidByCardToTheConfirmation() throws Exception {
        payWithCard("4242424242424242");
        ActivityController<CommercePaymentSuccessActivity> confirmation = startedScreen(CommercePaymentSuccessActivity.class);
        CommercePaymentSuccessActivity success = confirmation.get();
        String number = lastOrder().getString("order_number");
        await(() -> shows(success, number));
        assertEquals("PAID", lastOrder().getString("status"));

        // "Back to home": the confirmation closes, then the checkout under it (finished by the
        // payment) is destroyed; the paid order is not deleted.
        CommerceCheckoutViewModel viewModel = ((CommerceCheckoutFragment) checkout.getCheckoutFragment()).mViewModel;
        // The checkout is paused and stopped before the click because the confirmation is in front
        // of it, as on a phone.
        checkoutScreen.pause().stop();
        click(success.getWindow().getDecorView(), Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton());
        // The confirmation is destroyed before the checkout under it, the same order as "Back to
        // home" on a device.
        confirmation.pause().stop().destroy();
        checkoutScreen.destroy();
        TestApp.settle();
        // The view model was captured before the destroy, so this reads the order it still holds
        // after both screens are gone.
        assertNotNull("the paid order is kept", viewModel.getMOrderLiveData().getValue());
    }

    @Test
    public void declinedCardShowsItsMessageThenAnotherCardPays() throws Exception {
        // Stripe answers the confirmation with a card error (402, card_declined): the SDK hands it
        // back as an error, which the checkout shows as a failed payment.
        payWithCard("4000000000000002");
        // After the decline the order stays ONGOING and the paying flag is off; the second
        // payWithCard needs both for proceed's isReadyToPay wait.
        await(() -> shows(checkout, Languages.getShopErrorPaymentFailed()));
        assertEquals("ONGOING", lastOrder().getString("status"));
        assertEquals(false, ((CommerceCheckoutFragment) checkout.getCheckoutFragment()).mViewModel.getMIsPayingLoadingLiveData().getValue());

        // Another card on the same checkout: the order's payment intent is retrieved again and reused.
        payWithCard("4242424242424242");
        paidToTheConfirmation();
    }

    @Test
    public void intentRefusedWithoutErrorDataStopsPaying() throws Exception {
        // The server is down when the card payment asks for its payment intent: no error code.
        Runnable serverBack = CheckoutScreenTest.answerDown("POST", ".*/payment/[^/]+/order/[^/]+/automatic/pay/", 503);
        try {
            // Stripe's screen is never started here, so this uses fillCard and proceed rather than
            // payWithCard.
            fillCard("4242424242424242", false);
            proceed();
            // There is no answer to wait for, so the test settles and then checks that paying has
            // stopped.
            TestApp.settle();
            CommerceCheckoutViewModel viewModel = ((CommerceCheckoutFragment) checkout.getCheckoutFragment()).mViewModel;
            assertEquals("the checkout stops paying", false, viewModel.getMIsPayingLoadingLiveData().getValue());
            assertEquals("ONGOING", lastOrder().getString("status"));
        } finally {
            serverBack.run();
        }
    }

    @Test
    public void savedCardThenPaidAgainWithIt() throws Exception {
        payWithCard("4242424242424242", true);
        paidToTheConfirmation();
        // Exactly one card: the card was saved once, by the first payment.
        assertEquals("the card is kept for the shopper", 1, TestApp.shopper().getJSONArray("cards").length());

        // Back with a new bag: the bag screen loads the saved cards, the checkout offers the saved
        // card and its one-click button, which pays with it.
        loggedInWithABag.logInAndFillTheBag();
        // Loads the saved cards into the app user's Stripe data; the checkout reads them from
        // there, so this must finish before openCheckout.
        new CommerceBagSectionViewModel().loadPaymentCards();
        await(() -> GBAppUser.instance().getCustomer().getStripeData() != null
                && GBAppUser.instance().getCustomer().getStripeData().getDefaultCustomerSource() != null);
        openCheckout();
        String savedCard = Languages.getCommerceCheckoutCreditCard() + " ";
        await(() -> shows(checkout, savedCard) && shows(checkout, "4242") && shows(checkout, Languages.getCommerceCheckoutOneClickPay()));
        click(checkout.getWindow().getDecorView(), Languages.getCommerceCheckoutOneClickPay());
        // The one-click payment also goes through Stripe's screen.
        throughStripeScreen();
        paidToTheConfirmation();
    }

    @Test
    public void scannedCardFillsTheNumber() throws Exception {
        click(checkout.getWindow().getDecorView(), Languages.getCommerceCheckoutCreditCard());
        GBCardNumberEditText numberField = find(checkout, CommerceCheckoutPaymentCreditCardView.class).findViewById(R.id.card_number);
        View scanButton = numberField.getRightIndicator();
        assertTrue("the camera permission is declared: the scan is offered", scanButton.isShown());

        // The first scan asks for the camera (allowed); the scan is canceled: the field stays empty.
        scanButton.performClick();
        // The permission request shows up as an activity started for a result with
        // ACTION_REQUEST_PERMISSIONS; it is granted, then its result is delivered by hand.
        ShadowActivity.IntentForResult asked = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        shadowOf(checkout.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        checkout.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestApp.settle();
        // A canceled scan leaves the number field empty.
        assertEquals("", numberField.getText());

        // A card read by the scanner fills the number.
        System.setProperty("stripecardscan.number", "5555555555554444");
        // The property is cleared in finally so no later scan or test sees this number.
        try {
            scanButton.performClick();
            // The field shows the number grouped by four: 5555555555554444 reads "5555 5555 5555
            // 4444".
            await(() -> "5555 5555 5555 4444".equals(numberField.getText()));
        } finally {
            System.clearProperty("stripecardscan.number");
        }
        TestApp.settle();
    }

    // region helpers

    /** Picks the card method, types the card, accepts the terms, Proceed, and Stripe's screen. */
    private void payWithCard(String number) throws Exception {
        payWithCard(number, false);
    }

    private void payWithCard(String number, boolean saveCard) throws Exception {
        fillCard(number, saveCard);
        proceedThroughStripe();
    }

    private void fillCard(String number, boolean saveCard) throws Exception {
        click(checkout.getWindow().getDecorView(), Languages.getCommerceCheckoutCreditCard());
        CommerceCheckoutPaymentCreditCardView cardView = find(checkout, CommerceCheckoutPaymentCreditCardView.class);
        type(cardView, R.id.card_number, number);
        // the card's network comes from Stripe's card metadata for its first digits
        GBCardNumberEditText numberField = cardView.findViewById(R.id.card_number);
        // fillCard always waits for the brand to read "Visa", so only numbers detected as Visa can
        // go through it.
        await(() -> "Visa".equals(numberField.getCardBrand().getDisplayName()));
        type(cardView, R.id.card_owner_name, "Alice Martin");
        type(cardView, R.id.card_exp_date, "12/34");
        type(cardView, R.id.card_cvc, "123");
        // The box is ticked only when asked to; left unticked, the card is not kept.
        if (saveCard) cardView.getSaveCardCheckbox().getCheckbox().setChecked(true);
    }

    private void proceedThroughStripe() throws Exception {
        proceed();
        throughStripeScreen();
    }

    /** Accepts the terms and presses Proceed once the checkout is ready to pay. */
    private void proceed() throws Exception {
        CommerceCheckoutOrderItemsTotalView total = find(checkout, CommerceCheckoutOrderItemsTotalView.class);
        // The terms must be accepted before the view model is ready to pay.
        total.acceptTosCheckbox.getCheckbox().setChecked(true);
        CommerceCheckoutViewModel viewModel = ((CommerceCheckoutFragment) checkout.getCheckoutFragment()).mViewModel;
        await(viewModel::isReadyToPay);
        total.proceedButton.performClick();
    }

    private void throughStripeScreen() throws Exception {
        // Stripe's SDK starts its own screen for a result; it runs over the checkout and finishes,
        // its result comes back, and the checkout is in front again.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        await(() -> {
            // (screens started with startActivity are listed too, with request code -1)
            while ((next[0] = shadowOf(checkout).getNextStartedActivityForResult()) != null) {
                if (next[0].requestCode >= 0 && next[0].intent.getComponent().getClassName().startsWith("com.stripe.")) return true;
            }
            return false;
        });
        // The SDK's own activity class is loaded by name and run for real, with the intent the SDK
        // built.
        Class<? extends Activity> type = Class.forName(next[0].intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The checkout is paused before the Stripe screen starts, as it is covered while that
        // screen runs.
        checkoutScreen.pause();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next[0].intent).setup();
        Activity stripeScreen = screen.get();
        // The Stripe screen finishes on its own once its call is answered.
        await(stripeScreen::isFinishing);
        // Hands the screen's result code and data back to the checkout against the original
        // request intent, as onActivityResult would.
        shadowOf(checkout).receiveResult(next[0].intent, shadowOf(stripeScreen).getResultCode(), shadowOf(stripeScreen).getResultIntent());
        // The checkout resumes only after the result has been delivered, the same order as on a
        // phone.
        checkoutScreen.resume();
        screen.pause().stop().destroy();
    }

    private static void type(View parent, int id, String text) {
        GBMatEditText field = parent.findViewById(id);
        field.getEditText().setText(text);
        // Idling the main looper lets the field's listeners run before the next field is typed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // endregion
}
