/*
 * Robolectric tests of the shop's data layer against the StandInServer backend: CommerceRepository
 * loads, the product and catalog view models, the order, payment and bag API managers, and the
 * bag's add, change and remove calls. Each test starts the server if needed, and TestApp.resetShop
 * restores the seeded bags and stock afterwards. Every load is asynchronous, so each step waits
 * with TestApp.await until the LiveData or callback holder shows the awaited value, and only then
 * asserts. quantityInBag reads the repository's current bag so that tests can wait on a variant's
 * quantity.
 */
package com.obvizo.v2.commerce.core.data;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager;
import com.obvizo.v2.stubs.StandInServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;

/** The shop's data layer against the backend stand-in: shop infos, a product, the bag. */
@RunWith(RobolectricTestRunner.class)
public class CommerceRepositoryTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
    }

    /** Leaves the stand-in's bags and stock as seeded, and the app with no bag. */
    @After
    public void resetBackend() throws Exception {
        TestApp.resetShop();
    }

    /**
     * The result is -1 when no bag is loaded, 0 when the bag has no item of that variant, and
     * otherwise the item's quantity. For example, a bag holding 2 black mugs gives 2 for
     * "v-mug-black" and 0 for "v-tote".
     */
    private static int quantityInBag(String variantId) {
        GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        if (bag == null) return -1;
        for (GBBagVariant item : bag.items) {
            // Items without a variant are skipped instead of failing on a null variant.
            if (item.variant != null && variantId.equals(item.variant.getId())) return item.quantity;
        }
        return 0;
    }

    @Test
    public void shopInfosAndProductLoad() throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        await(() -> repository.getCommerceInfos().getValue() != null);

        // The variant is requested for the product, and its data object is then looked up by the
        // product's repository key.
        repository.loadVariantDetails("p-mug", "v-mug-sand");
        CatalogProductDetailsRepositoryData product = repository.getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey("p-mug"), false);
        // The variant details appear only when the request completes, so the test waits for them
        // before reading.
        await(() -> product.getVariantDetails().getValue() != null);
        GBVariant variant = product.getVariantDetails().getValue();
        assertEquals("v-mug-sand", variant.getId());
        // A stock of 4 is the seeded backend value for the sand mug.
        assertEquals(4, variant.getStock());

        repository.loadPaymentServices();
        await(() -> repository.getPaymentServices().getValue() != null);
    }

    @Test
    public void paidOrderIsBoughtAgain() throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        repository.loadVariantDetails("p-mug", "v-mug-black");
        CatalogProductDetailsRepositoryData product = repository.getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey("p-mug"), false);
        // The data object is keyed by product, not by variant, so the id is checked too, to be
        // sure the black mug is the one loaded.
        await(() -> product.getVariantDetails().getValue() != null
                && "v-mug-black".equals(product.getVariantDetails().getValue().getId()));
        // An ADD request for 2 black mugs; the wait below confirms that the bag reflects it.
        repository.addToCartRequest(product.getVariantDetails().getValue(), 2, BagActionType.ADD);
        await(() -> quantityInBag("v-mug-black") == 2);

        // an order of the bag, paid: the server empties the bag
        AtomicReference<GBOrder> order = new AtomicReference<>();
        // The order is made from the bag as currently loaded, so it contains the 2 mugs added
        // above.
        CheckoutAPIManager.postOrder(repository.getBagRepository().getGbBagLive().getValue(),
                response -> order.set(response.getDataResponse()));
        await(() -> order.get() != null);
        // a guest order to pick up: e-mail, terms accepted, shipping method
        JSONObject fields = new JSONObject()
                .put("email", "guest@shop.example")
                .put("accept_terms", true)
                .put("shipping_method", new JSONObject().put("id", "ship-pickup"));
        AtomicReference<GBOrder> ready = new AtomicReference<>();
        CheckoutAPIManager.patchOrderParams(order.get().id, fields, response -> ready.set(response.getDataResponse()));
        await(() -> ready.get() != null);
        // With the guest's e-mail, accepted terms and a shipping method set, the order must report
        // that it is ready to pay.
        assertTrue(ready.get().readyToPay);
        AtomicReference<CommerceAPIResponse<GBPaymentResponse>> payment = new AtomicReference<>();
        // The callback stores the whole response, so success can be checked and not just its
        // arrival.
        SandboxPaymentAPIManager.INSTANCE.payOrderSandbox(order.get().id, payment::set);
        await(() -> payment.get() != null);
        assertTrue(payment.get().isSuccess());
        // The server emptied the bag on payment, but the app's copy changes only when the bag is
        // reloaded.
        repository.loadCommerceBag();
        await(() -> quantityInBag("v-mug-black") == 0);

        // buy again puts the order's items back in the bag
        AtomicReference<CommerceAPIResponse<GBBag>> repeated = new AtomicReference<>();
        // The test waits for both the callback and the bag, since the bag's quantity must come
        // back to the paid order's 2.
        BagAPIManager.repeatOrder(order.get().id, repeated::set);
        await(() -> repeated.get() != null && quantityInBag("v-mug-black") == 2);
    }

    @Test
    public void choosingOptionsChangesTheVariant() throws Exception {
        // The view model is built directly rather than through a provider, so the test alone owns
        // it.
        ProductDetailsViewModel viewModel = new ProductDetailsViewModel(RuntimeEnvironment.getApplication());
        viewModel.initializeViewModel("p-shirt", "v-shirt-s-white");
        // The options are filled in separately from the variant, so the test waits until both are
        // present and the option list is non-empty.
        await(() -> viewModel.getVariantDetailsLiveData().getValue() != null
                && viewModel.getDisplayedOptions().getValue() != null && !viewModel.getDisplayedOptions().getValue().isEmpty());
        assertEquals(59.0, viewModel.getVariantDetailsLiveData().getValue().price, 0.001);

        // size M, color Blue
        for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : viewModel.getDisplayedOptions().getValue()) {
            // Any option whose id is not "opt-size" gets a color value, so this relies on the
            // shirt having just a size and a color option.
            option.setSelectedValue(option.getId().equals("opt-size") ? "M" : "Blue");
        }
        // The variant matching the chosen values is looked up asynchronously, so the id is awaited
        // before the price and stock are read.
        viewModel.updateVariantDetailsByOptionSelection();
        await(() -> "v-shirt-m-blue".equals(viewModel.getVariantDetailsLiveData().getValue().getId()));
        assertEquals(62.0, viewModel.getVariantDetailsLiveData().getValue().price, 0.001);
        assertEquals(12, viewModel.getVariantDetailsLiveData().getValue().getStock());

        // size L, color White matches an out-of-stock variant
        for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : viewModel.getDisplayedOptions().getValue()) {
            option.setSelectedValue(option.getId().equals("opt-size") ? "L" : "White");
        }
        viewModel.updateVariantDetailsByOptionSelection();
        await(() -> "v-shirt-l-white".equals(viewModel.getVariantDetailsLiveData().getValue().getId()));
        // A matching variant is still selected when it is out of stock, and it reports no stock
        // instead of being skipped.
        assertFalse(viewModel.getVariantDetailsLiveData().getValue().hasStock());
    }

    @Test
    public void catalogSectionListsItsProducts() throws Exception {
        // section 2 is the clothing collection of the settings
        CatalogViewModel viewModel = new CatalogViewModel();
        viewModel.initialize("2");
        // The request is asynchronous, so the list is awaited until it is non-empty.
        viewModel.reloadList(false);
        await(() -> viewModel.getVariantsList().getValue() != null && !viewModel.getVariantsList().getValue().isEmpty());
        boolean hasShirt = false;
        for (GBVariant variant : viewModel.getVariantsList().getValue()) {
            // the mug and the tote are in other collections
            assertFalse(variant.getProduct().getId().equals("p-mug") || variant.getProduct().getId().equals("p-tote"));
            // Any one shirt variant is enough, and the loop keeps checking that no mug or tote
            // appears.
            hasShirt |= variant.getProduct().getId().equals("p-shirt");
        }
        assertTrue(hasShirt);

        // the values of the section's filter options reach its list
        assertTrue(CatalogAPIManager.getOptionValuesURL("2").endsWith("/options/?option_names=color%2Csize"));
        // The callback is empty because the result is read from the view model's list repository,
        // so the request must deliver its values there.
        CatalogAPIManager.getOptionValues(CatalogAPIManager.getOptionValuesURL("2"), "2", response -> { });
        await(() -> viewModel.getCatalogListRepository().getMapAvailableOptionValues().getValue() != null
                && viewModel.getCatalogListRepository().getMapAvailableOptionValues().getValue().containsKey("Size"));
        // The keys are display names such as "Size", which differ in case from the "size" in the
        // query.
        assertTrue(viewModel.getCatalogListRepository().getMapAvailableOptionValues().getValue().get("Size").contains("M"));
    }

    @Test
    public void catalogSectionCachedEmptyIsLoadedAgain() throws Exception {
        // an earlier empty answer for section 3 (the home collection), kept fresh in the cache
        CommerceCacheManager.getInstance().saveVariantsBySectionId(CatalogAPIManager.getSectionCacheId("3"), new ArrayList<>(), true, 0);
        CatalogViewModel viewModel = new CatalogViewModel();
        viewModel.initialize("3");
        viewModel.reloadList(false);
        // Waiting for loading to end as well makes sure the list checked is the final one and not
        // a passing state.
        await(() -> viewModel.getVariantsList().getValue() != null && !viewModel.getVariantsList().getValue().isEmpty()
                && Boolean.FALSE.equals(viewModel.getIsLoading().getValue()));
        assertEquals("p-mug", viewModel.getVariantsList().getValue().get(0).getProduct().getId());
    }

    @Test
    public void addChangeAndRemoveBagItems() throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        repository.loadVariantDetails("p-tote", "v-tote");
        CatalogProductDetailsRepositoryData product = repository.getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey("p-tote"), false);
        await(() -> product.getVariantDetails().getValue() != null);
        GBVariant tote = product.getVariantDetails().getValue();

        // add 2, then 1 more: the bag is loaded first, and the server adds up
        repository.addToCartRequest(tote, 2, BagActionType.ADD);
        // The first add must show before the second is sent, so the second add applies to a bag
        // that already holds the tote.
        await(() -> quantityInBag("v-tote") == 2);
        repository.addToCartRequest(tote, 1, BagActionType.ADD);
        // A second ADD of 1 brings 2 to 3, showing that ADD adds to the existing quantity instead
        // of replacing it.
        await(() -> quantityInBag("v-tote") == 3);
        // The bag exists on the server once an item has been added, so its id is set by now.
        assertNotNull(repository.getBagRepository().getBagId().getValue());

        // from the bag: set the quantity to 1
        repository.addToCartRequest(tote, 1, 0, BagRequestType.PATCH, true, BagActionType.ADD, null);
        // A PATCH from the bag sets the quantity outright, so 3 becomes 1.
        await(() -> quantityInBag("v-tote") == 1);

        // more than the stock is refused with the server's error, and the bag keeps its quantity
        AtomicReference<CommerceAPIResponse> refused = new AtomicReference<>();
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        repository.addToCartRequest(tote, 100, -1, BagRequestType.PUT, false, BagActionType.ADD, response -> {
            refused.set(response);
            return Unit.INSTANCE;
        });
        await(() -> refused.get() != null);
        assertFalse(refused.get().isSuccess());
        // The server's error code reaches the response unchanged.
        assertEquals(2020, refused.get().getErrorResponse().errorCode);
        // The refused request leaves the bag's quantity at the 1 set just before.
        assertEquals(1, quantityInBag("v-tote"));
        assertEquals(24, repository.getAvailableStockForBagVariant("v-tote"));

        // quantity 0 removes the item
        repository.addToCartRequest(tote, 0, 0, BagRequestType.PATCH, true, BagActionType.ADD, null);
        // A quantity of 0 removes the item, so quantityInBag falls back to 0 once the tote is
        // gone.
        await(() -> quantityInBag("v-tote") == 0);
        assertTrue(repository.getAvailableStockForBagVariant("v-tote") == -2);
    }
}
