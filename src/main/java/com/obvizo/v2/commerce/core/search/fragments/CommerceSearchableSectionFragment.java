/*
 * Base for searchable commerce sections, built on SimpleNavbarFragment: it inflates a base layout,
 * hides the navbar title and puts a CommerceNavbarSearchView in its place. A recent-search list is
 * shown while the search field has focus or the soft keyboard opens, and hidden when either goes
 * away. Keyboard state is inferred by a global layout listener on the activity's content view,
 * registered in onCreateView and removed in onDestroy. List and cell colours come from the
 * section's design settings, with a fallback to the global background. Subclasses add their
 * content to getLayoutContent() after calling super.onCreateView and handle searches in
 * onSearchPressed.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.commerce.core.search.views.CommerceNavbarSearchView;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchContainerView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public abstract class CommerceSearchableSectionFragment extends SimpleNavbarFragment implements CommerceNavbarSearchView.OnSearchListener,CommerceRecentSearchContainerView.OnRecentSearchSelectedListener {

    private static final int LAYOUT_ID = R.layout.commerce_searchable_section_base_layout;
    private ViewGroup            mLayoutContent;
    protected CommerceNavbarSearchView mNavbarSearchView;
    /**
     * Last keyboard state seen by the layout listener, so visibility changes are reported once per
     * transition.
     */
    private boolean isKeyboardOpen=false;
    /**
     * Navbar overlay colours for focused and unfocused search, computed once in onCreateView.
     */
    private int mNavbarBackgroundColorOnFocus;
    private int mNavbarBackgroundColorOffFocus;
    protected CommerceRecentSearchContainerView mRecentSearchContainerView;
    /**
     * While true, an opening keyboard does not show the recent-search list; it is reset to false
     * whenever the keyboard closes.
     */
    public boolean isOpenWithKeyword =false;
    private View mFragmentLayout;
    private View mActivityRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Like the subclass, the view tree is built only on the first call and the cached layout
        // is returned afterwards.
        if (mFragmentLayout == null) {
            //load the layoutInflater
            LayoutInflater lInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_NoActionBar));

            //get the mContentView from the SimpleNavbarFragment of this fragment
            mFragmentLayout = super.onCreateView(lInflater, container, savedInstanceState);

            //Inflate the layout to the content
            lInflater.inflate(LAYOUT_ID, getContentView(), true);

            mLayoutContent = mFragmentLayout.findViewById(R.id.layout_content);
            mRecentSearchContainerView= mFragmentLayout.findViewById(R.id.recent_search_container);
            // Pads the content by the navbar height each time it changes, tied to the view
            // lifecycle so observation stops with the view.
            mNavbar.getNavbarHeightLiveData().observe(getViewLifecycleOwner(), height -> UiUtilsExtKt.setPaddingTop(getContentView(), height));

            CommerceRecentSearchContainerView.UIParams uiParams = new CommerceRecentSearchContainerView.UIParams();
            uiParams.titleColor = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH).getColor();
            uiParams.listBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            uiParams.listBackgroundColorOpacity = DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            uiParams.separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            // A list background of 0 means none is designed for the section, so the section
            // gradient and the global background are used at full opacity.
            if (uiParams.listBackgroundColor == 0) {
                uiParams.backgroundGradient = Settings.getGbsettingsSectionsBackgroundcolorgradient(mSectionId);
                uiParams.listBackgroundColor = Settings.getGbsettingsBackgroundcolor();
                uiParams.listBackgroundColorOpacity = 1.0f;
            }
            uiParams.searchCellUIParams = new CommerceRecentSearchCellView.SearchCellUIParams();
            uiParams.searchCellUIParams.mTitlefont = DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            uiParams.searchCellUIParams.mTitlefont.setSize(0);
            uiParams.searchCellUIParams.mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            uiParams.searchCellUIParams.mBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            mRecentSearchContainerView.initUI(mSectionId, uiParams);
            mRecentSearchContainerView.setOnRecentSearchSelectedListener(this);

            mNavbar.removeRightButtons();
            mNavbar.getTitle().setVisibility(View.GONE);
            mNavbar.getTitleImage().setVisibility(View.GONE);
            // The back button is shown, and the menu button hidden, only when hosted by
            // CommerceSearchActivity.
            if (getActivity() != null && getActivity() instanceof CommerceSearchActivity) {
                showBackButton(true);
                showMenuButton(false);
            }

            int navbarColor = NavbarSettings.getGbsettingsNavbarBackgroundcolor();
            // Compares packed ARGB ints: an opaque 0xFF333333 is below 0xFF666666 and gets a black
            // mask, while an opaque 0xFFEEEEEE gets white.
            int maskColor = (navbarColor < Color.parseColor("#666666")) ? Color.BLACK : Color.WHITE;
            // Focus gets an 18% overlay of the mask and no focus gets 10%, so the focused navbar
            // reads a little stronger.
            mNavbarBackgroundColorOnFocus = UiUtils.addOpacity(maskColor, 0.18f);
            mNavbarBackgroundColorOffFocus = UiUtils.addOpacity(maskColor, 0.10f);


            setListenerKeyboardVisibility();
            setupUITouches(mFragmentLayout);
            mNavbarSearchView = new CommerceNavbarSearchView(getContext());
            mNavbarSearchView.initUI(mSectionId,this);
            mNavbar.addLeftView(mNavbarSearchView);

            // The cast relies on addLeftView leaving LinearLayout.LayoutParams on the view; other
            // params would throw here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mNavbarSearchView.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            mNavbarSearchView.setLayoutParams(params);

        }
        return mFragmentLayout;
    }

    /**
     * Enable the panel to be closed when we click outside of the edit text
     */
    public void setupUITouches(View view) {
        // Walks the whole tree recursively; every view except an EditText is made focusable and
        // given a touch listener that hides the keyboard, reports it closed and takes focus,
        // replacing any touch listener already set.
        if (!(view instanceof EditText)) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    UiUtils.hideSoftKeyboard(getActivity());
                    onKeyboardVisibilityChanged(false);
                    v.requestFocus();
                    // Returning false lets the touch continue to the view's own handling, so taps
                    // on buttons still work.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUITouches(innerView);
            }
        }
    }

    @Override
    public void onSearchFocusChanged(boolean hasFocus) {
        // Unlike the keyboard handler, focus always shows the list, whatever isOpenWithKeyword
        // says.
        if(hasFocus) {
            mRecentSearchContainerView.setVisibility(View.VISIBLE);
            mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOnFocus);
        }
        else {
            mRecentSearchContainerView.setVisibility(View.GONE);
            mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOffFocus);
        }
    }

    private void onKeyboardVisibilityChanged(boolean visible) {
        if (visible) {
            if (!isOpenWithKeyword) {
                mRecentSearchContainerView.setVisibility(View.VISIBLE);
                mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOnFocus);
            }
        } else {
            // Closing clears focus from both the edit text and the search view, so the next tap in
            // the field fires a focus change again.
            mRecentSearchContainerView.setVisibility(View.GONE);
            mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOffFocus);
            mNavbarSearchView.getEditText().clearFocus();
            mNavbarSearchView.clearFocus();
            isOpenWithKeyword = false;
        }
    }

    @Override
    public void onRecentSearchClick(String keyword) {
        // Fills the field first so executeSearch runs with the chosen keyword; the list is hidden
        // before the search starts.
        mNavbarSearchView.setSearchKeyword(keyword);
        mRecentSearchContainerView.setVisibility(View.GONE);
        mNavbarSearchView.executeSearch();
    }

    private void setListenerKeyboardVisibility() {
        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener is removed in onDestroy so it does not outlive this fragment.
        mActivityRootView = activityRootView;
        mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A gap of over 100 dp between the root view and the content view is taken as an
                // open keyboard. isKeyboardOpen makes each callback fire only on a change, not on
                // every layout pass.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // With a density of 2.0 the threshold is 200 px: a root of 2000 px over a content
                // view of 1400 px gives 600 and counts as open.
                if (heightDiff > 100 * activityRootView.getResources().getDisplayMetrics().density) {
                    if (!isKeyboardOpen) {
                        onKeyboardVisibilityChanged(true);
                    }
                    isKeyboardOpen = true;
                } else {
                    if (isKeyboardOpen) {
                        onKeyboardVisibilityChanged(false);
                        isKeyboardOpen = false;
                    }
                }

            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
    }

    @Override
    public void onDestroy() {
        // Both fields stay null if onCreateView never ran, in which case there is nothing to
        // remove.
        if (mActivityRootView != null && mKeyboardLayoutListener != null) {
            mActivityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
        }
        super.onDestroy();
    }


    /**
     * Null until onCreateView has run; subclasses inflate their own layout into it.
     */
    public ViewGroup getLayoutContent() {
        return mLayoutContent;
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // Searchable sections always report a collapsed navbar.
        return true;
    }
}
