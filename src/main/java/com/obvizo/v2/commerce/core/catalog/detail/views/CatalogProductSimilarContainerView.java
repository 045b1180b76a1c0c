/*
 * Shows a horizontal list of similar products under a localised title, driven by design settings
 * and by each product. initUI must be called first: it reads the settings, hides the whole view
 * when the section is turned off, and only when it is on builds the adapter and title.
 * refreshContent then shows or hides the view for a given product and hands its similar products
 * to the adapter, which wraps each one in a list indicator. setCommerceInfos forwards commerce
 * info to the adapter once it exists.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.indicators.CatalogProductSimilarItemIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductSimilarContainerView extends RelativeLayout {

    /**
     * Layout inflated into this view; it has to provide the list, title container and title text
     * ids read below.
     */
    private static final int LAYOUT_ID = R.layout.catalog_details_similar_container;

    public GBRecyclerView mList;
    public GBLinearLayout mTitleContainer;
    public GBTextView mTVTitle;

    public UIParams uiParams;

    public CatalogProductSimilarAdapter mAdapter;

    public CatalogProductSimilarContainerView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductSimilarContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductSimilarContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    //region Layout initialization
    private void initializeLayout(){
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mList = findViewById(R.id.list);
        mTitleContainer = findViewById(R.id.details_similar_title_container);
        mTVTitle = findViewById(R.id.tv_title);
        // Left-to-right by default until initUI applies the RTL value from the settings.
        mTitleContainer.setIsRtl(false);
    }

    public void initUI(String settings) {
        uiParams = new UIParams().generateParameters(settings);

        mTitleContainer.setIsRtl(uiParams.mIsRtl);

        // When display is off the view is hidden and no adapter is built, so mAdapter stays null.
        setVisibility(uiParams.display ? VISIBLE : GONE);

        if (uiParams.display) {
            // Horizontal swipe effects are turned off for this list.
            mList.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.NONE);

            // The section id from the settings is passed to the adapter's base class.
            mAdapter = new CatalogProductSimilarAdapter(getContext(), uiParams.mSectionId);

            mList.setAdapter(mAdapter);

            mTVTitle.setGBSettingsFont(uiParams.titleFont);

            mTVTitle.setText(Languages.getCommerceSimilarProducts());

        }
    }
    //endregion

    public void refreshContent(GBProduct product){
        // Hides the view if initUI has not run, the section is off, the product turns off similar
        // products, or its list is null or empty; product itself must not be null. Because display
        // is checked here, mAdapter is non-null past this point.
        if(uiParams == null || !uiParams.display || !product.show_similar_products || product.similar_products == null || product.similar_products.size() <= 0){
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Passed as a first page, so the adapter treats each product as a fresh load.
        mAdapter.addListData(product.similar_products, true);

    }

    public void setCommerceInfos(GBCommerceBaseInfos commerceBaseInfos){
        // Does nothing when the adapter was never built, for example when the section is not
        // displayed.
        if(mAdapter != null){
            mAdapter.setCommerceBaseInfos(commerceBaseInfos);
        }
    }

    public static class UIParams extends CommonListCellBaseUIParameters{
        public boolean display;
        public GBSettingsFont titleFont;

        @Override
        public UIParams generateParameters (String settings) {
            // The base class call fills the inherited fields, such as the RTL flag and section id,
            // that initUI reads.
            super.generateParameters(settings);

            titleFont = DesignSettings.getGbsettingsSectionsDesignSimilarTitlefont(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            display = DesignSettings.getGbsettingsSectionsDesignSimilarDisplay(settings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            return this;
        }
    }

    //region Adapter
    public static class CatalogProductSimilarAdapter extends GBBaseRecyclerAdapter<GBVariantSimilar> {

        private List<GBVariantSimilar> listVariants;

        private GBCommerceBaseInfos mCommerceBaseInfos;


        /**
         * Configured for a horizontal linear layout, matching the single column and layout type
         * returned below.
         */
        public CatalogProductSimilarAdapter(Context context, String sectionId) {
            super(context, new GBBaseAdapterConfigs.Builder()
                    .setLayoutManagerOrientation(LinearLayoutManager.HORIZONTAL)
                    .build(), sectionId);
        }

        @Override
        public int getGBColumnsCount(){
            return 1;
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType(){
            return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
        }

        @Override
        public void addListData(List<GBVariantSimilar> data, boolean isFirstPage) {
            // Keeps the caller's list, which getListVariants later returns.
            listVariants = data;

            List<GBRecyclerViewIndicator> list = new ArrayList<>();

            // Each similar product becomes one indicator, in list order, so indicator and item
            // positions match.
            for (GBVariantSimilar similarProduct : data) {
                list.add(new CatalogProductSimilarItemIndicator(similarProduct));
            }

            // isFirstPage is passed on to the base adapter, which decides how the new indicators
            // join the list.
            addGBListIndicators(list, isFirstPage);
        }

        public List<GBVariantSimilar> getListVariants() {
            return listVariants;
        }

        public void setCommerceBaseInfos(GBCommerceBaseInfos commerceBaseInfos){
            mCommerceBaseInfos = commerceBaseInfos;
        }
    }
    //endregion
}
