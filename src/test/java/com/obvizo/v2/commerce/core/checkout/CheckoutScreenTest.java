/*
 * Runs a logged-in user's checkout against StandInServer. Setup logs in, resets the shop
 * repository, loads one variant and adds it to the bag, then waits until the bag holds a positive
 * quantity. The success test opens CommerceCheckoutActivity, waits for an order with the first
 * shipping method, pays through the sandbox and follows the started intents to the confirmation
 * screen. answerDown injects a failing route into the server's routing list by reflection, and the
 * failure test uses it to check that loading stops when the order request is refused. The returned
 * task removes that route again.
 */
package com.obvizo.v2.commerce.core.checkout;

import com.obvizo.v2.TestApp;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.stubs.StandInServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The standard checkout of a logged-in user against the backend stand-in: the order is made from
 * the bag, its rows show, the first shipping method is chosen, and a sandbox payment ends on the
 * confirmation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutScreenTest {

    @Before
    public void logInAndFillTheBag() throws Exception {
        StandInServer.ensureStarted();
        // A new user manager comes before the login, so the login lands on it.
        TestApp.newUserManager();
        TestApp.logIn(Robolectric.buildActivity(Activity.class).setup().get());
        CommerceRepository repository = CommerceRepository.getInstance();
        // Resetting the repository drops any bag or product data left by earlier tests before the
        // product is loaded.
        repository.resetData();
        repository.loadVariantDetails("p-tote", "v-tote");
        CatalogProductDetailsRepositoryData product = repository.getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey("p-tote"), false);
        // Adding to the cart needs the loaded variant, so the test waits for the details first.
        await(() -> product.getVariantDetails().getValue() != null);
        repository.addToCartRequest(product.getVariantDetails().getValue(), 1, BagActionType.ADD);
        await(() -> {
            GBBag bag = repository.getBagRepository().getGbBagLive().getValue();
            if (bag == null) return false;
            // A bag whose items all have quantity 0 does not count as filled.
            for (GBBagVariant item : bag.items) if (item.quantity > 0) return true;
            return false;
        });
    }

    @After
    public void tearDown() throws Exception {
        TestApp.settle();
        GBApiUserManager.instance().doLocalLogout();
        // Local logout comes before the shop reset, after pending work has settled.
        TestApp.resetShop();
    }

    /**
     * Until the returned task runs, the stand-in answers the requests of this method and path with
     * this status and a plain text page (no error code), as a server that is down does.
     */
    @SuppressWarnings("unchecked")
    static Runnable answerDown(String method, String pathRegex, int status) throws Exception {
        Object backend = StandInServer.backend();
        ClassLoader loader = backend.getClass().getClassLoader();
        // The classes are loaded through the backend object's own class loader, so the Response
        // and Route built here match that instance's types.
        Constructor<?> response = Class.forName("com.obvizo.v2.stubs.Backend$Response", true, loader)
                .getDeclaredConstructor(int.class, String.class, String.class);
        response.setAccessible(true);
        Object reply = response.newInstance(status, "Service Unavailable", "text/plain");
        Constructor<?> route = Class.forName("com.obvizo.v2.stubs.Backend$Route", true, loader)
                .getDeclaredConstructor(String.class, String.class, Function.class);
        route.setAccessible(true);
        // Every matching request gets the same reply object, whatever its content.
        Object down = route.newInstance(method, pathRegex, (Function<Object, Object>) request -> reply);
        Field routes = backend.getClass().getDeclaredField("routes");
        routes.setAccessible(true);
        List<Object> list = (List<Object>) routes.get(backend);
        // Adding and removing both lock on the backend object, and the route goes in at index 0,
        // ahead of the routes already there.
        synchronized (backend) {
            list.add(0, down);
        }
        // The task removes this exact route object, so other routes added meanwhile stay.
        return () -> {
            synchronized (backend) {
                list.remove(down);
            }
        };
    }

    @Test
    public void loggedInUserPaysWithSandboxToTheConfirmation() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The checkout reads its section from the "sectionId" extra, here the section Settings
        // gives for the COMMERCE_BAG module.
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        ActivityController<CommerceCheckoutActivity> controller = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup();
        CommerceCheckoutActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        CommerceCheckoutFragment fragment = (CommerceCheckoutFragment) activity.getCheckoutFragment();
        assertNotNull(fragment);
        CommerceCheckoutViewModel viewModel = fragment.mViewModel;

        // The order is made from the bag and gets its first shipping method.
        await(() -> viewModel.getMOrderLiveData().getValue() != null && viewModel.getMOrderLiveData().getValue().hasShippingMethodSelected());
        GBOrder order = viewModel.getMOrderLiveData().getValue();
        // The order's shipping method must be the first one it makes available.
        assertEquals(order.availableShippingMethods.get(0).id, order.getShippingMethodId());
        assertTrue("the checkout rows are shown", fragment.mAdapter.getItemCount() > 0);

        // The sandbox method is selected in the view model before the payment is run with it.
        viewModel.changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.SANDBOX.serviceName);
        viewModel.executePayment(GBPaymentServicesInfo.PaymentType.SANDBOX);
        await(() -> {
            GBPaymentResponse response = viewModel.getMPaymentResponseLiveData().getValue();
            return response != null && response.status == GBPaymentResponse.PaymentStatus.SUCCESS;
        });
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started first, so intents are drained until the confirmation
        // one. If it never comes, next ends up null and the assertion below fails.
        while (next != null && !CommercePaymentSuccessActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the confirmation screen is opened", next);
        GBPaymentResponse shown = (GBPaymentResponse) next.getSerializableExtra(CommercePaymentSuccessActivity.Companion.getPAYMENT_RESPONSE_EXTRA());
        // The confirmation screen receives the payment response as a serializable extra, and its
        // order number must match the order made from the bag.
        assertEquals(order.orderNumber, shown.orderNum);
        assertTrue("the checkout is closed", activity.isFinishing());
    }

    @Test
    public void orderRefusedWithoutErrorDataStopsTheLoading() throws Exception {
        // The server is down when the order is made: its answer carries no error code.
        Runnable serverBack = answerDown("POST", ".*/checkout/[^/]+/order/", 503);
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
            CommerceCheckoutActivity activity = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup().get();
            CommerceCheckoutViewModel viewModel = ((CommerceCheckoutFragment) activity.getCheckoutFragment()).mViewModel;
            TestApp.settle();
            // With the order refused, no order is published, and the loading flag must have fallen
            // back to false.
            assertEquals(null, viewModel.getMOrderLiveData().getValue());
            assertFalse("the checkout no longer loads", viewModel.getMIsLoading().getValue());
        } finally {
            // Restoring the route in finally keeps a failed assertion from leaving the server
            // refusing orders for later tests.
            serverBack.run();
        }
    }
}
