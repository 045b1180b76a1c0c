package com.obvizo.v2.commerce.core;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.bag.adapters.BagListAdapter;
import com.obvizo.v2.commerce.core.bag.utils.CommerceBagErrorHandler;
import com.obvizo.v2.commerce.core.bag.utils.CommerceBagErrorHandler.BagState;
import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.commerce.core.bag.views.BagSubtotalView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.search.CommerceSearchManagerAPI;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.models.settings.GBCommerceSearchResponseData;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The shop's flows against the backend stand-in: a product page adding to the bag, the bag's
 * rows changing quantities, and the search.
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ShopFlowsTest {

    @Before
    public void startBackend() throws Exception {
        StandInServer.ensureStarted();
        // The repository outlives a test; the stand-in's bags are reset after each one.
        CommerceRepository.getInstance().resetData();
        // Idling runs what is already queued on the main looper before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the stand-in as seeded. */
    @After
    public void resetBackend() throws Exception {
        // Settling first keeps requests still in flight from landing after the reseed; settling
        // again leaves nothing from this test queued for the next one.
        TestApp.settle();
        StandInServer.reset();
        TestApp.settle();
    }

    /** A variant as the API gives it, without keeping it as the product page's variant. */
    private static GBVariant variant(String productId, String variantId) throws Exception {
        AtomicReference<GBVariant> variant = new AtomicReference<>();
        // The URL is built by the same manager from the product and variant ids; the callback
        // casts the data response to GBVariant, and the wait allows up to 20 s for the answer.
        com.obvizo.v2.commerce.core.data.requests.CatalogProductAPIManager.getVariantDetails(
                com.obvizo.v2.commerce.core.data.requests.CatalogProductAPIManager.getVariantDetailsURL(productId, variantId),
                response -> variant.set((GBVariant) response.getDataResponse()));
        await(20000, () -> variant.get() != null);
        return variant.get();
    }

    private static int quantityInBag(String variantId) {
        GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        // -1 means no bag is loaded yet, and 0 means the loaded bag lacks the variant, so awaiting
        // 0 proves the bag has loaded; rows without a variant are skipped.
        if (bag == null) return -1;
        for (GBBagVariant item : bag.items) {
            if (item.variant != null && variantId.equals(item.variant.getId())) return item.quantity;
        }
        return 0;
    }

    private static void collect(View view, int id, List<View> found) {
        // Depth-first, including the starting view itself; collects every match because an id such
        // as the add-to-cart button can occur several times on one screen.
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static void dumpTexts(View view, List<String> texts) {
        // Used only for failure messages; each text is marked "(hidden)" when its view is not
        // shown, to tell what the user actually saw.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString() + (view.isShown() ? "" : "(hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dumpTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The view showing that text, else null. */
    private static View withText(View view, String text) {
        // Matches the whole text exactly and returns the first match in depth-first order, so
        // partial texts do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean showsText(View view, String text) {
        return withText(view, text) != null;
    }

    @Test
    public void productPageShowsTheProductAndAddsItToTheBag() throws Exception {
        CommerceRepository.getInstance().loadCommerceBag();
        // Loads the bag and waits until it is known to hold no tote, so the later count of 1 comes
        // from this click alone.
        await(20000, () -> quantityInBag("v-tote") == 0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CatalogProductDetailActivity.class);
        // The extra carries the tote's variant and product ids and "4", the same id under which
        // quickBuy finds the tote's list.
        intent.putExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY", new CatalogProductDetailActivity.ProductDetailsDataExtra("v-tote", "p-tote", "4"));
        CatalogProductDetailActivity activity = Robolectric.buildActivity(CatalogProductDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        try {
            await(20000, () -> showsText(root, "Canvas tote bag"));
        } catch (AssertionError e) {
            // On a timeout, every text on screen goes into the failure, to show what the page
            // displayed instead.
            List<String> texts = new ArrayList<>();
            dumpTexts(root, texts);
            throw new AssertionError("texts: " + texts, e);
        }

        List<View> buttons = new ArrayList<>();
        collect(root, R.id.btn_addtocart, buttons);
        View button = null;
        // The page can hold several add-to-cart buttons; the last one that is both shown and
        // enabled is the one pressed.
        for (View b : buttons) if (b.isShown() && b.isEnabled()) button = b;
        assertNotNull("an add to cart button", button);
        button.performClick();
        try {
            await(20000, () -> quantityInBag("v-tote") == 1);
        } catch (AssertionError e) {
            GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
            // On failure, reports the bag's id, item count and tote quantity alongside the
            // repository's bag-id and loading values, to tell a missing request from a bag that
            // never reloaded.
            throw new AssertionError("bag " + (bag == null ? null : bag.id + " " + bag.items.size() + " items, tote " + quantityInBag("v-tote"))
                    + " bagId=" + CommerceRepository.getInstance().getBagRepository().getBagId().getValue()
                    + " loading=" + CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed().getValue(), e);
        }
    }

    @Test
    public void bagRowsChangeQuantitiesAndRemoveItems() throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        repository.loadCommerceBag();
        await(20000, () -> quantityInBag("v-mug-black") == 0);
        // Adds through the repository rather than a screen, so only the rows' own buttons are
        // under test below.
        repository.addToCartRequest(variant("p-mug", "v-mug-black"), 1, BagActionType.ADD);
        await(20000, () -> quantityInBag("v-mug-black") == 1);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built directly on section "8" with the live bag and a false flag, outside
        // any bag screen.
        BagListAdapter adapter = new BagListAdapter(activity, "8", repository.getBagRepository().getGbBagLive(), new MutableLiveData<>(false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // true replaces any rows; idling next lets the RecyclerView lay the new row out.
        adapter.addListData(repository.getBagRepository().getGbBagLive().getValue().items, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The row and the subtotal under it.
        assertEquals(2, adapter.getItemCount());
        BagListItemView row = (BagListItemView) list.getChildAt(0);
        assertEquals("1", row.mTvQuantity.getText().toString());

        row.mBtnPlusView.performClick();
        await(20000, () -> quantityInBag("v-mug-black") == 2);

        // The rows are rebound from the bag's new items before reading the quantity, so the test
        // does not depend on the adapter refreshing itself.
        adapter.addListData(repository.getBagRepository().getGbBagLive().getValue().items, true);
        shadowOf(Looper.getMainLooper()).idle();
        BagListItemView rebound = (BagListItemView) list.getChildAt(0);
        assertEquals("2", rebound.mTvQuantity.getText().toString());
        rebound.mBtnMinusView.performClick();
        await(20000, () -> quantityInBag("v-mug-black") == 1);

        // The delete container removes the row whatever its quantity, which is 1 at this point.
        rebound.mDeleteContainer.performClick();
        await(20000, () -> quantityInBag("v-mug-black") == 0);
        // The bag is reloaded after a removal; the test ends once that reload is in.
        await(20000, () -> Boolean.FALSE.equals(repository.getBagRepository().getIsLoadingDisplayed().getValue())
                && Boolean.FALSE.equals(repository.getBagRepository().getIsBagEditingQuantity().getValue()));
    }

    @Test
    public void bagSectionListsTheItemsOrShowsItsEmptyState() throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment fragment =
                com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment.newInstance("8");
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        // The reseeded server gives an empty bag, so the empty state must show once loading has
        // finished.
        await(20000, () -> root.findViewById(R.id.view_emptylist).getVisibility() == View.VISIBLE
                && Boolean.FALSE.equals(repository.getBagRepository().getIsLoadingDisplayed().getValue()));

        repository.addToCartRequest(variant("p-mug", "v-mug-black"), 2, BagActionType.ADD);
        RecyclerView list = root.findViewById(R.id.list);
        // Two mugs make one row, so the expected two adapter items are that row and the subtotal.
        await(20000, () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2
                && Boolean.FALSE.equals(repository.getBagRepository().getIsLoadingDisplayed().getValue()));
        assertEquals(View.GONE, root.findViewById(R.id.view_emptylist).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_bag_buttons_container).getVisibility());
    }

    /** A bag row as the bag's answer gives it. */
    private static List<GBBagVariant> bagOf(String variantId, int stock, int quantity) throws Exception {
        // Builds one row from JSON in the shape the API answers with: row id "b-" plus the variant
        // id, the quantity asked, and the variant's stock. For example, bagOf("v-scarf", 0, 1) is
        // one scarf with none in stock.
        return List.of(new GBBagVariant(new JSONObject().put("id", "b-" + variantId).put("quantity", quantity)
                .put("variant", new JSONObject().put("id", variantId).put("stock", stock))));
    }

    @Test
    public void bagLeftAllOutOfStockAfterAQuantityIssueDisablesCheckout() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommerceBagErrorHandler handler = new CommerceBagErrorHandler();
        // The state is read straight after each setValue, so the handler is expected to update it
        // synchronously from the list's changes on the main thread.
        handler.initializeHandler(activity);
        MutableLiveData<List<GBBagVariant>> items = CommerceRepository.getInstance().getBagRepository().getListBagVariants();
        // two shirts asked, one left: not enough quantity, checkout still allowed
        items.setValue(bagOf("v-shirt-l-blue", 1, 2));
        assertEquals(BagState.BAG_CHECKOUT_ENABLED, handler.getMBagState().getValue());
        // lowered to one, then only the scarf, out of stock, is left
        items.setValue(bagOf("v-shirt-l-blue", 1, 1));
        // The middle step brings the shirt back within stock before the list becomes just the
        // out-of-stock scarf.
        items.setValue(bagOf("v-scarf", 0, 1));
        assertEquals(BagState.BAG_CHECKOUT_DISABLED, handler.getMBagState().getValue());
    }

    @Test
    public void anOutOfStockProductCannotBeAdded() throws Exception {
        CommerceRepository.getInstance().loadCommerceBag();
        // Waits until the bag is loaded without the scarf, so the final 0 means nothing was added.
        await(20000, () -> quantityInBag("v-scarf") == 0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CatalogProductDetailActivity.class);
        intent.putExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY", new CatalogProductDetailActivity.ProductDetailsDataExtra("v-scarf", "p-scarf", "2"));
        View root = Robolectric.buildActivity(CatalogProductDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        await(20000, () -> showsText(root, "Wool scarf"));
        // Lets late requests finish, so a button that only changes state after a stock check is
        // seen in its final state.
        TestApp.settle();
        List<View> buttons = new ArrayList<>();
        collect(root, R.id.btn_addtocart, buttons);
        assertFalse(buttons.isEmpty());
        for (View b : buttons) {
            // Each button must be hidden or disabled, and is clicked regardless to prove that a
            // click adds nothing.
            assertFalse("no add to cart for a product out of stock", b.isShown() && b.isEnabled());
            b.performClick();
        }
        TestApp.settle();
        assertEquals(0, quantityInBag("v-scarf"));
    }

    /** The root screen on a section, as its tab opens it. */
    private static HomeRootActivity openSection(String sectionId) {
        // Builds a launch intent carrying only the section id and takes the activity through its
        // full setup.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("sectionId", sectionId);
        return Robolectric.buildActivity(HomeRootActivity.class, launch).setup().get();
    }

    /** A product list section on the root screen, with the quick buy button of the product's cell pressed. */
    private static HomeRootActivity quickBuy(String sectionId, String title, String variantId) throws Exception {
        CommerceRepository.getInstance().loadCommerceBag();
        HomeRootActivity home = openSection(sectionId);
        View root = home.getWindow().getDecorView();
        // Waits until the title is shown, the bag is loaded without the variant, and no loading is
        // displayed, so the quick buy starts from a settled bag.
        await(20000, () -> withText(root, title) != null && quantityInBag(variantId) == 0
                && Boolean.FALSE.equals(CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed().getValue()));
        View cell = withText(root, title);
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        // The loop above climbs to the view that is a direct child of the RecyclerView, so the
        // button found belongs to this product's cell and not another one's.
        View button = cell.findViewById(R.id.quick_buy_button);
        assertTrue("the cell offers quick buy", button.isShown());
        button.performClick();
        return home;
    }

    @Test
    public void quickBuyPutsAVariantWithoutOptionsInTheBag() throws Exception {
        quickBuy("4", "Canvas tote bag", "v-tote");
        await(20000, () -> quantityInBag("v-tote") == 1
                && Boolean.FALSE.equals(CommerceRepository.getInstance().getBagRepository().getIsLoadingDisplayed().getValue()));
    }

    @Test
    public void quickBuyOfAVariantWithOptionsGoesThroughItsPopup() throws Exception {
        HomeRootActivity home = quickBuy("2", "Linen shirt", "2051");
        // Idling lets the popup's fragment transaction run, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment popup = home.getSupportFragmentManager()
                .findFragmentByTag(com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment.Companion.getTAG());
        assertNotNull("the quick buy popup", popup);
        // Color (the second option) set to Blue, as the user picks it in its drop-down.
        List<View> options = new ArrayList<>();
        // The list is rebuilt on each poll, because the spinners may appear only after the popup
        // loads its options.
        await(20000, () -> {
            options.clear();
            collect(popup.getView(), R.id.option_spinner, options);
            return options.size() > 1;
        });
        ((android.widget.Spinner) options.get(1)).setSelection(1);
        // The wait ends when "€62.00" is shown, which the test takes as the selection having been
        // applied.
        await(20000, () -> showsText(popup.getView(), "€62.00"));
        // The add button is searched only inside the popup's add-to-card container, not among the
        // buttons of the screen behind it.
        View add = popup.getView().findViewById(R.id.view_add_to_card_button).findViewById(R.id.btn_addtocart);
        await(20000, add::isEnabled);
        add.performClick();
        await(20000, () -> quantityInBag("2051") == 1);
        // Only variant 2051 goes into the bag; the other shirt variant stays out, so the selection
        // decided which variant was added.
        assertEquals(0, quantityInBag("v-shirt-s-white"));
    }

    /**
     * Gives the text of the first BagSubtotalView among the laid-out children, or null while none
     * is laid out.
     */
    private static String subtotalShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof BagSubtotalView) return ((BagSubtotalView) list.getChildAt(i)).mTVSubtotalValue.getText().toString();
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h9000dp")
    public void bagShowsItsSubtotalUnderTheItems() throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        repository.loadCommerceBag();
        await(20000, () -> quantityInBag("v-tote") == 0);
        // Each add waits for its quantity before the next starts, so the requests never overlap on
        // the bag.
        repository.addToCartRequest(variant("p-shirt", "v-shirt-s-white"), 2, BagActionType.ADD);
        await(20000, () -> quantityInBag("v-shirt-s-white") == 2);
        repository.addToCartRequest(variant("p-tote", "v-tote"), 3, BagActionType.ADD);
        await(20000, () -> quantityInBag("v-tote") == 3);
        repository.addToCartRequest(variant("p-mug", "v-mug-black"), 1, BagActionType.ADD);
        await(20000, () -> quantityInBag("v-mug-black") == 1);

        RecyclerView list = openSection("8").findViewById(R.id.list);
        // The subtotal for 2 shirts, 3 totes and 1 mug; one tote less gives €185.00, so each tote
        // accounts for €24.50 of it.
        await(20000, () -> "€209.50".equals(subtotalShown(list)));
        // The subtotal must be the last laid-out child.
        assertTrue("under the items", list.getChildAt(list.getChildCount() - 1) instanceof BagSubtotalView);
        BagListItemView tote = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // The tote row is found by its title; if several rows matched, the last one would win.
            if (list.getChildAt(i) instanceof BagListItemView
                    && "Canvas tote bag".equals(((BagListItemView) list.getChildAt(i)).mTvTitle.getText().toString())) {
                tote = (BagListItemView) list.getChildAt(i);
            }
        }
        tote.mBtnMinusView.performClick();
        await(20000, () -> "€185.00".equals(subtotalShown(list)));
    }

    private static GBCommerceSearchResponseData search(String keyword) throws Exception {
        AtomicReference<GBCommerceSearchResponseData> result = new AtomicReference<>();
        CommerceSearchManagerAPI.OnSearchAPIResponse listener = (response, isLoadMore) -> {
            // Cached answers are ignored, so the result is the server's answer to this search.
            if (!response.isFromCache()) result.set(response);
        };
        CommerceSearchManagerAPI.getInstance().executeSearchRequest("7", "PRODUCT", keyword, listener, true);
        await(20000, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void searchFindsProductsByAWordOfTheirTitle() throws Exception {
        // "wool" must find the scarf through one word of its title, and "zeppelin" must come back
        // as an empty result.
        GBCommerceSearchResponseData found = search("wool");
        assertTrue(found.isOk());
        List<String> titles = new ArrayList<>();
        for (GBVariant variant : found.getListItems()) titles.add(variant.product.title);
        assertTrue(titles.toString(), titles.contains("Wool scarf"));

        GBCommerceSearchResponseData none = search("zeppelin");
        assertTrue(none.isEmptyResult());
    }
}
