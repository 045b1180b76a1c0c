package com.obvizo.v2.commerce.core.users.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.core.data.languages.Languages;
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
import org.robolectric.RuntimeEnvironment;

/** My cards (J8) for a user with none: the empty state, whose button opens the add-card screen. */
@RunWith(RobolectricTestRunner.class)
public class CardsScreenTest {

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

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        StandInServer.reset();
        Field instance = GBApiUserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, new GBApiCommerceUserManager());
        GBAppUser.instance().resetUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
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
    public void noCardShowsTheEmptyStateAndItsButtonOpensAddCard() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileCustomerActivity.class)
                .putExtra("screen_extra", ProfileCustomerActivity.ProfileScreenType.MYCARDS)
                .putExtra("sectionId", PROFILE_SECTION);
        Activity screen = Robolectric.buildActivity(ProfileCustomerActivity.class, intent).setup().get();
        View empty = screen.findViewById(R.id.empty_container);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(Languages.getProfileNoCard(), ((TextView) screen.findViewById(R.id.empty_textview)).getText().toString());

        screen.findViewById(R.id.empty_action_button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ProfileActionScreenActivity.class.getName(), started.getComponent().getClassName());
    }
}
