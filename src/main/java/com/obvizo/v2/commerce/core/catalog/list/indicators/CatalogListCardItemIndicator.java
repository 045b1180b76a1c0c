/*
 * Binds one GBVariant to a CatalogListItemView laid out as a full-width card. getViewCell creates
 * the view and getUIParameters builds per-section styling from a section id. refreshCell runs
 * initCell to apply that styling, then fills in title, price, thumbnail, quick-buy and stock
 * state. Every visibility and enabled flag is set in both branches of its condition, so a refresh
 * overwrites whatever an earlier bind left on the same view.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView.CatalogListItemUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogListCardItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView, GBVariant, CatalogListItemUIParameters> {

    public CatalogListCardItemIndicator(GBVariant variant) {
        super(variant);
    }

    @Override
    public CatalogListItemView getViewCell(Context mContext, ViewGroup parent) {
        return new CatalogListItemView(mContext);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CatalogListItemView> holder, CatalogListItemUIParameters mUIParameters) {

        holder.getView().initUI(mUIParameters);

        if (mUIParameters.hasHorizontalMargins())
            holder.getView().applyBackgroundShape(mUIParameters,true);

        holder.getView().mIVThumbnail.setGBSettingsShapeWithRules(mUIParameters, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> holder, GBBaseRecyclerAdapter adapter, CatalogListItemUIParameters mUIParameters, int position, int column) {

        // Styling is reapplied on every refresh rather than once, so state left by a previous item
        // is reset before new data is written.
        initCell(holder, mUIParameters);

        holder.getView().mTVTitle.setText(getObjectData().product.title);
        holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);

        // Cleared first so the cell does not keep an earlier image while this product's focal
        // image loads; the default bitmap is handed to the loader as well.
        holder.getView().mIVThumbnail.setImageBitmap(null);
        if (getObjectData().product != null) {
            // A full-screen-width thumbnail is requested because the card spans the list width.
            String url = getObjectData().product.getMainThumbnail(mUIParameters.mThumbFormat, CommonConstants.ImageSize.FULLSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(url, holder.getView().mIVThumbnail, mUIParameters.mDefaultBitmap);
        }
        // Cards use no padding between cells; vertical spacing comes only from
        // applyCellBottomSpacing below.
        holder.getView().setPadding(0, 0, 0, 0);

        // QUICKBUY
        if(DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(mUIParameters.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            holder.getView().setQuickBuy(mUIParameters.mSectionId, getObjectData());
            holder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
        } else {
            holder.getView().mQuickBuyContainer.setVisibility(View.GONE);
        }


        // STOCK
        if(getObjectData().hasStock()) {
            // Stock is checked after quick buy. An out-of-stock item therefore keeps a visible but
            // disabled quick-buy container when the section enables it, and the sold-out label
            // takes the place of the price.
            holder.getView().mPriceContainer.setVisibility(View.VISIBLE);
            holder.getView().mTVSoldOutLabel.setVisibility(View.GONE);
            holder.getView().mQuickBuyContainer.setEnabled(true);
        } else {
            holder.getView().mPriceContainer.setVisibility(View.GONE);
            holder.getView().mTVSoldOutLabel.setVisibility(View.VISIBLE);
            holder.getView().mQuickBuyContainer.setEnabled(false);
        }

        // Bottom spacing depends on the cell position. It is only added when horizontal margins
        // are on, the same condition that gates the background shape in initCell.
        if(mUIParameters.hasHorizontalMargins())
            holder.getView().applyCellBottomSpacing(position, mUIParameters);
    }

    @Override
    public CatalogListItemUIParameters getUIParameters(String sectionId) {
        // A new parameter object is built from the section id on each call.
        return new CatalogListItemUIParameters().generateParameters(sectionId);
    }
}
