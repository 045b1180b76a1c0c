/*
 * Shows the detail screen for one commerce product variant, driven by a ProductDetailsViewModel
 * that lives in the host activity and is keyed by productId. onCreate reads the ids and registers
 * the LiveData observers, and onCreateView inflates and wires the layout once, then reuses it. The
 * first non-null variant builds the child views once and fills them. Later changes to base infos,
 * availability or the bag only refresh content after the view model's UI-initialized flag is set.
 * While scrolling, it switches between a floating add-to-cart bar and the copy inside the list by
 * comparing their on-screen positions, and selecting the fragment sends a view-item stats event
 * and an accessibility announcement.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductAddtoCartContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDescriptionView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSlideshowView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.activities.NotFoundActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.AccessibilityUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface;

import java.util.List;

/**
 * The view model and the observers are set up in onCreate, before any view exists. The observers
 * guard on the view model's initialized flag, so LiveData that arrives before the first variant
 * does not touch views that were never set up.
 */
public class CatalogDetailClassicFragment extends CatalogDetailBaseFragment {

    /**
     * Used as the log tag for the position trace in refreshFloatingAddtoCartContainerVisibility.
     */
    private static final String TAG = "CatalogDetailClassicFragment";

    /**************************************************/
    /**   VIEWS                                      **/
    /**************************************************/
    private ViewGroup viewMainContainer;
    private ViewGroup viewDetailsContainer;
    private CatalogProductSlideshowView viewSlideshow;
    private CatalogProductHeaderDescriptionView viewHeaderDescription;
    private CatalogProductDescriptionView viewProductDescription;
    private CatalogProductSimilarContainerView viewSimilarProducts;
    private CatalogProductAddtoCartContainerView viewAddToCartContainerBottom; // Needed for the floating addtocart container
    private CatalogProductAddtoCartContainerView viewAddToCartContainerList; // Needed for display in list addtocart container
    private NestedScrollView viewScrollViewContainer;
    private SwipeRefreshLayout viewSwipeRefresh;
    private GBRelativeLayout viewFloatingAddToCartContainer;
    private View viewTopContentCornerView;
    private ContentCornerBackgroundView viewTopContentCornerBackgroundView;

    /**************************************************/
    /**   DATA                                       **/
    /**************************************************/
    private static final int LAYOUT_ID = R.layout.catalog_product_detail;
    /**
     * Shared through the activity's ViewModel store under the productId key. Other objects holding
     * the same key see the same instance and its LiveData.
     */
    private ProductDetailsViewModel mViewModel;
    /**
     * Taken from the host activity in onCreateView and given every scroll offset, so it can react
     * to the content scrolling beneath it.
     */
    private CommonNavbar mNavbar;
    private boolean isUIInitialized;
    /**
     * These three ids are first set by the three-argument constructor and then overwritten in
     * onCreate from the arguments bundle whenever a matching key is present.
     */
    private String mSectionId;
    private String variantId;
    private String productId;

    /**************************************************/
    /**   INITIALIZATION                             **/
    /**************************************************/

    // Required empty public constructor
    public CatalogDetailClassicFragment() {
        super();
    }
    
    /**
     * Storing the ids directly makes them available even if no arguments are set. After the system
     * recreates the fragment through the empty constructor, only the bundle still holds them.
     */
    public CatalogDetailClassicFragment(String sectionId, String variantId, String productId) {
        super();
        mSectionId = sectionId;
        this.variantId = variantId;
        this.productId = productId;
    }

    /**
     * Passes the ids both to the constructor and into the arguments bundle. The bundle keys must
     * match, character for character, the ones read back in onCreate.
     */
    public static CatalogDetailClassicFragment newInstance(String sectionId, String variantId, String productId) {
        CatalogDetailClassicFragment fragment = new CatalogDetailClassicFragment(sectionId, variantId, productId);
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_SECTIOND_ID", sectionId);
        bundle.putString("EXTRA_VARIANTID_KEY", variantId);
        bundle.putString("EXTRA_PRODUCTID_KEY", productId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUIInitialized = false;

        Bundle args = getArguments();
        if (args != null) {
            // The default argument keeps the constructor value when a key is absent, so a bundle
            // missing one id does not null out the others.
            mSectionId = args.getString("EXTRA_SECTIOND_ID", mSectionId);
            variantId = args.getString("EXTRA_VARIANTID_KEY", variantId);
            productId = args.getString("EXTRA_PRODUCTID_KEY", productId);
        }

        // Must run after the ids are read, because productId is the ViewModel key and both ids are
        // passed into the view model.
        initializeViewModel();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The hierarchy is inflated only once and kept in fields. When the view is recreated, for
        // example on returning from the back stack, the same views come back and these listeners
        // are not added a second time.
        if(viewMainContainer == null) {
            viewMainContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, null, false);
            viewDetailsContainer = viewMainContainer.findViewById(R.id.container);
            viewSlideshow = viewMainContainer.findViewById(R.id.slideshow_image);
            viewHeaderDescription = viewMainContainer.findViewById(R.id.header_container);
            viewProductDescription = viewMainContainer.findViewById(R.id.product_description);
            viewSimilarProducts = viewMainContainer.findViewById(R.id.similar_container);
            viewAddToCartContainerBottom = viewMainContainer.findViewById(R.id.addtocart_container_bottom);
            viewAddToCartContainerList = viewMainContainer.findViewById(R.id.addtocart_container_inside);
            viewScrollViewContainer = viewMainContainer.findViewById(R.id.scrollview_container);
            viewSwipeRefresh = viewMainContainer.findViewById(R.id.swipe_layout);
            viewFloatingAddToCartContainer = viewMainContainer.findViewById(R.id.floating_addtocart_container);
            viewTopContentCornerView = viewMainContainer.findViewById(R.id.content_corner_view);
            viewTopContentCornerBackgroundView = viewMainContainer.findViewById(R.id.content_corner_background_view);

            // The floating bar's layout direction follows the section's right-to-left setting.
            viewFloatingAddToCartContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

            // Load-more is turned off. A pull only re-requests the variant matching the current
            // option selection, and the loading observer drives the spinner.
            viewSwipeRefresh.setLoadMoreEnabled(false);
            viewSwipeRefresh.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onRefresh() { mViewModel.updateVariantDetailsByOptionSelection(); }

                @Override
                public void onLoadMore() {}
            });

            // The cast requires the host to be CatalogProductDetailActivity; any other host throws
            // ClassCastException here.
            mNavbar = ((CatalogProductDetailActivity) getActivity()).getNavbar();
            // Top padding equal to the navbar height keeps the first content below the navbar.
            UiUtilsExtKt.applyNavbarHeightAsPaddingTop(viewDetailsContainer, mNavbar );
            refreshFloatingAddtoCartContainerVisibility();

            // With clipToPadding off, content can scroll through the bottom padding set from the
            // insets below instead of being cut at it.
            viewScrollViewContainer.setClipToPadding(false);
            viewScrollViewContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Each scroll step moves the in-list container, so its visibility against the
                    // floating bar is checked again before the navbar is told about the offset
                    // change.
                    refreshFloatingAddtoCartContainerVisibility();
                    mNavbar.notifyScrollChanged(scrollY, oldScrollY, 0);
                }
            });
            // Layout changes, such as the description growing after it loads, also move the
            // in-list container without any scroll, so the same check runs here.
            viewDetailsContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    refreshFloatingAddtoCartContainerVisibility();
                }
            });
        }

        // The same id is used both to observe the screen state and to read the inset value, so the
        // two must stay in step.
        final String insetsId = mSectionId + "details";

        // This is bound to the view lifecycle and sits outside the one-time block, so it is
        // registered again on each onCreateView. The previous registration ends when its view
        // lifecycle is destroyed.
        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState insetsState) {

                final int insetValue = InsetsManager.INSTANCE.getInsetValue(insetsId);

                // The bottom inset becomes the scroll view's bottom padding and the floating bar's
                // bottom margin, which keeps the last content and the bar above the inset area.
                viewScrollViewContainer.setPadding(viewScrollViewContainer.getPaddingLeft(), viewScrollViewContainer.getPaddingTop(), viewScrollViewContainer.getPaddingRight(), insetValue);

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewFloatingAddToCartContainer.getLayoutParams();
                lp.bottomMargin = insetValue;
                viewFloatingAddToCartContainer.setLayoutParams(lp);
            }
        });

        // Transparency
        final GBSettingsShape gbSettingsShape = DesignSettings.getGbsettingsSectionsDesignShape(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        int background = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        // The rounded top corner view is only shown when the shape is not SHARP and the banner
        // background is not transparent. Otherwise it is removed from layout.
        if (gbSettingsShape.getType() != GBUIShape.ShapeType.SHARP && background != Color.TRANSPARENT) {
            viewTopContentCornerView.setBackgroundColor(background);
            viewTopContentCornerView.setClipToOutline(true);
            viewTopContentCornerView.setOutlineProvider(GBUiUtils.INSTANCE.createShapeOutlineProvider(viewTopContentCornerView.getContext(), GBUISettingsHelper.INSTANCE.buildGBUIShape(gbSettingsShape), true, true, true, false));
            viewTopContentCornerView.setVisibility(View.VISIBLE);
        } else {
            viewTopContentCornerView.setVisibility(View.GONE);
        }

        viewTopContentCornerBackgroundView.initUI(mSectionId);

        // Text selection in the description web view follows the section's setting each time the
        // view is created.
        Utils.allowTextSelection(viewProductDescription.mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));

        return viewMainContainer;
    }


    @Override
    public void onResume() {
        // The description web view is resumed along with the fragment.
        viewProductDescription.mWebView.onResume();
        super.onResume();

        Utils.resetWebViewVideosState( viewProductDescription.mWebView );
    }

    /**************************************************/
    /**   UI REFRESH                                 **/
    /**************************************************/

    private void refreshFloatingAddtoCartContainerVisibility() {
        // Set Visibility For floating mode
        final boolean isFloating = DesignSettings.getGbsettingsSectionsDesignBuyButtonFloatingEnabled(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        // In non-floating mode the bottom bar takes no space. The in-list add-product container
        // stays INVISIBLE, so it keeps its space without being drawn.
        if (!isFloating) {
            viewAddToCartContainerBottom.setVisibility(View.GONE);
            viewAddToCartContainerList.mViewAddProductContainer.setVisibility(View.INVISIBLE);
        } else {
            // Both positions are window coordinates, so index 1 is the vertical position on
            // screen.
            final int[] addToCartBottomLocation = new int[2];
            final int[] addToCartInsideLocation = new int[2];
            viewAddToCartContainerList.getLocationInWindow(addToCartInsideLocation);
            viewAddToCartContainerBottom.getLocationInWindow(addToCartBottomLocation);

            // The two conditions are complements, so exactly one copy shows. For example, with the
            // in-list copy at y=1900 below the bar at y=1700, the floating bar shows. After
            // scrolling brings the list copy to y=1400, it takes over. Equal positions favor the
            // floating bar.
            viewAddToCartContainerBottom.setVisibility(addToCartInsideLocation[1] >= addToCartBottomLocation[1] ? View.VISIBLE : View.GONE);
            viewAddToCartContainerList.mViewAddProductContainer.setVisibility(addToCartInsideLocation[1] < addToCartBottomLocation[1] ? View.VISIBLE : View.INVISIBLE);
            // Raises the in-list container above its siblings so it is drawn on top when shown.
            viewAddToCartContainerList.mViewAddProductContainer.bringToFront();

            GBLog.d(TAG, "refreshFloatingAddtoCartContainerVisibility: "
                    + "addToCartBottomLocation=" + addToCartBottomLocation[0] + "," + addToCartBottomLocation[1]
                    + " addToCartInsideLocation=" +  addToCartInsideLocation[0] + "," + addToCartInsideLocation[1] );
        }
    }

    /**************************************************/
    /**   MODEL                                      **/
    /**************************************************/
    private void initializeViewModel() {
        // The ViewModel is scoped to the activity and keyed by productId, so each product fragment
        // in the same activity gets its own instance. productId comes from the three-argument
        // constructor or, after recreation through the empty constructor, from the arguments
        // bundle read in onCreate.
        mViewModel = ViewModelProviders.of(requireActivity()).get(productId, ProductDetailsViewModel.class);
        // Passes the ids the view model loads from. The observers below use the fragment itself as
        // owner, so they outlive individual view instances.
        mViewModel.initializeViewModel(productId, variantId);

        // Variant Live Data
        mViewModel.getVariantDetailsLiveData().observe(this, new Observer<GBVariant>() {
            @Override
            public void onChanged(GBVariant variant) {
                if (variant != null) {
                    // Init UI Components only 1 time !
                    initUIComponents(variant);
                    // Selection can happen before any variant exists, and setSelectedFragment only
                    // tracks when a variant is present. Re-applying it here sends the tracking and
                    // announcement once data arrives.
                    if (isSelectedFragment()) CatalogDetailClassicFragment.this.setSelectedFragment(true);

                    // Set default quantity to 1
                    mViewModel.setProductQuantity(1);

                    // Update the stock value in case the product is in bag
                    mViewModel.getAvailableStock();
                }
            }
        });

        // On Loading
        mViewModel.getIsLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean mIsLoading) {
                viewSwipeRefresh.setRefreshing(mIsLoading);
            }
        });

        mViewModel.getDisplayedOptions().observe(this, new Observer<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>>() {
            @Override
            public void onChanged(List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> dropdownOptionDisplays) {
                // Re create the views containing each option
                viewHeaderDescription.refreshVariantOptions(mSectionId, mViewModel);
            }
        });

        // Product Infos for UI
        mViewModel.getCommerceBaseInfosLiveData().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos baseInfos) {
                // Before the views are built this update is skipped. initUIComponents calls
                // refreshContent itself once the first variant arrives.
                if (mViewModel.isUIInitialized()) {
                    refreshContent();
                }
            }
        });

        //
        // LOADING ERROR
        //
        mViewModel.getFailedLoadingProduct().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String httpErrorLabel) {
                // Null or invalid labels are ignored, so clearing the error value does nothing.
                if (!Utils.isStringValid(httpErrorLabel)) return;

                // We have a failed loading but still no live productData displayed
                if (mViewModel.getVariantDetailsLiveData().getValue() == null && !getActivity().isFinishing()) {
                    Toast.makeText(getContext(), Languages.getShopErrorProductNotFound().replace("[PRODUCT_TITLE]", httpErrorLabel), Toast.LENGTH_SHORT).show();
                    NotFoundActivity.startActivity(getActivity(), mSectionId);
                    getActivity().finish();
                }
            }
        });

        mViewModel.getIsAvailable().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean available) {
                // Availability changes only matter once the views exist; before that,
                // initUIComponents performs the first refresh.
                if (mViewModel.isUIInitialized()) {
                    refreshContent();
                }
            }
        });

        // Is option selection pending
        mViewModel.getOptionsChangePending().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isChangePending) {
                // A null pending state leaves all buttons unchanged.
                if (isChangePending != null) {
                    GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
                    GBVariant variant = mViewModel.getVariantDetailsLiveData().getValue();
                    // Stock counts as enough only when the bag and the variant are both loaded,
                    // the bag allows more of this variant, and the variant itself has stock. If
                    // the bag is not loaded, the buttons end up disabled.
                    boolean enoughStock = bag != null && variant != null && bag.hasVariantMoreStock(variant.id) && variant.hasStock();
                    // All three add-to-cart buttons share one enabled state so the floating, list
                    // and header copies never disagree; they stay disabled while an add is running.
                    boolean isAdding = Boolean.TRUE.equals(mViewModel.getIsAddingToCart().getValue());
                    viewAddToCartContainerBottom.mViewAddToCart.setEnabled(!isChangePending && enoughStock && !isAdding);
                    viewAddToCartContainerList.mViewAddToCart.setEnabled(!isChangePending && enoughStock && !isAdding);
                    viewHeaderDescription.mAddToCartContainerView.mViewAddToCart.setEnabled(!isChangePending && enoughStock && !isAdding);
                }
            }
        });

        // When bag changes => refresh text stocks
        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe(this, new Observer<GBBag>() {
            @Override
            public void onChanged(GBBag gbBag) {
                // Bag changes before the views are built are ignored. After that, each change
                // refreshes the content and requests the available stock again.
                if (mViewModel.isUIInitialized()) {
                    refreshContent();

                    // Update the stock value in case the product is in bag
                    mViewModel.getAvailableStock();
                }
            }
        });
    }

    /**************************************************/
    /**   UI INITIALIZATION                          **/
    /**************************************************/
    private void initUIComponents(GBVariant variant) {
        // The flag lives on the activity-scoped view model, not on this fragment, so it stays set
        // for as long as that view model instance does.
        if (!mViewModel.isUIInitialized())
        {
            viewSlideshow.initUI(mSectionId);
            viewHeaderDescription.initUI(mSectionId, mViewModel);
            viewProductDescription.initUI(getActivity(), this, mSectionId, variant);
            viewSimilarProducts.initUI(mSectionId);
            // The details container appears only when the first variant is ready.
            viewDetailsContainer.setVisibility(View.VISIBLE);
            viewAddToCartContainerList.initUI(mSectionId, mViewModel);
            viewAddToCartContainerBottom.initUI(mSectionId, mViewModel);

            mViewModel.setIsUIInitialized(true);
        }

        refreshContent();
    }

    /**
     * This method refreshes the state (enabled / disabled / quantity ...) of the various product infos
     */
    private void refreshContent() {
        // Pushes the view model's current values into each child view. The similar-products view
        // gets the base infos before the product details it renders.
        viewSlideshow.refreshSlideShowContent(mViewModel);
        viewHeaderDescription.refreshView(mSectionId, mViewModel);
        viewSimilarProducts.setCommerceInfos(mViewModel.getCommerceBaseInfosLiveData().getValue());
        viewSimilarProducts.refreshContent(mViewModel.getProductDetailsLiveData().getValue());

        // The content may have changed height, so the floating bar and the list container's
        // styling are re-evaluated after it.
        refreshFloatingAddtoCartContainerVisibility();
        refreshAddtoCartContainerDesign();

        // The top background is drawn when there is no slideshow and hidden when the slideshow
        // occupies the top.
        if (viewSlideshow.getVisibility() == View.GONE) {
            viewTopContentCornerBackgroundView.displayBackground();
        } else {
            viewTopContentCornerBackgroundView.hideBackground();
        }
    }

    /**
     * Refresh addtocart container design depending if description is there or not
     */
    private void refreshAddtoCartContainerDesign() {
        int padding = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.commerce_details_padding);
        // When a description or similar products follow, the list container gets even padding on
        // all sides and no background. Otherwise its top padding is dropped and it takes the
        // banner background color, so it blends with the header above it.
        if (viewProductDescription.getVisibility() == View.VISIBLE || viewSimilarProducts.getVisibility() == View.VISIBLE) {
            // Display the normal addtocart design
            viewAddToCartContainerList.setPadding(padding, padding, padding, padding);
            viewAddToCartContainerList.setBackgroundColor(Color.TRANSPARENT);
        } else {
            viewAddToCartContainerList.setPadding(padding, 0, padding, padding);
            viewAddToCartContainerList.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
        }
    }

    /**************************************************/
    /**   PROTOCOL METHODS                           **/
    /**************************************************/

    @Override
    public void setSelectedFragment(boolean isSelectedFragment) {
        // The base class records the selection before the tracking here runs.
        super.setSelectedFragment(isSelectedFragment);

        // Only selection is handled; deselection does nothing more here. With no variant loaded
        // yet, the variant observer calls this again later.
        if (mViewModel != null && isSelectedFragment) {
            GBVariant variant = mViewModel.getVariantDetailsLiveData().getValue();
            if (variant != null) {
                // The stats section is found from the product's first collection id, turned into a
                // string by concatenation. A missing title is sent as an empty string.
                String sectionId = Settings.getCommerceSectionId("" + variant.product.getCollectionIdFromIndex(0));
                String sectionTitle = Settings.getGbsettingsSectionsTitle(sectionId);
                // When no commerce stats manager is registered, tracking is skipped, but the
                // accessibility announcement still happens.
                if (StatsManager.getInstance().getCommerceStatsManager() != null) {
                    //Report Tracking
                    ICommerceStatsInterface commerceStatsManager = StatsManager.getInstance().getCommerceStatsManager();
                    GBProduct product = variant.product;
                    // Sends the product id, title, section title, variant option text, price and
                    // the currency from the current commerce infos.
                    commerceStatsManager.trackViewItem(product.id, product.title, sectionTitle == null ? "" : sectionTitle, variant.getOptionsTextStats(),variant.price, CommerceRepository.getInstance().getCommerceInfos().getValue().currency);
                }

                // Announces the product title to accessibility services when this page becomes
                // selected.
                AccessibilityUtils.Companion.announceAccessibilityEvent(getContext(), variant.product.title);
            }
        }
    }
}
