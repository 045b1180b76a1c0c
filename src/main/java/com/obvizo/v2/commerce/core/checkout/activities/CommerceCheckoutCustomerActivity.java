/*
 * Hosts one checkout customer screen, either addresses or saved cards, chosen from the
 * "screen_extra" intent extra that the two static start helpers set. onCreate adds a close button
 * to the nav bar, and then initFragment picks the fragment and title. If no fragment results, the
 * activity finishes at once. The calling fragment receives the result under the request code its
 * helper used. onStart and onStop move a shared application counter and start or stop stats
 * tracking. finish hides the keyboard and plays the vertical back animation.
 */
package com.obvizo.v2.commerce.core.checkout.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutAddressesFragment;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutCardsFragment;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public class CommerceCheckoutCustomerActivity extends GBNavbarActivity {

    private static final String TAG = CommerceCheckoutCustomerActivity.class.getSimpleName();


    /**
     * UNKNOWN matches no case in initFragment, so that screen leaves the fragment null and the
     * activity finishes.
     */
    public enum CustomerScreenType {
        ADDRESSES, MYCARDS, UNKNOWN
    }
    
    /**
     * Callers read the result with request code {@link CommerceCheckoutFragment#REQUEST_CODE_ADDRESS}. Nothing is started if the fragment is no
     * longer attached to an activity.
     */
    public static void startActivityForAddress(Fragment fragment, String sectionId, String addressId, boolean isShipping) {
        if (fragment.getActivity() != null) {
            FragmentActivity parentActivity = fragment.getActivity();
            Intent intent = new Intent(fragment.getActivity(), CommerceCheckoutCustomerActivity.class);
            // These extra keys must match the ones initFragment reads back.
            intent.putExtra("screen_extra", CustomerScreenType.ADDRESSES);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("resource_id", addressId);
            intent.putExtra("is_shipping", isShipping);
            fragment.startActivityForResult(intent, CommerceCheckoutFragment.REQUEST_CODE_ADDRESS);
            // The forward animation is applied to the calling activity right after the start
            // request.
            NavigationAnimationUtils.overrideForwardAnimation(parentActivity, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        }
    }
    
    /**
     * Request code {@link CommerceCheckoutFragment#REQUEST_CODE_CARD} tells card results apart from address results.
     */
    public static void startActivityForCard(Fragment fragment, String sectionId, String cardId) {
        if (fragment.getActivity() != null) {
            FragmentActivity parentActivity = fragment.getActivity();
            Intent intent = new Intent(fragment.getActivity(), CommerceCheckoutCustomerActivity.class);
            intent.putExtra("screen_extra", CustomerScreenType.MYCARDS);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("resource_id", cardId);
            fragment.startActivityForResult(intent, CommerceCheckoutFragment.REQUEST_CODE_CARD);
            NavigationAnimationUtils.overrideForwardAnimation(parentActivity, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The nav bar is set up before initFragment, which writes the chosen title into it.
        initNavbar();
        initFragment();
    }

    private void initNavbar() {
        CommonNavbarButton close = CommonNavbarButton.createCloseButton(this, mSectionId);

        mNavBar.addLeftButton(close, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button behaves exactly like the back button, so finish and its back
                // animation run on close as well.
                onBackPressed();
            }
        });

        mNavBar.removeClickOnNavbarLogo();
    }

    private void initFragment() {
        String resourceId = null;
        // Defaults to shipping when the extra is missing, which is the case for card screens since
        // their helper never sets it.
        boolean isShipping = true;
        
        String title = null;
        Fragment fragment = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            resourceId = extras.getString("resource_id");
            isShipping = extras.getBoolean("is_shipping", true);
        }
        
        try {
            // A missing extra yields null, and switching on a null enum throws
            // NullPointerException. The catch below then shows a toast, the fragment stays null
            // and the activity finishes.
            CustomerScreenType screenType = (CustomerScreenType) getIntent().getSerializableExtra("screen_extra");

            switch (screenType) {
                case ADDRESSES:
                    if (GBAppUser.instance().getCustomer().hasAddress()) {
                        // If the passed address id fails Utils.isStringValid, the customer's
                        // default address is preselected instead.
                        fragment = new CommerceCheckoutAddressesFragment(mSectionId, Utils.isStringValid(resourceId) ? resourceId : GBAppUser.instance().getCustomer().getDefaultAddress(), isShipping);
                        title = Languages.getProfileMyAddresses();
                    } else {
                        // A customer with no saved address goes straight to the add-address form
                        // instead of an empty list.
                        fragment = ProfileCustomerAddAddressFragment.newInstance(mSectionId, getAddAddressUIParams());
                        title = Languages.getProfileNewAddress();
                    }
                    break;
                   
                case MYCARDS:
                    fragment = CommerceCheckoutCardsFragment.newInstance(mSectionId, resourceId);
                    title = Languages.getProfileMyCards();
                    break;
                   
                default:
                    break;
            }
        } catch (Exception e) {
            GBLog.e(TAG, "impossible to get ProfileScreenType", e);
            Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
        }

        if (fragment == null) {
            finish();
        } else {
            mNavBar.setTitle(title, false);
            // A recreated activity keeps the restored fragment instead of adding a second one.
            if (getSupportFragmentManager().findFragmentById(mContent.getId()) == null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(mContent.getId(), fragment);
                ft.commit();
            }
        }
    }

    /**
     * Builds the add-address form's look from the COMMERCE_BAG checkout design settings. The page
     * title keeps the checkout title font but takes the nav bar title size. Field text uses the
     * subtitle font, while the label and border colors come from the text font's color.
     */
    private ProfileCustomerAddAddressFragment.UIParams getAddAddressUIParams() {
        ProfileCustomerAddAddressFragment.UIParams uiParams = new ProfileCustomerAddAddressFragment.UIParams();
        
        uiParams.backgroundColor = UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG), 
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
        
        uiParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
        uiParams.crossButtonColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
        uiParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
        uiParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());
        
        GBSettingsFont fieldTitlefont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
        GBSettingsFont fieldTextfont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

        uiParams.fieldBackgroundColor = Color.TRANSPARENT;
        uiParams.fieldTextFont = fieldTitlefont;
        uiParams.fieldLabelColor = fieldTextfont.getColor();
        uiParams.fieldBoderColor = fieldTextfont.getColor();
        
        return uiParams;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The counter goes up in every onStart and down in onStop, so stats tracking starts only
        // when it is not already running.
        GBApplication.incrementCounter();
        final StatsManager statsManager = StatsManager.getInstance();
        // Start tracking when first activity of application is shown
        if (!statsManager.getIfStatManagerIsTracking()) {
            statsManager.startTracking();
        }
        // Start tracking extern stats
        statsManager.startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Track the opened section
        StatsManager.getInstance().trackPageViewForSectionId(mSectionId);
    }

    @Override
    public void onStop() {

        // The counter is decremented before the check, so this activity's own stop counts. A zero
        // result stops tracking.
        GBApplication.decrementCounter();

        // Check if we're going to the background
        if (GBApplication.getCounterStateForBackground() == 0) {

            // Stop tracking if we are in the background
            StatsManager.getInstance().stopTracking();
        }
        // Stop tracking extern stats
        StatsManager.getInstance().stopTrackingExternStats(this);
        // super.onStop runs last, after the counter and tracking updates.
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden and the vertical back animation is set right after super.finish,
        // so the animation matches the vertical forward animation used when the screen opened.
        UiUtils.hideSoftKeyboard(this);
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
    }

    /**
     * This screen always reports a collapsed nav bar.
     */
    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }

}
