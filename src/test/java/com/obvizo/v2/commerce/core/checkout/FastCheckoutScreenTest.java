/*
 * Extends the shared setup of CheckoutScreenTest: after it runs, fast checkout is turned on in the
 * backend's seed, and the setup waits for the repository to report it, so the tests can cast the
 * screen's fragment to the fast checkout one. Each test builds CommerceCheckoutActivity for the
 * bag module's section and reaches the FastCheckoutViewModel through that fragment. It then drives
 * the view model or the user details view and checks the order the StandInServer holds. Teardown
 * reloads the shop's infos and waits for fast checkout to be off before the next test.
 */
package com.obvizo.v2.commerce.core.checkout;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.stubs.StandInServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The fast checkout of a logged-in user: no shipping method until a shipping type is chosen, then
 * the method of that type, and a sandbox payment for a pickup order ends on the confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class FastCheckoutScreenTest extends CheckoutScreenTest {

    @Override
    @Before
    @SuppressWarnings("unchecked")
    public void logInAndFillTheBag() throws Exception {
        super.logInAndFillTheBag();
        // The backend's private seed field is read by reflection and its shop entry is changed in
        // place, so the backend's own map gets fast_checkout_enabled set to true.
        Object backend = StandInServer.backend();
        Field seed = backend.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        ((Map<String, Object>) ((Map<String, Object>) seed.get(backend)).get("shop")).put("fast_checkout_enabled", true);
        // Reloading the infos and waiting on the flag itself makes sure the repository holds the
        // fast checkout setting before any test opens the screen.
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> {
            GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
            return infos != null && infos.isFastCheckoutEnabled;
        });
    }

    /** The shop's infos go back to the seed's (standard checkout) for the next tests. */
    @Override
    @After
    public void tearDown() throws Exception {
        super.tearDown();
        // Waiting for the flag to be false keeps the next test from starting while the repository
        // still reports fast checkout.
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> {
            GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
            return infos != null && !infos.isFastCheckoutEnabled;
        });
        TestApp.settle();
    }

    @Override
    @Test
    public void loggedInUserPaysWithSandboxToTheConfirmation() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        CommerceCheckoutActivity activity = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup().get();
        // Idling the main looper runs the work the activity's setup posted before the fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        CommerceFastCheckoutFragment fragment = (CommerceFastCheckoutFragment) activity.getCheckoutFragment();
        assertNotNull(fragment);
        FastCheckoutViewModel viewModel = (FastCheckoutViewModel) fragment.mViewModel;
        await(() -> viewModel.getMOrderLiveData().getValue() != null);
        // A freshly loaded fast checkout order has no shipping method yet, while the adapter
        // already has rows to show.
        assertTrue("no method before a shipping type", !viewModel.getMOrderLiveData().getValue().hasShippingMethodSelected());
        assertTrue(fragment.mAdapter.getItemCount() > 0);

        // The shipping type goes on the view model before the method is chosen. The method passed
        // is the one the fragment picks as default for the current order, and the wait below lasts
        // until the order comes back with a method.
        viewModel.getMShippingTypeSelected().setValue(GBShippingMethod.ShippingType.PICKUP);
        viewModel.changeShippingMethodSelection(fragment.getDefaultShippingMethodFromOrder(viewModel.getMOrderLiveData().getValue()));
        await(() -> viewModel.getMOrderLiveData().getValue().hasShippingMethodSelected());
        assertEquals(GBShippingMethod.ShippingType.PICKUP, viewModel.getMOrderLiveData().getValue().getShippingType());

        // The sandbox service is selected by its service name and then paid with; the wait ends
        // only once a response with SUCCESS status is posted.
        viewModel.changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.SANDBOX.serviceName);
        viewModel.executePayment(GBPaymentServicesInfo.PaymentType.SANDBOX);
        await(() -> {
            GBPaymentResponse response = viewModel.getMPaymentResponseLiveData().getValue();
            return response != null && response.status == GBPaymentResponse.PaymentStatus.SUCCESS;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Started activities sit in a queue and each getNextStartedActivity call takes the next
        // one, so the loop skips any others and leaves next null if the confirmation was never
        // started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !CommercePaymentSuccessActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the confirmation screen is opened", next);
    }

    /**
     * A 400 by 9000 dp window, so that views far down the checkout are in the tree for the view
     * lookups.
     */
    @Test
    @Config(qualifiers = "w400dp-h9000dp")
    @SuppressWarnings("unchecked")
    public void phoneTypedKeepsTheNamesOfTheOrder() throws Exception {
        // Alice gave no phone: her details ask for it only, her names being known.
        for (Object user : (List<Object>) GuestCheckoutTest.seed().get("users")) {
            // Only the entry whose id matches has its phone emptied; the change is made on the
            // backend's seed map itself.
            if ("u-alice".equals(((Map<String, Object>) user).get("id"))) ((Map<String, Object>) user).put("phone", "");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        CommerceCheckoutActivity activity = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup().get();
        FastCheckoutViewModel viewModel = (FastCheckoutViewModel) ((CommerceFastCheckoutFragment) activity.getCheckoutFragment()).mViewModel;
        await(() -> viewModel.getMOrderLiveData().getValue() != null);
        // Settling lets the forms' delayed updates and requests finish before the details view is
        // looked for.
        GuestCheckoutTest.settle();

        CommerceFastCheckoutUserDetailsView details = GuestCheckoutTest.view(activity.getWindow().getDecorView(), CommerceFastCheckoutUserDetailsView.class);
        // The EditText inside the phone field is the one typed into; it gets focus first, as it
        // would when a user taps it.
        EditText phone = GuestCheckoutTest.view(details.getPhoneNumberField(), EditText.class);
        phone.requestFocus();
        phone.setText("+33611223344");
        // After settling, the names in the view model's order must be unchanged, and the server's
        // last order must carry the typed phone next to the same names, so updating the phone
        // sends no emptied names.
        GuestCheckoutTest.settle();
        assertEquals("Alice", viewModel.getMOrderLiveData().getValue().firstName);
        assertEquals("Martin", viewModel.getMOrderLiveData().getValue().lastName);
        JSONObject order = GuestCheckoutTest.lastOrder();
        assertEquals("+33611223344", order.getString("phone"));
        assertEquals("Alice", order.getString("first_name"));
        assertEquals("Martin", order.getString("last_name"));
    }
}
