/*
 * Drives the login, sign-up and forgot-password activities through their views against
 * StandInServer and checks the user manager's state after each. openModal opens
 * LoginOrSignupV2Activity in its log-in or sign-up form through the "isSignup" extra, and fill
 * sets a GBTextField. Success shows as the activity finishing; a failure keeps it open with a
 * toast or a field error. Setup starts the server, makes a fresh user manager and resets the app
 * user.
 */
package com.obvizo.v2.commerce.core.users.login;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.login.activities.LoginForgotPasswordV2Activity;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screens against the backend stand-in's user API. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private GBApiCommerceUserManager manager;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // the shop module's user manager, as its bridge gives it to the core
        manager = TestApp.newUserManager();
        GBAppUser.instance().resetUser();
    }

    private static Activity openModal(boolean signup) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOrSignupV2Activity.class).putExtra("isSignup", signup);
        return Robolectric.buildActivity(LoginOrSignupV2Activity.class, intent).setup().get();
    }

    /**
     * The text is set through GBTextField itself, so the view under this id must be a GBTextField
     * or the cast fails.
     */
    private static void fill(Activity activity, int fieldId, String text) {
        ((GBTextField) activity.findViewById(fieldId)).setText(text);
    }

    @Test
    public void aNewAccountSignsUpLogsOutAndLogsInAgain() throws Exception {
        // The whole form is filled, terms checkbox included, before the button is pressed. Success
        // is awaited as the modal finishing, after which the manager must report the new user
        // logged in.
        Activity signup = openModal(true);
        fill(signup, R.id.login_login_edit, "dora@shop.example");
        fill(signup, R.id.login_password_edit, "dora-pass-1");
        fill(signup, R.id.login_confirm_password_edit, "dora-pass-1");
        ((CheckBox) signup.findViewById(R.id.signup_terms_checkbox)).setChecked(true);
        signup.findViewById(R.id.login_login_or_register_button).performClick();
        await(signup::isFinishing);
        assertTrue(manager.isLoggedIn());
        assertEquals("dora@shop.example", GBAppUser.instance().getEmail());

        // held here: the manager keeps its listener weakly
        final boolean[] loggedOut = {false};
        GBApiUserManager.GBApiUserListener listener = new GBApiUserManager.GBApiUserListener() {
            @Override
            public void onRequestSuccess() {
                loggedOut[0] = true;
            }

            @Override
            public void onRequestFailed(String error) {
                loggedOut[0] = true;
            }
        };
        manager.doLogout(signup, listener);
        // Reading listener in the wait keeps the local listener strongly referenced until its
        // callback has run. Both callbacks set the flag, so a failed logout also ends the wait and
        // is then caught by the isLoggedIn check.
        await(() -> loggedOut[0] && listener != null);
        assertFalse(manager.isLoggedIn());

        Activity login = openModal(false);
        fill(login, R.id.login_login_edit, "dora@shop.example");
        fill(login, R.id.login_password_edit, "dora-pass-1");
        login.findViewById(R.id.login_login_or_register_button).performClick();
        await(login::isFinishing);
        assertTrue(manager.isLoggedIn());
    }

    @Test
    public void aWrongPasswordKeepsTheModalOpenWithTheServersMessage() throws Exception {
        Activity login = openModal(false);
        fill(login, R.id.login_login_edit, "alice@shop.example");
        fill(login, R.id.login_password_edit, "not-her-password");
        // The toast count is taken before the click, so only a toast shown after it ends the wait;
        // the modal must stay open with nobody logged in.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_login_or_register_button).performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(login.isFinishing());
        assertFalse(manager.isLoggedIn());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIllFormedEmailGetsTheValidatorsMessageAndNoRequest() throws Exception {
        Activity login = openModal(false);
        fill(login, R.id.login_login_edit, "not-an-email");
        fill(login, R.id.login_password_edit, "whatever-1");
        login.findViewById(R.id.login_login_or_register_button).performClick();
        // No answer is awaited: the validator rejects the address on the click, so idling the main
        // looper is enough. The field then shows the error, and its message equals the shop's
        // invalid-email text.
        shadowOf(Looper.getMainLooper()).idle();
        GBTextField email = login.findViewById(R.id.login_login_edit);
        assertTrue(email.isError());
        assertEquals(Languages.getShopInvalidEmailError(), email.getInputValidators().getErrorMessage(email.getText()));
        assertFalse(login.isFinishing());
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void forgotPasswordRefusesAnUnknownAddressAndSendsTheMailToAKnownOne() throws Exception {
        Activity forgot = Robolectric.buildActivity(LoginForgotPasswordV2Activity.class).setup().get();
        View send = forgot.findViewById(R.id.view_btn_send);
        // Two rounds run on the same activity. An unknown address brings a toast and keeps the
        // screen open, then a known one finishes it; settle lets the request's remaining work end
        // before the next test.
        fill(forgot, R.id.login_login_edit, "nobody@shop.example");
        int toasts = ShadowToast.shownToastCount();
        send.performClick();
        await(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(forgot.isFinishing());
        fill(forgot, R.id.login_login_edit, "alice@shop.example");
        send.performClick();
        await(forgot::isFinishing);
        TestApp.settle();
    }

    @Test
    public void aRotatedModalShowsOneLoginForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOrSignupV2Activity.class).putExtra("isSignup", false);
        // recreate() destroys and rebuilds the activity as a configuration change would. The
        // container must then hold one child, so no second form fragment sits on top of the
        // restored one.
        Activity login = Robolectric.buildActivity(LoginOrSignupV2Activity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) login.findViewById(R.id.login_or_register_fragment_container)).getChildCount());
    }
}
