/*
 * Opens the account hub fragment on a logged-in shopper's activity and reads its row container,
 * whose children carry a tag naming their row type. The first test checks which types are visible
 * and in what order, then taps ORDERS and inspects the intent recorded on the host. The second
 * test taps LOGOUT, confirms the dialog and waits for the user manager to report that no one is
 * logged in.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileListCustomerFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account hub: its rows in the code's order, a row opening its screen, and log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileHubTest {

    /**
     * Section id handed to the hub; the ORDERS intent must carry it back as sectionId.
     */
    private static final String PROFILE_SECTION = "9";

    private GBApiCommerceUserManager manager;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        host = TestApp.loggedInShopper();
        manager = GBApiCommerceUserManager.instance();
    }

    private ViewGroup openHub() {
        ProfileListCustomerFragment hub = ProfileListCustomerFragment.newInstance(PROFILE_SECTION);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commitNow();
        // idle after commitNow so anything the fragment queued while opening has run before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getView().findViewById(R.id.profile_buttons_container);
    }

    /** The rows shown, by the name of their type. */
    private static List<String> rows(ViewGroup buttons) {
        // Only tagged children with VISIBLE visibility count, so the list holds the displayed row
        // types in layout order.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child.getTag() != null && child.getVisibility() == View.VISIBLE) rows.add(child.getTag().toString());
        }
        return rows;
    }

    /**
     * Finds a row by tag whatever its visibility, and fails the test, naming the type, when no
     * child carries it.
     */
    private static View row(ViewGroup buttons, String type) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child.getTag() != null && type.equals(child.getTag().toString())) return child;
        }
        throw new AssertionError("no row " + type);
    }

    @Test
    public void theRowsComeInTheCodesOrderAndOpenTheirScreens() throws Exception {
        ViewGroup buttons = openHub();
        // Whether the loyalty row shows follows the shop's loyalty_program_enabled flag, so the
        // expectation is read from the loaded infos.
        boolean loyalty = CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled;
        List<String> rows = rows(buttons);
        assertEquals(loyalty, rows.contains("LOYALTY_REWARDS"));
        assertFalse("the push row is never shown", rows.contains("PUSH"));
        assertFalse("the wishlist is always skipped", rows.contains("WISHLIST"));
        // Only relative order is checked, so rows that depend on the shop may sit between these.
        assertTrue(rows.indexOf("ORDERS") < rows.indexOf("INFOS"));
        assertTrue(rows.indexOf("INFOS") < rows.indexOf("ADDRESSES"));
        assertEquals("LOGOUT", rows.get(rows.size() - 1));

        row(buttons, "ORDERS").performClick();
        // Under Robolectric the click only records the intent; getNextStartedActivity returns the
        // first one recorded.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ProfileCustomerActivity.class.getName(), started.getComponent().getClassName());
        // The screen type travels as a Serializable extra under screen_extra.
        assertEquals(ProfileCustomerActivity.ProfileScreenType.ORDERS, started.getSerializableExtra("screen_extra"));
        assertEquals(PROFILE_SECTION, started.getStringExtra("sectionId"));
    }

    @Test
    public void logOutAsksThenEndsTheLogin() throws Exception {
        ViewGroup buttons = openHub();
        row(buttons, "LOGOUT").performClick();
        // The LOGOUT tap only shows a confirm dialog; the logout happens once its positive button
        // is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirm dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out finishes asynchronously, so the test polls isLoggedIn until it turns false.
        await(() -> !manager.isLoggedIn());
    }
}
