/*
 * Binds one product variant to a cell in the commerce search results grid. The constructor fixes
 * the cell's width fraction from the product's highlight flag. The recycler framework then calls
 * getViewCell to create the view, initCell to style it with the section's UI parameters, and
 * refreshCell to fill in the title, price, thumbnail, spacing, quick-buy state and stock state.
 * The width chosen at construction also decides which thumbnail size is requested and how the
 * horizontal gap is padded.
 */
package com.obvizo.v2.commerce.core.search.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.search.CommerceSearchListItemView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class CommerceSearchIndicator extends GBRecyclerViewIndicator<CommerceSearchListItemView, GBVariant, CommerceSearchListItemView.CommerceSearchListCardItemUIParameters> {

    public CommerceSearchIndicator(GBVariant data) {
        super(data);
        // Highlighted products fill the whole row (1); all others take half a row (0.5), so two
        // non-highlighted cells sit side by side.
        setViewWidth(getObjectData().product.highlight ? 1f : 0.5f);
    }

    @Override
    public CommerceSearchListItemView getViewCell(Context context, ViewGroup parent) {
        return new CommerceSearchListItemView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CommerceSearchListItemView> holder, CommerceSearchListItemView.CommerceSearchListCardItemUIParameters uiParameters) {
        holder.getView().initUI(uiParameters);
        holder.getView().applyBackgroundShape(uiParameters, true);
        // The thumbnail's shape follows the section's rules for content placed below the image.
        holder.getView().mIVThumbnail.setGBSettingsShapeWithRules(uiParameters, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CommerceSearchListItemView> holder, GBBaseRecyclerAdapter adapter, CommerceSearchListItemView.CommerceSearchListCardItemUIParameters uiParameters, int rowPosition, int positionInRow) {
        holder.getView().mTVTitle.setText(getObjectData().product.title);
        holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);

        // The placeholder bitmap is set first, so the cell shows it until loadItemImage puts in
        // the product image.
        holder.getView().mIVThumbnail.setImageBitmap(uiParameters.mDefaultBitmap);
        if (getObjectData().product != null) {
            // Full-width cells request the FULLSCREEN_WIDTH image size, and half-width cells
            // request HALFSCREEN_WIDTH.
            String imgPath = getObjectData().product.getMainThumbnail(uiParameters.mThumbFormat, getViewWidth() == 1f ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemImage(imgPath, holder.getView().mIVThumbnail, uiParameters.mDefaultBitmap);
        }

        int spaceBetweenCells = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);

        int left = 0, right = 0;

        // Half-width cells split the gap between them. The first cell (positionInRow 0) gets half
        // the gap on its right, and the second gets half on its left. For example, a 16px space
        // gives 8px + 8px between the two cells. Full-width cells get no side padding.
        if(getViewWidth() != 1.f) {
            if (positionInRow == 0) {
                right = spaceBetweenCells / 2;
            } else {
                left = spaceBetweenCells / 2;
            }
        }

        // There is no top gap on row 0 or on row 1 at position 1. Every other cell gets the full
        // space above it; for example, rowPosition 2 gets spaceBetweenCells.
        int top = rowPosition == 0 || (rowPosition == 1 && positionInRow == 1) ? 0 : spaceBetweenCells;
        int bottom = 0;

        holder.getView().setPadding(left, top, right, bottom);

        // Quick-buy is bound and shown only when the section's commerce design enables it.
        // Otherwise it is GONE and takes no layout space.
        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiParameters.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            holder.getView().setQuickBuy(uiParameters.mSectionId, getObjectData());
            holder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
        } else {
            holder.getView().mQuickBuyContainer.setVisibility(View.GONE);
        }

        // If NO stock available show "SOLD OUT" and disable add to cart button
        if (getObjectData().hasStock()) {
            holder.getView().mPriceContainer.setVisibility(View.VISIBLE);
            holder.getView().mTVSoldOutLabel.setVisibility(View.GONE);
            holder.getView().mQuickBuyContainer.setEnabled(true);
        }
        else{
            holder.getView().mPriceContainer.setVisibility(View.GONE);
            holder.getView().mTVSoldOutLabel.setVisibility(View.VISIBLE);
            holder.getView().mQuickBuyContainer.setEnabled(false);
        }
    }

	@Override
	public CommerceSearchListItemView.CommerceSearchListCardItemUIParameters getUIParameters(String sectionId) {
		// A new parameter object is generated from the section's settings on each call.
		return new CommerceSearchListItemView.CommerceSearchListCardItemUIParameters().generateParameters(sectionId);
	}
}
