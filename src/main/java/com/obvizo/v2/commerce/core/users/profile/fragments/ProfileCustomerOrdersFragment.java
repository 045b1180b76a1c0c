/*
 * Shows a customer's orders for one profile section in a recycler list, with pull-to-refresh,
 * load-more and an empty-state placeholder. The data comes from an OrderViewModel that is scoped
 * to the activity and keyed by the section id. onCreate builds the adapter. onCreateView inflates
 * the layout and observes the view model's base infos, order list and loading flag, plus the
 * screen insets, all for as long as the view lives. Refresh and load-more both request pages of 10
 * orders. Each emitted list goes through onOrdersLoaded, which fills the adapter and toggles the
 * placeholder.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.viewmodels.OrderViewModel;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerOrdersListAdapter;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.data.DesignSettings;

import java.util.List;

public class ProfileCustomerOrdersFragment extends ProfileCustomerDetailBaseFragment {

    @LayoutRes
    private static final int LAYOUT_ID = R.layout.shop_orders_list;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GBRecyclerView recyclerView;
    private View emptyContainerView;
    private ProfileCustomerOrdersListAdapter mAdapter;
    protected OrderViewModel mViewModel;
    /**
     * Used only by the empty-state button, which sends the user back to the app's root screen.
     */
    private View.OnClickListener continueShopping = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GBLinksManager.instance().navigateToRoot(getContext());
        }
    };

    /**
     * The id is stored under "sectionId" in the bundle that the base class's createOrGetBundle
     * returns. The bundle is then set as the arguments, so the section id survives fragment
     * recreation.
     */
    public static ProfileCustomerOrdersFragment newInstance (String sectionId) {

        ProfileCustomerOrdersFragment fragment = new ProfileCustomerOrdersFragment ();
        Bundle bundle = fragment.createOrGetBundle();
        bundle.putString("sectionId", sectionId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance, before any view exists. A recreated
        // view is therefore handed the same adapter, and onOrdersLoaded still guards against a
        // null adapter.
        mAdapter = new ProfileCustomerOrdersListAdapter(getActivity(), mSectionId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        view.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE), DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        recyclerView = view.findViewById(R.id.orders_recycler);
        emptyContainerView = view.findViewById(R.id.empty_container);

        // The spinner is switched on before any observer is registered, so the first load shows
        // progress even before the loading flag emits.
        mSwipeRefreshLayout.setRefreshing(true);

        // Scoping to the activity with mSectionId as the key gives each section its own view
        // model, and a recreated view reuses the existing one. The page size of 10 matches the one
        // used by reloadList and loadMore below.
        mViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, OrderViewModel.class);
        mViewModel.initialize(mSectionId, 10);
        mViewModel.getCommerceBaseInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(@Nullable GBCommerceBaseInfos gbCommerceBaseInfos) {
                mAdapter.setCommerceBaseInfos(gbCommerceBaseInfos);
            }
        });
        mViewModel.getOrdersList().observe(getViewLifecycleOwner(), new Observer<List<GBOrder>>() {
            @Override
            public void onChanged(@Nullable List<GBOrder> orders) {
                onOrdersLoaded (orders);
                // Load-more is re-evaluated after every list emission and stays enabled only while
                // the view model reports further pages.
                mSwipeRefreshLayout.setLoadMoreEnabled(mViewModel.hasMorePages());
            }
        });
        mViewModel.getCatalogListRepository().getIsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // When loading ends, both indicators are cleared. When loading starts, the full
                // spinner is forced only if the adapter holds no orders yet. A load that starts
                // while orders are already shown therefore does not cover them with the
                // pull-to-refresh spinner.
                if (!isLoading) {
                    mSwipeRefreshLayout.setLoadingMore(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    if (mAdapter.getGBItemsCount() == 0) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
            }
        });


        UiUtils.reinitRecyclerView(recyclerView);

        // The collapsed navbar height is added to the layout's own top padding so the first order
        // is not hidden under the navbar.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop()  + NavbarUtils.getCollapsedNavbarHeight(mSectionId), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setAdapter(mAdapter);

        Activity activity = getActivity();
        // The navbar reacts to scrolling only when the host is a GBNavbarActivity. With a
        // threshold of 0 it reacts to any scroll distance.
        if (activity != null && activity instanceof GBNavbarActivity) {
            GBNavbarActivity gbNavbarActivity = (GBNavbarActivity) activity;
            new NavbarScrollHelper.Builder(gbNavbarActivity.getNavbarView())
                    .setAnimThreshold(0)
                    .setRecycler(recyclerView)
                    .build();
        }

        mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
            @Override
            public void onRefresh() {
                mViewModel.reloadList(10);
            }

            @Override
            public void onLoadMore() {
                mViewModel.loadMore(10);
            }
        });

        initEmptyViewUI ();

        // Observed with the view lifecycle, like the observers above, so it ends with this
        // view.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                // The list's bottom padding is the inset plus the cell padding, so an inset of 48
                // px and a padding of 16 px give 64 px. The swipe layout receives only the raw
                // inset.
                int insetValue = InsetsManager.INSTANCE.getInsetValue(mSectionId);

                // Extra being here is for having margin between the last order and the insets
                int extra = getResources().getDimensionPixelSize(R.dimen.profile_order_cell_padding);
                int paddingBottom = insetValue + extra;
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), paddingBottom);
                mSwipeRefreshLayout.setmBottomInset(insetValue);
            }
        });

        return view;
    }

    private void initEmptyViewUI () {

        GBTextView emptyTextView = emptyContainerView.findViewById(R.id.empty_textview);
        emptyTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignOrderNoordertitlefont(mSectionId,
                DesignSettings.DesignType.COMMERCE_PROFILE));
        emptyTextView.setText(Languages.getShopProfileNoOrders());

        ImageView emptyIconImageView = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        emptyIconImageView.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_order_icon));
        emptyIconImageView.setColorFilter(DesignSettings.getGbsettingsSectionsDesignOrderNoordericoncolor(mSectionId,
                DesignSettings.DesignType.COMMERCE_PROFILE));

        GBButtonIcon continueShoppingButton = emptyContainerView.findViewById(R.id.empty_action_button);
        continueShoppingButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignOrderShopbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        continueShoppingButton.setText(Languages.getProfileContinueShopping());
        continueShoppingButton.setPadding(getResources().getDimensionPixelOffset(R.dimen.profile_shop_address_padding), 0,
                getResources().getDimensionPixelOffset(R.dimen.profile_shop_address_padding), 0);
        continueShoppingButton.setOnClickListener(continueShopping);
    }

    /**
     * Emptiness is checked with getItemCount after the new data is added. The loading observer
     * instead checks getGBItemsCount.
     */
    protected void onOrdersLoaded (List<GBOrder> orders) {
        if (mAdapter != null) {
            mAdapter.addListData(orders, true);

            if (mAdapter.getItemCount() != 0) {
                emptyContainerView.setVisibility(View.GONE);
            } else {
                emptyContainerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
