/*
 * Factory that turns shop widget descriptions into their loaders, and the items those loaders emit
 * into cell indicators. createWidgetLoader picks a loader class from the widget's type string.
 * createWidgetIndicator picks an indicator from an item's integer cell type. Both methods return
 * null for a value they do not handle, and every object they create receives exactly the context,
 * widget id and listener, or the item, that the call supplied.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogButtonIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogCardIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogGridBannerIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogGridIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogSlideshowIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetEmptyIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogCard;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogGrid;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogGridBanner;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogSlideshow;
import com.obvizo.v2.commerce.core.widgets.legal.GBWidgetCommerceLegalIndicator;
import com.obvizo.v2.commerce.core.widgets.legal.WidgetLoaderCommerceLegal;
import com.obvizo.v2.commerce.core.widgets.navigation.indicators.GBWidgetCommerceBannerNavigationSlideshowIndicator;
import com.obvizo.v2.commerce.core.widgets.navigation.loaders.WidgetLoaderCommerceBannerNavigationBigSlideshow;
import com.obvizo.v2.commerce.core.widgets.promo.indicator.GBWidgetPromoBannerIndicator;
import com.obvizo.v2.commerce.core.widgets.promo.loader.WidgetLoaderPromo;
import com.obvizo.v2.commerce.core.widgets.search.GBWidgetCommerceSearchClassicIndicator;
import com.obvizo.v2.commerce.core.widgets.search.GBWidgetLoaderCommerceSearchClassic;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceWidgetsModule;

/**
 * The shop's widgets: the loader of each of its widget types and the indicator of each cell type
 * its loaders emit. The banners that hold cells (type 20) are the core's.
 */
public class GBCommerceWidgetsModule implements ICommerceWidgetsModule, IWidgetsFactoryModule {

    /**
     * Each call builds a new loader; nothing is cached between calls.
     */
    @Override
    public WidgetLoader createWidgetLoader(String widgetType, Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        // A switch on a null String throws a NullPointerException, so a null type is answered with
        // null first.
        if (widgetType == null) {
            return null;
        }
        // Type names are matched exactly and case-sensitively: "catalogGrid" gets a grid loader,
        // while "CatalogGrid" or an unknown name falls to the default and gets null.
        switch (widgetType) {
            case "catalogGrid":
                return new WidgetLoaderCatalogGrid(context, widgetId, listener);
            case "catalogGridBanner":
                return new WidgetLoaderCatalogGridBanner(context, widgetId, listener);
            case "catalogCard":
                return new WidgetLoaderCatalogCard(context, widgetId, listener);
            case "catalogSlideshow":
                return new WidgetLoaderCatalogSlideshow(context, widgetId, listener);
            case "promo":
                return new WidgetLoaderPromo(context, widgetId, listener);
            case "commerceLegal":
                return new WidgetLoaderCommerceLegal(context, widgetId, listener);
            case "commerceBannerNavigationBigSlideshow":
                return new WidgetLoaderCommerceBannerNavigationBigSlideshow(context, widgetId, listener);
            case "commerceSearchClassic":
                return new GBWidgetLoaderCommerceSearchClassic(context, widgetId, listener);
            default:
                return null;
        }
    }

    /**
     * Builds a new indicator for each item and keeps nothing.
     */
    @Override
    public GBRecyclerViewIndicator<?, ?, ?> createWidgetIndicator(GBWidgetItem widgetItem) {
        // widgetItem must not be null, because its cell type is read directly; each case maps one
        // cell type value to one indicator.
        switch (widgetItem.getCellType()) {
            case 77:
                return new GBWidgetCommerceLegalIndicator(widgetItem);
            case 78:
                return new GBWidgetCatalogCardIndicator(widgetItem);
            case 79:
                return new GBWidgetCatalogButtonIndicator(widgetItem);
            case 80:
                return new GBWidgetCatalogGridIndicator(widgetItem);
            case 81:
                // Cell types 81, 82 and 83 share one indicator class and differ only in view type:
                // a separator at the bottom, a separator at the top, or an empty view.
                return new GBWidgetEmptyIndicator(widgetItem, GBWidgetEmptyIndicator.TypeView.SEPARATOR_BOTTOM);
            case 82:
                return new GBWidgetEmptyIndicator(widgetItem, GBWidgetEmptyIndicator.TypeView.SEPARATOR_TOP);
            case 83:
                return new GBWidgetEmptyIndicator(widgetItem, GBWidgetEmptyIndicator.TypeView.EMPTY);
            case 84:
                return new GBWidgetCatalogGridBannerIndicator(widgetItem);
            case 85:
                return new GBWidgetCatalogSlideshowIndicator(widgetItem);
            case 86:
                return new GBWidgetCommerceSearchClassicIndicator(widgetItem);
            case 88:
                return new GBWidgetPromoBannerIndicator(widgetItem);
            case 94:
                // The navigation slideshow indicator is built with its big-slide view type.
                return new GBWidgetCommerceBannerNavigationSlideshowIndicator(widgetItem, GBWidgetCommerceBannerNavigationSlideshowIndicator.TypeView.BIG_SLIDE);
            default:
                // Any other cell type returns null, including values that fall between the handled
                // ones, such as 87.
                return null;
        }
    }
}
