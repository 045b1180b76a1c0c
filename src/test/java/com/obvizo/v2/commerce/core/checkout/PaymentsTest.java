package com.obvizo.v2.commerce.core.checkout;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentLoadingCallbackActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentLoadingCallbackActivity;
import com.obvizo.v2.stubs.StandInServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The payment methods of the checkout, each run from Proceed by the logged-in user of
 * CheckoutScreenTest against the backend stand-in: the screens that the app starts (the provider's
 * approval page in a WebView, its callback, the confirmation) are opened as a phone would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class PaymentsTest {

    /**
     * Used only through logInAndFillTheBag and tearDown, which set up and clear the logged-in user
     * and the bag that every test here pays for.
     */
    private final CheckoutScreenTest loggedInWithABag = new CheckoutScreenTest();
    /**
     * Null until openCheckout runs; proceedWith and the tests read it afterwards, so every test
     * calls openCheckout before anything else touches it.
     */
    private CommerceCheckoutActivity checkout;

    @Before
    public void setUp() throws Exception {
        // Runs before each test.
        loggedInWithABag.logInAndFillTheBag();
    }

    @After
    public void tearDown() throws Exception {
        loggedInWithABag.tearDown();
    }

    // region helpers

    /** The checkout, once its order has its shipping method. */
    private void openCheckout() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The checkout is opened on the section id of the bag module, as the app's own launch
        // would pass it.
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // fragment and views exist when the wait below starts checking.
        checkout = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup().get();
        await(() -> {
            View total = find(checkout, CommerceCheckoutOrderItemsTotalView.class);
            return total != null && total.isShown() && lastOrderHasShipping();
        });
    }

    static boolean lastOrderHasShipping() {
        try {
            JSONObject order = lastOrder();
            // False when there is no order yet or the order has no shipping_method key.
            return order != null && order.has("shipping_method");
        } catch (Exception e) {
            return false;
        }
    }

    /** The payment method's row (by its label), the terms, then Proceed. */
    private void proceedWith(String method) throws Exception {
        View root = checkout.getWindow().getDecorView();
        // Exact match on the row's label among the shown TextViews; the click lands on the nearest
        // ancestor with a click listener.
        click(root, method);
        CommerceCheckoutOrderItemsTotalView total = find(checkout, CommerceCheckoutOrderItemsTotalView.class);
        total.acceptTosCheckbox.getCheckbox().setChecked(true);
        CommerceCheckoutViewModel viewModel = ((CommerceCheckoutFragment) checkout.getCheckoutFragment()).mViewModel;
        // Proceed is pressed only after the view model reports it is ready to pay, once the method
        // is selected and the terms are ticked.
        await(viewModel::isReadyToPay);
        total.proceedButton.performClick();
    }

    /** The next activity that the app starts, of that class, started as a phone would. */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        return startedScreen(type).get();
    }

    /** The same, with the controller of its life cycle. */
    static <T extends Activity> ActivityController<T> startedScreen(Class<T> type) throws Exception {
        // A one-element array lets the lambda hand out the matching intent, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        await(() -> {
            Intent i;
            // Drains the queue: intents of other classes popped before the match are dropped, so a
            // later started() call for one of those classes will not find it.
            while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The activity is built from the very intent the app started, so its extras reach it as on
        // a phone.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** A tap on the link of that id of the page that the web view shows. */
    private static void tapLink(WebView webView, String id) throws Exception {
        // The page is fetched again from the URL the web view last loaded, and its anchor is found
        // in the raw HTML.
        String page = shadowOf(webView).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Needs id and href adjacent and in that order, e.g. id="paypal_cancel" href="…" captures
        // the href.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue("the page has a link " + id, m.find());
        // Undoes HTML escaping in the href, e.g. "?a=1&amp;b=2" becomes "?a=1&b=2", before it is
        // parsed as a URL.
        String link = m.group(1).replace("&amp;", "&");
        // Shaped like a user's tap on a main-frame link (a gesture, no redirect, GET), the kind of
        // navigation a WebViewClient checks.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(link); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The app's client sees the link first; only if it does not take over the URL is it loaded
        // in the web view, as WebView itself would.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request)) webView.loadUrl(link);
    }

    static JSONObject lastOrder() throws Exception {
        JSONArray orders = new JSONObject(StandInServer.state()).getJSONArray("orders");
        return orders.length() == 0 ? null : orders.getJSONObject(orders.length() - 1);
    }

    /**
     * Depth-first, pre-order search from the decor view; the first match wins, or null if there is
     * none.
     */
    static <T extends View> T find(Activity activity, Class<T> type) {
        List<T> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, all);
        return all.isEmpty() ? null : all.get(0);
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // A matching ViewGroup is kept, and its children are still searched.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    static boolean shows(Activity activity, String text) {
        List<TextView> all = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, all);
        // A substring match on shown TextViews, unlike click, which needs the whole text.
        for (TextView tv : all) if (tv.isShown() && tv.getText().toString().contains(text)) return true;
        return false;
    }

    /** Clicks the nearest clickable view holding this text. */
    static void click(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView tv : all) {
            if (tv.isShown() && text.equals(tv.getText().toString())) {
                View v = tv;
                while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
                assertNotNull("\"" + text + "\" can be clicked", v);
                v.performClick();
                // Runs the work posted by the click on the main looper before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no shown TextView has exactly this text.
        fail("\"" + text + "\" is not shown");
    }

    // endregion

    @Test
    public void payPalCancelledThenApprovedOnItsPage() throws Exception {
        openCheckout();
        proceedWith("Paypal");

        // Cancel on PayPal's page: back in the checkout with the code's message, the order unpaid.
        CommercePaymentExternalAuthorizationActivity page = started(CommercePaymentExternalAuthorizationActivity.class);
        tapLink(page.findViewById(R.id.view_webview), "paypal_cancel");
        // The approval page closes itself as soon as the cancel link is followed.
        assertTrue(page.isFinishing());
        CommercePaymentLoadingCallbackActivity callback = started(CommercePaymentLoadingCallbackActivity.class);
        // The callback screen finishes before the checkout shows the failed-payment message.
        await(callback::isFinishing);
        await(() -> shows(checkout, Languages.getShopErrorPaymentFailed()));
        assertEquals("ONGOING", lastOrder().getString("status"));

        // Proceed again and approve: the payment is executed and the confirmation opens.
        find(checkout, CommerceCheckoutOrderItemsTotalView.class).proceedButton.performClick();
        // The second Proceed reuses the method and the ticked terms of the same checkout; nothing
        // is picked again.
        page = started(CommercePaymentExternalAuthorizationActivity.class);
        tapLink(page.findViewById(R.id.view_webview), "paypal_approve");
        started(CommercePaymentLoadingCallbackActivity.class);
        paidToTheConfirmation();
    }

    /** The confirmation that the payment opens shows the order's number; the order is paid. */
    static void paidToTheConfirmation() throws Exception {
        CommercePaymentSuccessActivity success = started(CommercePaymentSuccessActivity.class);
        await(() -> shows(success, lastOrderNumber()));
        assertEquals("PAID", lastOrder().getString("status"));
    }

    /** The stand-in's shop offers these payment services too. */
    @SuppressWarnings("unchecked")
    private static void offer(String... services) throws Exception {
        Object backend = StandInServer.backend();
        java.lang.reflect.Field seed = backend.getClass().getDeclaredField("seed");
        seed.setAccessible(true);
        ((List<Object>) ((Map<String, Object>) seed.get(backend)).get("payment_services")).addAll(List.of(services));
    }

    private static String lastOrderNumber() {
        try {
            // Any failure becomes an unchecked IllegalStateException.
            return lastOrder().getString("order_number");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void offlinePaymentValidatesTheOrderOnItsConfirmation() throws Exception {
        openCheckout();
        proceedWith(Languages.getCommerceCheckoutOfflinePayment());
        // With no provider page, the confirmation opens straight after Proceed.
        CommercePaymentSuccessActivity success = started(CommercePaymentSuccessActivity.class);
        // The text is the offline confirmation with its [EMAIL] placeholder replaced by the
        // shopper's address.
        String text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", "alice@shop.example");
        await(() -> shows(success, text));
        // The checkout finishes once the confirmation is started.
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void mercadoPagoRejectedThenApprovedOnItsPage() throws Exception {
        openCheckout();
        proceedWith(Languages.getCommerceCheckoutMercado());

        // A rejected collection is not sent to the backend: the screens close, the order unpaid.
        MercadoPagoPaymentExternalAuthorizationActivity page = started(MercadoPagoPaymentExternalAuthorizationActivity.class);
        tapLink(page.findViewById(com.obvizo.v2.payment.mercadopago.R.id.view_payment_webview), "mercadopago_reject");
        MercadoPagoPaymentLoadingCallbackActivity callback = started(MercadoPagoPaymentLoadingCallbackActivity.class);
        // Checked at once, without a wait: a rejected collection finishes the callback on its
        // start.
        assertTrue(callback.isFinishing());
        assertEquals("ONGOING", lastOrder().getString("status"));
        // The checkout's paying flag is back to false, so Proceed can be pressed again.
        assertEquals(false, ((CommerceCheckoutFragment) checkout.getCheckoutFragment()).mViewModel.getMIsPayingLoadingLiveData().getValue());

        // Approved: executed, then the confirmation.
        find(checkout, CommerceCheckoutOrderItemsTotalView.class).proceedButton.performClick();
        page = started(MercadoPagoPaymentExternalAuthorizationActivity.class);
        tapLink(page.findViewById(com.obvizo.v2.payment.mercadopago.R.id.view_payment_webview), "mercadopago_approve");
        started(MercadoPagoPaymentLoadingCallbackActivity.class);
        paidToTheConfirmation();
    }

    @Test
    public void mercadoPagoPendingEndsOnItsOfflineConfirmation() throws Exception {
        openCheckout();
        proceedWith(Languages.getCommerceCheckoutMercado());
        MercadoPagoPaymentExternalAuthorizationActivity page = started(MercadoPagoPaymentExternalAuthorizationActivity.class);
        // A pending collection ends on the same offline confirmation as the offline method, not on
        // the order number.
        tapLink(page.findViewById(com.obvizo.v2.payment.mercadopago.R.id.view_payment_webview), "mercadopago_pending");
        started(MercadoPagoPaymentLoadingCallbackActivity.class);
        CommercePaymentSuccessActivity success = started(CommercePaymentSuccessActivity.class);
        String text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", "alice@shop.example");
        await(() -> shows(success, text));
        assertEquals("PENDING", lastOrder().getString("status"));
    }

    @Test
    public void googlePayStaysHiddenWhenNotReadyToPay() throws Exception {
        // Google Pay and one-click are added to the shop's services before the checkout loads.
        offer("gpay", "oneclick");
        openCheckout();
        // Paypal being shown proves the method rows were drawn, so the missing Google Pay label
        // below is meaningful.
        assertTrue(shows(checkout, "Paypal"));
        assertTrue("no Google Pay button", !shows(checkout, "Google Pay"));
    }

    @Test
    public void stripeElementsLeftUnpaidThenPaidAnotherWay() throws Exception {
        offer("stripe_elements");
        openCheckout();
        proceedWith(Languages.getCommerceCheckoutStripeOtherMethods());

        // Stripe's sheet opens on the backend's payment intent and is left unpaid: the checkout
        // stops paying, the order stays unpaid.
        CommerceCheckoutViewModel viewModel = ((CommerceCheckoutFragment) checkout.getCheckoutFragment()).mViewModel;
        // Both must hold: the confirm-intent response has arrived and the paying flag is false.
        await(() -> viewModel.getMStripeConfirmPaymentIntentResponseLiveData().getValue() != null
                && Boolean.FALSE.equals(viewModel.getMIsPayingLoadingLiveData().getValue()));
        assertEquals("ONGOING", lastOrder().getString("status"));

        // Another method pays.
        proceedWith(Languages.getCommerceCheckoutOfflinePayment());
        // A new confirmation opens on the same checkout after Stripe was left unpaid.
        CommercePaymentSuccessActivity success = started(CommercePaymentSuccessActivity.class);
        await(() -> shows(success, lastOrderNumber()));
        TestApp.settle();
    }
}
