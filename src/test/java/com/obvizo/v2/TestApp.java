package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.stubs.StandInServer;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: waiting for the app's background work, and a logged-in shopper. */
public final class TestApp {

    /**
     * Must match the shopper seeded in StandInServer's state; shopper() looks her up by this
     * email.
     */
    public static final String EMAIL = "alice@shop.example";
    public static final String PASSWORD = "alice-pass-1";

    /** The login task holds its listener weakly: the last one is kept here. */
    private static GBApiUserManager.GBApiUserListener loginListener;

    private TestApp() {
    }

    /** Runs the main thread until the condition holds (15 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(15000, condition);
    }

    /** Runs the main thread until the condition holds (that many milliseconds at most). */
    public static void await(long millis, BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, because background threads keep running while the main looper is
        // idled.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Runs what was posted to the main thread, so LiveData posts and callbacks land before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Gives background threads time to finish between rounds.
            Thread.sleep(20);
        }
        // Throws an AssertionError, which some callers catch to add detail to the failure.
        fail("condition not met in time");
    }

    /**
     * Lets the app's background requests come back and land on the main thread. A test ends with
     * it: Robolectric drops what is left on the main looper between tests, and a LiveData of the
     * app's singletons whose posted value never landed takes no later post.
     */
    public static void settle() throws InterruptedException {
        // Both pools are cast to ThreadPoolExecutor to read their active count and queue.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        GBThreadPoolExecutor requests = GBThreadPoolExecutor.instance();
        long end = System.currentTimeMillis() + 15000;
        // Needs 5 quiet rounds in a row, about 200 ms at 40 ms each, because a landed response can
        // queue more work. After 15 s it gives up without failing.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; Thread.sleep(40)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()
                    || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            // Any busy round starts the count again.
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** After a test: the app's requests landed, the stand-in's data as seeded, the app's shop data dropped. */
    public static void resetShop() throws Exception {
        // Settles first so no request in flight lands on the reset data.
        settle();
        StandInServer.reset();
        CommerceRepository.getInstance().resetData();
        // Settles again so whatever the reset posts has landed before the next test.
        settle();
    }

    /** A fresh commerce user manager, as the app's start makes it. */
    public static GBApiCommerceUserManager newUserManager() throws Exception {
        // The field name "mInstance" must stay as it is. Replacing the instance makes instance()
        // below return the new manager.
        Field instance = GBApiUserManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, new GBApiCommerceUserManager());
        return GBApiCommerceUserManager.instance();
    }

    /** Outcome of one user request: null while running, "" on success, else the error. */
    public static class Outcome implements GBApiUserManager.GBApiUserListener {
        public volatile String result;

        @Override
        public void onRequestSuccess() {
            result = "";
        }

        @Override
        public void onRequestFailed(String error) {
            // A null error still ends the wait, because result must become non-null.
            result = error == null ? "null" : error;
        }
    }

    /** Logs in through the user manager; gives "" on success, else the error shown. */
    public static String logIn(Activity from, String email, String password) throws Exception {
        Outcome outcome = new Outcome();
        // Kept here so the listener is not collected before the login calls back.
        loginListener = outcome;
        GBApiUserManager.instance().doInternLogin(from, email, password, outcome);
        await(() -> outcome.result != null);
        return outcome.result;
    }

    /** Logs in the seed's shopper. */
    public static void logIn(Activity from) throws Exception {
        assertEquals("", logIn(from, EMAIL, PASSWORD));
    }

    /** The seed's shopper logged in afresh, the shop's infos loaded; gives the activity she logged in from. */
    public static FragmentActivity loggedInShopper() throws Exception {
        StandInServer.ensureStarted();
        // Server data is reset first, then a fresh manager and user, so the login starts from the
        // seed.
        StandInServer.reset();
        newUserManager();
        GBAppUser.instance().resetUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommerceRepository.getInstance().loadCommerceInfos();
        // The shop's infos are in before the login starts.
        await(() -> CommerceRepository.getInstance().getCommerceInfos().getValue() != null);
        logIn(host);
        return host;
    }

    /** The start of a screen of the profile section (9), as its hub and its links start it. */
    public static Intent profileScreen(ProfileCustomerActivity.ProfileScreenType type) {
        return new Intent(RuntimeEnvironment.getApplication(), ProfileCustomerActivity.class)
                .putExtra("screen_extra", type).putExtra("sectionId", "9");
    }

    /** The seed's shopper as the stand-in holds her. */
    public static JSONObject shopper() throws Exception {
        // StandInServer.state() is JSON with a "users" array.
        JSONArray users = new JSONObject(StandInServer.state()).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (EMAIL.equals(users.getJSONObject(i).getString("email"))) return users.getJSONObject(i);
        }
        throw new AssertionError("no seed shopper");
    }
}
