/*
 * Hosts the customer's push-message screen. The static starters open it for a logged-in user,
 * passing a section id and flags as intent extras; a logged-out user is sent to the login screen
 * instead. onCreate reads those extras and puts either the push list or the push settings fragment
 * into the container. On finish, when the screen came from a notification or an external deep
 * link, it first starts the section's navigation intent so the user lands back in that section.
 * onStart and onStop keep an app-wide counter and stats tracking in step with the screen being
 * visible.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushSettingsFragment;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

public class ProfileCustomerPushActivity extends AppCompatActivity {
    /**
     * Extra key prefixed with the fully qualified class name. A true value makes onCreate show the
     * settings fragment instead of the push list.
     */
    public static final String EXTRA_OPEN_PUSH_SETTINGS = ProfileCustomerPushActivity.class.getName() + ".EXTRA_OPEN_PUSH_SETTINGS";

    /**
     * Section id read from the "sectionId" extra and passed to whichever fragment is created; it
     * is null if the starter passed null.
     */
    private String mSectionId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_profile_pushs_list_activity);

        mSectionId = getIntent().getStringExtra("sectionId");

        FragmentManager fm = getSupportFragmentManager();
        // A fragment already in the container means the activity was recreated and the fragment
        // manager restored it, so nothing new is added and no second fragment is stacked.
        Fragment mainFragment = fm.findFragmentById(R.id.container);

        // Main fragment instantiation if null
        if (mainFragment == null) {
            Intent currentIntent = getIntent();
            if (currentIntent.getBooleanExtra(EXTRA_OPEN_PUSH_SETTINGS, false)) {
                // Settings uses replace while the list uses add; on an empty container both leave
                // exactly one fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, ProfileCustomerPushSettingsFragment.newInstance(mSectionId)).commit();
            } else {
                mainFragment = ProfileCustomerPushFragment.newInstance(mSectionId);
                fm.beginTransaction().add(R.id.container, mainFragment).commit();
            }
        }
    }

    @Override
    public void finish() {
        // Both flags come from the starting intent. isExternalDeepLink is written by the
        // four-argument starter; isNotification is not written by either starter in this class.
        Boolean isExternalDeepLink = getIntent().getBooleanExtra("isExternalDeepLink", false);
        if ((getIntent().getBooleanExtra("isNotification", false))
                || isExternalDeepLink) {
            //REDIRECTION VERS LA SECTION
            Intent mIntent = null;

            String sourceSectionId = getIntent().getStringExtra("sectionId");
            // For an external deep link the navigation intent is requested even with a null
            // section id, while a notification alone needs a section id. Example: isNotification
            // true and sectionId null leaves mIntent null, so the screen just closes.
            if(sourceSectionId != null || isExternalDeepLink){
                mIntent = NavigationAndDetailsFactory.getNavigationIntent(this, sourceSectionId);
            }

            if (mIntent != null)
                startActivity(mIntent);
        }
        super.finish();
        // The lateral back transition is applied after super.finish(), which is when Android uses
        // a pending transition override for this exit.
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
        overridePendingTransition(com.obvizo.v2.R.anim.activity_back_enter_lateral_animation, com.obvizo.v2.R.anim.activity_back_exit_lateral_animation);
    }

    public static void startActivity(final Context context, final String sectionId, final boolean openSettings) {
        // Delegates with isExternalDeepLink false, so finish() redirects only if an isNotification
        // flag is present.
        startActivity(context, sectionId, openSettings, false);
    }

    public static void startActivity(final Context context, final String sectionId, final boolean openSettings, boolean isExternalDeepLink) {
        // The push screen opens only for a logged-in user. Otherwise the login screen is started
        // with the given value, and the section id and flags are not passed on.
        if (GBApiUserManager.instance().isLoggedIn()) {
            final Intent intent = new Intent(context, ProfileCustomerPushActivity.class);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra(EXTRA_OPEN_PUSH_SETTINGS, openSettings);
            intent.putExtra("isExternalDeepLink", isExternalDeepLink);
            // A non-activity context has no task of its own, so Android needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // The forward transition override can only be applied through an Activity context.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(com.obvizo.v2.R.anim.activity_forward_enter_lateral_animation, com.obvizo.v2.R.anim.activity_forward_exit_lateral_animation);
            }
        } else {
            GBLoginActivity.startActivity(context, 1000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the decrement in onStop. Global tracking starts if it is not already running,
        // and this activity is registered for extern stats.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // A counter of zero after the decrement is treated as the app being in the background, so
        // global tracking stops; extern tracking for this activity stops either way.
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
}
