/*
 * Renders catalog variants as cells in a two-column grid. refreshCell binds the title, price and
 * thumbnail, pads each cell according to its column and span width, and sets quick buy and stock
 * state. initCell applies the UI parameters and the thumbnail shape and corners once per created
 * cell. getUIParameters builds CatalogCellUIparams with both horizontal margins set to the grid
 * spacing, and getObjectData narrows the bound item to GBWidgetVariant.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class GBWidgetCatalogGridIndicator extends WidgetBaseIndicator {

    public GBWidgetCatalogGridIndicator(GBWidgetItem widgetData) {
        super(widgetData);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiparams, int position, int column) {

        super.refreshCell(holder, adapter, uiparams, position, column);

        final WCatalogCell cell = (WCatalogCell) holder.itemView;

        // Height updating is on for every span width except 1.
        cell.setShouldUpdateHeight(widgetItem.getSpanWidth() != 1);

        GBVariant variant = getObjectData().getVariant();

        // variant.product may be null, in which case the title is left empty.
        String title = variant.product != null ? variant.product.title : null;
        cell.getViewTextTitle().setVisibility(View.VISIBLE);
        cell.getViewTextTitle().setText(title);

        cell.setPrice(variant.price, variant.compareAt);

        // With a product, the URL is requested at full-screen width when getViewWidth() is 1 and
        // at half-screen width otherwise. It is loaded with caching and focal-point and fade
        // plugins. Without a product, the recycled image is cleared.
        if (variant.product != null) {
            // Load thumbnail
            String url = variant.product.getMainThumbnail(uiparams.mThumbFormat, getViewWidth() == 1 ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            GBImageLoader.Companion.init().url(url).displayInto(cell.getViewImageThumbnail())
                    .defaultBitmap(uiparams.mDefaultBitmap)
                    .useCache()
                    .addImagePlugin(new FocalPointImagePlugin())
                    .addImagePlugin(new FadeDisplayImagePlugin())
                    .loadImage();
        } else {
            cell.getViewImageThumbnail().setImageBitmap(null);
        }

        int margin = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
        // column 0 gets the full left margin
        // and others get half. For example, with margin 16, column 0 gets left 16 and column 1
        // gets left 8.
        int marginLeft = column == 0 ? margin : margin / 2;
        // The right edge is full unless the cell is in column 0 with a span width other than 1.
        // For example, with margin 16 and span width 2, column 0 gets right 8 and column 1 gets
        // right 16. With span width 1, column 0 gets 16 on both sides. The top padding is always
        // the full margin.
        int marginRight = widgetItem.getSpanWidth() == 1 || column != 0 ? margin : margin / 2;
        cell.getWidgetContent().setPadding(marginLeft, margin, marginRight, 0);

        // The column index and a column count of 2 are passed so the shared margin handling can
        // tell where this cell sits in the row.
        manageMargins(cell, uiparams, column, 2, true);

        cell.initUI((WCatalogCell.CatalogCellUIparams) uiparams);

        // Quick buy follows the section's commerce design setting and is bound to this group and
        // variant when shown.
        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiparams.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            cell.setQuickBuy(widgetItem.getGroupId(), variant);
            cell.getmQuickBuyContainer().setVisibility(View.VISIBLE);
        } else {
            cell.getmQuickBuyContainer().setVisibility(View.GONE);
        }

        // Without stock, the price is hidden, the sold-out label is shown and quick buy is
        // disabled but left visible.
        if (variant.hasStock()) {
            cell.getmPriceContainer().setVisibility(View.VISIBLE);
            cell.getViewSoldOutLabel().setVisibility(View.GONE);
            cell.getmQuickBuyContainer().setEnabled(true);
        } else {
            cell.getmPriceContainer().setVisibility(View.GONE);
            cell.getViewSoldOutLabel().setVisibility(View.VISIBLE);
            cell.getmQuickBuyContainer().setEnabled(false);
        }
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCatalogCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParams) {

        final WCatalogCell cell = (WCatalogCell) holder.itemView;
        cell.initUI((WCatalogCell.CatalogCellUIparams) uiParams);

        // Shape and corners are set once here rather than on every refresh, because they depend
        // only on the UI parameters, not on the bound variant.
        manageThumbShapeWithUIRules(cell.getViewImageThumbnail(), uiParams, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);

        cell.manageContentCorners(uiParams.mBackgroundShape, true, true, true, true);

    }


    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {

        WCatalogCell.CatalogCellUIparams uiparams = new WCatalogCell.CatalogCellUIparams().generateWidgetParameters(sectionId, widgetItem.getGroupId());

        // Offset truncates, while refreshCell uses getDimensionPixelSize, which rounds, so the two
        // can differ by one pixel.
        uiparams.mMarginLeft = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.commerce_list_grid_between_cells_space);
        uiparams.mMarginRight = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.commerce_list_grid_between_cells_space);

        return uiparams;
    }

    /**
     * The cast assumes every item given to this indicator is a GBWidgetVariant.
     */
    @Override
    public GBWidgetVariant getObjectData() {
        return (GBWidgetVariant) super.getObjectData();
    }
}
