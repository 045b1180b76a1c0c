/*
 * Add-to-cart button bar for the product detail screen, whose enabled state follows the view
 * model's adding-to-cart flag, the shared bag and the selected variant's details. initUI registers
 * the observers with the view's context as lifecycle owner, styles the button and wires its click
 * to the view model. isLoading swaps the label for a spinner while an add is running. setEnabled
 * is overridden so each enable change also reaches the inner button and dims it.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.data.DesignSettings;

public class CatalogProductDetailsAddtocartButton extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_details_addtocart_button;

    private GBButtonIcon btnAddToCart;
    private ProgressBar progressBarLoading;

    private ProductDetailsViewModel mViewModel;
    /**
     * Starts true, so the button can be used before bag or variant data arrives; the bag and
     * variant observers recompute it, and both the click handler and isLoading read it.
     */
    private boolean hasMoreStock = true;


    public CatalogProductDetailsAddtocartButton(Context context, AttributeSet attrs, int def)
    {
        super(context, attrs, def);
        initializeLayout();
    }

    public CatalogProductDetailsAddtocartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductDetailsAddtocartButton(Context context) {
        super(context);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(LAYOUT_ID, this, true);

        btnAddToCart = (GBButtonIcon) findViewById(R.id.btn_addtocart);
        progressBarLoading = findViewById(R.id.loading);
    }

    /**
     * The view's context must be a LifecycleOwner for the casts below. Each call adds a new set of
     * observers, which live as long as that owner, not this view.
     */
    public void initUI(String sectionId, final ProductDetailsViewModel viewModel) {
        setVisibility(VISIBLE);

        this.mViewModel = viewModel;

        viewModel.getIsAddingToCart().observe((LifecycleOwner) getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                isLoading(aBoolean);
            }
        });

        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe((LifecycleOwner) getContext(), new Observer<GBBag>() {
            @Override
            public void onChanged(GBBag gbBag) {
                if(gbBag != null) {
                    // Stock needs both the bag to allow more of this variant and the loaded
                    // variant to have stock; with no variant loaded yet, it is false.
                    hasMoreStock = gbBag.hasVariantMoreStock(mViewModel.getVariantId()) && (viewModel.getVariantDetailsLiveData().getValue() != null && viewModel.getVariantDetailsLiveData().getValue().hasStock() );

                    // Enabled only when in stock and not adding; a null adding flag counts as not
                    // adding.
                    setEnabled(hasMoreStock && !Boolean.TRUE.equals(viewModel.getIsAddingToCart().getValue()));
                }
            }
        });

        mViewModel.getVariantDetailsLiveData().observe((LifecycleOwner) getContext(), new Observer<GBVariant>() {
            @Override
            public void onChanged(GBVariant gbVariant) {
                // Reads the bag's current value, so a newly selected variant is checked without
                // waiting for a bag change.
                GBBag gbBag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();

                if(gbBag != null && gbVariant != null) {
                    hasMoreStock = gbBag.hasVariantMoreStock(gbVariant.id) && gbVariant.hasStock();

                    setEnabled(hasMoreStock && !Boolean.TRUE.equals(viewModel.getIsAddingToCart().getValue()));
                }
                else
                {
                    // A missing bag or variant disables the button.
                    hasMoreStock = false;
                    setEnabled(false);
                }
            }
        });

        DesignSettings.DesignType desType = DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS;
        GBSettingsButton addToCartButtonSettings = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, desType);

        // Styled at level 1 with the section's add-to-cart button settings.
        btnAddToCart.styleButtonWithLevel(1, addToCartButtonSettings);
        btnAddToCart.setText(Languages.getCommerceDetailsAddToCart());

        btnAddToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click only starts an add when the button is enabled and stock allows it; the
                // view model does the adding.
                if (btnAddToCart.isEnabled() && hasMoreStock)
                    mViewModel.addToCartVariant();
            }
        });

        // Sets the initial label and hides the spinner; the enabled state follows hasMoreStock.
        isLoading(false);
    }

    public void setBtnVisibility(int visibility){
        btnAddToCart.setVisibility(visibility);
    }

    /**
     * While loading, the label is emptied and the spinner shows only if the button is visible at
     * that moment, so a button hidden with setBtnVisibility gets no spinner.
     */
    private void isLoading(boolean isLoading) {
        setEnabled(!isLoading && hasMoreStock);
        btnAddToCart.setText(isLoading ? "" : Languages.getCommerceDetailsAddToCart());
        progressBarLoading.setVisibility(isLoading && btnAddToCart.getVisibility() == VISIBLE ? View.VISIBLE : View.GONE);
    }



    /**
     * Forwards the enabled state to the inner button, which is drawn at 0.4 alpha when disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btnAddToCart.setEnabled(enabled);
        btnAddToCart.setAlpha(enabled ? 1f : 0.4f);
    }
}
