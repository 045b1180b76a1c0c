/*
 * Shows a section's catalog of product variants in a paged RecyclerView backed by a
 * CatalogViewModel that is shared at activity scope and keyed by the section id. onCreate wires
 * the LiveData observers and creates the subclass adapter. onCreateView builds the views once and
 * reuses them on later calls, hooking up swipe-to-refresh and a scroll listener that both ask the
 * view model for more pages. View model updates flow back through the observers into the adapter,
 * the refresh indicators and the filter counter. A row tap opens the product detail screen with
 * the loaded variants, and subclasses pick the adapter, the prefetch distance, the padding and the
 * decorations.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.catalog.list.filters.views.CatalogFilterFloatingButtonContainer;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogFilterCircleBandContainer;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.views.cells.GoneFishingCell;
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalMarginDecoration;
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalSeparatorDecoration;
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalSpacingDecoration;
import com.obvizo.v2.core.common.views.shadow.v2.BackgroundItemDecoration;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.roots.BrowsingUtils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.List;

/**
 * Subclasses must supply generateAdapter and getNumberItemsUntilLoad, and row taps come back
 * through onItemClick because the fragment registers itself on the adapter.
 */
public abstract class CatalogBaseListFragment extends SimpleNavbarFragment implements GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

    // Constants
    private static final int LAYOUT_ID = R.layout.catalog_list_products;

    // Properties
    protected GBRecyclerView mRecyclerView;
    /**
     * Any fragment in the same activity that asks for the same section id gets this same instance,
     * because the provider is scoped to the activity and keyed by mSectionId.
     */
    protected CatalogViewModel mViewModel;

    // Views
    private CatalogFilterFloatingButtonContainer mFilterButton;
    private GoneFishingCell mGoneFishingCell;
    private BannerMessageView mBannerMessageView;
    private ViewGroup viewMainContainer;
    private CatalogFilterCircleBandContainer mFilterCircleBandContainer;
    private ViewGroup mListContainer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected CatalogListBaseAdapter mRecyclerAdapter;
    private ViewGroup viewParentView;
    /**
     * Bottom padding from the last setTemplateMargins call, kept so onScreenStateChanged can add
     * the bottom inset on top of it.
     */
    private int bottomMargin = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The observers are registered before the adapter exists. This works because LiveData only
        // delivers to an owner that is at least started, and by then generateAdapter has run here
        // and onCreateView has built the views.
        super.onCreate(savedInstanceState);
        initializeData();
        mRecyclerAdapter = generateAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built only on the first call. Later calls on the same fragment instance reuse
        // the stored views and only redo the stats call and the scroll listener below.
        if (viewMainContainer == null) {
            mLocalCategoryEnabled = false;
            viewParentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
            // With attachToRoot true, inflate returns the root it attached to, so
            // viewMainContainer is the content view and the lookups below search the inflated
            // layout through it.
            viewMainContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, getContentView(), true);
            mSwipeRefreshLayout = viewMainContainer.findViewById(R.id.swipe_layout);
            mRecyclerView       = viewMainContainer.findViewById(R.id.list);
            mGoneFishingCell    = viewMainContainer.findViewById(R.id.viewGoneFishingCell);
            mFilterButton       = viewMainContainer.findViewById(R.id.filter_button_container);
            mListContainer      = viewMainContainer.findViewById(R.id.list_container);
            mFilterCircleBandContainer      = viewMainContainer.findViewById(R.id.filter_circle_band_container);
            mBannerMessageView = viewMainContainer.findViewById(R.id.view_top_banner);
            mBannerMessageView.attachNavbar(mNavbar);
            initFilterLayout();


            // Fallback in case no adapter was left by onCreate; registering this fragment routes
            // row taps to onItemClick.
            if(mRecyclerAdapter == null) {
                mRecyclerAdapter = generateAdapter();
            }
            mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
            mRecyclerView.setGBAdapter(mRecyclerAdapter);
            attachNavbarToScroll(mRecyclerView);

            // Subclasses return null to keep their rows undecorated; otherwise each decoration is
            // added in array order, which is also the order RecyclerView draws them in.
            RecyclerView.ItemDecoration[] recyclerItemDecoration = getRecyclerItemDecoration();
            if (recyclerItemDecoration != null) {
                for (RecyclerView.ItemDecoration item : recyclerItemDecoration) {
                    mRecyclerView.addItemDecoration(item);
                }
            }

            // Init SwipeRefresh
            mSwipeRefreshLayout.initUI(mSectionId, mCategoryTemplate, NavbarSettings.getGbsettingsNavbarPulltorefresh(), Settings.getGbsettingsLoadmoreTextcolor());
            // Pull-to-refresh reloads the list and the load-more trigger requests the next page,
            // both through the shared view model.
            mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onRefresh() {
                    mViewModel.reloadList(false);
                }

                @Override
                public void onLoadMore() {
                    mViewModel.loadMore();
                }
            });

            // The section title goes on the navbar only when the section is not among the
            // navigation elements, and it is centred when its configured alignment is CENTER.
            if (!BrowsingUtils.hasSectionOnNavigationElements(mSectionId))
                mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == SettingsConstants.HorizontalAlign.CENTER);
        }

        // Tracked on every onCreateView, not just the first, so each time the list view is created
        // it is reported again.
        if(StatsManager.getInstance().getCommerceStatsManager() != null)
            StatsManager.getInstance().getCommerceStatsManager().trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId));

        // Added outside the one-time block; removed first so the reused RecyclerView holds the
        // listener only once.
        mRecyclerView.removeOnScrollListener(mRecyclerListener);
        mRecyclerView.addOnScrollListener(mRecyclerListener);

        return viewParentView;
    }

    protected abstract CatalogListBaseAdapter generateAdapter();

    private final RecyclerView.OnScrollListener mRecyclerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only downward scrolls can trigger paging. The layout manager must be a
            // LinearLayoutManager or a subclass of it, such as GridLayoutManager, or the cast
            // throws.
            if (dy > 0) {
                LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                if (layoutManager != null) {
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    boolean isLoading = mViewModel.getIsLoading().getValue();
                    // Loads the next page when nothing is loading, more pages exist and the last
                    // visible position sits exactly getNumberItemsUntilLoad before the end; with
                    // 20 items and a distance of 2, it fires when position 18 is the last visible
                    // one.
                    if (!isLoading && mViewModel.hasMorePages() && totalItemCount > 0 && (lastVisibleItem + getNumberItemsUntilLoad()) == totalItemCount) {
                        mViewModel.loadMore();

                    }
                }
            }
        }
    };

    /**
     * How many positions before the end the next page is requested; being package-private, only
     * subclasses in this package can implement it.
     */
    abstract int getNumberItemsUntilLoad();

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState oldState) {
        // The swipe layout gets the current bottom inset, and the list's bottom padding becomes
        // the template bottom margin plus that inset, for example 16 + 48 = 64.
        int insetValue = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, true, false, true);
        mSwipeRefreshLayout.setmBottomInset(insetValue);

        int bottom = bottomMargin + insetValue;
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), bottom);
    }

    /**
     * Sets all four paddings directly and records the bottom one; the subclasses call it whenever
     * the navbar height changes.
     */
    protected void setTemplateMargins(int left, int top, int right, int bottom) {
        this.bottomMargin = bottom;
        mRecyclerView.setPadding(left, top, right, bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the top banner to the manager's live data on every resume.
        mBannerMessageView.setBannerLiveData(BannerMessageManager.getInstance().attachBannerView(""));
    }

    @Override
    public void onItemClick(View v, GBRecyclerViewIndicator viewHolder, int position) {
        // Each row's data object must be a GBVariant whose product is an AbsCommerceBaseModel; the
        // detail screen gets the variant id and its product's id.
        GBVariant variant = (GBVariant) viewHolder.getObjectData();
        displayProductDetailsScreen(variant.id, ((AbsCommerceBaseModel) variant.product).id);
    }

    private void initializeData() {
        // Scoped to the activity and keyed by the section id, so a recreated fragment in the same
        // activity gets the same view model and its loaded list.
        mViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, CatalogViewModel.class);
        mViewModel.initialize(mSectionId);

        mViewModel.getCommerceBaseInfos().observe(this, (GBCommerceBaseInfos gbCommerceBaseInfos) -> {
            mRecyclerAdapter.setCommerceBaseInfos(gbCommerceBaseInfos);
        });

        mViewModel.getVariantsList().observe(this, (List<GBVariant> gbVariants) -> {
            onVariantsLoaded(gbVariants);
            mSwipeRefreshLayout.setLoadMoreEnabled(mViewModel.hasMorePages());
        });

        // When loading ends, both spinners stop. When loading starts with an empty list, the full
        // refresh spinner is shown; loads that start with rows already present leave the
        // indicators as they are.
        mViewModel.getCatalogListRepository().getIsLoading().observe(this, (Boolean isLoading) -> {
            if(!isLoading) {
                mSwipeRefreshLayout.setLoadingMore(false);
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (mRecyclerAdapter.getGBItemsCount() == 0)
                mSwipeRefreshLayout.setRefreshing(true);
        });

        // Unless filters are disabled, a filter change updates the counter badge, jumps back to
        // the top and reloads the list for the new filters.
        mViewModel.getCatalogFilters().observe(this, (CommerceFilters commerceFilters) -> {
            boolean areFiltersDisabled = mViewModel.getmIsFiltersDisabled().getValue();
            if(!areFiltersDisabled) {
                setFiltersCounter(commerceFilters.getFiltersCount());
                mRecyclerView.scrollToPosition(0);
                mViewModel.reloadList(true);
            }
        });

        // When connectivity returns, the whole adapter is notified so every visible row is
        // rebound.
        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(this, (Boolean hasInternet) -> {
            if(hasInternet) {
                RecyclerView.Adapter adapter = mRecyclerAdapter;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });

        // Runs after the observers are registered, so any filter value it publishes reaches the
        // filter observer above once the fragment starts.
        mViewModel.cleanFilters();
    }

    //region Filters related methods

    private void setFiltersCounter(int filtersCount) {
        // Only the widget for the configured template gets the count; other templates, and
        // disabled filters, leave both widgets untouched.
        if(Settings.getGbsettingsSectionsFiltersEnabled(mSectionId)) {
            switch (Settings.getGbsettingsSectionsFiltersTemplate(mSectionId)) {
                case CIRCLEBAND:
                    mFilterCircleBandContainer.setFilterCounter(filtersCount);
                    break;
                case FLOATING:
                    mFilterButton.setFiltersCounter(filtersCount);
                    break;
            }
        }
    }

    private void initFilterLayout() {
        Settings.getGbsettingsSectionsFiltersEnabled(mSectionId);

        // Both filter widgets start hidden.
        mFilterCircleBandContainer.setVisibility(View.GONE);
        mFilterButton.setVisibility(View.GONE);
    }

    //endregion

    protected void onVariantsLoaded(List<GBVariant> gbVariants) {
        // Overridable step through which each new variants list reaches the adapter.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.addListData(gbVariants, true);
        }
    }

    public void displayProductDetailsScreen(String variantId, String catalogId) {
        // The adapter's current variant list is passed along with the tapped ids.
        CatalogProductDetailActivity.ProductDetailsDataExtra product = new CatalogProductDetailActivity
                .ProductDetailsDataExtra(variantId, catalogId, mSectionId)
                .setVariants(mRecyclerAdapter.getListVariants());

        CatalogProductDetailActivity.startActivity(getContext(), product);
    }

    /**
     * Default decorations for the list; subclasses override this to replace them or, by returning
     * null, to drop them.
     */
    protected RecyclerView.ItemDecoration[] getRecyclerItemDecoration() {
        return new RecyclerView.ItemDecoration[] {
                new BackgroundItemDecoration(),
                new UniversalMarginDecoration(),
                new UniversalSpacingDecoration(),
                new UniversalSeparatorDecoration()
        };
    }
}
