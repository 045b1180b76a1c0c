/*
 * Drives the loyalty rewards list and one reward's detail screen for a freshly logged-in user.
 * setUp resets the server, builds a new user manager and clears the user singleton. The test then
 * loads the commerce info, logs in and adds the list fragment. It waits for two rewards, lays out
 * the RecyclerView so a row holder exists, taps that row and builds the detail activity from the
 * captured intent.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.ProfileRewardsListFragment;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My rewards and one reward, for the seed's user, against the stand-in's loyalty API. */
@RunWith(RobolectricTestRunner.class)
public class RewardsScreensTest {

    private static final String PROFILE_SECTION = "9";

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        StandInServer.reset();
        // A new user manager and resetUser clear login state that earlier tests left in the shared
        // singletons.
        TestApp.newUserManager();
        GBAppUser.instance().resetUser();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void myRewardsListTheUsersRewardsAndOneOpensItsDetails() throws Exception {
        // The commerce info is loaded and awaited first, so it is already available when the login
        // and the rewards list run.
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        TestApp.logIn(host);

        ProfileRewardsListFragment fragment = ProfileRewardsListFragment.Companion.newInstance(PROFILE_SECTION);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.rewards_recyclerview);
        // The count of 2 matches the rewards the server returns for this user. The code check at
        // the end accepts either of them.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());

        // An explicit measure and layout at 1080 by 1920 pixels makes the RecyclerView bind its
        // rows. findViewHolderForAdapterPosition returns null for positions that have not been
        // laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        row.itemView.performClick();
        // The start is recorded on the host's shadow rather than launched, so the detail activity
        // is built from this intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("a tap opens the reward", started);
        assertEquals(ProfileRewardDetailActivity.class.getName(), started.getComponent().getClassName());

        ProfileRewardDetailActivity details = Robolectric.buildActivity(ProfileRewardDetailActivity.class, started).setup().get();
        // Idling the main looper lets the loaded reward details reach the views before the code is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String code = ((TextView) details.findViewById(R.id.rewards_detail_code)).getText().toString();
        // Row order is not asserted, so the first row may be either reward and either code passes.
        assertEquals(true, code.equals("REWARD5") || code.equals("REWARD10"));
    }
}
