package com.obvizo.v2.modules;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;

/**
 * The widget loaders a module brings to the home and widget sections.
 */
public interface IWidgetsFactoryModule {

    /** The loader of a widget of this type (the widget's "type"), null when the type is not the module's. */
    WidgetLoader createWidgetLoader(String widgetType, Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener);

    /** The indicator of a widget cell of this cell type, null when the type is not the module's. */
    GBRecyclerViewIndicator<?, ?, ?> createWidgetIndicator(GBWidgetItem widgetItem);
}
