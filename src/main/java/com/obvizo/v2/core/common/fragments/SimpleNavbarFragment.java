/*
 * Builds a section screen as a FrameLayout: a full-size content frame with the section's navbar
 * overlaid at the top. onCreate reads the section id and subsection index from the arguments and
 * starts observing the section's screen state, and onCreateView creates the views. The show*Button
 * setters store flags, and updateNavbarButtons turns those flags into navbar buttons once a navbar
 * exists. Subclasses override the collapse and threshold hooks, fill the content view, and pass
 * their scrolling view to attachNavbarToScroll.
 */
package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The screen of a section: its own navbar laid over a content view that subclasses fill
 * ({@link #getContentView()}). The section comes from the arguments ({@link #createBundle}); the
 * navbar can show a back, a menu and a home button.
 */
public class SimpleNavbarFragment extends Fragment {

    /**
     * Rebuilt in each onCreateView for mSectionId, and null before the first view is created.
     */
    protected CommonNavbar mNavbar;
    protected String mSectionId;
    /**
     * Stays -1 when the arguments carry no subsection.
     */
    protected int mSubsectionIndex = -1;
    protected SettingsConstants.CategoryTemplate mCategoryTemplate = SettingsConstants.CategoryTemplate.NONE;
    protected boolean mLocalCategoryEnabled = true;

    private FrameLayout mContentView;
    /**
     * These flags outlive the view. The button views below belong to one navbar and are rebuilt
     * from the flags.
     */
    private boolean mShowBackButton;
    private boolean mShowMenuButton;
    private boolean mShowHomeButton;
    private View mBackButton;
    private View mMenuButton;
    private View mHomeButton;

    /** Puts the section and subsection of this screen in its arguments, and returns them. */
    public Bundle createBundle(String sectionId, int subsectionIndex) {
        // Reuses any existing arguments, so other keys already stored there are kept.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putString("sectionId", sectionId);
        bundle.putInt("subsectionIndex", subsectionIndex);
        setArguments(bundle);
        return bundle;
    }

    protected void recoverBundle(Bundle bundle) {
        if (bundle != null) {
            mSectionId = bundle.getString("sectionId");
            // The default of -1 matches the field's initial value when the key is absent.
            mSubsectionIndex = bundle.getInt("subsectionIndex", -1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The section id has to be read before the observe call below, because the screen state is
        // fetched by that id.
        recoverBundle(getArguments());
        // The fragment itself is the lifecycle owner, so the callback follows the fragment's
        // lifecycle rather than its view's.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(this, this::onScreenStateChanged);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mContentView = new FrameLayout(inflater.getContext());
        mContentView.setId(R.id.navbar_fragment_content);
        root.addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mNavbar = new CommonNavbar(inflater.getContext(), mSectionId);
        // isNavbarCollapsed returning true means the navbar stays put, so collapsibility is its
        // negation.
        mNavbar.setCollapsible(!isNavbarCollapsed());
        // Added after the content frame, so the navbar draws on top of the content.
        root.addView(mNavbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Buttons from an earlier view belong to a discarded navbar. They are cleared so that
        // updateNavbarButtons builds new ones from the saved flags.
        mBackButton = null;
        mMenuButton = null;
        mHomeButton = null;
        updateNavbarButtons();
        return root;
    }

    /** The view below the navbar that holds the section's content. */
    public ViewGroup getContentView() {
        return mContentView;
    }

    /** Whether the navbar stays in place (true) or slides away as the content scrolls. */
    protected boolean isNavbarCollapsed() {
        return false;
    }

    /** The scroll under which the navbar of this section stays in place. */
    protected int getTemplateNavbarAnimationThreshold() {
        return NavbarUtils.getNavbarHeight(mSectionId);
    }

    /** Called with the section's screen state (bars and keyboard over it) while started. */
    protected void onScreenStateChanged(InsetsManager.OnScreenState onScreenState) {
    }

    /** The navbar follows the scroll of this view (a recycler, a scroll or a list view). */
    protected void attachNavbarToScroll(View scrollingView) {
        // Uses the current navbar, so this must be called after onCreateView.
        NavbarScrollHelper.Builder builder = new NavbarScrollHelper.Builder(mNavbar).setAnimThreshold(getTemplateNavbarAnimationThreshold());
        if (scrollingView instanceof RecyclerView) {
            builder.setRecycler((RecyclerView) scrollingView);
        } else {
            // Any view that is not a RecyclerView takes the scroll-view path.
            builder.setScrollView(scrollingView);
        }
        builder.build();
    }

    public void showBackButton(boolean show) {
        mShowBackButton = show;
        updateNavbarButtons();
    }

    public void showMenuButton(boolean show) {
        mShowMenuButton = show;
        updateNavbarButtons();
    }

    public void showHomeButton(boolean show) {
        mShowHomeButton = show;
        updateNavbarButtons();
    }

    private void updateNavbarButtons() {
        // Before the view exists only the flags change, and onCreateView calls this method again
        // later.
        if (mNavbar == null) {
            return;
        }
        // Each button is created at most once per navbar and only toggled after that, so repeated
        // calls add no duplicates.
        if (mShowBackButton && mBackButton == null) {
            mBackButton = CommonNavbarButton.createBackButton(mNavbar.getContext(), mSectionId);
            mNavbar.addLeftButton(mBackButton, v -> requireActivity().onBackPressed());
        }
        if (mShowMenuButton && mMenuButton == null) {
            CommonNavbarButton menuButton = new CommonNavbarButton(mNavbar.getContext());
            // The menu and home buttons use a Unicode symbol as their title, with a content
            // description for screen readers.
            menuButton.getTitleTextView().setText("\u2261");
            menuButton.setContentDescription("Menu");
            mMenuButton = menuButton;
            mNavbar.addLeftButton(mMenuButton, v -> BrowsingMenuControllerHelper.sendOpenFirstSectionAction(v.getContext()));
        }
        if (mShowHomeButton && mHomeButton == null) {
            CommonNavbarButton homeButton = new CommonNavbarButton(mNavbar.getContext());
            homeButton.getTitleTextView().setText("\u2302");
            homeButton.setContentDescription("Home");
            mHomeButton = homeButton;
            mNavbar.addRightButton(mHomeButton, v -> GBLinksManager.instance().navigateToRoot(v.getContext()));
        }
        // Hidden buttons are set to GONE rather than removed, so a flag can show them again
        // without rebuilding them.
        if (mBackButton != null) mBackButton.setVisibility(mShowBackButton ? View.VISIBLE : View.GONE);
        if (mMenuButton != null) mMenuButton.setVisibility(mShowMenuButton ? View.VISIBLE : View.GONE);
        if (mHomeButton != null) mHomeButton.setVisibility(mShowHomeButton ? View.VISIBLE : View.GONE);
    }
}
