/*
 * A product-detail row that pairs an add-to-cart button with a quantity spinner and binds both to
 * a ProductDetailsViewModel. The constructors only inflate the layout and look up the child views;
 * initUI must be called afterwards to bind the view model, apply the section's layout direction
 * and register LiveData observers on the hosting context. The observers copy the view model's
 * quantity into the spinner, reset the selection to the available stock with an error banner when
 * stock runs out, and enable the selector only when both the bag and the variant report stock.
 * Spinner picks flow back through onItemSelected into setProductQuantity.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public class CatalogProductAddtoCartContainerView extends RelativeLayout implements AdapterView.OnItemSelectedListener {
    private static final int LAYOUT_ID = R.layout.catalog_product_add_to_cart_container_view;
    /**
     * Set only in initUI, and the observers and the spinner listener that read it are also
     * registered only there.
     */
    private ProductDetailsViewModel mProductDetailsViewModel;

    public ViewGroup mViewAddProductContainer;

    public CatalogProductDetailsAddtocartButton mViewAddToCart;


    public CatalogProductQuantitySelectorView mViewQuantitySelector;


    public CatalogProductAddtoCartContainerView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductAddtoCartContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductAddtoCartContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this RelativeLayout,
     * so the findViewById calls below can find them. Direction starts as left-to-right until
     * initUI applies the section setting.
     */
    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mViewAddProductContainer = findViewById(R.id.add_product_container);
        mViewAddToCart = findViewById(R.id.addtocart_btn);
        mViewQuantitySelector = findViewById(R.id.product_quantity_selector);
        ((GBLinearLayout) findViewById(R.id.add_product_container)).setIsRtl(false);
    }

    /**
     * The context must be a LifecycleOwner, or the casts below throw ClassCastException. Observers
     * are tied to that lifecycle, so LiveData stops delivering to them once it is destroyed.
     */
    public void initUI(String sectionId, ProductDetailsViewModel productDetailsViewModel) {
        mProductDetailsViewModel = productDetailsViewModel;
        ((GBLinearLayout) findViewById(R.id.add_product_container)).setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId));
        mViewAddToCart.initUI(sectionId, productDetailsViewModel);
        mViewQuantitySelector.initUI(
                new CatalogProductQuantitySelectorView.CatalogQuantityUIParams().generateParameters(sectionId), productDetailsViewModel);
        if (DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)) {
            mViewQuantitySelector.setVisibility(VISIBLE);
            // The listener is attached only when the selector is shown, so a hidden spinner never
            // pushes quantities into the view model.
            mViewQuantitySelector.getQuantitySpinner().setOnItemSelectedEventListener(this);
        } else {
            mViewQuantitySelector.setVisibility(GONE);
        }
        mProductDetailsViewModel.getProductQuantity().observe((LifecycleOwner) getContext(), productQuantityObserver);
        mProductDetailsViewModel.getQuantityErrorType().observe(((LifecycleOwner) getContext()), quantityErrorTypeObserver);
        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe((LifecycleOwner) getContext(), new Observer<GBBag>() {
            @Override
            public void onChanged(GBBag gbBag) {
                if (gbBag != null) {
                    // The selector is enabled only if the bag reports more stock for this variant
                    // and the loaded variant details also have stock; details not yet loaded count
                    // as no stock. A null bag leaves the current enabled state unchanged.
                    boolean quantity = gbBag.hasVariantMoreStock(productDetailsViewModel.getVariantId())
                            && productDetailsViewModel.getVariantDetailsLiveData().getValue() != null
                            && productDetailsViewModel.getVariantDetailsLiveData().getValue().hasStock();
                    mViewQuantitySelector.setEnabled(quantity);
                }
            }
        });
        productDetailsViewModel.getVariantDetailsLiveData().observe((LifecycleOwner) getContext(), new Observer<GBVariant>() {
            @Override
            public void onChanged(GBVariant gbVariant) {
                // Reads the bag's current value instead of waiting for it to change, so this
                // observer and the bag observer reach the same result whichever of them fires
                // last. A missing bag or variant disables the selector.
                GBBag currentBag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
                if (currentBag != null && gbVariant != null) {
                    boolean quantity = currentBag.hasVariantMoreStock(gbVariant.id)
                            && gbVariant.hasStock();
                    mViewQuantitySelector.setEnabled(quantity);
                } else {
                    mViewQuantitySelector.setEnabled(false);
                }
            }
        });
    }

    /**
     * Shows the view model's quantity in the spinner as text, so 3 selects "3". A null value is
     * ignored.
     */
    private Observer<Integer> productQuantityObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            if (integer != null) {
                mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(integer.toString());
            }
        }
    };

    private Observer<ProductDetailsViewModel.QuantityErrorType> quantityErrorTypeObserver = new Observer<ProductDetailsViewModel.QuantityErrorType>() {
        @Override
        public void onChanged(ProductDetailsViewModel.QuantityErrorType quantityErrorType) {
            if (quantityErrorType != null) {
                switch (quantityErrorType) {
                    case NO_AVAILABLE_STOCK:
                        // Snaps the selection back to the available stock, so a stock of 4 shows
                        // "4", and then shows the no-stock banner. If the stock value is null,
                        // neither step happens. Other error types are ignored.
                        if (mProductDetailsViewModel.getVariantStock().getValue() != null) {
                            mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(mProductDetailsViewModel.getVariantStock().getValue().toString());
                            BannerMessageManager.BannerMessageData
                                    data = new BannerMessageManager.BannerMessageData(Languages.getCommerceDetailsNoStock(), BannerMessageManager.InfoBannerType.ERROR);
                            BannerMessageManager.getInstance().displayMessage(data);
                        }
                        break;
                }
            }
        }
    };

    /**
     * The quantity is position + 1, which relies on the entries running "1", "2" and so on from
     * position 0; position 2 sets quantity 3. "10+" opens the dialog without setting a quantity
     * here. Feedback plays for every non-null item.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mViewQuantitySelector.getSpinnerAdapter().getItem(position) != null) {
            if (!mViewQuantitySelector.getSpinnerAdapter().getItem(position).equals("10+")) {
                mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(mViewQuantitySelector.getSpinnerAdapter().getItem(position));
                mProductDetailsViewModel.setProductQuantity(position + 1);
            } else if (mViewQuantitySelector.getSpinnerAdapter().getItem(position).equals("10+")) {
                // "10+" lets the user enter a larger quantity in a dialog
                mViewQuantitySelector.displayQuantityDialog();
            }
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.SELECTDROPDOWN, mViewQuantitySelector);
        }
    }

    /**
     * Leaves the current quantity as it is when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
