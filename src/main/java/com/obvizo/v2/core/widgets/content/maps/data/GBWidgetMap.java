/*
 * Widget item whose data is a place; getGBMap reads the place back from the item's data.
 */
package com.obvizo.v2.core.widgets.content.maps.data;

import com.obvizo.v2.core.data.models.content.GBMaps;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * A widget cell showing a place.
 */
public class GBWidgetMap extends GBWidgetItem {

    protected GBWidgetMap() {
    }

    public GBMaps getGBMap() {
        // Returns null, not an exception, when the data is missing or is not a GBMaps.
        return _gbData instanceof GBMaps ? (GBMaps) _gbData : null;
    }

    public static class Builder extends GBWidgetItem.BaseBuilder<Builder, GBWidgetMap> {

        public Builder(String groupId, int cellType) {
            super(new GBWidgetMap(), groupId, cellType);
        }
    }
}
