package com.obvizo.v2.commerce.core.widgets.catalog;

import android.content.Context;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loader of a catalog widget: it asks the shop's aggregator (one request for the widget, keyed by
 * the widget id) for the products of the widget's section, and hands them to
 * createGBWidgetItemsFromDataList. The aggregator holds its listener weakly; the loader is kept by
 * its section.
 */
public abstract class WidgetLoaderContentCommerce extends WidgetLoader implements ProductsAggregatListener {

    public WidgetLoaderContentCommerce(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    /** Makes the widget's cells from the products of its section. */
    public abstract void createGBWidgetItemsFromDataList(List<GBVariant> list);

    @Override
    public void selfInit() {
        // Read once at init. It is the page size of the request in buildGBWidgetItems.
        mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId);
    }

    @Override
    public void buildGBWidgetItems() {
        String sectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId);
        // With no section no request is made, and the cells are built from an empty list straight
        // away.
        if (!Utils.isStringValid(sectionId)) {
            createGBWidgetItemsFromDataList(new ArrayList<GBVariant>());
            return;
        }
        Map<String, String> urls = new HashMap<>();
        // One entry, keyed by the widget id, for the first page of mNbItems products.
        // itemsRetrieved reads the result back under the same key.
        urls.put(mWidgetId, CatalogAPIManager.getProductsItemsURL(sectionId, mNbItems, 1));
        CatalogAPIManager.getAggregateProducts(this, urls, true, false, false);
    }

    @Override
    public void itemsRetrieved(CatalogAPIManager.ProductsAggregatedContainer container) {
        // A missing container, map or entry all give an empty list. The copy keeps the cells off
        // the aggregator's own list.
        List<GBVariant> variants = container != null && container.productsByIdMap != null ? container.productsByIdMap.get(mWidgetId) : null;
        createGBWidgetItemsFromDataList(variants != null ? new ArrayList<>(variants) : new ArrayList<GBVariant>());
    }

    @Override
    public void itemsNotRetrieved() {
        // The cells already shown (from the cache) stay; the section is told nothing changed.
        notifyDataRefreshed();
    }
}
