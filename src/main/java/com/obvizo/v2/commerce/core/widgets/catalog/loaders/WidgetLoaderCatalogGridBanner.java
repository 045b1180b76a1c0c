/*
 * Builds the display items for a catalog widget whose variants are shown inside one banner item
 * rather than as separate list cells. createGBWidgetItemsFromDataList caps the variants at
 * mNbItems and wraps each one in a variant item with its own click listener. These items go into a
 * local list, which becomes the content of a single banner item. Around the banner it adds a
 * leading item with code 82 when there is no header and a closing item chosen by the more-button
 * setting, then calls notifyDataRefreshed.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCatalogGridBanner extends WidgetLoaderContentCommerce {


    public WidgetLoaderCatalogGridBanner(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void createGBWidgetItemsFromDataList(List<GBVariant> list) {

        // A copy of at most mNbItems leading variants; each click listener passes this copy to the
        // detail screen.
        final List<GBVariant> variants = new ArrayList<>( list.subList(0, Math.min(list.size(), mNbItems)));
        mWidgetItems.clear();

        // specific margins managed for banner widget
        mHeaderOnlyVerticalMargins = true;
        boolean isHeaderwidget = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        boolean isMorebuttonwidget = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);

        // Variant items are collected here rather than in mWidgetItems, so they reach the screen
        // only through the banner built below.
        List<GBWidgetItem> items = new ArrayList<>();
        for (int i = 0; i < variants.size(); i++) {
            if (variants.get(i) instanceof GBVariant) {
                final GBVariant variant = variants.get(i);

                // Each item records whether it is first or last by its index in the capped list;
                // no span width, border or margin is set on it.
                items.add(
                        new GBWidgetVariant.Builder(mWidgetId, 84)
                                .setVariant(variant)
                                .setId(variant.id)
                                .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                                .setIsLastItem(i == variants.size() - 1)
                                .setIsFirstItem(i == 0)
                                .setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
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
        }

        // Without a header, a leading item with code 82 and a top margin goes before the banner.
        if (!isHeaderwidget) {
            mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 82)
                    .setShouldApplyMarginTop(true)
                    .build());
        }
        // The banner is skipped when the list is empty or mNbItems is zero, which leaves only the
        // leading and closing items.
        if (!items.isEmpty()) {
            // The banner's id is mWidgetId with the suffix _BANNER, and its height is set to wrap
            // its content.
            mWidgetItems.add(
                    new GBWidgetBannerItem.Builder(mWidgetId, 20)
                            .setWidgetItemsList(items)
                            .setWidgetHeight(LayoutParams.WRAP_CONTENT)
                            .setId(mWidgetId + "_BANNER")
                            .setParentGroupSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))

                            .build()
            );
        }

        // The closing item is code 81 without the more button and 79 with it, each with a bottom
        // margin.
        if (!isMorebuttonwidget) {
            mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81)
                    .setShouldApplyMarginBottom(true)
                    .build());
        } else {
            mWidgetItems.add(new GBWidgetItem.Builder( mWidgetId, 79)
                    .setShouldApplyMarginBottom(true)
                    .build());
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
