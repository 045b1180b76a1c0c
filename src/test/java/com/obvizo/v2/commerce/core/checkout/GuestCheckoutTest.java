/*
 * Holds the static helpers that the checkout screen tests share, and the tests of the standard
 * guest checkout itself. The helpers advance Robolectric's main looper by virtual time between
 * short real sleeps, search the view tree depth first for views and texts, and type into profile
 * fields. They also parse the StandInServer's JSON state and reach the backend's seed map by
 * reflection, which tests change in place. Setup logs out, resets the repository, loads the shop's
 * infos and adds one unit of p-tote to the bag. Each test opens CommerceCheckoutActivity, fills
 * the shown address form, picks the sandbox method, ticks the terms and presses proceed. It then
 * reads the ReadyToPayState, a toast, a shown text or the server's last order.
 */
package com.obvizo.v2.commerce.core.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.stubs.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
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
 * The standard checkout of a guest, through its screen: the sign-up and address forms are typed
 * in, the terms ticked and Proceed pressed; each check stops Proceed with its message; a promo
 * code; items no longer sold are dropped from the bag (order error 3001).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class GuestCheckoutTest {

    /** Waits for a condition, running the main looper and its delayed posts (the forms' debounces). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds of real time. Each round advances the main looper's clock by
        // 200 ms, running the posts due in that span, before testing the condition.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) return;
            // The short real sleep lets work running off the main thread make progress between
            // rounds.
            Thread.sleep(20);
        }
        // This is reached only when no round saw the condition true; fail throws an
        // AssertionError.
        fail("condition not met in time");
    }

    /** Lets the forms' delayed updates and their requests run out. */
    public static void settle() throws InterruptedException {
        // Fifteen rounds of 300 ms give 4.5 s of looper time and about 600 ms of real sleep; no
        // condition is checked, so callers assert afterwards.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(40);
        }
    }

    /**
     * The search is depth-first and pre-order: a view comes before its children, and children come
     * in child order, so the outermost match is first. Hidden views are included.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /**
     * Takes the first match in that order and fails the test if there is none.
     */
    public static <T extends View> T view(View root, Class<T> type) {
        List<T> all = views(root, type);
        assertTrue("a " + type.getSimpleName() + " is shown", !all.isEmpty());
        return all.get(0);
    }

    /** Clicks the nearest clickable view holding this text. */
    public static void clickText(View root, String text) {
        // Uses the first TextView whose whole text equals the string, hidden or not, then walks up
        // through its parents to the first view with an OnClickListener.
        for (TextView tv : views(root, TextView.class)) {
            if (text.equals(tv.getText().toString())) {
                View v = tv;
                while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
                // Reaching a parent that is not a View without finding a listener leaves v null,
                // and the test fails here.
                assertNotNull("\"" + text + "\" can be clicked", v);
                v.performClick();
                return;
            }
        }
        fail("\"" + text + "\" is not shown");
    }

    public static boolean shows(View root, String text) {
        // Unlike clickText, this counts a matching text only if isShown is true, meaning the view
        // and all its ancestors are visible.
        for (TextView tv : views(root, TextView.class)) if (text.equals(tv.getText().toString()) && tv.isShown()) return true;
        return false;
    }

    public static void type(GBProfileBasicField field, String text) {
        // The first EditText under the field gets the text, and setText fires its text watchers as
        // typing would.
        view(field, EditText.class).setText(text);
    }

    public static JSONObject lastOrder() throws Exception {
        // The server's state is parsed as JSON, and the last entry of its orders array is
        // returned, or null when the array is empty.
        JSONArray orders = new JSONObject(StandInServer.state()).getJSONArray("orders");
        return orders.length() == 0 ? null : orders.getJSONObject(orders.length() - 1);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> seed() throws Exception {
        // The private seed field is read by reflection; the map returned is the field's own
        // object, so tests that put into it change the backend's seed directly.
        Object backend = StandInServer.backend();
        Field seed = backend.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        return (Map<String, Object>) seed.get(backend);
    }

    public static void fillBag(String productId, String variantId) throws Exception {
        CommerceRepository repository = CommerceRepository.getInstance();
        // The variant is loaded and awaited, with its id checked against the one asked for, so a
        // variant left from an earlier load is not added instead.
        repository.loadVariantDetails(productId, variantId);
        CatalogProductDetailsRepositoryData product = repository.getProductDetailsRepositoryData(
                CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
        await(() -> product.getVariantDetails().getValue() != null && variantId.equals(product.getVariantDetails().getValue().id));
        // The count is taken only after loading, and the wait below wants it one higher; with one
        // unit already in the bag, it waits for 2.
        int before = itemsInBag();
        repository.addToCartRequest(product.getVariantDetails().getValue(), 1, BagActionType.ADD);
        await(() -> itemsInBag() == before + 1);
    }

    public static int itemsInBag() {
        // Counts units, not lines: two of one variant count as 2, and no bag yet counts as 0.
        GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        int count = 0;
        if (bag != null) for (GBBagVariant item : bag.items) count += item.quantity;
        return count;
    }

    CommerceCheckoutActivity activity;
    CommerceCheckoutFragment fragment;
    CommerceCheckoutViewModel viewModel;

    @Before
    public void guestWithABag() throws Exception {
        // The server is started if needed, the user logged out and the repository reset before the
        // infos load, so each test starts as a guest whose bag holds one tote.
        StandInServer.ensureStarted();
        TestApp.newUserManager().doLocalLogout();
        TestApp.settle();
        CommerceRepository.getInstance().resetData();
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        fillBag("p-tote", "v-tote");
    }

    @After
    public void tearDown() throws Exception {
        // Delayed form updates are run out before TestApp.resetShop, so none of them lands after
        // the shop is reset.
        settle();
        TestApp.resetShop();
    }

    /** Opens the checkout from its own start and waits for the order and its first shipping method. */
    void openCheckout() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        activity = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup().get();
        // Idling before the fragment is read runs what the activity's setup posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (CommerceCheckoutFragment) activity.getCheckoutFragment();
        // The standard fragment's view model is read directly from its field.
        viewModel = fragment.mViewModel;
        await(() -> viewModel.getMOrderLiveData().getValue() != null);
        settle();
    }

    View root() {
        return activity.getWindow().getDecorView();
    }

    /** The address form that the guest sees (the other one shows only for a different shipping address). */
    CommerceCheckoutUserFormView shownForm() {
        // Returns the first form, in view-tree order, that is on screen with all its ancestors
        // visible.
        for (CommerceCheckoutUserFormView form : views(root(), CommerceCheckoutUserFormView.class)) if (form.isShown()) return form;
        throw new AssertionError("no address form is shown");
    }

    /** The guest's details and address form (its e-mail is the guest's, guest orders being on), as a guest types them. */
    void fillForms(boolean withCity) throws Exception {
        CommerceCheckoutUserFormView form = shownForm();
        type(form.emailField, "guest@mail.example");
        type(form.firstNameField, "Gina");
        type(form.lastNameField, "Guest");
        type(form.addressField, "9 Rue Oberkampf");
        type(form.zipcodeField, "75011");
        // Leaving the city out gives a form with one required field empty, which the checks test
        // relies on.
        if (withCity) type(form.cityField, "Paris");
        settle();
    }

    void proceed() throws Exception {
        // Proceed is pressed on the first totals view in the tree, and the looper is then settled
        // so the resulting state and requests have landed.
        view(root(), CommerceCheckoutOrderItemsTotalView.class).proceedButton.performClick();
        settle();
    }

    void acceptTerms() throws Exception {
        view(root(), CommerceCheckoutOrderItemsTotalView.class).acceptTosCheckbox.getCheckbox().setChecked(true);
        settle();
    }

    @Test
    public void guestPaysWithSandboxToTheConfirmation() throws Exception {
        openCheckout();
        fillForms(true);
        // The sandbox method is chosen by its shown label before the terms are ticked and proceed
        // is pressed.
        clickText(root(), Languages.getCommerceCheckoutFakePayment());
        acceptTerms();
        proceed();

        // Intents started by the activity come off a queue one per call, so earlier ones are
        // skipped until the confirmation's; null means it was never started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !CommercePaymentSuccessActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the confirmation screen is opened", next);
        JSONObject order = lastOrder();
        assertEquals("PAID", order.getString("status"));
        assertEquals("guest@mail.example", order.getString("email"));
        // The total is the tote's 24.5 plus 4.9 for shipping, that is 29.4, checked to within
        // 0.001.
        assertEquals(24.5 + 4.9, order.getDouble("total"), 0.001);
        assertEquals("75011", order.getJSONObject("shipping_address").getString("zipcode"));
    }

    @Test
    public void eachCheckStopsProceedWithItsMessage() throws Exception {
        openCheckout();
        // A missing field (the city): the form shows its message and nothing is paid.
        fillForms(false);
        clickText(root(), Languages.getCommerceCheckoutFakePayment());
        acceptTerms();
        proceed();
        // With the city missing, the billing address check stops payment, and the toast shows the
        // required field message.
        assertEquals(ReadyToPayState.INVALID_BILLING_ADDRESS, viewModel.getMReadyToPayStateLive().getValue());
        assertEquals(Languages.getShopErrorFieldRequired(), ShadowToast.getTextOfLatestToast());

        // Unaccepted terms.
        type(shownForm().cityField, "Paris");
        // The city was just typed, which clears the first check; unticking the terms makes the
        // terms check the one that stops the next proceed.
        view(root(), CommerceCheckoutOrderItemsTotalView.class).acceptTosCheckbox.getCheckbox().setChecked(false);
        settle();
        proceed();
        assertEquals(ReadyToPayState.TOS_NOT_ACCEPTED, viewModel.getMReadyToPayStateLive().getValue());

        // No shipping method: the shop no longer offers any, as the order says at its next change.
        seed().put("shipping_methods", new ArrayList<>());
        acceptTerms();
        proceed();
        assertEquals(ReadyToPayState.NO_SHIPPING_METHOD, viewModel.getMReadyToPayStateLive().getValue());
        assertTrue("the banner says so", shows(root(), Languages.getCommerceCheckoutShippingPlaceholderUnavailable()));
        assertEquals("ONGOING", lastOrder().getString("status"));
    }

    @Test
    public void promoCodeLowersTheTotalOrShowsItsError() throws Exception {
        openCheckout();
        // The total before any code is kept to compare against both the refused and the accepted
        // code.
        double before = viewModel.getMOrderLiveData().getValue().total;
        CommerceCheckoutPromoteCodeContainer promo = view(root(), CommerceCheckoutPromoteCodeContainer.class);
        promo.toggleLine.setSwitchChecked(true);
        promo.codeInput.setText("NOPE");
        promo.applyButton.performClick();
        settle();
        // An unknown code shows the error and leaves the total as it was.
        assertEquals(View.VISIBLE, promo.errorContainer.getVisibility());
        assertEquals(before, viewModel.getMOrderLiveData().getValue().total, 0.001);

        promo.codeInput.setText("WELCOME10");
        promo.applyButton.performClick();
        settle();
        GBOrder order = viewModel.getMOrderLiveData().getValue();
        // The accepted code gives a discount of 2.45, a tenth of the tote's 24.5, and both the
        // view model's total and the server's order total drop by that amount.
        assertEquals(2.45, order.discount, 0.001);
        assertEquals(before - 2.45, order.total, 0.001);
        assertEquals(before - 2.45, lastOrder().getDouble("total"), 0.001);
    }

    @Test
    public void itemsNoLongerSoldAreDroppedAndTheOrderIsMade() throws Exception {
        // A second product goes in before it is taken offline in the seed, so the bag holds two
        // units when the checkout opens.
        fillBag("p-mug", "v-mug-black");
        for (Object p : (List<?>) seed().get("products")) {
            @SuppressWarnings("unchecked") Map<String, Object> product = (Map<String, Object>) p;
            if ("p-mug".equals(product.get("id"))) product.put("offline", true);
        }
        openCheckout();
        // The order built at opening keeps one item and the bag is down to one unit, the offline
        // product having been dropped from both.
        GBOrder order = viewModel.getMOrderLiveData().getValue();
        assertEquals(1, order.getItems().size());
        assertEquals(1, itemsInBag());
    }
}
