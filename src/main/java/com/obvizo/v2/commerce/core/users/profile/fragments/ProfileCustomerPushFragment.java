/*
 * Shows the push notifications for one profile section in a paged ListView with pull-to-refresh
 * and load-more. The fragment is itself the DataManager listener and the swipe callback. loadPushs
 * requests page mPage, and pushsRetrieved or pushsNotRetrieved receive the answer. pushsRetrieved
 * advances mPage from the returned nextPage, merges the items into mPushsList and refreshes the
 * adapter, which is built with this fragment. A tapped row opens a deep link built from the push's
 * section and item ids, or else the push's own URL.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerPushsListAdapter;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProfileCustomerPushFragment extends SimpleNavbarFragment implements IDataManager.PushsListener, SwipeRefreshLayout.Callbacks {

    private static final String TAG = ProfileListCustomerFragment.class.getSimpleName();

    /* UI */
    private ListView mPushsListView;
    private SwipeRefreshLayout mSwipeLayout;

    /* Model */
    private int mPage = 1;
    /**
     * Backs the adapter and the click handler, so row positions index this list directly. mPage
     * holds the next page to request: 1 at start and after a refresh, -1 once the server reports
     * no more pages.
     */
    private final ArrayList<GBPush> mPushsList = new ArrayList<GBPush>();

    /* Adapter */
    private ProfileCustomerPushsListAdapter mAdapter;


    public static Fragment newInstance (String sectionId) {
        Fragment fragment = new ProfileCustomerPushFragment ();
        Bundle bundle = new Bundle();
        bundle .putString("sectionId", sectionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Requires arguments to be present, as newInstance sets them. Without them getArguments()
        // returns null and this line throws.
        mSectionId = getArguments().getString("sectionId");
    }

    /**
     * Create the UI
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass builds the navbar frame, and the list layout is inflated into its content
        // view and attached there.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_listview_fragment, getContentView(), true);

        /*
         * Manage the Navbar
         */
        showBackButton(false);
        // The default navbar buttons are hidden in favor of a back button that finishes the
        // activity. overridePendingTransition runs before finish() so the lateral back animation
        // is used.
        showMenuButton(false);
        showHomeButton(false);
        CommonNavbarButton backButton = CommonNavbarButton.createBackButton(getActivity(), mSectionId);
        mNavbar.addLeftButton(backButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
                getActivity().finish();
            }
        });
        mNavbar.setTitle((Languages.getPushNotifications()), true);
        mNavbar.removeRightButtons();

        /*
         * Swipe layout
         */
        mSwipeLayout = view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh is set up with an empty title and no category template, using the navbar
        // and load-more colors from settings.
        mSwipeLayout.initUI ("", SettingsConstants.CategoryTemplate.NONE, NavbarSettings.getGbsettingsNavbarPulltorefresh(), Settings.getGbsettingsLoadmoreTextcolor() );
        mSwipeLayout.setCallbacks(this);

        /*
         * List view
         */
        mPushsListView = view.findViewById(R.id.list);
        UiUtils.reinitListView(mPushsListView);
        int bgColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignPushListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignPushListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        mPushsListView.setBackgroundColor(bgColor);

        // The list's top padding is set from the navbar height so the first push is not covered by
        // the navbar.
        UiUtilsExtKt.applyNavbarHeightAsPaddingTop(mPushsListView, mNavbar);
        mPushsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GBPush push = mPushsList.get(position);
                String redirectionSectionId = push.getSectionId();
                String redirectionItemId = push.getItemId();
                String redirectionUrl = push.getUrl();

                // A valid section id takes precedence over the push URL. Section "s1" with item
                // "i2" gives the custom scheme plus "section=s1&item=i2". An item id without a
                // section id is ignored.
                if (Utils.isStringValid(redirectionSectionId)) {
                    redirectionUrl = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "section" + "=" + redirectionSectionId;
                    if (Utils.isStringValid(redirectionItemId))
                        redirectionUrl += "&" + "item" + "=" + redirectionItemId;
                }

                if (Utils.isStringValid(redirectionUrl)) {
                    // The internal link manager is tried first, with a webview context. Only a
                    // link it does not handle is opened in the internal browser.
                    final boolean isRedirectionInternal =
                            GBLinksManager.instance().processInternalLink(
                                    redirectionUrl,
                                    GBLinkContextBundle.createWebviewContext(getActivity(), redirectionUrl, mSectionId)
                            );

                    if (!isRedirectionInternal) {
                        IntentUtils.openInternalBrowser(null, redirectionUrl, new WeakReference<>(getActivity()));
                    }
                }
            }
        });

        /*
         * Set the list view adapter
         */
        mAdapter = new ProfileCustomerPushsListAdapter(this, mSectionId);
        mPushsListView.setAdapter(mAdapter);

        attachNavbarToScroll(mPushsListView);
        /*
         * Get the first page of push notifications
         */
        loadPushs (false, true);

        return view;
    }

    /* ---------------------------------------------------------------------------------------------------------
     * Overrides from SimpleNavbarFragment
     * ---------------------------------------------------------------------------------------------------------*/

    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }

    /* ---------------------------------------------------------------------------------------------------------
     * Overrides from PushsListener
     * ---------------------------------------------------------------------------------------------------------*/
    @Override
    public void pushsRetrieved(IDataManager.PushsContainer container) {
        // Which branch runs depends on the request: a refresh replaces the list, load-more appends
        // to it, and any other non-load-more response (such as the first load) also clears the
        // list first.
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
            getmListItems().clear();
        }
        else if (mSwipeLayout.isLoadingMore()) {
            mSwipeLayout.setLoadingMore(false);
        } else if (!container.isLoadMore) {
            getmListItems().clear();
        }
        // A nextPage of -1 disables load-more. Any other value becomes the page requested by the
        // next onLoadMore.
        mPage = container.nextPage;
        mSwipeLayout.setLoadMoreEnabled((mPage) != -1);
        getmListItems().addAll(container.pushs);
        ((BaseAdapter) mPushsListView.getAdapter()).notifyDataSetChanged();

        // Children may take focus again only after a response that replaced the list, not after an
        // appended page.
        if (!container.isLoadMore) {
            mPushsListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    @Override
    public void pushsNotRetrieved() {
        // A failure only stops whichever indicator is active and leaves the list and mPage
        // unchanged, so a later load-more retries the same page.
        if (mSwipeLayout.isRefreshing())
            mSwipeLayout.setRefreshing(false);
        else if (mSwipeLayout.isLoadingMore())
            mSwipeLayout.setLoadingMore(false);
    }

    /* ---------------------------------------------------------------------------------------------------------
     * Getters & setters
     * ---------------------------------------------------------------------------------------------------------*/
    public ArrayList<GBPush> getmListItems() {
        return mPushsList;
    }

    /* ---------------------------------------------------------------------------------------------------------
     * Swipe to refresh callbacks
     * ---------------------------------------------------------------------------------------------------------*/
    @Override
    public void onRefresh() {
        StatsManager.getInstance().trackEvent("section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
        // The page resets to 1 before the request so a refresh starts from the first page.
        // showLoading is false because the swipe spinner already signals progress.
        mPage = 1;
        loadPushs (false, false);
    }

    @Override
    public void onLoadMore() {
        // Requests mPage, the nextPage stored by the last successful response.
        loadPushs (true, false);
    }

    /* ---------------------------------------------------------------------------------------------------------
     * Loadings
     * ---------------------------------------------------------------------------------------------------------*/
    private void loadPushs (boolean loadMore, boolean showLoading) {
        // The fragment passes itself as the listener, so the result arrives in pushsRetrieved or
        // pushsNotRetrieved.
        DataManager.instance().getCommercePushs(this, mSectionId, mPage, loadMore, showLoading, true, true);
    }

}
