/*
 * Tests the change-password fragment on a bare FragmentActivity after StandInServer is started, a
 * fresh user manager is made and the app user is reset. The save helper types the three fields,
 * taps Save and returns the newest toast or null, so each call in the first test checks which
 * validation message wins for one set of inputs. The second test signs a user up, changes the
 * password through the screen, logs out and checks that only the new password logs in.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.TestApp.Outcome;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerChangePasswordFragment;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Change my password: each check in the code's order, then the change against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordScreenTest {

    private GBApiCommerceUserManager manager;
    private FragmentActivity host;


    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // The manager from TestApp.newUserManager is the one used for sign-up and logout in the
        // second test.
        manager = TestApp.newUserManager();
        GBAppUser.instance().resetUser();
        // A plain host with no profile screen around it; open() adds the fragment to its content
        // view.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Waits for the outcome's result to become non-null and returns it; the callers expect an
     * empty string for success.
     */
    private String await(Outcome outcome) throws InterruptedException {
        TestApp.await(() -> outcome.result != null);
        return outcome.result;
    }

    private ProfileCustomerChangePasswordFragment open() {
        ProfileCustomerChangePasswordFragment fragment = ProfileCustomerChangePasswordFragment.newInstance("profile");
        // commitNow runs the transaction at once, so the fields can be looked up as soon as open()
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Types the three passwords, taps Save and gives the toast shown (null if none). */
    private String save(ProfileCustomerChangePasswordFragment fragment, String current, String next, String repeat) {
        ((GBProfileBasicField) fragment.getView().findViewById(R.id.profile_current_password_field)).getEditText().setText(current);
        ((GBProfileBasicField) fragment.getView().findViewById(R.id.profile_new_password_field)).getEditText().setText(next);
        ((GBProfileBasicField) fragment.getView().findViewById(R.id.profile_repeat_new_password_field)).getEditText().setText(repeat);
        // Counting before the click tells a new toast apart from an older one with the same text;
        // null is returned when no toast appeared.
        int toasts = ShadowToast.shownToastCount();
        fragment.getView().findViewById(R.id.profile_save_button).performClick();
        // idle runs what the click queued on the main looper, so a validation toast is already
        // shown when the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void eachCheckShowsItsMessageInTheCodesOrder() {
        ProfileCustomerChangePasswordFragment fragment = open();
        // Each input passes every earlier check and fails only the next one: empty current, empty
        // repeat, a space, a colon (also given the spaces message), 5 characters against a minimum
        // of 8, a repeat that differs, then a new password equal to the current one.
        assertEquals(Languages.getEnterCurrentPass(), save(fragment, "", "", ""));
        assertEquals(Languages.getEnterAndConfirmNewPass(), save(fragment, "old-pass-1", "new-pass-1", ""));
        assertEquals(Languages.getSpacesNotAllowed(), save(fragment, "old-pass-1", "new pass 1", "new pass 1"));
        assertEquals(Languages.getSpacesNotAllowed(), save(fragment, "old-pass-1", "new:pass1", "new:pass1"));
        assertEquals(Languages.getPasswordLengthError(8), save(fragment, "old-pass-1", "short", "short"));
        assertEquals(Languages.getPassNotTheSame(), save(fragment, "old-pass-1", "new-pass-1", "new-pass-2"));
        assertEquals(Languages.getShopPasswordMustBeDifferent(), save(fragment, "old-pass-1", "old-pass-1", "old-pass-1"));
    }

    @Test
    public void theNewPasswordHoldsAtTheNextLogIn() throws Exception {
        Outcome signup = new Outcome();
        // Signs a user up so a known current password exists; the empty result confirms the
        // account was made before the screen opens.
        manager.doInternCreate(host, "", "erin@shop.example", "erin-pass-1", signup);
        assertEquals("", await(signup));

        ProfileCustomerChangePasswordFragment fragment = open();
        int toasts = ShadowToast.shownToastCount();
        save(fragment, "erin-pass-1", "erin-pass-2", "erin-pass-2");
        // This save reaches the server, so its toast can come after save() returns; the await
        // waits for it instead of using save's return value.
        TestApp.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(Languages.getShopChangePasswordSuccess(), ShadowToast.getTextOfLatestToast());
        // A successful change finishes the host.
        assertTrue(host.isFinishing());

        Outcome logout = new Outcome();
        manager.doLogout(host, logout);
        await(logout);
        // After logout the old password gets a non-empty error back, while the new one logs in
        // with an empty result.
        assertFalse(TestApp.logIn(host, "erin@shop.example", "erin-pass-1").isEmpty());
        assertEquals("", TestApp.logIn(host, "erin@shop.example", "erin-pass-2"));
    }
}
