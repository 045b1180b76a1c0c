package com.obvizo.v2.core.widgets;

import android.content.Context;

/**
 * Loader of a widget made of the links of its settings ("elements"), with no data to fetch.
 */
public abstract class WidgetLoaderNavigation extends WidgetLoader {

    public WidgetLoaderNavigation(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void selfInit() {
        // Re-read on every load, so a change in the settings takes effect.
        mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId);
    }
}
