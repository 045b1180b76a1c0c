/*
 * Hosts one profile form inside a navbar screen: adding an address, adding a card or changing the
 * password. Callers start it through the static starters, which put the screen type, the section
 * id and, optionally, UI parameters into the intent. onCreate inflates the container layout and
 * reads the section id. It then builds the back button, the title and the fragment from the screen
 * type, and the whole intent extras bundle becomes the fragment's arguments. The start and stop
 * hooks share an application-wide counter with other screens to start and stop stats tracking.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddCardFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerChangePasswordFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.NavigationBarManager;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;

public class ProfileActionScreenActivity extends GBNavbarActivity {

    /**
     * Travels in the intent as a Serializable under "screen_extra" and selects the fragment and
     * title in initFragment.
     */
    public enum ProfileActionScreenType {
        ADD_ADDRESS,
        ADD_CARD,
        CHANGE_PASSWORD
    }

    private static final String TAG = "ProfileActionScreenActivity";
    private static final int ID = R.layout.profile_action_screen_activity;

    private String mSectionId;

    /**
     * The type is not checked against the card UI parameters; they reach whichever fragment the
     * type selects, as the "ui_params" argument.
     */
    public static void startActivity(Activity activity, ProfileActionScreenType type, String sectionId, ProfileCustomerAddCardFragment.UIParams uiParams) {
        Intent intent = new Intent(activity, ProfileActionScreenActivity.class);
        intent.putExtra("screen_extra", type);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("ui_params", uiParams);
        activity.startActivity(intent);
        // Called after startActivity so the lateral transition applies to this launch.
        NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
    }

    public static void startActivityAddAddress(Activity activity, String sectionId, ProfileCustomerAddAddressFragment.UIParams uiParams) {
        Intent intent = new Intent(activity, ProfileActionScreenActivity.class);
        intent.putExtra("screen_extra", ProfileActionScreenType.ADD_ADDRESS);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("ui_params", uiParams);
        activity.startActivity(intent);
        NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
    }

    public static void startActivity(Activity activity, ProfileActionScreenType type, String sectionId) {
        Intent intent = new Intent(activity, ProfileActionScreenActivity.class);
        intent.putExtra("screen_extra", type);
        intent.putExtra("sectionId", sectionId);
        activity.startActivity(intent);
        NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base class's mContent and must be there before initFragment,
        // which looks up R.id.fragment_container in it.
        LayoutInflater.from(this).inflate(ID, mContent, true);

        // Read before initFragment, which needs it for the back button and the fragment factories.
        mSectionId = getIntent().getStringExtra("sectionId");
        initFragment();

        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(this, insets -> NavigationBarManager.INSTANCE.manageNavigationBarColor(this, insets));
    }

    @Override
    public void finish() {
        super.finish();
        // Hides any keyboard a form field opened. The lateral back transition takes effect because
        // it is set right after finish.
        UiUtils.hideSoftKeyboard(this);
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
    }

    private void initFragment() {
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavBar.addLeftButton(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Fragment fragment = null;
        try {
            // A missing extra gives null here, and switching on null throws a
            // NullPointerException; the catch below turns it into a log entry and a toast.
            ProfileActionScreenType screenType = (ProfileActionScreenType) getIntent().getSerializableExtra("screen_extra");
            switch (screenType) {
                case CHANGE_PASSWORD:
                    fragment = ProfileCustomerChangePasswordFragment.newInstance(mSectionId);
                    mNavBar.setTitle(Languages.getModify(), true);
                    break;
                case ADD_ADDRESS:
                    fragment = ProfileCustomerAddAddressFragment.newInstance(mSectionId);
                    mNavBar.setTitle(Languages.getProfileNewAddress(), true);
                    break;
                case ADD_CARD:
                    fragment = ProfileCustomerAddCardFragment.newInstance(mSectionId);
                    mNavBar.setTitle(Languages.getProfileNewCard(), true);
                    break;
            }

        } catch (Exception e) {
            GBLog.e(TAG, "impossible to get ProfileActionScreenType", e);
            Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
        }
        // Reached with null after any failure above, so the screen closes instead of showing an
        // empty container.
        if (fragment == null) {
            finish();
            return;
        }

        // Replaces any arguments the factory set with all the intent extras, so the fragment sees
        // sectionId, screen_extra and, when given, ui_params.
        fragment.setArguments(getIntent().getExtras());

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(findViewById(R.id.fragment_container).getId(), fragment);
        trans.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each started screen raises the shared counter; tracking is started only when it is not
        // already running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageViewForSectionId(mSectionId);
    }

    @Override
    public void onStop() {
        // Decremented before the check so that when the last started screen stops, the counter
        // reads zero and tracking stops; super.onStop runs last.
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }
}
