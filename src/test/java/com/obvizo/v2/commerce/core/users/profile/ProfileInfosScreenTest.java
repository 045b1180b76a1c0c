/*
 * Robolectric tests of ProfileCustomerInfosFragment, the screen that edits the user's info and
 * deletes the account. The fragment is attached to a logged-in host activity in setUp, and the
 * main looper is run so that its fields are filled. save() taps Save and reports only a toast that
 * is new since the tap. The tests walk through the save checks, then confirm that a valid change
 * survives a logout and login, and that account deletion ends the login.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.TestApp.Outcome;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerInfosFragment;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBAppUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit my info with its checks, and delete my account, for the seed's user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfosScreenTest {

    /**
     * The section id handed to the fragment's factory.
     */
    private static final String PROFILE_SECTION = "9";

    private GBApiCommerceUserManager manager;
    private FragmentActivity host;
    private ProfileCustomerInfosFragment fragment;


    @Before
    public void setUp() throws Exception {
        host = TestApp.loggedInShopper();
        manager = GBApiCommerceUserManager.instance();

        fragment = ProfileCustomerInfosFragment.newInstance(PROFILE_SECTION);
        // commitNow attaches the fragment synchronously, and idling the main looper then runs the
        // work it posted, so the fields hold the user's data.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GBProfileBasicField field(int id) {
        return fragment.getView().findViewById(id);
    }

    /** Taps Save and gives the toast shown (null if none). */
    private String save() {
        // Toasts are counted before the tap so that an earlier toast is not mistaken for this
        // save's message.
        int toasts = ShadowToast.shownToastCount();
        fragment.getView().findViewById(R.id.profile_infos_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void eachCheckShowsItsMessageThenTheChangeHolds() throws Exception {
        assertEquals("Alice", field(R.id.profile_infos_firstname_field).getFieldData());

        field(R.id.profile_infos_firstname_field).setText("");
        // An empty first name is refused with its own message before the other fields are checked.
        assertEquals(Languages.getShopErrorFirstnameRequired(), save());
        field(R.id.profile_infos_firstname_field).setText("Alicia");
        field(R.id.profile_infos_email_field).setText("alice-at-shop");
        assertEquals(Languages.getShopInvalidEmailError(), save());
        field(R.id.profile_infos_email_field).setText("alice@shop.example");
        field(R.id.profile_infos_phone_field).setText("123");
        // Only that some message appears is checked here, not its text.
        assertNotNull("a phone of 3 characters is refused", save());
        // A refused save keeps the screen open.
        assertFalse(host.isFinishing());

        field(R.id.profile_infos_phone_field).setText("+33600000000");
        // The update is asynchronous, so save() cannot catch its toast, and the test instead waits
        // for a new toast and the closing screen.
        int toasts = ShadowToast.shownToastCount();
        save();
        await(() -> ShadowToast.shownToastCount() > toasts && host.isFinishing());
        assertEquals(Languages.getProfileInfosUpdated(), ShadowToast.getTextOfLatestToast());
        // The user held in memory has the new name right after the save.
        assertEquals("Alicia", GBAppUser.instance().getCustomer().getFirstName());

        Outcome logout = new Outcome();
        // Logging out and in again reloads the customer from the backend, so the checks below
        // prove the change was stored on the server.
        manager.doLogout(host, logout);
        await(() -> logout.result != null);
        TestApp.logIn(host);
        assertEquals("Alicia", GBAppUser.instance().getCustomer().getFirstName());
        assertEquals("+33600000000", GBAppUser.instance().getCustomer().getPhone());
        // With no birthday given, the formatted birthday is an empty string.
        assertEquals("no birthday was given", "", GBAppUser.instance().getCustomer().getFormattedBday("yyyy-MM-dd"));
    }

    @Test
    public void deleteMyAccountAsksThenEndsTheLogin() throws Exception {
        fragment.getView().findViewById(R.id.profile_infos_confidentiality_button).performClick();
        // The delete button shows a confirm dialog first, and the account goes only after it is
        // confirmed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirm dialog", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion ends the login asynchronously, so the logged-out state is awaited.
        await(() -> !manager.isLoggedIn());

        // A non-empty result from logIn is taken to mean a failed login, which shows that the
        // account no longer exists.
        assertTrue("the account is gone", !TestApp.logIn(host, TestApp.EMAIL, TestApp.PASSWORD).isEmpty());
    }
}
