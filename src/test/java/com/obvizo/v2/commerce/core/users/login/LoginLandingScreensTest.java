/*
 * Shows the long, short and social login landing fragments in a host activity and checks where
 * their buttons lead, then drives the profile section's social login through to the customer
 * profile. The long and short templates start LoginOrSignupV2Activity, with "isSignup" false for
 * log in and true for sign up. The social template starts nothing on log in, because it logs in
 * from its own fields. Setup resets StandInServer, the user manager and the app user, so each test
 * starts logged out with the seeded accounts.
 */
package com.obvizo.v2.commerce.core.users.login;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.login.activities.LoginForgotPasswordV2Activity;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.login.fragment.GBUserApiLoginListener;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2LongFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2ShortFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2SocialFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileListCustomerFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login landing screens in their three templates, and the social one's inline login in front of the profile. */
@RunWith(RobolectricTestRunner.class)
public class LoginLandingScreensTest {

    /**
     * The social test expects its login fragment under a tag equal to this section id.
     */
    private static final String PROFILE_SECTION = "9";

    private FragmentActivity host;
    private final boolean[] loggedIn = {false};
    private final GBUserApiLoginListener listener = () -> loggedIn[0] = true;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        StandInServer.reset();
        TestApp.newUserManager();
        GBAppUser.instance().resetUser();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * commitNow attaches the fragment synchronously in place of the content view, and idling the
     * main looper runs what it posted, so callers can click its views at once.
     */
    private Fragment show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Log in opens the modal in its log-in form, sign up (when shown) in its sign-up form. */
    private void buttonsOpenTheModal(Fragment fragment) {
        // getNextStartedActivity gives null when nothing was started, which is what the social
        // branch expects. It also removes the intent from the queue, so each check sees only the
        // start caused by its own click.
        fragment.getView().findViewById(R.id.login_login_button).performClick();
        Intent login = shadowOf(fragment.getActivity()).getNextStartedActivity();
        if (fragment instanceof UserLoginV2SocialFragment) {
            assertEquals(null, login);
        } else {
            assertNotNull(login);
            assertEquals(LoginOrSignupV2Activity.class.getName(), login.getComponent().getClassName());
            // The default is true, so an intent without the extra fails this check rather than
            // passing by default; the sign-up check below uses false for the same reason.
            assertEquals(false, login.getBooleanExtra("isSignup", true));
        }
        // The sign-up click is made only when the layout has the button and it is shown, so a
        // template without a visible one passes on the log-in check alone.
        if (fragment.getView().findViewById(R.id.login_signup_button) != null
                && fragment.getView().findViewById(R.id.login_signup_button).isShown()) {
            fragment.getView().findViewById(R.id.login_signup_button).performClick();
            Intent signup = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertNotNull(signup);
            assertEquals(true, signup.getBooleanExtra("isSignup", false));
        }
    }

    @Test
    public void longAndShortTemplatesOpenTheModal() {
        // Each template replaces the previous one in the same host, so the second check runs on a
        // fresh fragment and a fresh start queue.
        buttonsOpenTheModal(show(UserLoginV2LongFragment.newInstance(PROFILE_SECTION, listener, true)));
        buttonsOpenTheModal(show(UserLoginV2ShortFragment.newInstance(PROFILE_SECTION, listener, true)));
    }

    /** The profile's login is the settings' template, the social one: "Forgot password?" opens its screen, and the user logs in inline. */
    @Test
    public void theProfilesSocialLoginLogsInInline() throws Exception {
        HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", PROFILE_SECTION)).setup().get();
        // The lookup waits until the commerce infos have loaded, then finds the section's fragment
        // under a tag equal to PROFILE_SECTION.
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        Fragment fragment = root.getSupportFragmentManager().findFragmentByTag(PROFILE_SECTION);
        assertTrue(fragment instanceof UserLoginV2SocialFragment);
        buttonsOpenTheModal(fragment);
        // The fragment's activity is root, so the starts its clicks cause are read from root's
        // queue.
        fragment.getView().findViewById(R.id.login_forgot_pass_button).performClick();
        assertEquals(LoginForgotPasswordV2Activity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        ((GBTextField) fragment.getView().findViewById(R.id.login_login_edit)).setText(TestApp.EMAIL);
        ((GBTextField) fragment.getView().findViewById(R.id.login_password_edit)).setText(TestApp.PASSWORD);
        // After a successful login, the fragment under the same tag must become the customer
        // profile, which is what the wait observes. The class has no teardown, so the test logs
        // out locally itself, with settles around the logout.
        fragment.getView().findViewById(R.id.login_login_button).performClick();
        await(() -> root.getSupportFragmentManager().findFragmentByTag(PROFILE_SECTION) instanceof ProfileListCustomerFragment);
        TestApp.settle();
        GBApiCommerceUserManager.instance().doLocalLogout();
        TestApp.settle();
    }
}
