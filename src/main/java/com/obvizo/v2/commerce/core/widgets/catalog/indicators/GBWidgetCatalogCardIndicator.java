/*
 * Renders one catalog variant as a card cell: title, price, thumbnail, quick-buy control and
 * sold-out state. initCell runs once per created WCatalogCell and sets the thumbnail shape and
 * content corners from the UI parameters. refreshCell runs per bound item and fills the data,
 * bottom spacing, borders and stock state. getUIParameters produces the CatalogCellUIparams that
 * both methods cast to, and getObjectData narrows the bound item to GBWidgetVariant so the variant
 * can be read.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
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

public class GBWidgetCatalogCardIndicator extends WidgetBaseIndicator {

    public GBWidgetCatalogCardIndicator(GBWidgetItem widgetData) {
        super(widgetData);
    }


    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiparams, int position, int column) {

        super.refreshCell(holder, adapter, uiparams, position, column);

        final WCatalogCell cell = (WCatalogCell) holder.itemView;
        GBVariant variant = getObjectData().getVariant();

        // Height updating is turned on for every span width except 1.
        cell.setShouldUpdateHeight(widgetItem.getSpanWidth() != 1);

        // A variant with no product shows no title.
        String title = variant.product != null ? variant.product.title : null;
        cell.getViewTextTitle().setVisibility(View.VISIBLE);
        cell.getViewTextTitle().setText(title);

        cell.setPrice(variant.price, variant.compareAt);

        // With a product, the thumbnail URL is requested at full-screen width when getViewWidth()
        // is 1 and at half-screen width otherwise. It is then loaded with caching, focal-point and
        // fade plugins, using mDefaultBitmap as the default image.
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
            // Cells are recycled, so the image is cleared here; otherwise a variant without a
            // product would show the previous item's thumbnail.
            cell.getViewImageThumbnail().setImageBitmap(null);
        }

        manageMargins(cell, uiparams, 0, 1, false);
        // Spacing goes below every card except the last one, so the list does not end with a
        // trailing gap.
        cell.getWidgetContent().setPadding(0, 0, 0, widgetItem.isLastItem() ? 0 : getCellSpacing(uiparams));

        cell.showBorders(false, widgetItem.getShowBorderTop(), false, false);
        // initUI runs on every refresh as well as in initCell, after the border flags are set.
        cell.initUI((WCatalogCell.CatalogCellUIparams) uiparams);

        // Quick buy follows the section's commerce design setting. When it is shown, it is bound
        // to this group and variant.
        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiparams.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            cell.setQuickBuy(widgetItem.getGroupId(), variant);
            cell.getmQuickBuyContainer().setVisibility(View.VISIBLE);
        } else {
            cell.getmQuickBuyContainer().setVisibility(View.GONE);
        }

        // Out of stock hides the price and shows the sold-out label. The quick-buy container keeps
        // its visibility from the step above but is disabled, so it cannot be tapped.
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


    /**
     * Returns the left margin as the spacing, raised to general_cell_spacing_min when it is
     * positive but smaller. For example, if that minimum were 8px, a margin of 3 gives 8, a margin
     * of 12 gives 12, and a margin of 0 gives 0, meaning no spacing.
     */
    private int getCellSpacing(CommonListCellBaseUIParameters uiParams) {

        if (uiParams.mMarginLeft > 0 && uiParams.mMarginLeft < GBApplication.getAppResources().getDimensionPixelSize(R.dimen.general_cell_spacing_min))
            return GBApplication.getAppResources().getDimensionPixelSize(R.dimen.general_cell_spacing_min);
        else
            return uiParams.mMarginLeft;
    }


    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCatalogCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParams) {

        final WCatalogCell cell = (WCatalogCell) holder.itemView;
        cell.initUI((WCatalogCell.CatalogCellUIparams) uiParams);

        // The thumbnail shape is only adjusted when horizontal margins exist. The cast assumes
        // uiParams came from getUIParameters below.
        if (uiParams.hasHorizontalMargins()) {

            // With neither a cell nor a widget background colour, only the thumbnail shape is
            // applied. With either colour, the content sits below the image and all four content
            // corners follow the background shape.
            if (uiParams.mCellBackgroundColor == 0 && ((WidgetCommonBaseUIParameters) uiParams).mWidgetBackgroundColor == 0) {
                //Background inexistant

                cell.getViewImageThumbnail().setGBSettingsShape(uiParams.mThumbShape);

            } else {
                //Background exitant

                cell.getViewImageThumbnail().setGBSettingsShape(uiParams.mThumbShape, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);

                cell.manageContentCorners(uiParams.mBackgroundShape, true, true, true, true);
            }
        }
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        return new WCatalogCell.CatalogCellUIparams().generateWidgetParameters(sectionId, widgetItem.getGroupId());
    }

    /**
     * Narrows the return type so the refresh code can call getVariant without casting. It assumes
     * the bound item is a GBWidgetVariant.
     */
    @Override
    public GBWidgetVariant getObjectData() {
        return (GBWidgetVariant) super.getObjectData();
    }
}
