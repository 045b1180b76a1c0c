/*
 * Builds the display items for a card-style catalog widget from a list of product variants.
 * createGBWidgetItemsFromDataList replaces the contents of the inherited mWidgetItems with one
 * variant item per shown variant, then adds a single closing item chosen by the widget's
 * more-button setting, and finally calls notifyDataRefreshed. Each variant item carries a click
 * listener that opens the product detail screen. Settings are read through WidgetsSettings by
 * mWidgetId on every call, so the items reflect the settings at that moment.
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

public class WidgetLoaderCatalogCard  extends WidgetLoaderContentCommerce {

    public WidgetLoaderCatalogCard(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void createGBWidgetItemsFromDataList(List<GBVariant> list) {

        // Copies at most mNbItems leading variants into a new list; this copy is what the click
        // listeners capture. With 10 variants and mNbItems 6, indices 0 to 5 are kept, and an
        // empty list yields no variant items.
        final List<GBVariant> variants = new ArrayList<>( list.subList(0, Math.min(list.size(), mNbItems)));
        // Clearing first means each call replaces the previous items instead of adding to them.
        mWidgetItems.clear();
        boolean isHeaderwidget = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        boolean isMorebuttonwidget = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);
        for (int i = 0; i < variants.size(); i++) {
            final GBVariant variant = variants.get(i);
            // Only the first variant gets a top border and top margin, and only when the widget
            // has no header; no variant gets a bottom border or margin.
            mWidgetItems.add(
            new GBWidgetVariant.Builder(mWidgetId, 78)
                    .setVariant(variant)
                    .setSpanWidth(1)
                    .setId(variant.getId())
                    .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShowBorderTop((i == 0 && !isHeaderwidget))
                    .setShowBorderBottom(false)
                    .setShouldApplyMarginTop((i == 0 && !isHeaderwidget))
                    .setShouldApplyMarginBottom(false)
                    .setShouldBeginUnderNavbar(isUnderNavbarEnabled(i))
                    .setIsLastItem(i == variants.size()-1)
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the tapped variant's id, its product id, the parent section
                            // id and the whole shown list.
                            CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(
                                    variant.id,
                                    variant.product.id,
                                    mParentSectionWidgetId).setVariants(variants);
                            CatalogProductDetailActivity.startActivity(v.getContext(), extra);
                        }
                    })
                    .build()
            );
        }

        // Exactly one closing item follows the variants: code 79 when the more button is shown,
        // otherwise code 81 with no top margin.
        if(isMorebuttonwidget){
            mWidgetItems.add(new GBWidgetItem.Builder( mWidgetId, 79).setShouldApplyMarginBottom(true).build());
        }else{
            mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81).setShouldApplyMarginTop(false).setShouldApplyMarginBottom(true).build());
        }

        notifyDataRefreshed();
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
