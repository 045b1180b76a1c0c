/*
 * Builds the display items for a catalog grid in which a variant whose product is highlighted
 * fills a whole row and any other variant fills half a row. createGBWidgetItemsFromDataList first
 * reorders the variants with reorderIndicators so a full-width item never starts on a half-filled
 * row. It then keeps only as many variants as fit in the configured number of lines and emits one
 * variant item for each. An unfinished last row is padded with a half-width item, and a closing
 * item chosen by the more-button setting ends the list before notifyDataRefreshed is called.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCatalogGrid extends WidgetLoaderContentCommerce {

    public WidgetLoaderCatalogGrid(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void createGBWidgetItemsFromDataList(List<GBVariant> list) {
        mWidgetItems.clear();

        // specific margins managed for grid widget
        mHeaderOnlyVerticalMargins = true;

        final boolean isHeaderWidget = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        boolean isMorebuttonwidget = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);

        // Reordering must come before counting so that the line limit and the border checks below
        // see the same order as the built cells.
        List<GBVariant> variants = reorderIndicators(list);

        float spannedCellCount = 0;
        int nbItems = 0;
        int nbLines = WidgetsSettings.getGbsettingsWidgetsNblines(mWidgetId);
        // This count is taken from the reordered list, so it matches the cells built below. With
        // nbLines 2 and widths 0.5, 1, 0.5, 0.5, the
        // first three fit (total 2.0) and the fourth is cut.
        for (int i = 0; i < variants.size(); i++) {
            // Widths accumulate in row units: 1 for a highlighted product, 0.5 otherwise,
            // including a variant with no product.
            float currentSpanCellCount = spannedCellCount;
            currentSpanCellCount += (variants.get(i).product != null && variants.get(i).product.highlight ? 1 : 0.5f);
            if (currentSpanCellCount > nbLines) {
                // we cut everything after the last full line
                break;
            }
            nbItems++;
            spannedCellCount = currentSpanCellCount;
        }
        // Only the first nbItems reordered variants become cells; the click listeners still
        // capture the full reordered list.
        for (int i = 0; i < nbItems; i++) {
            if (!(variants.get(i) instanceof GBVariant)) {
                continue;
            }
            GBVariant data = variants.get(i);
            // Without a header, the top border and top margin go to every cell of the first row.
            // That is index 0, plus index 1 when the first variant is half width and shares the
            // row. With widths 0.5, 0.5, 1, cells 0 and 1 get them and cell 2 does not.
            mWidgetItems.add(new GBWidgetVariant.Builder(mWidgetId, 80)
                    .setVariant(data)
                    .setSpanWidth(data.product != null && data.product.highlight ? 1 : 0.5f)
                    .setId(data.getId())
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShowBorderTop(((i == 0 || i == 1 && !(variants.get(0).product != null && variants.get(0).product.highlight)) && !isHeaderWidget))
                    .setShowBorderBottom(false)
                    .setShouldApplyMarginTop(((i == 0 || i == 1 && !(variants.get(0).product != null && variants.get(0).product.highlight)) && !isHeaderWidget))
                    .setShouldApplyMarginBottom(false)
                    .setShouldBeginUnderNavbar(isUnderNavbarEnabled(i))
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(
                                    data.id,
                                    data.product.id,
                                    mParentSectionWidgetId).setVariants(variants);
                            CatalogProductDetailActivity.startActivity(v.getContext(), extra);
                        }
                    })
                    .setIsLastItem(i == nbItems - 1)
                    .build()
            );
        }

        // fill the last half line when it is not complete
        if (spannedCellCount != (int) spannedCellCount) {
            // A fractional total means the last row holds a single half cell, so a half-width item
            // with code 83 fills it. For widths 1, 0.5 the total is 1.5 and the filler is added;
            // for 0.5, 0.5 it is 1.0 and none is.
            mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 83)
                    .setSpanWidth(0.5f)
                    .setShouldApplyMarginTop(!isHeaderWidget)
                    .build()
            );
        }
        // The closing item is code 81 without the more button and 79 with it, each with a bottom
        // margin.
        if (!isMorebuttonwidget) {
            mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81)
                    .setShouldApplyMarginBottom(true)
                    .build()
            );
        } else {
            mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 79)
                    .setShouldApplyMarginBottom(true)
                    .build());
        }

        notifyDataRefreshed();
    }

    /**
     * Returns a new list in which a full-width variant that would land on a half-filled row is
     * placed before the half variant already on that row, which pushes that half variant onto the
     * next row. currentRowTotalWidth tracks how full the current row is, and one unit is removed
     * once a row is complete. Trace with widths 0.5 (A), 1 (B), 0.5 (C): A gives 0.5 and is
     * appended; B raises it to 1.5 and is inserted at index 0, giving B, A; C starts from 0.5,
     * reaches 1.0 and is appended, giving B, A, C.
     */
    private List<GBVariant> reorderIndicators(List<GBVariant> items) {
        List<GBVariant> listReordered = new ArrayList<>();
        float currentRowTotalWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            if (currentRowTotalWidth >= 1) {
                currentRowTotalWidth -= 1;
            }
            currentRowTotalWidth += items.get(i).product != null && items.get(i).product.highlight ? 1 : 0.5F;
            // The list holds exactly i items here, so index i - 1 is its last element and the new
            // item goes just in front of it.
            if (currentRowTotalWidth > 1) {
                // move the item before the previous one
                listReordered.add(i - 1, items.get(i));
            } else {
                // append the item
                listReordered.add(items.get(i));
            }
        }
        return listReordered;
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return true;
    }

    @Override
    protected boolean isSupportingGlobalBackground() {
        return false;
    }
}
