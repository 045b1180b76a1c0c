/*
 * setUp logs in through TestApp, resets and reloads shop data, fills the bag with one product
 * variant and pays it in CommerceCheckoutActivity with the option labelled by
 * Languages.getCommerceCheckoutFakePayment. It then waits until StandInServer's state lists the
 * first order as PAID and the reloaded bag is empty. The first test finds that order in My orders,
 * opens its detail screen and taps buy again, expecting one item in the bag and the home screen
 * started on the bag section. The second test builds an order from JSON without pricing details
 * and checks the shipping line of its total cell. tearDown settles pending work, logs out and
 * resets the shop, so each test starts from a fresh setUp.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.await;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.clickText;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.fillBag;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.itemsInBag;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.settle;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.view;
import static com.obvizo.v2.commerce.core.checkout.GuestCheckoutTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.TextView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailItemCell;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailSummaryCell;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailTotalCell;
import com.obvizo.v2.commerce.core.users.profile.views.ProfileCustomerOrdersListCell;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.stubs.StandInServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * My orders: an order paid in the checkout shows in the list with its date and total,
 * opens with its date, payment method and items, and "buy again" puts its items back in the bag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h9000dp")
public class OrdersScreensTest {

    @Before
    public void orderMadeInCheckout() throws Exception {
        StandInServer.ensureStarted();
        TestApp.newUserManager();
        // Logs in on a throwaway activity; each test later builds its own screens.
        TestApp.logIn(Robolectric.buildActivity(Activity.class).setup().get());
        // resetData clears cached shop data before infos are reloaded; the infos are awaited
        // because the date check later reads their date format.
        CommerceRepository.getInstance().resetData();
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        // The product and variant put in the bag; the detail screen later expects one item titled
        // Canvas tote bag.
        fillBag("p-tote", "v-tote");

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The sectionId extra points checkout at the bag module's section, the same id the
        // buy-again check expects at the end.
        intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
        CommerceCheckoutActivity checkout = Robolectric.buildActivity(CommerceCheckoutActivity.class, intent).setup().get();
        // settle between steps lets each screen finish its queued work before its views are
        // searched or clicked.
        settle();
        clickText(checkout.getWindow().getDecorView(), Languages.getCommerceCheckoutFakePayment());
        settle();
        view(checkout.getWindow().getDecorView(), CommerceCheckoutOrderItemsTotalView.class).proceedButton.performClick();
        // Polls StandInServer.state() as JSON and returns true once orders[0].status is PAID; a
        // missing array, field or unparsable state counts as not yet, so the await keeps polling.
        await(() -> {
            try {
                return new JSONObject(StandInServer.state()).getJSONArray("orders").getJSONObject(0).getString("status").equals("PAID");
            } catch (Exception e) {
                return false;
            }
        });
        // Reloads the bag from the server; a paid order leaves it empty, which gives buy again a
        // known starting count of 0.
        CommerceRepository.getInstance().loadCommerceBag();
        await(() -> itemsInBag() == 0);
    }

    @After
    public void tearDown() throws Exception {
        // Both settle calls run, the one from GuestCheckoutTest and TestApp's, so pending UI and
        // background work end before the logout and the shop reset.
        settle();
        TestApp.settle();
        GBApiUserManager.instance().doLocalLogout();
        TestApp.resetShop();
    }

    @Test
    public void orderShowsOpensAndIsBoughtAgain() throws Exception {
        Activity list = Robolectric.buildActivity(ProfileCustomerActivity.class,
                TestApp.profileScreen(ProfileCustomerActivity.ProfileScreenType.ORDERS)).setup().get();
        // The order list fills asynchronously; the test waits for at least one row before counting
        // them.
        await(() -> !views(list.getWindow().getDecorView(), ProfileCustomerOrdersListCell.class).isEmpty());
        List<ProfileCustomerOrdersListCell> rows = views(list.getWindow().getDecorView(), ProfileCustomerOrdersListCell.class);
        assertEquals(1, rows.size());
        ProfileCustomerOrdersListCell row = rows.get(0);
        assertEquals("#1001", row.getNumber().getText().toString());
        // 24.5 + 4.9 = 29.4, the tote's subtotal plus shipping, formatted with the same helper the
        // app uses for prices.
        assertEquals(CommerceUtils.getFormattedPrice(24.5 + 4.9), row.getPrice().getText().toString());
        // made today, shown in the shop's date format
        String today = new SimpleDateFormat(CommerceRepository.getInstance().getCommerceInfos().getValue().gbCommerceDateTimeFormat.dateFormat,
                Locale.getDefault()).format(new Date());
        assertEquals(today, row.getDate().getText().toString());

        row.performClick();
        // The click may start more than one activity; intents are drained until the detail
        // screen's, and null means none matched.
        Intent detail = shadowOf(list).getNextStartedActivity();
        while (detail != null && !ProfileOrderDetailActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = shadowOf(list).getNextStartedActivity();
        }
        assertNotNull("the order opens", detail);
        Activity order = Robolectric.buildActivity(ProfileOrderDetailActivity.class, detail).setup().get();
        await(() -> !views(order.getWindow().getDecorView(), OrderDetailItemCell.class).isEmpty());
        List<OrderDetailItemCell> items = views(order.getWindow().getDecorView(), OrderDetailItemCell.class);
        // One line, for the single tote in the order.
        assertEquals(1, items.size());
        assertEquals("Canvas tote bag", items.get(0).getTitle().getText().toString());
        OrderDetailSummaryCell summary = view(order.getWindow().getDecorView(), OrderDetailSummaryCell.class);
        assertEquals(today, summary.getDateView().getText().toString());
        // The payment method shown is the label of the option chosen in checkout.
        assertEquals(Languages.getCommerceCheckoutFakePayment(), summary.getPaymentMethodView().getText().toString());

        summary.getBuyAgainButtonView().performClick();
        // Buy again puts the tote back, so the bag count goes from 0 to 1.
        await(() -> itemsInBag() == 1);
        settle();
        Intent bag = shadowOf(order).getNextStartedActivity();
        // Same drain as for the detail screen, this time looking for HomeRootActivity.
        while (bag != null && !HomeRootActivity.class.getName().equals(bag.getComponent().getClassName())) {
            bag = shadowOf(order).getNextStartedActivity();
        }
        assertNotNull("the bag opens", bag);
        assertEquals(Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG), bag.getStringExtra("sectionId"));
    }

    /** An order with a shipping cost but no pricing details opens with its shipping line. */
    @Test
    public void anOrderWithoutPricingDetailsShowsItsShipping() throws Exception {
        // Only subtotal, shipping_cost and total are given, with no pricing details; 24.5 + 4.9 =
        // 29.4.
        GBOrder order = new GBOrder(new JSONObject("{\"id\":\"o-1002\",\"order_number\":\"1002\",\"status\":\"PAID\","
                + "\"subtotal\":24.5,\"shipping_cost\":4.9,\"total\":29.4}"));
        // The order reaches the screen as a Parcelable extra under the key order, along with
        // section id 9.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileOrderDetailActivity.class)
                .putExtra("sectionId", "9").putExtra("order", (Parcelable) order);
        Activity detail = Robolectric.buildActivity(ProfileOrderDetailActivity.class, intent).setup().get();
        await(() -> !views(detail.getWindow().getDecorView(), OrderDetailTotalCell.class).isEmpty());
        OrderDetailTotalCell total = view(detail.getWindow().getDecorView(), OrderDetailTotalCell.class);
        // Both the delivery label and its amount must appear even though the order carries only
        // shipping_cost.
        assertEquals(Languages.getCommerceCheckoutOrderShipping(),
                ((TextView) total.findViewById(com.obvizo.v2.commerce.R.id.order_details_delivery)).getText().toString());
        assertEquals(CommerceUtils.getFormattedPrice(4.9),
                ((TextView) total.findViewById(com.obvizo.v2.commerce.R.id.order_details_delivery_content)).getText().toString());
    }
}
