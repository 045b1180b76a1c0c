package com.obvizo.v2.core.roots.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2LongFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2ShortFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2SocialFragment;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.content.ContentSectionFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.widgets.fragments.WidgetsSectionFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The root screen's browsing: one section at a time above a bottom tab bar of the sections that
 * are on the root. Each section's screen is made once, by the module of its type, and kept while
 * the user switches tabs.
 */
public abstract class AbsRootBrowsingActivity extends RootActivity {

    private LinearLayout mTabBar;
    private final List<String> mTabSectionIds = new ArrayList<>();
    private String mCurrentSectionId;
    private static final String STATE_CURRENT_SECTION_ID = "current_section_id";
    /** The login state the screens were made for. */
    private boolean mLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the section shown before the activity was recreated. Fragments restored by the
        // FragmentManager keep their tags, so openSection finds them by tag instead of making new
        // ones.
        if (savedInstanceState != null) {
            mCurrentSectionId = savedInstanceState.getString(STATE_CURRENT_SECTION_ID);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.home_root_container);
        // Height 0 with weight 1 gives the container all the height left above the tab bar.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        mTabBar = new LinearLayout(this);
        mTabBar.setId(R.id.home_root_tabbar);
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        mTabBar.setBackgroundColor(NavbarSettings.getGbsettingsNavbarBackgroundcolor());
        // The tab bar's fixed pixel height from this dimen is later handed to InsetsManager for
        // each opened section.
        root.addView(mTabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.browsing_tabbar_bottom_height)));
        setContentView(root);
        buildTabBar();
        // Recorded after setup so that onResume can tell when a log in or log out happened
        // elsewhere.
        mLoggedIn = GBApiUserManager.instance().isLoggedIn();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CURRENT_SECTION_ID, mCurrentSectionId);
    }

    /** Back from a log in or log out made on another screen (the login modal, the checkout...). */
    @Override
    protected void onResume() {
        super.onResume();
        if (mLoggedIn != GBApiUserManager.instance().isLoggedIn()) {
            refreshLoginState();
        }
    }

    private void buildTabBar() {
        // Tabs follow the settings' section order and skip sections that are not on the root.
        // Their index becomes the sectionPosition given to createSectionFragment.
        for (String sectionId : Settings.getGbsettingsSectionsIds()) {
            if (!Settings.isSectionOnRoot(sectionId)) {
                continue;
            }
            mTabSectionIds.add(sectionId);
            TextView tab = new TextView(this);
            tab.setText(Settings.getGbsettingsSectionsTitle(sectionId));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            // The tag holds the section id, which openSection compares to bold the current tab.
            tab.setTag(sectionId);
            tab.setOnClickListener(v -> openSection(sectionId));
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** The ids of the sections of the tab bar, in order. */
    public List<String> getTabSectionIds() {
        return mTabSectionIds;
    }

    public String getCurrentSectionId() {
        return mCurrentSectionId;
    }

    /**
     * Does nothing when no section is on the root.
     */
    public void openFirstSection() {
        if (!mTabSectionIds.isEmpty()) {
            openSection(mTabSectionIds.get(0));
        }
    }

    /** Shows the section's screen, made by its module the first time. */
    public void openSection(String sectionId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The current screen is hidden, not removed, so its views and state survive the tab
        // switch.
        Fragment current = mCurrentSectionId == null ? null : fragmentManager.findFragmentByTag(mCurrentSectionId);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment fragment = fragmentManager.findFragmentByTag(sectionId);
        if (fragment == null) {
            // indexOf gives -1 for a section that is not in the tab bar.
            fragment = createSectionFragment(sectionId, mTabSectionIds.indexOf(sectionId));
            // With no screen for the section nothing is added, but the previous one is still
            // hidden and the id still becomes current.
            if (fragment != null) {
                transaction.add(R.id.home_root_container, fragment, sectionId);
            }
        } else {
            transaction.show(fragment);
        }
        // commitNow applies the transaction before returning, so the fragment is findable by its
        // tag on the next call.
        transaction.commitNow();
        mCurrentSectionId = sectionId;
        InsetsManager.INSTANCE.setScreenState(sectionId, new InsetsManager.OnScreenState(0, mTabBar.getLayoutParams().height, 0, 0));
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            TextView tab = (TextView) mTabBar.getChildAt(i);
            // Only the tab whose tag equals the opened id is bold; all others are set back to
            // normal.
            tab.setTypeface(null, sectionId.equals(tab.getTag()) ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * The screen of a section: the core makes the widgets and content sections, the commerce
     * module those of its types; null when no module in the build has a screen for the section.
     */
    protected Fragment createSectionFragment(String sectionId, int sectionPosition) {
        switch (Settings.getGbsettingsSectionsType(sectionId)) {
            case WIDGETS:
                return WidgetsSectionFragment.newInstance(sectionId);
            case ARTICLE:
            case EVENT:
            case MAP:
            case PODCAST:
                return ContentSectionFragment.newInstance(sectionId);
            default:
                break;
        }
        // The commerce types get a screen only when that module is activated; otherwise the result
        // is null.
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.PROFILE_COMMERCE
                    && !GBApiUserManager.instance().isLoggedIn()) {
                // the profile has nothing to show without a user: its login screen stands in front,
                // in the settings' login template
                switch (Settings.getGbsettingsLoginTemplate()) {
                    case SOCIAL:
                        return UserLoginV2SocialFragment.newInstance(sectionId, this::refreshLoginState, true);
                    case SHORT:
                        return UserLoginV2ShortFragment.newInstance(sectionId, this::refreshLoginState, true);
                    default:
                        return UserLoginV2LongFragment.newInstance(sectionId, this::refreshLoginState, true);
                }
            }
            // Logged-out profiles never reach this call; they get a login screen kept under the
            // section's tag until onLoginStateRefreshed drops all screens.
            return GBCommerceModuleManager.getInstance().getBridgeImplementation().getFragmentFactory().buildFragment(
                    Settings.getGbsettingsSectionsType(sectionId), sectionId, Settings.getGbsettingsSectionsTemplate(sectionId), sectionPosition);
        }
        return null;
    }

    /** Drops the screens made so far and shows the current section again. */
    @Override
    protected void onLoginStateRefreshed() {
        // Recorded first, so that onResume does not trigger the rebuild again.
        mLoggedIn = GBApiUserManager.instance().isLoggedIn();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every fragment the manager holds is removed, so each section is made again for the new
        // login state when next opened.
        for (Fragment fragment : fragmentManager.getFragments()) {
            transaction.remove(fragment);
        }
        transaction.commitNow();
        String sectionId = mCurrentSectionId;
        // Cleared because the old current screen is gone. openSection then has nothing to hide and
        // makes the screen afresh.
        mCurrentSectionId = null;
        if (sectionId != null) {
            openSection(sectionId);
        }
    }

    protected View getTabBar() {
        return mTabBar;
    }
}
