package com.obvizo.v2.commerce.core.users.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My push history (J10), reached when logged in: the shop's pushes of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushHistoryScreenTest {

    private static final String PROFILE_SECTION = "9";

    /** Outcome of one user request: null while running, "" on success, else the error. */
    private static class Outcome implements GBApiUserManager.GBApiUserListener {
        String result;

        @Override
        public void onRequestSuccess() {
            result = "";
        }

        @Override
        public void onRequestFailed(String error) {
            result = error == null ? "null" : error;
        }
    }

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        StandInServer.reset();
        Field instance = GBApiUserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, new GBApiCommerceUserManager());
        GBAppUser.instance().resetUser();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Outcome login = new Outcome();
        GBApiCommerceUserManager.instance().doInternLogin(host, "alice@shop.example", "alice-pass-1", login);
        await(() -> login.result != null);
        assertEquals("", login.result);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    @Test
    public void theShopsPushesAreListed() throws Exception {
        ProfileCustomerPushActivity.startActivity(host, PROFILE_SECTION, false);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ProfileCustomerPushActivity.class.getName(), started.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(ProfileCustomerPushActivity.class, started).setup().get();
        ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        assertTrue(list.getAdapter().getCount() >= 2);
    }
}
