/*
 * Shows one section of the signed-in customer's profile as a single fragment under a navbar:
 * orders, cards, addresses, personal info or rewards. The nested ProfileScreenType turns link-type
 * strings or short URL keys into a screen value. startActivity sends users who are not logged in
 * to the login screen; otherwise it passes that value, the section id and a deep-link flag in the
 * intent. onCreate sets up the back button, then picks the fragment and title from the screen
 * value. It closes the activity when no fragment matches and otherwise attaches the fragment to
 * the base content view. The start and stop hooks share an application-wide counter with other
 * screens to drive stats tracking.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddressesFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerCardsFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerInfosFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerOrdersFragment;
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.ProfileRewardsListFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.NavigationBarManager;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

public class ProfileCustomerActivity extends GBNavbarActivity {

    /**
     * Each value carries the link-type string that getTypeLink matches against; UNKNOWN is the
     * fallback for unmatched input and has no screen.
     */
    public enum ProfileScreenType {
        ORDERS("GBLinkTypeScreenMyOrders"),
        INFOS("GBLinkTypeScreenMyInfos"),
        ADDRESSES("GBLinkTypeScreenMyAddresses"),
        MYCARDS("GBLinkTypeScreenMyCards"),
        MYPUSHS("GBLinkTypeScreenMyPush"),
        MYREWARDS("GBLinkTypeScreenMyRewards"),
        UNKNOWN("UNKNOWN");

        private String value;

        ProfileScreenType(String linkType) {
            value = linkType;
        }

        /**
         * Matches ignoring case, so "gblinktypescreenmyorders" gives ORDERS. Input rejected by
         * Utils.isStringValid, or matching no entry, gives UNKNOWN, never null.
         */
        public static ProfileScreenType getTypeLink(String linkType) {
            if (Utils.isStringValid(linkType)) {
                if (ProfileScreenType.ORDERS.getValue().equalsIgnoreCase(linkType)) {
                    return ProfileScreenType.ORDERS;
                } else if (ProfileScreenType.INFOS.getValue().equalsIgnoreCase(linkType)) {
                    return ProfileScreenType.INFOS;
                } else if (ProfileScreenType.ADDRESSES.getValue().equalsIgnoreCase(linkType)) {
                    return ProfileScreenType.ADDRESSES;
                } else if (ProfileScreenType.MYCARDS.getValue().equalsIgnoreCase(linkType)) {
                    return ProfileScreenType.MYCARDS;
                } else if (ProfileScreenType.MYPUSHS.getValue().equalsIgnoreCase(linkType)) {
                    return ProfileScreenType.MYPUSHS;
                } else if (ProfileScreenType.MYREWARDS.getValue().equalsIgnoreCase(linkType)) {
                    return ProfileScreenType.MYREWARDS;
                }
            }
            return ProfileScreenType.UNKNOWN;
        }

        /**
         * Unlike getTypeLink, this matches short keys case-sensitively: "cards" gives MYCARDS, but
         * "Cards" gives UNKNOWN, as does any input rejected by Utils.isStringValid.
         */
        public static ProfileScreenType getTypeLinkFromUrl(String urlType) {
            if (Utils.isStringValid(urlType)) {
                switch (urlType) {
                    case "orders":
                        return ProfileScreenType.ORDERS;
                    case "infos":
                        return ProfileScreenType.INFOS;
                    case "addresses":
                        return ProfileScreenType.ADDRESSES;
                    case "cards":
                        return ProfileScreenType.MYCARDS;
                    case "push":
                        return ProfileScreenType.MYPUSHS;
                    case "rewards":
                        return ProfileScreenType.MYREWARDS;
                }
            }
            return ProfileScreenType.UNKNOWN;
        }

        public String getValue() {
            return value;
        }
    }

    private final static String TAG = "ProfileCustomerActivity";

    public static void startActivity(Context c, ProfileScreenType type, String sectionId) {
        startActivity(c, type, sectionId, false);
    }

    /**
     * Checks login before building any intent. A signed-out user is sent to GBLoginActivity
     * instead, and this method opens nothing else.
     */
    public static void startActivity(Context c, ProfileScreenType type, String sectionId, boolean isExternalDeepLink) {
        if (GBApiUserManager.instance().isLoggedIn()) {
            Intent intent = new Intent(c, ProfileCustomerActivity.class);
            intent.putExtra("screen_extra", type);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra("isExternalDeepLink", isExternalDeepLink);
            if (!(c instanceof Activity)) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity, such as the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(intent);

            // The transition override needs an Activity, so launches from other contexts keep the
            // default animation.
            if (c instanceof Activity) {
                NavigationAnimationUtils.overrideForwardAnimation((Activity) c, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
            }

        } else {
            GBLoginActivity.startActivity(c, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No layout is inflated here, unlike the action screen. The navbar is set up first, and
        // the fragment then goes straight into mContent.
        initNavbar();
        initFragment();
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(this, insets -> NavigationBarManager.INSTANCE.manageNavigationBarColor(this, insets));

    }

    private void initNavbar() {
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavBar.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the normal back handling, the same path as the system back key,
                // instead of calling finish directly.
                onBackPressed();
            }
        });

        mNavBar.removeClickOnNavbarLogo();
    }

    private void initFragment() {
        ProfileCustomerDetailBaseFragment fragment = null;
        String title = null;
        try {
            ProfileScreenType screenType = (ProfileScreenType) getIntent().getSerializableExtra("screen_extra");
            // A missing extra gives null, which makes the switch throw. The catch logs it and
            // shows a toast, and the null check below then closes the screen.
            switch (screenType) {
                case ORDERS:
                    fragment = ProfileCustomerOrdersFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyOrders();
                    break;
                case MYCARDS:
                    fragment = ProfileCustomerCardsFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyCards();
                    break;
                case ADDRESSES:
                    fragment = ProfileCustomerAddressesFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyAddresses();
                    break;
                case INFOS:
                    fragment = ProfileCustomerInfosFragment.newInstance(mSectionId);
                    title = Languages.getProfileMyInfo();
                    break;
                case MYREWARDS:
                    fragment = ProfileRewardsListFragment.Companion.newInstance(mSectionId);
                    title = Languages.getCommerceProfileLoyaltyMyRewards();
                    break;
                // MYPUSHS and UNKNOWN have no fragment here, so they reach the null check below
                // and the activity finishes without a toast.
                default:
                    break;
            }
        } catch (Exception e) {
            GBLog.e(TAG, "impossible to get ProfileScreenType", e);
            Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
        }
        if (fragment == null) {
            finish();
            return;
        }

        // The title is set only once a fragment exists, so a screen that closes right away never
        // gets one.
        mNavBar.setTitle(title, false);

        // The fragment is added to the base content view itself, with no own layout inflated, and
        // only when none is there yet, so a recreated activity keeps the restored fragment.
        if (getSupportFragmentManager().findFragmentById(mContent.getId()) == null) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(mContent.getId(), fragment);
            trans.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Raises the application-wide counter shared with other screens; tracking starts only if
        // it is not already running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageViewForSectionId(mSectionId);
    }

    @Override
    public void onStop() {
        // Decremented before the check, so the screen that drops the count to zero is the one that
        // stops tracking; super.onStop runs last.
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finish so that closing uses the lateral back transition, matching the
        // forward one that startActivity sets when launched from an Activity.
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }
}
