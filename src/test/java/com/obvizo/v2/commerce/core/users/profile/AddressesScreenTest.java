/*
 * Adds one address for a logged-in shopper through doAddAddress, then opens My addresses and
 * expects two radio rows. Clicking the second row's radio must change the customer's default
 * address id. Tapping the first row's delete control must leave a single address, and it must be
 * the new default. Rows are gathered by a walk of the view tree, so their list order follows the
 * layout.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.TestApp.Outcome;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.views.AbsShopRadioButtonContainer;
import com.obvizo.v2.core.users.data.GBAppUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My addresses: another address made the default, then deleted, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressesScreenTest {

    @Before
    public void setUp() throws Exception {
        FragmentActivity host = TestApp.loggedInShopper();
        Outcome add = new Outcome();
        // This address comes on top of the shopper's own, so the screen is expected to list two
        // rows.
        GBApiCommerceUserManager.instance().doAddAddress(host, add, "Alice", "Martin", "", "", "3 rue des Lilas", "", "69003", "Lyon", "FR", "");
        await(() -> add.result != null);
        // The await only waits for a non-null result; the empty string is what a successful add
        // gives.
        assertEquals("", add.result);
    }

    /**
     * Pre-order walk: a container is added before its children are visited, so rows come out in
     * layout order and nested containers would be added too.
     */
    private static void rows(View v, List<AbsShopRadioButtonContainer<?>> out) {
        if (v instanceof AbsShopRadioButtonContainer) out.add((AbsShopRadioButtonContainer<?>) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void anotherAddressBecomesTheDefaultAndIsDeleted() throws Exception {
        Intent intent = TestApp.profileScreen(ProfileCustomerActivity.ProfileScreenType.ADDRESSES);
        Activity screen = Robolectric.buildActivity(ProfileCustomerActivity.class, intent).setup().get();
        // idle runs the work queued while the screen was set up, so the rows exist before the tree
        // is walked.
        shadowOf(Looper.getMainLooper()).idle();
        List<AbsShopRadioButtonContainer<?>> rows = new ArrayList<>();
        rows(screen.getWindow().getDecorView(), rows);
        assertEquals(2, rows.size());

        // Read before the click so the await has a value to compare with; it must not be null,
        // since the await calls equals on it.
        String oldDefault = GBAppUser.instance().getCustomer().getDefaultAddress();
        // the default is listed first: the second row is the new address
        rows.get(1).getShopRadioView().performClick();
        // Changing the default goes through the backend, so the test polls the customer's default
        // id rather than checking right after the click.
        await(() -> !oldDefault.equals(GBAppUser.instance().getCustomer().getDefaultAddress()));
        String newDefault = GBAppUser.instance().getCustomer().getDefaultAddress();
        assertNotEquals(oldDefault, newDefault);

        // delete the old one: delete mode, then its delete button
        rows.get(0).findViewById(R.id.container_delete).performClick();
        // Polls until one address is left; the remaining one's id must equal the new default.
        await(() -> GBAppUser.instance().getCustomer().getAllAddresses().size() == 1);
        assertEquals(newDefault, GBAppUser.instance().getCustomer().getAllAddresses().get(0).getId());
    }
}
