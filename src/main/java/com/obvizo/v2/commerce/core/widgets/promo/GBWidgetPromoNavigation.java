/*
 * A widget item that carries one navigation element. Its constructor is private, so instances come
 * only from Builder, which hands a fresh item to the base builder.
 */
package com.obvizo.v2.commerce.core.widgets.promo;

import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;

public class GBWidgetPromoNavigation extends GBWidgetItem {


    public void setGbLinkNavigation(GBLinkNavigationElement gbLinkNavigation) {
        this.gbLinkNavigation = gbLinkNavigation;
    }

    private GBLinkNavigationElement gbLinkNavigation;

    private GBWidgetPromoNavigation() {
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int cellType) {
            super(new GBWidgetPromoNavigation(), widgetId, cellType);
        }

        /**
         * The cast holds because the constructor gives the base builder a GBWidgetPromoNavigation.
         */
        public GBWidgetPromoNavigation.Builder setGBLinkNavigation(GBLinkNavigationElement gbLinkNavigation) {
            ((GBWidgetPromoNavigation) getCellConfigItem()).setGbLinkNavigation(gbLinkNavigation);
            return this;
        }
    }

}
