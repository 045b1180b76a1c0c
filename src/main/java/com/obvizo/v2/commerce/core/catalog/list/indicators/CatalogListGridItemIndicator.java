/*
 * Binds a GBVariant to a CatalogListItemView in a two-column grid where highlighted products take
 * a whole row. The constructor fixes the cell's width fraction from the product. refreshCell reads
 * that fraction back, together with the column and position, to split the between-cell spacing
 * into padding. Styling, title, price, thumbnail, quick-buy and stock handling follow the same
 * order as the card layout, but the background shape is always applied here.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView.CatalogListGridItemUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogListGridItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView, GBVariant, CatalogListGridItemUIParameters> {

    public CatalogListGridItemIndicator(GBVariant variant) {
        super(variant);
        // Width fraction of the row is 1.0 for highlighted products and 0.5 otherwise; refreshCell
        // compares it against 1f to decide side padding.
        setViewWidth(getObjectData().product.highlight ? 1.0f : 0.5f);
    }

    @Override
    public CatalogListItemView getViewCell(Context mContext, ViewGroup parent) {
        return new CatalogListItemView(mContext);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CatalogListItemView> holder, CatalogListGridItemUIParameters mUIParameters) {
        holder.getView().initUI(mUIParameters);
        holder.getView().applyBackgroundShape(mUIParameters,true);
        holder.getView().mIVThumbnail.setGBSettingsShapeWithRules(mUIParameters, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> holder, GBBaseRecyclerAdapter adapter, CatalogListGridItemUIParameters mUIParameters, int position, int column) {

        initCell(holder, mUIParameters);

        holder.getView().mTVTitle.setText(getObjectData().product.title);
        holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);

        holder.getView().mIVThumbnail.setImageBitmap(null);
        if (getObjectData().product != null) {
            // Half-screen thumbnails are requested for every cell, including full-width
            // highlighted ones.
            String url = getObjectData().product.getMainThumbnail(mUIParameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(url, holder.getView().mIVThumbnail, mUIParameters.mDefaultBitmap);
        }

        // Spacing in pixels from resources, shared out as side and top padding; bottom padding
        // always stays 0.
        int padding = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
        int left = 0, top = 0, right = 0, bottom = 0;

        // Half-width cells split the gap between the two columns
        if (getViewWidth() != 1f) {
            // A half-width cell takes half the gap on its inner side. With 16 px spacing, column 0
            // gets right 8 and column 1 gets left 8, together one 16 px gap. Full-width cells keep
            // zero side padding.
            if (column == 0) {
                right = padding / 2;
            } else {
                left = padding / 2;
            }
        }
        // Every cell gets a top gap except position 0 and a position 1 that sits in column 1, the
        // first row. A position 1 in column 0 does get the gap.
        if (position != 0 && !(position == 1 && column == 1)) {
            top = padding;
        }

        holder.getView().setPadding(left, top, right, bottom);

        // QUICKBUY
        if(DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(mUIParameters.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            holder.getView().setQuickBuy(mUIParameters.mSectionId, getObjectData());
            holder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
        } else {
            holder.getView().mQuickBuyContainer.setVisibility(View.GONE);
        }

        // STOCK
        if(getObjectData().hasStock()) {
            // Out of stock hides the price, shows the sold-out label and disables quick buy
            // without hiding it.
            holder.getView().mPriceContainer.setVisibility(View.VISIBLE);
            holder.getView().mTVSoldOutLabel.setVisibility(View.GONE);
            holder.getView().mQuickBuyContainer.setEnabled(true);
        } else {
            holder.getView().mPriceContainer.setVisibility(View.GONE);
            holder.getView().mTVSoldOutLabel.setVisibility(View.VISIBLE);
            holder.getView().mQuickBuyContainer.setEnabled(false);
        }


    }

    @Override
    public CatalogListGridItemUIParameters getUIParameters(String sectionId) {
        // Grid-specific parameters are built fresh from the section id on each call.
        return new CatalogListItemView.CatalogListGridItemUIParameters().generateParameters(sectionId);
    }
}
