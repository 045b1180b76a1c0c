/*
 * Removes finished events from each loaded page before the parent loader handles it.
 */
package com.obvizo.v2.core.widgets.content.events.loaders;

import android.content.Context;

import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.widgets.WidgetLoaderContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loader of an events widget: the events of its section that are not over yet.
 */
public abstract class BaseWidgetLoaderEvent extends WidgetLoaderContent {

    public BaseWidgetLoaderEvent(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void onItemsLoaded(List<GBItem> items, int nextPage) {
        Date now = new Date();
        List<GBItem> upcoming = new ArrayList<>();
        for (GBItem item : items) {
            // An event ends at its end date, or at its start date when it has none. A non-event
            // item, or an event with neither date, is always kept. Example: no end date and a
            // start yesterday drops the event. An end exactly now keeps it, since only an end
            // before now drops it. nextPage passes on unchanged.
            Date end = item instanceof GBEvent ? (((GBEvent) item).endDate != null ? ((GBEvent) item).endDate : ((GBEvent) item).startDate) : null;
            if (end == null || !end.before(now)) {
                upcoming.add(item);
            }
        }
        super.onItemsLoaded(upcoming, nextPage);
    }
}
