/*
 * Robolectric tests that open the product page for the shirt variant and drive its share button,
 * similar products, "10+" quantity dialog, description, slideshow and recreation through the real
 * views. Before each test, the shop data is reset and the bag reloaded, the activity is launched
 * with a ProductDetailsDataExtra, and the test waits until the title shows and the bag is empty.
 * The GuestCheckoutTest helpers do the polling (await, settle) and the view searches (view, views,
 * shows, clickText). Some tests read or change the page's ProductDetailsViewModel directly,
 * fetched under the product id "p-shirt". After each test, TestApp.resetShop restores the shop.
 */
package com.obvizo.v2.commerce.core.catalog;

import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.shows;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity.ProductDetailsDataExtra;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDescriptionView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSlideshowView;
import com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.common.views.CustomSelectionSpinner;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A product page's actions: share, a similar product, a "10+" quantity added to the bag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class ProductDetailsActionsTest {

    /**
     * The controller is kept so tests can recreate the activity, and the activity field is
     * reassigned after a recreate so that root() reads the new window.
     */
    ActivityController<CatalogProductDetailActivity> controller;
    CatalogProductDetailActivity activity;

    @Before
    public void openTheShirt() throws Exception {
        StandInServer.ensureStarted();
        // Resetting before loading the bag makes the bag start from the server's state, which the
        // empty-bag condition in the wait below relies on.
        CommerceRepository.getInstance().resetData();
        CommerceRepository.getInstance().loadCommerceBag();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogProductDetailActivity.class);
        // The extra's key string must match the one the activity reads, and the variant id given
        // here is the one the share test expects at the end of the link.
        intent.putExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY", new ProductDetailsDataExtra("v-shirt-m-blue", "p-shirt", "4"));
        // setup() runs the create, start and resume steps, so the views exist before any test
        // touches them.
        controller = Robolectric.buildActivity(CatalogProductDetailActivity.class, intent).setup();
        activity = controller.get();
        // Data and bag load asynchronously, so both the title and the empty bag are polled for
        // rather than checked once.
        GuestCheckoutTest.await(() -> shows(root(), "Linen shirt") && GuestCheckoutTest.itemsInBag() == 0);
    }

    @After
    public void tearDown() throws Exception {
        // Restores the shop after each test so one test's bag or stock changes do not leak into
        // the next.
        TestApp.resetShop();
    }

    /**
     * The window's decor view is the search root for the helper lookups, so it covers the whole
     * page layout.
     */
    View root() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void shareSendsTheVariantsLink() {
        activity.findViewById(R.id.btn_share_button).performClick();
        // The share button starts a chooser, so the next started intent is the chooser and the
        // real send intent sits inside its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the share sheet is opened", chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Linen shirt", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertNotNull(link);
        // The link itself is the failure message, so a wrong link is printed in full.
        assertEquals(link, true, link.endsWith("variant=v-shirt-m-blue"));
    }

    @Test
    public void similarProductOpensItsPage() throws Exception {
        CatalogProductSimilarContainerView similar = GuestCheckoutTest.view(root(), CatalogProductSimilarContainerView.class);
        // Similar products arrive asynchronously, so the test waits for the tote's title before
        // clicking it.
        GuestCheckoutTest.await(() -> shows(similar, "Canvas tote bag"));
        GuestCheckoutTest.clickText(similar, "Canvas tote bag");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogProductDetailActivity.class.getName(), next.getComponent().getClassName());
        // The new page gets its data under the same extra key used in setup, and only the selected
        // product id is checked.
        ProductDetailsDataExtra extra = (ProductDetailsDataExtra) next.getSerializableExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY");
        assertEquals("p-tote", extra.getSelectedProductId());
    }

    @Test
    public void tenPlusDialogSetsTheQuantityAdded() throws Exception {
        CustomSelectionSpinner spinner = activity.findViewById(R.id.quantity_spinner);
        // The spinner is usable only once its adapter holds 11 entries, and index 10, the last
        // one, is the "10+" entry that opens the dialog.
        GuestCheckoutTest.await(() -> spinner.isEnabled() && spinner.getAdapter() != null && spinner.getAdapter().getCount() == 11);
        spinner.setSelection(10);
        // Lets the selection callback run so that the dialog is shown before it is looked up.
        GuestCheckoutTest.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the quantity dialog is shown", dialog);
        ((EditText) dialog.findViewById(R.id.quantity_edit)).setText("11");
        // With "11" typed, the positive button confirms the quantity and is expected to close the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GuestCheckoutTest.settle();
        assertEquals(false, dialog.isShowing());

        View add = null;
        // More than one view can carry the add-to-cart id, so only a shown and enabled one counts,
        // and the last match in the walk is kept.
        for (View button : views(root(), View.class)) if (button.getId() == R.id.btn_addtocart && button.isShown() && button.isEnabled()) add = button;
        assertNotNull("an add to cart button", add);
        add.performClick();
        // The bag started empty, so 11 items proves the dialog's quantity was used instead of one
        // of the spinner's entries.
        GuestCheckoutTest.await(() -> GuestCheckoutTest.itemsInBag() == 11);
    }

    @Test
    public void tenPlusDialogLeavesNoObserverAndSurvivesARecreate() throws Exception {
        CustomSelectionSpinner spinner = activity.findViewById(R.id.quantity_spinner);
        GuestCheckoutTest.await(() -> spinner.isEnabled() && spinner.getAdapter() != null && spinner.getAdapter().getCount() == 11);
        // The same key must be used as the page's own to get the instance the page observes,
        // rather than a new one.
        LiveData<Integer> quantity = ViewModelProviders.of(activity).get("p-shirt", ProductDetailsViewModel.class).getProductQuantity();
        // This is the observer count before any dialog, the baseline that a cancelled dialog must
        // return to.
        int observers = observers(quantity);
        // "10+" picked once, as a phone's spinner tells it (Robolectric's setSelection tells it twice)
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 10, 10);
        GuestCheckoutTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GuestCheckoutTest.settle();
        // Equal counts mean the dialog removed every observer it added on the quantity when it was
        // cancelled.
        assertEquals("a closed dialog's observers are gone", observers, observers(quantity));

        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 10, 10);
        // The dialog is left open on purpose, and the recreate then has to rebuild the page
        // without failing.
        GuestCheckoutTest.settle();
        activity = controller.recreate().get();
        GuestCheckoutTest.await(() -> shows(root(), "Linen shirt"));
    }

    /**
     * The test reads LiveData's private observer map by reflection, since LiveData exposes only
     * whether any observer exists, not how many. This breaks if the library renames the mObservers
     * field.
     */
    private static int observers(LiveData<?> data) throws Exception {
        Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        return ((SafeIterableMap<?, ?>) field.get(data)).size();
    }

    @Test
    public void descriptionPageLoadsNoPlainHttpContent() throws Exception {
        CatalogProductDescriptionView description = GuestCheckoutTest.view(root(), CatalogProductDescriptionView.class);
        // The test waits until the web view has loaded content, so its settings have been applied
        // by the time they are read.
        GuestCheckoutTest.await(() -> shadowOf(description.mWebView).getLastLoadDataWithBaseURL() != null);
        // MIXED_CONTENT_NEVER_ALLOW makes the web view refuse plain http resources inside a secure
        // page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, description.mWebView.getSettings().getMixedContentMode());
    }

    @Test
    public void slideshowHiddenForAProductWithoutSlidesShowsItsSlidesAgain() throws Exception {
        CatalogProductSlideshowView slideshow = GuestCheckoutTest.view(root(), CatalogProductSlideshowView.class);
        ProductDetailsViewModel model = ViewModelProviders.of(activity).get("p-shirt", ProductDetailsViewModel.class);
        GuestCheckoutTest.await(() -> model.getProductDetailsLiveData().getValue() != null);
        // The original list is kept so that it can be put back for the second half of the test.
        List<GBMedia> slides = model.getProductDetailsLiveData().getValue().slides;
        // The list is swapped on the live data's current value without setValue, so no observer
        // fires, and only the explicit refresh below sees the change.
        model.getProductDetailsLiveData().getValue().slides = new ArrayList<>();
        slideshow.refreshSlideShowContent(model);
        // An empty slide list hides the slideshow entirely.
        assertEquals(View.GONE, slideshow.getVisibility());
        model.getProductDetailsLiveData().getValue().slides = slides;
        slideshow.refreshSlideShowContent(model);
        // The same view must come back after being hidden, so a refresh with slides again makes it
        // visible.
        assertEquals(View.VISIBLE, slideshow.getVisibility());
    }

    @Test
    public void recreatedPageShowsTheProductAgain() throws Exception {
        // recreate destroys and rebuilds the activity, and the title must show again from the
        // restored state.
        activity = controller.recreate().get();
        GuestCheckoutTest.await(() -> shows(root(), "Linen shirt"));
    }
}
