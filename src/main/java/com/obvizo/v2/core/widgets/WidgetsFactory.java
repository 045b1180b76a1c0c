package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The core's widgets factory: the loader of each widget of the settings (by its "type") and the
 * indicator of each cell type the loaders emit. The core's own types (headers, banners, content)
 * are made here; the others are asked of the modules (the shop's GBCommerceWidgetsModule).
 */
public class WidgetsFactory {

    private static List<IWidgetsFactoryModule> getModules() {
        List<IWidgetsFactoryModule> modules = new ArrayList<>();
        GBCommerceModuleManager commerce = GBCommerceModuleManager.getInstance();
        // Modules are asked only when the commerce module is activated and gives a widgets factory
        // module.
        if (commerce.isModuleActivated() && commerce.getBridgeImplementation().getWidgetsFactoryModule() != null) {
            modules.add(commerce.getBridgeImplementation().getWidgetsFactoryModule());
        }
        return modules;
    }

    /** The loader of the widget, null when no loader knows its type. */
    public static WidgetLoader createWidgetLoader(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        String type = WidgetsSettings.getGbsettingsWidgetsType(widgetId);
        // The content factory goes first, then each module in turn. The first loader that is not
        // null wins, and the result is null when none knows the type.
        WidgetLoader loader = createContentWidgetLoader(type, context, widgetId, listener);
        for (IWidgetsFactoryModule module : getModules()) {
            if (loader != null) {
                break;
            }
            loader = module.createWidgetLoader(type, context, widgetId, listener);
        }
        return loader;
    }

    private static WidgetLoader createContentWidgetLoader(String type, Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        return ContentWidgetsFactory.createWidgetLoader(type, context, widgetId, listener);
    }

    /** The indicator of the cell, null when no factory knows its cell type. */
    public static GBRecyclerViewIndicator<?, ?, ?> createIndicator(GBWidgetItem item) {
        // The core's cell types are checked first, so a content or module type with the same
        // number is never reached.
        switch (item.getCellType()) {
            case WidgetLoader.HEADER_CELL_TYPE:
            case 98:
            case 119:
                return new GBWidgetHeaderIndicator(item);
            case 20:
            case 106:
            case 117:
                return new GBWidgetBannerIndicator(item);
            default:
                break;
        }
        // Next the content factory, then each module in turn; the first indicator that is not null
        // is used.
        GBRecyclerViewIndicator<?, ?, ?> contentIndicator = ContentWidgetsFactory.createIndicator(item);
        if (contentIndicator != null) {
            return contentIndicator;
        }
        for (IWidgetsFactoryModule module : getModules()) {
            GBRecyclerViewIndicator<?, ?, ?> indicator = module.createWidgetIndicator(item);
            if (indicator != null) {
                return indicator;
            }
        }
        return null;
    }

    /** The indicators of the cells, skipping the cells no factory knows. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<GBRecyclerViewIndicator> createIndicators(List<? extends GBWidgetItem> items) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        // A null list gives an empty list.
        if (items != null) {
            for (GBWidgetItem item : items) {
                GBRecyclerViewIndicator indicator = createIndicator(item);
                if (indicator != null) {
                    indicators.add(indicator);
                }
            }
        }
        return indicators;
    }
}
