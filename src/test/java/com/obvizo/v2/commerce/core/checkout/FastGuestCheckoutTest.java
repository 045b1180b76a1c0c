/*
 * Drives the fast checkout of a logged-out user through the views of CommerceCheckoutActivity,
 * using the static helpers of GuestCheckoutTest to find views, type into fields, click texts and
 * read the StandInServer's last order. Setup logs out, resets the repository, turns fast checkout
 * on in the backend's seed, waits for the repository to report it, and adds one unit of the p-tote
 * variant to the bag. Teardown resets the server and waits for fast checkout to be off again. Each
 * test opens the screen, types the user details, picks a shipping type and pays with the sandbox
 * method. It then asserts either the confirmation with a PAID order, or the ReadyToPayState that
 * stopped payment with the order still ONGOING.
 */
package com.obvizo.v2.commerce.core.checkout;

import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.await;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.clickText;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.fillBag;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.lastOrder;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.seed;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.settle;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.type;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.view;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormView;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.stubs.StandInServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The fast checkout of a guest, through its screen: local delivery to a 750xx zip code paid to
 * the confirmation; the user details check; a pickup order needs no address; a different billing
 * address needs its names, and local delivery is not offered out of its zip codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class FastGuestCheckoutTest {

    /**
     * Both fields are set by openCheckout, which each test and root() need to have run first.
     */
    CommerceCheckoutActivity activity;
    FastCheckoutViewModel viewModel;

    @Before
    @SuppressWarnings("unchecked")
    public void guestWithABagAndFastCheckout() throws Exception {
        // The user is logged out and the looper settled before the repository is reset, so the
        // infos and bag below are loaded for a guest.
        StandInServer.ensureStarted();
        TestApp.newUserManager().doLocalLogout();
        TestApp.settle();
        CommerceRepository.getInstance().resetData();
        ((Map<String, Object>) seed().get("shop")).put("fast_checkout_enabled", true);
        CommerceRepository.getInstance().loadCommerceInfos();
        // Waiting on the flag itself, not just on non-null infos, keeps the tests from opening the
        // screen while the repository still holds standard checkout infos.
        await(() -> {
            GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
            return infos != null && infos.isFastCheckoutEnabled;
        });
        // Exactly one unit of this variant goes in the bag for every test.
        fillBag("p-tote", "v-tote");
    }

    /** The shop's infos go back to the seed's (standard checkout) for the next tests. */
    @After
    public void tearDown() throws Exception {
        settle();
        TestApp.settle();
        // The server is reset before the infos are reloaded, so the reload and the wait for the
        // flag to be off read the reset seed.
        StandInServer.reset();
        CommerceRepository.getInstance().resetData();
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> {
            GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
            return infos != null && !infos.isFastCheckoutEnabled;
        });
        TestApp.settle();
    }

    /**
     * Builds the checkout for the bag module's section and idles the main looper before the
     * fragment is read. It then takes the view model as a FastCheckoutViewModel and waits for its
     * first order before settling.
     */
    void openCheckout() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        activity = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        viewModel = (FastCheckoutViewModel) ((CommerceFastCheckoutFragment) activity.getCheckoutFragment()).mViewModel;
        await(() -> viewModel.getMOrderLiveData().getValue() != null);
        settle();
    }

    View root() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Types the four user details; an empty lastName is passed to trip the last name check.
     */
    void details(String lastName) throws Exception {
        CommerceFastCheckoutUserDetailsFormView details = view(root(), CommerceFastCheckoutUserDetailsFormView.class);
        type(details.getEmailField(), "guest@mail.example");
        type(details.getFirstNameField(), "Gina");
        type(details.getLastNameField(), lastName);
        type(details.getPhoneNumberField(), "+33600000000");
        settle();
    }

    /**
     * Chooses the sandbox method by its shown label, ticks the terms and presses proceed, settling
     * after each step so the forms' delayed updates run before the next one.
     */
    void payWithSandbox() throws Exception {
        clickText(root(), Languages.getCommerceCheckoutFakePayment());
        settle();
        CommerceCheckoutOrderItemsTotalView total = view(root(), CommerceCheckoutOrderItemsTotalView.class);
        total.acceptTosCheckbox.getCheckbox().setChecked(true);
        settle();
        total.proceedButton.performClick();
        settle();
    }

    /**
     * Started intents come off a queue one per call; any started before the confirmation are
     * skipped, and next is null if it never started.
     */
    void assertConfirmationOpened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !CommercePaymentSuccessActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the confirmation screen is opened", next);
    }

    @Test
    public void guestPaysALocalDeliveryToTheConfirmation() throws Exception {
        openCheckout();
        details("Guest");
        // The local delivery type is picked by its localized label before any address is typed.
        clickText(root(), Languages.getCommerceCheckoutShippingTypeZipcode());
        settle();
        payWithSandbox();
        // Paying before an address exists must stop at INVALID_SHIPPING_ADDRESS with nothing paid
        // on the server.
        assertEquals("a delivery needs its address", ReadyToPayState.INVALID_SHIPPING_ADDRESS, viewModel.getMReadyToPayStateLive().getValue());
        assertEquals("ONGOING", lastOrder().getString("status"));

        // The address goes into the container's shipping form. The test then presses only proceed
        // again, relying on the payment method and ticked terms from the first try.
        CommerceFastCheckoutUserFormView address = view(root(), CommerceFastCheckoutUserFormContainer.class).shippingUserForm;
        type(address.getAddressField(), "9 Rue Oberkampf");
        type(address.getZipcodeField(), "75011");
        type(address.getCityField(), "Paris");
        settle();
        view(root(), CommerceCheckoutOrderItemsTotalView.class).proceedButton.performClick();
        settle();

        assertConfirmationOpened();
        JSONObject order = lastOrder();
        // The order is paid with the local method, and the total is the items' 24.5 plus 3.0, that
        // is 27.5, checked to within 0.001.
        assertEquals("PAID", order.getString("status"));
        assertEquals("ship-local", order.getJSONObject("shipping_method").getString("id"));
        assertEquals(24.5 + 3.0, order.getDouble("total"), 0.001);
    }

    @Test
    public void userDetailsAreCheckedAndPickupNeedsNoAddress() throws Exception {
        openCheckout();
        // An empty last name is the only detail left out, so the user details check stops payment
        // and shows the last name message.
        details("");
        clickText(root(), "Pick up in store"); // the pickup type is named after its method
        settle();
        payWithSandbox();
        assertEquals(ReadyToPayState.INVALID_USER_DETAILS_FORM, viewModel.getMReadyToPayStateLive().getValue());
        assertEquals(Languages.getShopErrorLastnameRequired(), ShadowToast.getTextOfLatestToast());
        // Typing the last name is enough to pay: no address was ever typed, and pickup goes
        // through without one.
        assertEquals("ONGOING", lastOrder().getString("status"));

        type(view(root(), CommerceFastCheckoutUserDetailsFormView.class).getLastNameField(), "Guest");
        settle();
        view(root(), CommerceCheckoutOrderItemsTotalView.class).proceedButton.performClick();
        settle();
        assertConfirmationOpened();
        JSONObject order = lastOrder();
        // Pickup adds nothing, so the total is the items' 24.5 alone.
        assertEquals("PAID", order.getString("status"));
        assertEquals("ship-pickup", order.getJSONObject("shipping_method").getString("id"));
        assertEquals(24.5, order.getDouble("total"), 0.001);
    }

    @Test
    public void aBillingAddressWithoutNamesAndLocalDeliveryOutOfItsZipCodesAreRefused() throws Exception {
        openCheckout();
        details("Guest");
        clickText(root(), Languages.getCommerceCheckoutShippingTypeZipcode());
        settle();
        // The shipping address is completed first, so the failure below can come only from the
        // billing form.
        CommerceFastCheckoutUserFormContainer forms = view(root(), CommerceFastCheckoutUserFormContainer.class);
        type(forms.shippingUserForm.getAddressField(), "9 Rue Oberkampf");
        type(forms.shippingUserForm.getZipcodeField(), "75011");
        type(forms.shippingUserForm.getCityField(), "Paris");
        settle();
        // a different billing address, without its names
        forms.shippingToggle.setSwitchChecked(true);
        settle();
        // The names are set to empty text while an address is typed, so the billing form has
        // content but lacks its names.
        type(forms.billingUserForm.firstNameField, "");
        type(forms.billingUserForm.lastNameField, "");
        type(forms.billingUserForm.addressField, "8 Rue de Rivoli");
        settle();
        payWithSandbox();
        assertEquals(ReadyToPayState.INVALID_BILLING_ADDRESS, viewModel.getMReadyToPayStateLive().getValue());
        assertEquals("ONGOING", lastOrder().getString("status"));

        // with its names, but a zip code that local delivery does not reach: the order comes back
        // from the address update without it, and its cell says so
        type(forms.billingUserForm.firstNameField, "Bill");
        type(forms.billingUserForm.lastNameField, "Payer");
        // The placeholder is checked both before and after the shipping zip moves from 75011 to
        // 13001, which ties its showing to that change.
        assertFalse(shows(root(), Languages.getCommerceCheckoutShippingPlaceholderUnavailable()));
        type(forms.shippingUserForm.getZipcodeField(), "13001");
        type(forms.shippingUserForm.getCityField(), "Marseille");
        settle();
        assertTrue(shows(root(), Languages.getCommerceCheckoutShippingPlaceholderUnavailable()));
        view(root(), CommerceCheckoutOrderItemsTotalView.class).proceedButton.performClick();
        settle();
        // With the billing names filled in, the check that stops payment is now the missing
        // shipping method, and the order stays ONGOING.
        assertEquals(ReadyToPayState.NO_SHIPPING_METHOD, viewModel.getMReadyToPayStateLive().getValue());
        assertEquals("ONGOING", lastOrder().getString("status"));
    }

    @Test
    public void theStateFoundFromTheZipCodeIsTheOneSent() throws Exception {
        openCheckout();
        details("Guest");
        clickText(root(), Languages.getCommerceCheckoutShippingTypeShipping());
        settle();
        CommerceFastCheckoutUserFormView address = view(root(), CommerceFastCheckoutUserFormContainer.class).shippingUserForm;
        // The country spinner is set by index, so this line depends on the order of its entries.
        address.getCountryDropdownField().getSpinner().setSelection(1); // United States
        settle();
        type(address.getAddressField(), "350 Fifth Avenue");
        type(address.getZipcodeField(), "10118");
        type(address.getCityField(), "New York");
        settle();
        // No state is typed: the state on the shipping address of the server's last order must be
        // NY, found from the zip code.
        assertEquals("NY", lastOrder().getJSONObject("shipping_address").getString("state"));
    }
}
