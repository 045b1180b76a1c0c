/*
 * Verifies that push subscription choices survive a save and a reload. setUp resets the server and
 * writes a device token into the app's stat preferences before any screen loads. open() puts the
 * settings fragment into a plain host activity and waits for its switches, cell() finds a switch
 * by push id, and saveButton() searches the window for the navbar button titled with the localized
 * save label. The test flips one switch, saves, checks that no toast appeared, then opens a fresh
 * fragment and reads the stored state.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushSettingsFragment;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.v1.profile.views.GBProfilePushSwitch;
import com.obvizo.v2.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choose which pushes to receive: a switch changed and saved holds at the next load. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsScreenTest {

    private static final String PROFILE_SECTION = "9";

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        // Resetting after start clears push choices saved by earlier tests, so the first load sees
        // the server's initial data.
        StandInServer.ensureStarted();
        StandInServer.reset();
        // The token goes under the sandbox-prefixed preferences name. commit writes it
        // synchronously, so it is stored before the fragment is opened.
        GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString("deviceToken", "device-push-test").commit();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private LinearLayout open() throws InterruptedException {
        Fragment fragment = ProfileCustomerPushSettingsFragment.newInstance(PROFILE_SECTION);
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        // replace makes a second open() swap out the first fragment instead of stacking on it.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        LinearLayout list = fragment.getView().findViewById(R.id.shop_profile_pushs_settings_list);
        // The switches are added after the settings load. Waiting until the list is visible and
        // has children ensures cell() has something to search.
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    /**
     * Linear scan comparing each child's push id. Every child is cast to GBProfilePushSwitch, so a
     * child of any other type fails the cast. An unknown id throws an AssertionError naming that
     * id.
     */
    private static GBProfilePushSwitch cell(LinearLayout list, String pushId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            GBProfilePushSwitch cell = (GBProfilePushSwitch) list.getChildAt(i);
            if (pushId.equals(cell.getPushId())) return cell;
        }
        throw new AssertionError("no switch " + pushId);
    }

    /**
     * Depth-first search. A view matches when it is a CommonNavbarButton whose title equals
     * Languages.getSave(); otherwise each child of a ViewGroup is searched in order and the first
     * match is returned. It returns null when nothing matches, which the test asserts against.
     */
    private static CommonNavbarButton saveButton(View v) {
        if (v instanceof CommonNavbarButton && Languages.getSave().contentEquals(((CommonNavbarButton) v).getTitleTextView().getText())) {
            return (CommonNavbarButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CommonNavbarButton found = saveButton(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aChangedSwitchHoldsAfterSave() throws Exception {
        LinearLayout list = open();
        GBProfilePushSwitch orders = cell(list, "push-orders");
        assertFalse(orders.isChecked());
        orders.performClick();
        assertTrue(orders.isChecked());

        CommonNavbarButton save = saveButton(host.getWindow().getDecorView());
        assertNotNull(save);
        assertTrue(save.isEnabled());
        // The toast count is taken just before the save, so only toasts raised by the save change
        // it.
        int toasts = ShadowToast.shownToastCount();
        save.performClick();
        // The sleep gives the save's request time to finish. Idling the main looper then runs its
        // posted callbacks, including any error toast, before the count is compared.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no error toast", ShadowToast.shownToastCount() == toasts);

        // A new fragment loads the settings again, so the checked states read here reflect what
        // was saved, not the old views.
        LinearLayout again = open();
        assertTrue(cell(again, "push-orders").isChecked());
        assertTrue(cell(again, "push-news").isChecked());
    }
}
