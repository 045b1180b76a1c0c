/*
 * Widget item carrying a link element: the builder sets the link on the item under construction,
 * and getGbLinkNavigation reads it back.
 */
package com.obvizo.v2.core.widgets.navigation.data;

import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * A widget cell that opens a link of the settings (a legal row, a slideshow page).
 */
public class GBWidgetListNavigation extends GBWidgetItem {

    /**
     * Null until the builder's setGBLinkNavigation is called.
     */
    private GBLinkNavigationElement gbLinkNavigation;

    protected GBWidgetListNavigation() {
    }

    public GBLinkNavigationElement getGbLinkNavigation() {
        return gbLinkNavigation;
    }

    public static class Builder extends GBWidgetItem.BaseBuilder<Builder, GBWidgetListNavigation> {

        public Builder(String groupId, int cellType) {
            super(new GBWidgetListNavigation(), groupId, cellType);
        }

        public Builder setGBLinkNavigation(GBLinkNavigationElement gbLinkNavigation) {
            // Writes into the item the builder is building and returns the builder for chaining.
            getCellConfigItem().gbLinkNavigation = gbLinkNavigation;
            return this;
        }
    }
}
