package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;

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

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        StandInServer.reset();
        TestApp.newUserManager();
        GBAppUser.instance().resetUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommerceRepository.getInstance().loadCommerceInfos();
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        TestApp.logIn(host);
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
