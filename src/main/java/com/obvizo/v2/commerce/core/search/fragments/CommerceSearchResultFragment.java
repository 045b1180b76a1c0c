/*
 * Shows commerce search results for one section in a two-column grid, with an empty-state panel.
 * The keyword from the arguments is searched when the view is built, and later searches go through
 * doSearchKeyword. Each request goes to CommerceSearchManagerAPI, which calls back onAPIResponse;
 * responses can arrive before the request is finished. onAPIResponse updates the swipe layout's
 * refresh and load-more states, reports stats, and passes the variants to setSearchResult, which
 * fills the adapter and toggles the empty panel. mLastSearchResponseData, isFirstRequest and
 * mIsRefreshing carry state between these calls.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.commerce.core.search.CommerceSearchManagerAPI;
import com.obvizo.v2.commerce.core.search.adapters.CommerceSearchResultRecyclerAdapter;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBCommerceSearchResponseData;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.searchv4.UtilsSearch;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.externalStats.ExternalStatsModuleManager;
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface;

import java.util.List;

public class CommerceSearchResultFragment extends Fragment implements CommerceSearchManagerAPI.OnSearchAPIResponse, SwipeRefreshLayout.Callbacks, GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

    private static final int LAYOUT_ID = com.obvizo.v2.R.layout.search_results_fragment;

    protected String mSectionId = null;

    private ViewGroup mFragmentLayout;
    private GBRecyclerView mRecyclerView = null;

    protected CommerceSearchResultRecyclerAdapter mRecyclerAdapter = null;

    /**
     * Search type sent with every search request from this fragment.
     */
    private String mSearchType = "GBModuleTypeCommercesearch";

    /**
     * Response from the previous callback. onAPIResponse compares new responses against it, and
     * onLoadMore passes it back to fetch the next page.
     */
    protected GBCommerceSearchResponseData mLastSearchResponseData;
    /**
     * Set in onCreate, and cleared only when a response reaches the end of onAPIResponse.
     */
    private boolean isFirstRequest;

    /**
     * Last keyword searched, taken from the arguments or from doSearchKeyword. Refresh, load more
     * and the no-results text reuse it.
     */
    private String mPendingKeywordSearch = null;

    private ViewGroup mEmptyContainer;
    private ImageView mEmptyImageView;
    private GBTextView mEmptyTextView;
    /**
     * Kept so a rebuilt view shows the no-results text instead of the default prompt.
     */
    private String emptyTextToDisplay = null;
    private int navbarBackgroundColor ;
    private int  backgroundColorSearchNotEmpty;
    private int  backgroundColorSearchEmpty;
    /**
     * While true, the empty panel stays hidden even with zero items.
     */
    private boolean mIsRefreshing = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    public CommerceSearchResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstRequest = true;
        Bundle args = getArguments();
        // Arguments must be set, as newInstance does; otherwise args is null and this throws.
        mSectionId = args.getString("sectionId");
        mPendingKeywordSearch = args.getString("keyword");

        // The adapter is created once per fragment and outlives view rebuilds, so results persist
        // when onCreateView runs again.
        mRecyclerAdapter = new CommerceSearchResultRecyclerAdapter(getActivity(), mSectionId);
        mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        navbarBackgroundColor = NavbarSettings.getGbsettingsNavbarBackgroundcolor();
        backgroundColorSearchNotEmpty = Color.TRANSPARENT;
        backgroundColorSearchEmpty = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId,DesignSettings.DesignType.COMMERCE_SEARCH),DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId,DesignSettings.DesignType.COMMERCE_SEARCH));

        // The layout is inflated once per fragment instance, and later calls reuse it. All setup
        // in this block therefore runs only the first time.
        if (mFragmentLayout == null) {
            mFragmentLayout = (ViewGroup) inflater.inflate(LAYOUT_ID, null, true);
            int backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            float backgroundOpacity = DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            mFragmentLayout.setBackgroundColor(UiUtils.addOpacity(backgroundColor, backgroundOpacity));
            mRecyclerView = (GBRecyclerView) mFragmentLayout.findViewById(com.obvizo.v2.R.id.list_recyclerview);
            UiUtils.reinitRecyclerView(mRecyclerView);

            // All four sides use the same dimension.
            int top = getResources().getDimensionPixelSize(R.dimen.commerce_search_list_padding);
            int bottom = getResources().getDimensionPixelSize(R.dimen.commerce_search_list_padding);
            int left = getResources().getDimensionPixelSize(R.dimen.commerce_search_list_padding);
            int right = getResources().getDimensionPixelSize(R.dimen.commerce_search_list_padding);

            mRecyclerView.setPadding(right, top, left, bottom);

            // Touching the list hides the keyboard. Returning false lets the touch carry on to
            // scrolling and item clicks.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    UtilsSearch.hideKeyboard(view);
                    return false;
                }
            });

            mEmptyContainer = (ViewGroup) mFragmentLayout
                    .findViewById(com.obvizo.v2.R.id.empty_container);

            mEmptyContainer.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    UtilsSearch.hideKeyboard(view);
                    return false;
                }
            });

            mEmptyImageView = (ImageView) mFragmentLayout.findViewById(com.obvizo.v2.R.id.iv_empty_icon);
            mEmptyTextView = (GBTextView) mFragmentLayout.findViewById(com.obvizo.v2.R.id.tv_empty_text);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentLayout.findViewById(com.obvizo.v2.R.id.swipe_layout);

            mRecyclerView.setGBAdapter(mRecyclerAdapter);
            mEmptyTextView.setTextColor(DesignSettings.getGbsettingsSectionsDesignEmptyscreenTextcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));
            if (emptyTextToDisplay == null)
            mEmptyTextView.setText(Languages.getSearchSomething());
            else mEmptyTextView.setText(emptyTextToDisplay);

            GBSettingsImage emptyImageImg = DesignSettings.getGbsettingsSectionsDesignPlaceholderImage(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            // A valid configured placeholder is drawn tinted with the icon color. Otherwise the
            // generic search vector is tinted through SRC_IN with the same color.
            if (emptyImageImg.isValid()) {
                mEmptyImageView.setImageBitmap(UiUtils.generateSettingsImageBitmap(emptyImageImg, DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH)));
            } else {
                mEmptyImageView.setImageDrawable(DataManager.getVectorDrawableFromResource(com.obvizo.v2.R.drawable.gbicongeneric_search));
                mEmptyImageView.setColorFilter(DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH), android.graphics.PorterDuff.Mode.SRC_IN);
            }

            refreshEmptyContainerVisibility();


            // Both gestures start disabled. doSearchKeyword turns refresh on, and onAPIResponse
            // turns load more on only when a next page exists.
            mSwipeRefreshLayout.setLoadMoreEnabled(false);
            mSwipeRefreshLayout.setRefreshEnabled(false);
            mSwipeRefreshLayout.setCallbacks(this);

        }

        // This runs on every view creation, not just the first, so a rebuilt view repeats the
        // pending search.
        if (mPendingKeywordSearch != null)
            doSearchKeyword(mPendingKeywordSearch);

        // The observer is tied to the view lifecycle, so it goes away with the view. Outside
        // CommerceSearchActivity, the top padding grows by the section's inset value.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState screenState) {

                if(!(getActivity() instanceof CommerceSearchActivity)) {

                    int paddingTop = getResources().getDimensionPixelSize(R.dimen.commerce_search_list_padding)+ InsetsManager.INSTANCE.getInsetValue(mSectionId);
                    int paddingRight = mRecyclerView.getPaddingRight();
                    int paddingLeft = mRecyclerView.getPaddingLeft();
                    int paddingBottom = mRecyclerView.getPaddingTop();
                    mRecyclerView.setPadding(paddingLeft, paddingBottom, paddingRight, paddingTop);
                }
            }
        });

        return mFragmentLayout;
    }

    public void doSearchKeyword(String keyword) {

        mPendingKeywordSearch = keyword;
        // Before the view exists, mSwipeRefreshLayout is null. The keyword is then only stored,
        // and onCreateView searches it later.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshEnabled(true);
            mSwipeRefreshLayout.setRefreshing(true);
            mIsRefreshing = true;
            // mIsRefreshing is set before this call, so the empty panel hides while the request
            // runs.
            refreshEmptyContainerVisibility();
            CommerceSearchManagerAPI.getInstance().executeSearchRequest(mSectionId, mSearchType, mPendingKeywordSearch, this, false);
        }
    }

    @Override
    public void onAPIResponse(GBCommerceSearchResponseData searchReponseData, boolean isAppend) {

        // After the first request, a partial empty response is stored but not shown, so the
        // current results stay on screen until the request finishes.
        if (searchReponseData != null && !searchReponseData.isRequestFinished() && searchReponseData.isEmptyResult() && !isFirstRequest) {
            mIsRefreshing = false;
            mLastSearchResponseData = searchReponseData;
            return;
        }
        // Stats are sent only for finished responses, and only when the external stats module is
        // on.
        if (searchReponseData != null && searchReponseData.isRequestFinished())
            if (ExternalStatsModuleManager.INSTANCE.isModuleActivated()) {
                StatsManager.SearchStatsItem stats = new StatsManager.SearchStatsItem();
                stats.searchTerms = searchReponseData.getSearchKeywords();
                // If the new response has no valid type after the first request, the previous
                // response's type is reported instead.
                stats.contentType = (!Utils.isStringValid(searchReponseData.getSearchType()) && !isFirstRequest) ? mLastSearchResponseData.getSearchType() : searchReponseData.getSearchType();
                // After the first request, success means either this or the previous response had
                // results. For example, a finished empty response that follows a partial one with
                // items still counts as a success.
                stats.success = isFirstRequest ?! searchReponseData.isEmptyResult() : !searchReponseData.isEmptyResult() || !mLastSearchResponseData.isEmptyResult();


                ExternalStatsModuleManager.INSTANCE.getBridgeImplementation().trackSearch(stats);
            }

        mSwipeRefreshLayout.setLoadingMore(false);
        mSwipeRefreshLayout.setLoadMoreEnabled(false);

        // Only a finished response stops the spinner and disables pull-to-refresh; partial
        // responses leave them running.
        if (searchReponseData.isRequestFinished()) {
            mIsRefreshing = false;
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setRefreshEnabled(false);
        }


        // This case is a finished empty response for the same keyword, after a response that had
        // results. It is shown, then returns before load more is re-enabled and before
        // isFirstRequest is cleared. mPendingKeywordSearch must be non-null here.
        if (searchReponseData.isRequestFinished()
                && searchReponseData.isEmptyResult()
                && !isFirstRequest
                && mPendingKeywordSearch.contentEquals(searchReponseData.getSearchKeywords())
                && !mLastSearchResponseData.isEmptyResult()) {
            mLastSearchResponseData = searchReponseData;
            setSearchResult(mLastSearchResponseData, mPendingKeywordSearch, mLastSearchResponseData.getListItems(), isAppend);
            return;
        }

        mLastSearchResponseData = searchReponseData;
        setSearchResult(mLastSearchResponseData, mPendingKeywordSearch, mLastSearchResponseData.getListItems(), isAppend);


        // Load more is re-enabled only when the response carries a next page.
        mSwipeRefreshLayout.setLoadMoreEnabled(hasLoadMore());
        isFirstRequest = false;

    }

    public void setSearchResult(GBCommerceSearchResponseData searchReponseData, String keyword, List<GBVariant> resultList, boolean isAppend) {

        if (mRecyclerAdapter != null && resultList != null) {
            // The adapter flag is the inverse of isAppend. In CommerceSearchResultRecyclerAdapter
            // a false flag starts from the existing indicators, so an append keeps earlier results
            // and a non-append replaces them.
            mRecyclerAdapter.addListData(resultList, !isAppend);
            if (!resultList.isEmpty()) {
                if (StatsManager.getInstance().getCommerceStatsManager() != null) StatsManager.getInstance().getCommerceStatsManager().trackViewSearchResults(keyword);
            }
        }

        // Only a finished empty response swaps the prompt for the no-results text. The text is
        // kept in emptyTextToDisplay for later view rebuilds.
        if (searchReponseData.isRequestFinished() && searchReponseData.isEmptyResult()) {
            emptyTextToDisplay = Languages.getSearchNoResults(keyword);
            mEmptyTextView.setText(emptyTextToDisplay);
        }

        refreshEmptyContainerVisibility();
    }

    /**
     * Shows the empty panel on the section's list background only when the adapter has no items
     * and no search is running. Otherwise the panel hides and the root turns transparent.
     */
    private void refreshEmptyContainerVisibility() {

        if (mRecyclerAdapter != null && mEmptyContainer != null)
            if (mRecyclerAdapter.getGBItemsCount() <= 0 && !mIsRefreshing) {
                mEmptyContainer.setVisibility(View.VISIBLE);
             mFragmentLayout.setBackgroundColor(backgroundColorSearchEmpty);

            } else {
                mEmptyContainer.setVisibility(View.GONE);
                mFragmentLayout.setBackgroundColor(backgroundColorSearchNotEmpty);
            }
    }

    /**
     * These argument keys are read back in onCreate.
     */
    public static CommerceSearchResultFragment newInstance(String sectionId, String keyword) {
        CommerceSearchResultFragment instance = new CommerceSearchResultFragment();

        Bundle args = new Bundle();
        args.putString("sectionId", sectionId);
        args.putString("keyword", keyword);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Pull-to-refresh reruns the last keyword search, and does nothing when no keyword is stored.
     */
    @Override
    public void onRefresh() {
        if (Utils.isStringNonNull(mPendingKeywordSearch)) {
            CommerceSearchManagerAPI.getInstance().executeSearchRequest(mSectionId, mSearchType, mPendingKeywordSearch, this, false);
        }
    }

    /**
     * Hands the last stored response to the manager to request the next page.
     */
    @Override
    public void onLoadMore() {
        if (Utils.isStringNonNull(mPendingKeywordSearch)) {
            CommerceSearchManagerAPI.getInstance().executeLoadMoreRequest(mLastSearchResponseData, this);
        }
    }

    /**
     * The click position indexes the variant list, which holds only CommerceSearchIndicator rows,
     * so it matches the adapter row when every row is a search result. The section id comes from
     * the product's first collection, and the whole result list goes along as variants.
     */
    @Override
    public void onItemClick(View view,GBRecyclerViewIndicator indicator, int position) {

        List<GBVariant> listVariants = mRecyclerAdapter.getListResultItems();

        CatalogProductDetailActivity.startActivity(view.getContext(),
                new CatalogProductDetailActivity.ProductDetailsDataExtra(
                        ((AbsCommerceBaseModel) listVariants.get(position)).id,
                        ((AbsCommerceBaseModel) listVariants.get(position).product).id,
                        Settings.getCommerceSectionId(String.valueOf(listVariants.get(position).getProduct().getCollectionIdFromIndex(0)))).setVariants(listVariants));


        UtilsSearch.hideKeyboard(mRecyclerView);
    }

    /**
     * True when a response exists and its next page passes Utils.isStringNonNull.
     */
    public boolean hasLoadMore() {
        return mLastSearchResponseData != null && Utils.isStringNonNull(mLastSearchResponseData.getNextPage());

    }

}
