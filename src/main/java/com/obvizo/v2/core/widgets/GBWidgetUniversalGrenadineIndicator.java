package com.obvizo.v2.core.widgets;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator;
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell;

/**
 * Indicator of a widget's banner drawn as a universal cell (a story banner): the banner item and
 * the widget it belongs to.
 */
public abstract class GBWidgetUniversalGrenadineIndicator<T extends GBWidgetBannerItem, U extends UniversalUIParameters, V extends UniversalCell<U>>
        extends UniversalIndicator<T, U, V> {

    /**
     * The banner item is the indicator's data; getGroupId reads from it the id of the widget that
     * the banner belongs to.
     */
    public GBWidgetUniversalGrenadineIndicator(T bannerItem) {
        super(bannerItem);
    }

    /** The widget of the banner. */
    public String getGroupId() {
        return cellConfigItem.getGroupId();
    }
}
