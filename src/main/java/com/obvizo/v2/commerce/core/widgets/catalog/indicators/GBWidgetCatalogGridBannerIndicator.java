/*
 * Renders one catalog variant as a banner cell of fixed width that fills the row height, placed
 * side by side with its neighbours. refreshCell does all layout on each bind because the padding
 * depends on the item's position: first or last, and whether the group header is shown. It also
 * sets the title, price, thumbnail, shape, corners, quick buy and stock state. initCell only
 * applies the UI parameters. getUIParameters builds CatalogCellUIparams with left and right
 * margins set to the grid spacing, and getObjectData narrows the item to GBWidgetVariant.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class GBWidgetCatalogGridBannerIndicator extends WidgetBaseIndicator {

    public GBWidgetCatalogGridBannerIndicator(GBWidgetItem widgetData) {
        super(widgetData);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiparams, int position, int column) {

        super.refreshCell(holder, adapter, uiparams, position, column);

        final WCatalogCell cell = (WCatalogCell) holder.itemView;
        GBVariant variant = getObjectData().getVariant();

        String title = variant.product != null ? variant.product.title : null;
        cell.getViewTextTitle().setVisibility(View.VISIBLE);
        cell.getViewTextTitle().setText(title);

        cell.setPrice(variant.price, variant.compareAt);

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

        // The thumbnail is forced visible on each bind, whatever state the recycled cell was left
        // in.
        cell.getViewImageThumbnail().setVisibility(View.VISIBLE);

        boolean displayAutonamousHeader;

        displayAutonamousHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(widgetItem.getGroupId());

        // The outer edges get the full margin and inner edges get half, so adjacent cells add up
        // to one full gap. For example, with margin 16 the first item gets left 16 and right 8, a
        // middle item gets 8 and 8, and the last gets 8 and 16. A single item that is both first
        // and last gets 16 on each side. Integer division turns an odd 15 into 7.
        int margin = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
        int marginLeft = widgetItem.isFirstItem() ? margin : margin / 2;
        int marginRight = widgetItem.isLastItem() ? margin : margin / 2;

        // Top padding is added only when the group's header is enabled.
        int paddingTop = displayAutonamousHeader ? margin : 0;

        cell.getWidgetContent().setPadding(marginLeft, paddingTop, marginRight, 0);

        // The cast requires the content's parent to be a FrameLayout. The width is fixed to
        // widget_product_banner_image_w and the height matches the parent. setLayoutParams applies
        // the change, since editing the params object alone does not request a new layout.
        FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) cell.getContent().getLayoutParams());
        params.width = holder.getView().getResources().getDimensionPixelSize(R.dimen.widget_product_banner_image_w);
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        cell.getContent().setLayoutParams(params);

        // The widget content background is made transparent before initUI and the shape rules run.
        cell.getWidgetContent().setBackgroundColor(Color.TRANSPARENT);
        cell.initUI((WCatalogCell.CatalogCellUIparams) uiparams);
        // The thumbnail shape is applied with content placed below the image, and all four content
        // corners follow the background shape, on every bind.
        manageThumbShapeWithUIRules(cell.getViewImageThumbnail(), uiparams, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);

        cell.manageContentCorners(uiparams.mBackgroundShape, true, true, true, true);

        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiparams.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            cell.setQuickBuy(widgetItem.getGroupId(), variant);
            cell.getmQuickBuyContainer().setVisibility(View.VISIBLE);
        } else {
            cell.getmQuickBuyContainer().setVisibility(View.GONE);
        }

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
        // Only the UI parameters are applied here. Everything that depends on item position is set
        // in refreshCell.
        cell.initUI((WCatalogCell.CatalogCellUIparams) uiParams);

    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        WCatalogCell.CatalogCellUIparams uiparams = new WCatalogCell.CatalogCellUIparams().generateWidgetParameters(sectionId, widgetItem.getGroupId());

        // getDimensionPixelOffset truncates, while refreshCell reads the same dimension with
        // getDimensionPixelSize, which rounds. The two values can therefore differ by one pixel.
        uiparams.mMarginLeft = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.commerce_list_grid_between_cells_space);
        uiparams.mMarginRight = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.commerce_list_grid_between_cells_space);

        return uiparams;
    }

    @Override
    public GBWidgetVariant getObjectData() {
        return (GBWidgetVariant) super.getObjectData();
    }

}
