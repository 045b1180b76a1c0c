/*
 * Shows a shopping bag section as a refreshable list with checkout and Google Pay buttons, backed
 * by a view model shared through the host activity under the section id. onCreate sets up the view
 * model, the error handler and the observers before it builds the adapter, and onCreateView
 * inflates and wires the views once. Bag-content changes switch between the list and the empty
 * view. Payment results, modify mode, Google Pay readiness and the error handler's bag state each
 * update the buttons or the adapter through their own observers.
 */
package com.obvizo.v2.commerce.core.bag.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.bag.adapters.BagListAdapter;
import com.obvizo.v2.commerce.core.bag.utils.CommerceBagErrorHandler;
import com.obvizo.v2.commerce.core.bag.views.BagEmptyListView;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.data.GBGooglePayManager;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.CommerceBagSectionViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CommerceBagListFragment extends SimpleNavbarFragment {

    /**
     * Stock situations of a bag, each with a flag for whether checkout may go ahead;
     * ALL_OUT_OF_STOCK is the only case with the flag set to false.
     */
    public enum BagStockCase {
        CERTAINS_OUT_OF_STOCK(true),
        ALL_OUT_OF_STOCK(false),
        NOT_ENOUGH_QUANTITY(true),
        NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK(true),
        ALL_IN_STOCK(true);

        final public boolean isCheckoutEnabled;

        BagStockCase(boolean active) {
            this.isCheckoutEnabled = active;
        }
    }

    /**
     * View references are assigned only the first time onCreateView runs and are then reused for
     * the life of the fragment.
     */
    private ViewGroup mViewSectionContainer;
    private ViewGroup mViewRootContainer;
    private ViewGroup mViewListContainer;
    private ViewGroup mViewButtonsContainer;
    private CommerceBagSectionViewModel mBagSectionViewModel;
    private BagEmptyListView mEmptyListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GBRecyclerView mRecyclerView;
    private BagListAdapter mBagListAdapter;
    private BannerMessageView mBannerView;
    private GBButtonIcon mBtnCheckout;
    private GBButtonIcon mBtnGPay;
    private CommonNavbarButton mNavbarModifyButton;

    /**
     * Created in initializeData, so it is not null once onCreate has run; onResume and
     * onCreateView both rely on that.
     */
    private CommerceBagErrorHandler bagErrorHandler;

    private static final int LAYOUT_ID = R.layout.commerce_bag_list_layout;

    //region Instance

    /**
     * @param sectionId : the identifier of the section that you want to refer.
     * @return instance of CommerceBagListFragment.
     */
    public static CommerceBagListFragment newInstance(@NonNull String sectionId) {
        // Passes -1 as the second bundle value; the section id is the only caller-supplied
        // argument.
        CommerceBagListFragment fragment = new CommerceBagListFragment();
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is built, because the adapter takes its bag and modify-mode
        // live data from the view model created there.
        initializeData();
        mBagListAdapter = new BagListAdapter(getContext(), mSectionId,
                mBagSectionViewModel.getCommerceBagRepositoryData().getGbBagLive(),
                mBagSectionViewModel.getIsModifyActivatedLive());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume to the error handler so it can take its own resume step while the
        // bag is visible.
        bagErrorHandler.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guard so a second onCreateView call, for example after the view is recreated, returns
        // the cached root instead of inflating and wiring listeners again.
        if (mViewRootContainer == null) {
            mViewRootContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
            // The section layout is attached straight into the base class content view, so the
            // returned group is that container and the lookups below search inside it.
            mViewSectionContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, getContentView(), true);

            mRecyclerView = mViewSectionContainer.findViewById(R.id.list);
            mSwipeRefreshLayout = mViewSectionContainer.findViewById(R.id.swipe_layout);
            mViewListContainer = mViewSectionContainer.findViewById(R.id.list_container);

            mEmptyListView = mViewSectionContainer.findViewById(R.id.view_emptylist);
            mBtnCheckout = mViewSectionContainer.findViewById(R.id.btn_checkout);
            mViewButtonsContainer = mViewSectionContainer.findViewById(R.id.view_bag_buttons_container);
            mBtnGPay = mViewSectionContainer.findViewById(R.id.btn_gpay);

            mEmptyListView.initUI(mSectionId);
            UiUtilsExtKt.applyNavbarHeightAsPaddingTop(mRecyclerView, mNavbar);

            mBannerView = mViewSectionContainer.findViewById(R.id.view_top_banner);
            mBannerView.setOnClickListener(null);
            mBannerView.attachNavbar(mNavbar);
            mBannerView.setBannerId(SettingsConstants.ModuleType.COMMERCE_BAG.name(), true);
            // When a banner is shown, the list loses its top padding. With no banner, the top
            // padding goes back to the navbar height, so a navbar 56 px tall gives 56 px of
            // padding. The layout that is animated depends on which case applies.
            mBannerView.getBannerLiveData().observe(getViewLifecycleOwner(), data -> {
                if (mRecyclerView != null) {
                    if (data != null) {
                        TransitionManager.beginDelayedTransition(mSwipeRefreshLayout);
                        mRecyclerView.setPadding(0, 0, 0, 0);
                    } else {
                        TransitionManager.beginDelayedTransition(mViewListContainer);
                        mRecyclerView.setPadding(0, mNavbar.getCurrentNavbarHeightValue(), 0, 0);
                    }
                }
            });

            mViewListContainer.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
            mRecyclerView.setGBAdapter(mBagListAdapter);
            attachNavbarToScroll(mRecyclerView);

            mSwipeRefreshLayout.initUI(mSectionId, SettingsConstants.CategoryTemplate.NONE,
                    NavbarSettings.getGbsettingsNavbarPulltorefresh(),
                    Settings.getGbsettingsLoadmoreTextcolor(),
                    true);

            // Pull to refresh is on and load-more is off, so onLoadMore below is an empty
            // callback.
            mSwipeRefreshLayout.setLoadMoreEnabled(false);
            mSwipeRefreshLayout.setRefreshEnabled(true);
            mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {

                @Override
                public void onRefresh() {
                    // Only asks the view model to reload; the spinner stops in the bag-variants
                    // observer once new data arrives.
                    mBagSectionViewModel.reloadList();
                }

                @Override
                public void onLoadMore() {}
            });

            // Initialize navbar buttons.
            mNavbar.getNavigationToolbar().removeAllViews();

            String modify = Languages.getModify();
            GBSettingsFont font = DesignSettings
                    .getGbsettingsSectionsDesignItemSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The font type and font URL are nulled on the returned settings before the object is
            // handed to the modify text button.
            font.setFontType(null);
            font.setUrlFont(null);

            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(), mSectionId, modify, font);
            mNavbarModifyButton.setPadding(0, 0, UiUtils.convertDpToPixel(5.0F), 0);
            mNavbar.addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips modify mode in the view model; the modify-mode observer then redraws
                    // the list and swaps the button text.
                    mBagSectionViewModel.toggleModifyActivation();
                }
            });

            String title = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            if (Utils.isStringValid(title)) {
                mNavbar.setTitle(title, true);
            }

            GBSettingsButton settings = DesignSettings.getGbsettingsSectionsDesignBuybutton(mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG);
            mBtnCheckout.styleButtonWithLevel(1, settings);
            mBtnCheckout.setText(Languages.getCommerceBagCheckout());
            mBtnCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disables the button before starting checkout so a quick second tap does not
                    // start the activity twice; the only place it is enabled again is the
                    // bag-state observer on BAG_CHECKOUT_ENABLED.
                    v.setEnabled(false);
                    CommerceCheckoutActivity.Companion.startActivity(getContext(), mSectionId);
                }
            });

            GBSettingsButton settingsGPay = DesignSettings.getGbsettingsSectionsDesignPaynowbutton(mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG);

            mBtnGPay.styleButtonWithLevel(1, settingsGPay);
            mBtnGPay.setButtonIcon(R.drawable.ic_payment_gpay, -1, false, false);
            mBtnGPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payment outcome does not come back here; it arrives through the payment
                    // response observer set up in initializeData.
                    mBagSectionViewModel.payGooglePay();
                }
            });

            // Has to run after mRecyclerView is looked up, since the handler is given the list as
            // its referer view.
            bagErrorHandler.setRefererView(mRecyclerView);
        }
        return mViewRootContainer;
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState onScreenState) {
        // Pushes the content view up by the bottom inset stored for this section, so an inset of
        // 48 px gives a 48 px bottom margin.
        int insetBottom = InsetsManager.INSTANCE.getInsetValue(this.mSectionId);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getContentView().getLayoutParams();
        marginLayoutParams.bottomMargin = insetBottom;
        getContentView().setLayoutParams(marginLayoutParams);
    }

    //endregion

    //region Init

    private void initializeData() {
        bagErrorHandler = new CommerceBagErrorHandler();
        bagErrorHandler.initializeHandler(getContext());

        // Scoped to the host activity with the section id as key, so fragments of the same section
        // in one activity share one view model and other sections get their own.
        mBagSectionViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, CommerceBagSectionViewModel.class);

        mBagSectionViewModel.loadPaymentCards();

        String recoverOrderId = getRecoverOrderId();
        // A deep-link order id takes priority: the bag is rebuilt from that order instead of a
        // plain reload.
        if (Utils.isStringValid(recoverOrderId)) {
            mBagSectionViewModel.recoverOrder(recoverOrderId);
        } else {
            mBagSectionViewModel.reloadList();
        }

        // Observers use the fragment as lifecycle owner, so LiveData only delivers while the
        // fragment is started, after onCreateView has assigned the views they touch.
        mBagSectionViewModel.getCommerceBagRepositoryData().getListBagVariants().observe(this, new Observer<List<GBBagVariant>>() {
            @Override
            public void onChanged(@Nullable List<GBBagVariant> variants) {
                // Applies a pending item removal if any, otherwise refreshes the list or shows the empty state.
                boolean isBagEmpty = true;
                // The bag counts as empty when the list is null or every variant has quantity zero
                // or less; quantities [0, 0] give empty, [0, 2] do not.
                if (variants != null) {

                    for (GBBagVariant variant : variants) {
                        if (variant.getQuantity() > 0) {
                            isBagEmpty = false;
                        }
                    }

                    CommerceBagRepositoryData.adjustBagQuantities(variants);
                }

                Integer removedPosition = mBagSectionViewModel.getCommerceBagRepositoryData().getNotifyItemPositionRemoved().getValue();
                // A pending removal index is applied only if it falls inside the adapter. With
                // index 3 and 3 items it is ignored and the full refresh branch runs instead.
                if (removedPosition != null && removedPosition < mBagListAdapter.getItemCount()) {
                    mBagListAdapter.removeListIndicatorsAtIndex(removedPosition, true);
                    // Clears the pending index so the next emission does not remove the same row
                    // again; postValue applies the null later on the main thread.
                    mBagSectionViewModel.getCommerceBagRepositoryData().getNotifyItemPositionRemoved().postValue(null);
                    if (isBagEmpty) {
                        mEmptyListView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        // When the last item was removed, the empty state is shown the same way as
                        // in the refresh branch below.
                        mBagListAdapter.addListData(new ArrayList<>(),true);
                        mNavbarModifyButton.setVisibility(View.GONE);
                        mViewButtonsContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (!isBagEmpty) {
                        mEmptyListView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mBagListAdapter.addListData(variants, true);
                        mNavbarModifyButton.setVisibility(View.VISIBLE);
                        mViewButtonsContainer.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyListView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mBagListAdapter.addListData(new ArrayList<>(), true);
                        mNavbarModifyButton.setVisibility(View.GONE);
                        mViewButtonsContainer.setVisibility(View.GONE);
                    }
                    // Only the refresh branch stops the spinner; the removal branch leaves
                    // refreshing as it is.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mBagSectionViewModel.getPaymentResponseLiveData().observe(this, new Observer<GBPaymentResponse>() {
            @Override
            public void onChanged(@Nullable GBPaymentResponse gbPaymentResponse) {
                if (gbPaymentResponse != null) {
                    // On success the confirmation screen opens with the Google Pay service name
                    // and the host activity is finished; any other status shows a pending-order
                    // warning banner and keeps the bag open.
                    if (gbPaymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                        CommercePaymentSuccessActivity.Companion.startActivity(getContext(), mSectionId, gbPaymentResponse,
                                GBPaymentServicesInfo.PaymentType.GPAY.serviceName);
                        getActivity().finish();
                    } else {
                        BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.WARNING, Languages.getCommerceOrderStatusPending());
                    }
                }
            }
        });

        mBagSectionViewModel.getCommerceBaseInfosLiveData().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(@Nullable GBCommerceBaseInfos gbCommerceBaseInfos) {
                if (mBagListAdapter != null) {
                    // Redraws every row whenever the commerce base info changes.
                    mBagListAdapter.notifyDataSetChanged();
                }
            }
        });

        mBagSectionViewModel.getIsModifyActivatedLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                mBagListAdapter.notifyDataSetChanged();
                if (mNavbarModifyButton != null) {
                    // The label reads OK while modify mode is on and Modify while it is off.
                    mNavbarModifyButton.getTitleTextView().setText(aBoolean ? Languages.getOk() : Languages.getModify());
                }
            }
        });

        GBGooglePayManager.getInstance().getIsReadyToPayLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Hands the current activity to the Google Pay manager on each readiness change.
                // Visibility is then taken from the view model's readiness check, not from the
                // emitted value.
                GBGooglePayManager.getInstance().setActivity(getActivity());
                refreshGPayButtonVisibility();
            }
        });

        bagErrorHandler.getMBagState().observe(this, new Observer<CommerceBagErrorHandler.BagState>() {
            @Override
            public void onChanged(@Nullable CommerceBagErrorHandler.BagState bagState) {
                // Only the two checkout states change the button; any other state leaves its
                // enabled flag as it is.
                switch (bagState) {
                    case BAG_CHECKOUT_ENABLED:
                        mBtnCheckout.setEnabled(true);
                        break;
                    case BAG_CHECKOUT_DISABLED:
                        mBtnCheckout.setEnabled(false);
                        break;
                }
            }
        });
    }

    private String getRecoverOrderId() {
        // Reads the "order_id" query parameter of the link scheme stored in the host activity's
        // intent extras, and returns null if the extras, the scheme, its parameters or that key
        // are missing.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            GBLinkScheme linkScheme = (GBLinkScheme)bundle.getSerializable("EXTRA_LINK_SCHEME");
            if (linkScheme != null && linkScheme.getQparams() != null && linkScheme.getQparams().get("order_id") != null) {
                return linkScheme.getQparams().get("order_id");
            }
        }
        return null;
    }

    private void refreshGPayButtonVisibility() {
        boolean isReadyToPay = mBagSectionViewModel.isGPayReadyToPay();
        mBtnGPay.setVisibility(isReadyToPay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the Google Pay manager after the base class has
        // handled it.
        GBGooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region protected methods

    @Override
    protected boolean isNavbarCollapsed() {
        // Keeps the navbar of this screen in its collapsed form.
        return true;
    }

    //endregion
}
