/*
 * Checks the push history screen for a shopper who is already logged in. The screen is started
 * through its own static starter, which Robolectric records as an intent on the host's shadow, and
 * that intent is used to build the real activity. The test waits until the list holds at least two
 * pushes, then taps rows and checks which ones start another screen.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My push history, reached when logged in: the shop's pushes of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushHistoryScreenTest {

    /**
     * Section id passed to ProfileCustomerPushActivity.startActivity. The screen is built from the
     * intent that call produces, so it receives the id through that intent.
     */
    private static final String PROFILE_SECTION = "9";

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        // TestApp supplies a host with a shopper already logged in. The host only launches the
        // screen and catches the intent it starts.
        host = TestApp.loggedInShopper();
    }

    @Test
    public void theShopsPushesAreListed() throws Exception {
        ProfileCustomerPushActivity.startActivity(host, PROFILE_SECTION, false);
        // Robolectric records started activities on the shadow instead of launching them, so the
        // intent is taken from the host and the activity is built from it below.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileCustomerPushActivity.class.getName(), started.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(ProfileCustomerPushActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The list fills asynchronously, so await polls until the adapter exists and holds at
        // least two rows. Without that, the taps on positions 0 and 1 could hit missing rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertTrue(list.getAdapter().getCount() >= 2);

        // the push with no target opens nothing; the shirt's opens its page
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Work queued by the click is allowed to run first, so a late start would be caught by the
        // null check below.
        TestApp.settle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AtomicReference<Intent> next = new AtomicReference<>();
        // The product screen may start only after asynchronous work, so the next started intent is
        // polled for rather than read once.
        await(() -> {
            next.set(shadowOf(screen).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(CatalogProductDetailActivity.class.getName(), next.get().getComponent().getClassName());
    }
}
