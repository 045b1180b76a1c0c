/*
 * Shows a product detail screen for one commerce section. The static startActivity methods pack a
 * ProductDetailsDataExtra and flags into an intent, record a select-content stat, and launch the
 * screen with a lateral animation. onCreate reads that extra, sets up the navbar for the section,
 * adds CatalogDetailClassicFragment on first creation, and colours the system navigation bar from
 * the screen state for this section's insets id. A launch from a bag reminder changes the exit, so
 * that finish opens the home root on the bag section instead of just going back.
 */
package com.obvizo.v2.commerce.core.catalog.detail.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailClassicFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.toolbar.GBNavbarElement;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.NavigationBarManager;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatalogProductDetailActivity extends GBNavbarActivity {

    private ViewGroup mViewContainer;
    private BannerMessageView mBannerMessageView;
    private String mSectionId;
    /**
     * Read from EXTRA_FROM_BAG_REMINDER, which defaults to false, and used by finish and
     * onBackPressed to choose the exit path and animation.
     */
    private boolean mFromBagReminder;
    /**
     * Dereferenced in onCreate with no null check, so every launch must carry
     * EXTRA_PRODUCT_DETAILS_DATA_KEY, which startActivity always puts.
     */
    private ProductDetailsDataExtra productDetailsExtra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showNavigationToolBar = true;
        super.onCreate(savedInstanceState);

        // Inflates into the base class's mContent first, so the container and banner views exist
        // for the findViewById calls below.
        getLayoutInflater().inflate(R.layout.catalog_product_detail_activity, mContent, true);
        productDetailsExtra = (ProductDetailsDataExtra) getIntent().getSerializableExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY");
        // The section id comes from the serialized extra, not from the separate "sectionId" string
        // extra that startActivity also puts.
        mSectionId = productDetailsExtra.sectionId;
        mFromBagReminder = getIntent().getBooleanExtra("EXTRA_FROM_BAG_REMINDER", false);
        mViewContainer = findViewById(R.id.container);
        mBannerMessageView = findViewById(R.id.view_top_banner);

        setupUI();

        // A recreated activity keeps its restored fragment instead of adding a second one.
        if (savedInstanceState == null) {
            CatalogDetailClassicFragment fragment = CatalogDetailClassicFragment.newInstance(mSectionId, productDetailsExtra.selectedVariantId, productDetailsExtra.selectedProductId);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(mViewContainer.getId(), fragment);
            ft.commit();
        }

        // The observer is tied to this activity's lifecycle, and the key comes from getInsetsId.
        InsetsManager.INSTANCE.getScreenState(getInsetsId()).observe(
                this,
                screenState -> NavigationBarManager.INSTANCE.manageNavigationBarColor(this, screenState));
    }

    /**
     * Appends a fixed suffix to the section id, so section "s1" gives "s1details", and a null
     * section id gives "nulldetails".
     */
    protected String getInsetsId() {
        return mSectionId + "details";
    }

    private void setupUI() {
        // Navbar
        if (!DesignSettings.getGbsettingsSectionsDesignShowNavBarTitle(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)) {
            mNavBar.setTitle("", true);
        }

        addBackButtonToNavbar();

        String bagElementId = getBagToolbarElementId();

        // The bag button appears only when the section's navbar configuration has a bag element;
        // otherwise every view is removed from the navigation toolbar.
        if (Utils.isStringValid(bagElementId)) {
            mNavBar.getNavigationToolbar().addWhitelistElement(bagElementId);
            mNavBar.getNavigationToolbar().createActionButtons();
        } else {
            mNavBar.getNavigationToolbar().removeAllViews();
        }

        // Runs after the navbar buttons are set, so the banner attaches to the finished navbar.
        mBannerMessageView.attachNavbar(mNavBar);
    }

    protected void addBackButtonToNavbar() {
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public CommonNavbar getNavbar() {
        return mNavBar;
    }

    public String getBagToolbarElementId() {
        // Walks the section's configured element order and builds each element as an ACTION_SHEET
        // type. It returns the id of the first bag element, or null when there is no order or no
        // bag element.
        String[] orderElementIds = NavbarSettings.getGbsettingsSectionsNavbarElementsOrder(mSectionId);
        if (orderElementIds != null) {
            for (String idString : orderElementIds) {
                GBNavbarElement element = new GBNavbarElement(NavbarSettings.getGbsettingsSectionNavbarElements(mSectionId, idString), mSectionId, GBNavbarElement.ElementType.ACTION_SHEET);
                if (element.getType() == GBNavbarElement.NavbarElementType.NAVBAR_ELEMENT_BAG) {
                    return element.getId();
                }
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The base back handling finishes the activity, so for a bag-reminder launch finish has
        // already set the vertical animation, and the early return keeps the lateral one from
        // replacing it.
        super.onBackPressed();
        if (mFromBagReminder)
            return;

        overridePendingTransition(com.obvizo.v2.R.anim.activity_back_enter_lateral_animation, com.obvizo.v2.R.anim.activity_back_exit_lateral_animation);
    }

    @Override
    public void finish() {
        super.finish();
        if (mFromBagReminder) {
            // Opens the home root on the section of the commerce bag module;
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing HomeRootActivity in
            // the task instead of stacking a new one.
            Intent intent = new Intent(this, HomeRootActivity.class);
            intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        } else {
            overridePendingTransition(com.obvizo.v2.R.anim.activity_back_enter_lateral_animation, com.obvizo.v2.R.anim.activity_back_exit_lateral_animation);
        }
    }

    @Override
    public boolean isNavbarCollapsed() {
        // Always reports a collapsed navbar for this screen.
        return true;
    }

    public static void startActivity(Context context, ProductDetailsDataExtra productDetailsDataExtra) {
        // Defaults isExternalDeepLink to false; the next overload also defaults fromBagReminder to
        // false.
        startActivity(context, productDetailsDataExtra, false);
    }

    public static void startActivity(Context context, ProductDetailsDataExtra productDetailsDataExtra, boolean isExternalDeepLink) {
        startActivity(context, productDetailsDataExtra, isExternalDeepLink, false);
    }

    public static void startActivity(Context context, ProductDetailsDataExtra productDetailsDataExtra, boolean isExternalDeepLink, boolean fromBagReminder) {
        Intent intent = new Intent(context, CatalogProductDetailActivity.class);
        intent.putExtra("sectionId", productDetailsDataExtra.sectionId);
        intent.putExtra("EXTRA_PRODUCT_DETAILS_DATA_KEY", productDetailsDataExtra);
        intent.putExtra("isExternalDeepLink", isExternalDeepLink);
        intent.putExtra("EXTRA_FROM_BAG_REMINDER", fromBagReminder);
        // The product is recorded as selected content before launch, and only when a commerce
        // stats manager is present.
        StatsManager gbStatsManager = StatsManager.getInstance();
        if (gbStatsManager.getCommerceStatsManager() != null) {
            gbStatsManager.getCommerceStatsManager().trackSelectContent(StatsManager.ContentType.PRODUCT.name(), productDetailsDataExtra.selectedProductId);
        }

        context.startActivity(intent);

        // The forward animation is applied only when the caller is an Activity, since only an
        // Activity can override its pending transition.
        if (context instanceof Activity)
            ((Activity) context).overridePendingTransition(com.obvizo.v2.R.anim.activity_forward_enter_lateral_animation, com.obvizo.v2.R.anim.activity_forward_exit_lateral_animation);
    }

    /**
     * Serializable payload for the intent; sectionId is read directly by the activity, and the
     * selected ids are passed to the fragment.
     */
    public static class ProductDetailsDataExtra implements Serializable {

        private String selectedVariantId;
        private String selectedProductId;
        private String sectionId;
        /**
         * Starts empty. The three add methods only append and never clear, so adding the same
         * variants twice gives duplicate entries.
         */
        private List<VariantIds> listVariantsIds = new ArrayList<>();
        private GBLinkScheme gbLinkScheme;

        public ProductDetailsDataExtra(String selectedVariantId, String selectedProductId, String sectionId, GBLinkScheme gbLinkScheme) {
            super();
            this.selectedVariantId = selectedVariantId;
            this.selectedProductId = selectedProductId;
            this.sectionId = sectionId;
            this.gbLinkScheme = gbLinkScheme;
        }

        public ProductDetailsDataExtra(String selectedVariantId, String selectedProductId, String sectionId) {
            super();
            this.selectedVariantId = selectedVariantId;
            this.selectedProductId = selectedProductId;
            this.sectionId = sectionId;

            this.gbLinkScheme = null;
        }

        /**
         * A null list leaves the payload unchanged. Each variant's product is cast to
         * AbsCommerceBaseModel to read its id, and returning this allows chained calls after the
         * constructor.
         */
        public ProductDetailsDataExtra setVariants(List<GBVariant> variands) {
            if (variands != null) {
                for (GBVariant varaint : variands) {
                    listVariantsIds.add(new VariantIds(varaint.id, ((AbsCommerceBaseModel) varaint.product).id));
                }
            }

            return this;
        }

        public void addVariantId(String id, String variantIdFormatted) {
            // A formatted id that Utils.isStringValid rejects is stored as an empty string. The
            // first parameter is the product id, because VariantIds takes the variant id first.
            String variantId = Utils.isStringValid(variantIdFormatted) ? variantIdFormatted : "";
            listVariantsIds.add(new VariantIds(variantId, id));
        }

        public ProductDetailsDataExtra setSimilarVariants(List<GBVariantSimilar> listVariantSimilar) {
            // The list must not be null, because it is iterated with no check. The variant id is
            // turned into a string with String.valueOf, and the element's own id is stored as the
            // product id.
            for (GBVariantSimilar variantSimilar : listVariantSimilar) {
                listVariantsIds.add(new VariantIds(String.valueOf(variantSimilar.variantId), variantSimilar.id));
            }
            return this;
        }

        public List<VariantIds> getListVariantsIds() {
            return listVariantsIds;
        }

        public String getSelectedVariantId() {
            return selectedVariantId;
        }

        public String getSelectedProductId() {
            return selectedProductId;
        }

        public GBLinkScheme getGbLinkScheme() {
            return gbLinkScheme;
        }
    }

    /**
     * Serializable pair of a variant id and the product id it belongs to, kept in
     * ProductDetailsDataExtra's list.
     */
    private static class VariantIds implements Serializable {
        private String variantId;
        private String productId;

        public VariantIds(String variantId, String productId) {
            this.variantId = variantId;
            this.productId = productId;
        }

        public String getVariantId() {
            return variantId;
        }

        public String getProductId() {
            return productId;
        }
    }
}
