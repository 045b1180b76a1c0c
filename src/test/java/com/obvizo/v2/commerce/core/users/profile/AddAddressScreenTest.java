/*
 * Drives the add-address fragment inside a host from TestApp.loggedInShopper. The first test
 * blanks the first name, taps Save and expects exactly one new toast with the first-name error
 * while the host keeps running. It then fills the remaining fields, saves again and waits for the
 * host to finish with one more address on the customer. The second test clears the shop infos
 * LiveData before opening the fragment and checks that the company field still takes typed text,
 * restoring the saved value in a finally block.
 */
package com.obvizo.v2.commerce.core.users.profile;

import static com.obvizo.v2.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.TestApp;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBAppUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Add an address: the first invalid field gets its message, then the address is saved. */
@RunWith(RobolectricTestRunner.class)
public class AddAddressScreenTest {

    /**
     * Section id handed to newInstance by both tests.
     */
    private static final String PROFILE_SECTION = "9";

    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        host = TestApp.loggedInShopper();
    }

    @Test
    public void theFirstInvalidFieldIsToldThenTheAddressIsSaved() throws Exception {
        ProfileCustomerAddAddressFragment fragment = ProfileCustomerAddAddressFragment.newInstance(PROFILE_SECTION);
        // commitNow runs the transaction at once rather than on a later looper turn, so the view
        // lookups below can find the fragment's fields.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Baseline taken before any save; the last assert expects exactly before + 1.
        int before = GBAppUser.instance().getCustomer().getAllAddresses().size();
        // The sleep lets work on other threads post to the main looper, and idle then runs all of
        // it before any field is edited.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        GBProfileBasicField firstName = fragment.getView().findViewById(R.id.profile_add_address_firstname_field);
        firstName.setText("");
        // Read just before the click, so the check below counts only the toast this save shows,
        // whatever earlier tests left.
        int toasts = ShadowToast.shownToastCount();
        fragment.getView().findViewById(R.id.profile_add_address_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(Languages.getShopErrorFirstnameRequired(), ShadowToast.getTextOfLatestToast());
        // A rejected save leaves the host running; host finishing is what the second save waits
        // on.
        assertFalse(host.isFinishing());

        firstName.setText("Alice");
        ((GBProfileBasicField) fragment.getView().findViewById(R.id.profile_add_address_address_field)).setText("3 rue des Lilas");
        ((GBProfileBasicField) fragment.getView().findViewById(R.id.profile_add_address_zipcode_field)).setText("69003");
        ((GBProfileBasicField) fragment.getView().findViewById(R.id.profile_add_address_city_field)).setText("Lyon");
        // Same sleep-then-idle as above, so work triggered by the typed text has run before Save
        // is tapped.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        int toasts2 = ShadowToast.shownToastCount();
        fragment.getView().findViewById(R.id.profile_add_address_save_button).performClick();
        // If await gives up with an AssertionError, it is rethrown carrying the newest toast text,
        // but only if a toast appeared after toasts2, so a validation message shows in the
        // failure.
        try {
            await(host::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("not saved; last toast: " + (ShadowToast.shownToastCount() > toasts2 ? ShadowToast.getTextOfLatestToast() : "none"));
        }
        assertEquals(before + 1, GBAppUser.instance().getCustomer().getAllAddresses().size());
    }

    @Test
    public void aCompanyCanBeTypedBeforeTheShopInfosAreLoaded() throws Exception {
        MutableLiveData<GBCommerceBaseInfos> infos = CommerceRepository.getInstance().getCommerceInfos();
        GBCommerceBaseInfos loaded = infos.getValue();
        // A null value here means no shop infos are loaded; the finally block puts the saved value
        // back for later tests.
        infos.setValue(null);
        try {
            ProfileCustomerAddAddressFragment fragment = ProfileCustomerAddAddressFragment.newInstance(PROFILE_SECTION);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            GBProfileBasicField company = fragment.getView().findViewById(R.id.profile_add_address_company_field);
            company.setText("ACME");
            assertEquals("ACME", company.getFieldData());
        } finally {
            infos.setValue(loaded);
        }
    }
}
