/*
 * Checks a guest's checkout end to end by delegating to a GuestCheckoutTest instance and its
 * static helpers (view, type, clickText, lastOrder). Each test starts with a guest who has a bag
 * and an open checkout, drives the forms through their views, and reads the resulting order back
 * as JSON from the server. The tests cover logging in from the sign-up box, filling the company,
 * VAT, delivery slot, note and password fields, and a note typed just before proceeding. Teardown
 * runs the delegate's teardown, logs out locally and settles.
 */
package com.obvizo.v2.commerce.core.checkout;

import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.clickText;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.lastOrder;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.type;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCustomerNoteContainer;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The guest's standard checkout: "already have an account" logs in from the
 * checkout; the sign-up box, a delivery slot, the note, company and VAT reach the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class CheckoutFormsTest {

    /**
     * JUnit does not run this instance's lifecycle methods. They are called by hand from the
     * methods below, and the tests read its activity, viewModel and forms.
     */
    final GuestCheckoutTest checkout = new GuestCheckoutTest();

    @Before
    public void guestWithABag() throws Exception {
        checkout.guestWithABag();
        checkout.openCheckout();
    }

    @After
    public void tearDown() throws Exception {
        checkout.tearDown();
        // The first test logs a user in, so the local logout keeps that user from leaking into
        // later tests.
        com.obvizo.v2.core.users.data.GBApiUserManager.instance().doLocalLogout();
        TestApp.settle();
    }

    @Test
    public void alreadyHaveAnAccountLogsInAndTheOrderTakesTheUser() throws Exception {
        // The test only checks which activity the login button starts. It then logs in directly
        // through TestApp.logIn rather than driving that screen.
        view(checkout.root(), CommerceCheckoutSignupFormView.class).getLoginButton().performClick();
        Intent login = shadowOf(checkout.activity).getNextStartedActivity();
        assertEquals(LoginOrSignupV2Activity.class.getName(), login.getComponent().getClassName());
        TestApp.logIn(Robolectric.buildActivity(Activity.class).setup().get());
        GuestCheckoutTest.settle();
        // After login the order must carry the user's id and still hold the zipcode "75012" in its
        // shipping address.
        JSONObject order = lastOrder();
        assertEquals("u-alice", order.optString("user_id"));
        assertEquals("75012", order.getJSONObject("shipping_address").getString("zipcode"));
    }

    @Test
    public void signupSlotNoteCompanyAndVatReachTheOrder() throws Exception {
        checkout.fillForms(true);
        CommerceCheckoutUserFormView form = checkout.shownForm();
        type(form.companyField, "Gina SARL");
        type(form.vatNumberField, "FR12345678901");
        // The method is picked by its shown label. Settling afterwards lets the screen update
        // before the delivery-slot view is looked up.
        clickText(checkout.root(), "Local delivery - €3.00");
        GuestCheckoutTest.settle();
        // Index 1 of the time dropdown is the entry the order later reports with an info_start of
        // "14:00".
        view(checkout.root(), CommerceCheckoutDeliverySlotsView.class).timeDropdownField.setSelection(1);
        type(view(checkout.root(), CommerceCheckoutCustomerNoteContainer.class).customerNoteField, "Ring twice");
        // The toggle is switched on and settled before the password field is typed into.
        view(checkout.root(), CommerceCheckoutSignupOptionalFormView.class).getPasswordToggle().setSwitchChecked(true);
        GuestCheckoutTest.settle();
        type(view(checkout.root(), CommerceCheckoutSignupOptionalFormView.class).getPasswordField(), "gina-pass-1");
        GuestCheckoutTest.settle();
        clickText(checkout.root(), Languages.getCommerceCheckoutFakePayment());
        checkout.acceptTerms();
        checkout.proceed();

        JSONObject order = lastOrder();
        // The assertion message carries the ready-to-pay state and the latest toast text, to
        // explain a status other than "PAID".
        assertEquals(checkout.viewModel.getMReadyToPayStateLive().getValue() + " " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), "PAID", order.getString("status"));
        assertEquals("Gina SARL", order.getString("company"));
        assertEquals("FR12345678901", order.getString("vat_number"));
        assertEquals("Ring twice", order.getString("customer_note"));
        assertEquals("14:00", order.getJSONObject("shipping_method").getJSONObject("selected_delivery_subslot").getString("info_start"));
        // The trailing quote makes the match end exactly at the end of the e-mail value in the
        // server's state text.
        assertTrue("the guest's account is made", StandInServer.state().contains("guest@mail.example\""));
        // A non-empty user_id shows the order was tied to the account made at payment.
        assertEquals(false, order.optString("user_id").isEmpty());
    }

    @Test
    public void noteTypedRightBeforeProceedIsPaidWithTheOrder() throws Exception {
        checkout.fillForms(true);
        clickText(checkout.root(), Languages.getCommerceCheckoutFakePayment());
        checkout.acceptTerms();
        // Proceed pressed within the note's 1 s delay: the payment waits for the note.
        type(view(checkout.root(), CommerceCheckoutCustomerNoteContainer.class).customerNoteField, "Ring twice");
        checkout.proceed();
        assertEquals("ONGOING", lastOrder().getString("status"));

        // The second proceed, after the note's delay, pays the order with the note included.
        checkout.proceed();
        JSONObject order = lastOrder();
        assertEquals("PAID", order.getString("status"));
        assertEquals("Ring twice", order.getString("customer_note"));
    }
}
