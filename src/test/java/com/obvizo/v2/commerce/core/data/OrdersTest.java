/*
 * Drives a full purchase through the real repositories against StandInServer: load a variant, add
 * one unit to the bag, post the bag as an order, set its shipping method, pay it through the
 * sandbox manager, then read it back from OrderViewModel and the order-details loader. Every
 * asynchronous step ends with TestApp.await polling a value that a callback or LiveData fills, so
 * the steps run strictly in sequence and each later call uses the order id captured from the first
 * response.
 */
package com.obvizo.v2.commerce.core.data;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.viewmodels.OrderViewModel;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager;
import com.obvizo.v2.stubs.StandInServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A logged-in user's bag becomes an order, which then shows in the user's orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * The server is started before the login needs it. CommerceRepository is reached through
     * getInstance() and shared across tests, so its data is reset after login to drop what an
     * earlier test cached.
     */
    @Before
    public void logIn() throws Exception {
        StandInServer.ensureStarted();
        TestApp.newUserManager();
        TestApp.logIn(Robolectric.buildActivity(Activity.class).setup().get());
        CommerceRepository.getInstance().resetData();
    }

    /**
     * Pending work is settled first so the local logout and shop reset follow everything this test
     * started.
     */
    @After
    public void tearDown() throws Exception {
        TestApp.settle();
        GBApiUserManager.instance().doLocalLogout();
        TestApp.resetShop();
    }

    /**
     * Sums quantities rather than counting lines, so one line of quantity 2 gives 2. A bag not yet
     * loaded counts as 0, so await can poll this before the first answer.
     */
    private static int itemsInBag() {
        GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        int count = 0;
        if (bag != null) for (GBBagVariant item : bag.items) count += item.quantity;
        return count;
    }

    @Test
    public void paidOrderShowsInTheUsersOrders() throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        // The variant loads asynchronously into the product's repository data, looked up by its
        // repository key; the wait polls that LiveData until the variant is there.
        repository.loadVariantDetails("p-tote", "v-tote");
        CatalogProductDetailsRepositoryData product = repository.getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey("p-tote"), false);
        await(() -> product.getVariantDetails().getValue() != null);
        // The wait for exactly one unit ensures the bag LiveData holds the server's updated bag
        // before that bag is posted as an order.
        repository.addToCartRequest(product.getVariantDetails().getValue(), 1, BagActionType.ADD);
        await(() -> itemsInBag() == 1);

        // Each AtomicReference carries a callback's result out of its lambda to the polling loop.
        // The order id set here feeds the shipping, payment and details calls.
        AtomicReference<GBOrder> order = new AtomicReference<>();
        CheckoutAPIManager.postOrder(repository.getBagRepository().getGbBagLive().getValue(),
                response -> order.set(response.getDataResponse()));
        await(() -> order.get() != null);
        AtomicReference<GBOrder> shipped = new AtomicReference<>();
        CheckoutAPIManager.patchOrderShippingMethod(order.get().id, "ship-pickup", null, response -> shipped.set(response.getDataResponse()));
        await(() -> shipped.get() != null);
        AtomicReference<CommerceAPIResponse<GBPaymentResponse>> payment = new AtomicReference<>();
        // payment::set keeps the whole response, so its success flag can be asserted and not just
        // its arrival.
        SandboxPaymentAPIManager.INSTANCE.payOrderSandbox(order.get().id, payment::set);
        await(() -> payment.get() != null);
        assertTrue(payment.get().isSuccess());

        OrderViewModel orders = new OrderViewModel();
        orders.initialize("9", 10);
        await(() -> orders.getOrdersList().getValue() != null && !orders.getOrdersList().getValue().isEmpty());
        // The just-paid order must be at index 0 of the list, with PAID status.
        GBOrder listed = orders.getOrdersList().getValue().get(0);
        assertEquals(order.get().id, listed.id);
        assertEquals(GBOrder.StatusType.PAID, listed.getStatusType());

        // A fresh MutableLiveData receives the details. The bag held one variant, so the order
        // must list one item.
        MutableLiveData<GBOrder> details = new MutableLiveData<>();
        repository.loadOrderDetails(details, "9", order.get().id);
        await(() -> details.getValue() != null);
        assertEquals(1, details.getValue().getItems().size());
    }
}
