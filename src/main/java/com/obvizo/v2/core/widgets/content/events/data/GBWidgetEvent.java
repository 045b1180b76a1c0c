/*
 * Widget item whose data is an event: the builder stores the event as the item's data and
 * getGBEvent casts it back.
 */
package com.obvizo.v2.core.widgets.content.events.data;

import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * A widget cell showing an event.
 */
public class GBWidgetEvent extends GBWidgetItem {

    protected GBWidgetEvent() {
    }

    /**
     * Throws ClassCastException when the data set is not a GBEvent.
     */
    public GBEvent getGBEvent() {
        return (GBEvent) _gbData;
    }

    public static class Builder extends GBWidgetItem.BaseBuilder<Builder, GBWidgetEvent> {

        public Builder(String groupId, int cellType) {
            super(new GBWidgetEvent(), groupId, cellType);
        }

        public Builder setGBEvent(GBEvent event) {
            return setGBData(event);
        }
    }
}
