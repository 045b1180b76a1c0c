/*
 * A recycler cell indicator that draws one similar product as a catalog list item in a strip on
 * the product detail screen. getViewCell makes the view fill its row's height once, before its
 * first draw. Each refresh re-runs initCell to size the thumbnail from the design's thumbnail
 * format, then fills in the title, price, image, edge padding and stock state. Tapping a cell
 * opens the detail screen for that variant, and getUIParameters lays the product-details
 * similar-item design settings over the grid defaults.
 */
package com.obvizo.v2.commerce.core.catalog.detail.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogProductSimilarItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView, GBVariantSimilar, CatalogListItemView.CatalogListGridItemUIParameters> {

    public CatalogProductSimilarItemIndicator(GBVariantSimilar productSimilar) {
        super(productSimilar);
    }

    @Override
    public CatalogListItemView getViewCell(Context context, ViewGroup recyclerView) {

        final CatalogListItemView view = new CatalogListItemView(context);

        // The layout params are the RecyclerView's only once the view has been added to it, so the
        // height is switched to MATCH_PARENT just before the first draw. The listener then removes
        // itself so that it runs once, and returning true lets that draw go ahead.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                params.height = RecyclerView.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(params);

                try {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                } catch (Exception ignore) {
                }

                return true;
            }
        });

        return view;
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CatalogListItemView> newView, CatalogListItemView.CatalogListGridItemUIParameters params) {

        newView.getView().initUI(params);

        // Quick buy is hidden for every similar item, so the enabled state set in refreshCell has
        // no visible effect.
        newView.getView().mQuickBuyContainer.setVisibility(View.GONE);

        int similarWidth = newView.itemView.getResources().getDimensionPixelSize(R.dimen.commerce_details_similar_width);

        ViewGroup.LayoutParams layoutThumb = newView.getView().mIVThumbnail.getLayoutParams();

        layoutThumb.width = similarWidth;

        // The height follows from the fixed width. SQUARE and RATIO_43 are both drawn square, WIDE
        // uses 0.7 and PORTRAIT uses 1.45. For example, a width of 300 gives 210 for WIDE and 435
        // for PORTRAIT. Any other format keeps the height the layout set.
        switch (params.mThumbFormat) {
            case SQUARE:
            case RATIO_43:
                layoutThumb.height = layoutThumb.width;
                break;
            case WIDE:
                layoutThumb.height = (int) (layoutThumb.width * 0.7);
                break;
            case PORTRAIT:
                layoutThumb.height = (int) (layoutThumb.width * 1.45);
                break;
        }

        newView.getView().mIVThumbnail.setLayoutParams(layoutThumb);

        newView.getView().applyBackgroundShape(params, true);

        newView.getView().mIVThumbnail.setGBSettingsShapeWithRules(params, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder<CatalogListItemView> pViewHolder, final GBBaseRecyclerAdapter pAdapter, final CatalogListItemView.CatalogListGridItemUIParameters pParams, final int pIndex, int pSide) {

        // initCell runs again on every refresh, so a reused holder takes the thumbnail size and
        // shapes from the current pParams before data is bound.
        initCell(pViewHolder, pParams);

        pViewHolder.getView().mTVTitle.setText(getObjectData().title);
        pViewHolder.getView().setPrice(getObjectData().price, getObjectData().compare_at);

        //IMAGE
        if (getObjectData().thumbnails != null) {
            pViewHolder.getView().mIVThumbnail.setPercentageEnabled(false);
            String url = getObjectData().thumbnails.getThumbnailUrl(pParams.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(url, pViewHolder.getView().mIVThumbnail, null);
        }

        int padding = UiUtils.convertDpToPixel(5);

        // pIndex starts at 0, so the cell is last when the item count equals pIndex + 1. With
        // three items and 5dp padding, cell 0 gets (0, 0, 5, 0), cell 1 gets (5, 0, 5, 0) and cell
        // 2 gets (5, 0, 0, 0), leaving the strip's outer edges flush.
        boolean lastItem = (pAdapter.getGBItemsCount() == pIndex + 1);

        pViewHolder.getView().setPadding(pIndex == 0 ? 0 : padding, 0, lastItem ? 0 : padding, 0);

        pViewHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the similar-items adapter supplies the variant list passed to the next
                // screen. With any other adapter, a tap does nothing.
                if (pAdapter instanceof CatalogProductSimilarContainerView.CatalogProductSimilarAdapter) {

                    CatalogProductDetailActivity.ProductDetailsDataExtra productDetailsDataExtra = new CatalogProductDetailActivity.ProductDetailsDataExtra(String.valueOf(getObjectData().variantId), getObjectData().id, pParams.mSectionId);
                    productDetailsDataExtra.setSimilarVariants(((CatalogProductSimilarContainerView.CatalogProductSimilarAdapter) pAdapter).getListVariants());

                    CatalogProductDetailActivity.startActivity(view.getContext(), productDetailsDataExtra);
                }
            }
        });

        // In stock shows the price and hides the sold-out label. Out of stock does the reverse and
        // disables quick buy.
        if (getObjectData().hasStock()) {
            pViewHolder.getView().mPriceContainer.setVisibility(View.VISIBLE);
            pViewHolder.getView().mTVSoldOutLabel.setVisibility(View.GONE);
            pViewHolder.getView().mQuickBuyContainer.setEnabled(true);
        } else {
            pViewHolder.getView().mPriceContainer.setVisibility(View.GONE);
            pViewHolder.getView().mTVSoldOutLabel.setVisibility(View.VISIBLE);
            pViewHolder.getView().mQuickBuyContainer.setEnabled(false);
        }
    }

    @Override
    public CatalogListItemView.CatalogListGridItemUIParameters getUIParameters(String pSectionId) {
        CatalogListItemView.CatalogListGridItemUIParameters params = new CatalogListItemView.CatalogListGridItemUIParameters().generateParameters(pSectionId);
        // The design type is fixed to product details, so every similar-item setting below is read
        // from that screen's design for the section.
        DesignSettings.DesignType design = DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS;
        params.mTitleFont = DesignSettings.getGbsettingsSectionsDesignSimilarItemtitlefont(pSectionId, design);
        params.mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSimilarBackgroundcolor(pSectionId, design);
        params.horizontalAlign = DesignSettings.getGbsettingsSectionsDesignSimilarHorizontalalign(pSectionId, design);
        params.mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSimilarSalepricefont(pSectionId, design);
        params.mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignSimilarStrikepricefont(pSectionId, design);
        params.mThumbFormat = DesignSettings.getGBsettingsSectionsDesignSimilarThumbFormat(pSectionId, design);
        params.mNoStockFont = DesignSettings.getGbsettingsSectionsDesignSimilarNoStockFont(pSectionId, design);
        return params;
    }
}
