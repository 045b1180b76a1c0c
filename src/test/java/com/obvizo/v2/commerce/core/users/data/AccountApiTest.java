/*
 * Calls GBApiCommerceUserManager and the JWT helpers directly, with no screens, against
 * StandInServer: sign-up, logout and login, token refresh, anonymous tokens, a refused password
 * and a password reset. Listener-based calls report into a TestApp.Outcome, whose result stays
 * null until the call answers and equals "" on success, so the local await returns it for
 * comparison.
 */
package com.obvizo.v2.commerce.core.users.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.TestApp.Outcome;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account calls of the user manager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private Activity activity;
    private GBApiCommerceUserManager manager;


    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the shop module's user manager, as its bridge's generateAPIUserManager() gives it
        manager = TestApp.newUserManager();
        // The app user is reset after the new manager is made, so no user left by an earlier test
        // counts as logged in.
        GBAppUser.instance().resetUser();
    }

    /** Leaves nobody logged in and the stand-in's accounts as seeded. */
    @After
    public void tearDown() throws Exception {
        // Settling between steps lets the logout's work and the server reset finish before the
        // next step or test.
        TestApp.settle();
        GBApiUserManager.instance().doLocalLogout();
        TestApp.settle();
        StandInServer.reset();
        TestApp.settle();
    }

    /**
     * An overload of TestApp.await that polls until the outcome has a result, then returns it.
     */
    private static String await(Outcome outcome) throws InterruptedException {
        TestApp.await(() -> outcome.result != null);
        return outcome.result;
    }

    @Test
    public void signUpLogOutLogIn() throws Exception {
        Outcome signup = new Outcome();
        manager.doInternCreate(activity, "", "carol@shop.example", "carol-pass-1", signup);
        // Success must leave the new account logged in, with its email on the app user and a JWT
        // stored.
        assertEquals("", await(signup));
        assertTrue(manager.isLoggedIn());
        assertEquals("carol@shop.example", GBAppUser.instance().getEmail());
        assertNotNull(JWTokenManager.instance().getCurrentJwToken());

        Outcome logout = new Outcome();
        manager.doLogout(activity, logout);
        assertEquals("", await(logout));
        assertFalse(manager.isLoggedIn());

        // TestApp.logIn returns the error message, empty on success; the manager must then
        // remember the address as its last valid login.
        assertEquals("", TestApp.logIn(activity, "carol@shop.example", "carol-pass-1"));
        assertTrue(manager.isLoggedIn());
        assertEquals("carol@shop.example", manager.getLastValidLogin());

        // the user's token is refreshed for a new one
        String token = JWTokenManager.instance().getCurrentJwToken();
        assertTrue(manager.doRefreshTokenSync());
        assertNotEquals(token, JWTokenManager.instance().getCurrentJwToken());
    }

    @Test
    public void callsWithoutTokenGetAnAnonymousOne() throws Exception {
        // The stored token is cleared first, so any token present after the call was obtained by
        // AuthJWTRequests.get itself.
        JWTokenManager.instance().cleanToken();
        HttpResultAuth result = AuthJWTRequests.get(GBapiUserCommerceRequestUtils.getGetUserUrl(), null);
        // nobody is logged in: the account is refused, but the call carried an anonymous token
        assertEquals(401, result.getHTTPCode());
        assertNotNull(JWTokenManager.instance().getCurrentJwToken());
    }

    @Test
    public void wrongPasswordGetsTheServerMessage() throws Exception {
        // Only checks that some message came back and nobody logged in, not its wording.
        String error = TestApp.logIn(activity, "alice@shop.example", "not-her-password");
        assertFalse(error.isEmpty());
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Outcome forgot = new Outcome();
        manager.doForgotPassword(activity, "alice@shop.example", forgot);
        assertEquals("", await(forgot));

        // the token the reset mail would carry
        JSONObject resetTokens = new JSONObject(StandInServer.state()).getJSONObject("reset_tokens");
        // StandInServer.state() is the server's JSON state, and reset_tokens maps each reset token
        // to its user id. Exactly one entry must exist, so a token left by another test would fail
        // this check; teardown's server reset prevents that.
        assertEquals(1, resetTokens.length());
        String token = resetTokens.keys().next();
        String userId = resetTokens.getString(token);

        Outcome reset = new Outcome();
        manager.doResetPassword(activity, "alice-new-pass", userId, token, reset);
        assertEquals("", await(reset));

        // Logging in with the new password proves the reset took effect; teardown then restores
        // the seeded accounts.
        assertEquals("", TestApp.logIn(activity, "alice@shop.example", "alice-new-pass"));
    }
}
