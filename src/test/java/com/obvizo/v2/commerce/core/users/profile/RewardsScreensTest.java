package com.obvizo.v2.commerce.core.users.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.ProfileRewardsListFragment;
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

/** My rewards (K1) and one reward (K2), for the seed's user, against the stand-in's loyalty API. */
@RunWith(RobolectricTestRunner.class)
public class RewardsScreensTest {

    private static final String PROFILE_SECTION = "9";

    private GBApiCommerceUserManager manager;
    private FragmentActivity host;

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
        manager = GBApiCommerceUserManager.instance();
        GBAppUser.instance().resetUser();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
    public void myRewardsListTheUsersRewardsAndOneOpensItsDetails() throws Exception {
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        Outcome login = new Outcome();
        manager.doInternLogin(host, "alice@shop.example", "alice-pass-1", login);
        await(() -> login.result != null);
        assertEquals("", login.result);

        ProfileRewardsListFragment fragment = ProfileRewardsListFragment.Companion.newInstance(PROFILE_SECTION);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rewards_recyclerview);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("a tap opens the reward", started);
        assertEquals(ProfileRewardDetailActivity.class.getName(), started.getComponent().getClassName());

        ProfileRewardDetailActivity details = Robolectric.buildActivity(ProfileRewardDetailActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String code = ((TextView) details.findViewById(R.id.rewards_detail_code)).getText().toString();
        assertEquals(true, code.equals("REWARD5") || code.equals("REWARD10"));
    }
}
