/*
 * A widget list item that carries one GBVariant. The constructor is private, so instances are only
 * made through the nested Builder, which creates the item and can attach the variant.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.data;

import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;

public class GBWidgetVariant extends GBWidgetItem {

    GBVariant gbVariant;

    private GBWidgetVariant() {
        super();
    }

    public GBVariant getVariant() {
        return gbVariant;
    }

    public void setVariant(GBVariant gbVariant) {
        this.gbVariant = gbVariant;
    }

    public static class Builder extends GBWidgetItem.Builder {
        public Builder(String name, int groupId) {
            super(new GBWidgetVariant(), name, groupId);
        }

        /**
         * The cast relies on getCellConfigItem returning the GBWidgetVariant passed to super in
         * the constructor. Returning this lets calls chain.
         */
        public GBWidgetVariant.Builder setVariant(GBVariant variant) {
            ((GBWidgetVariant) getCellConfigItem()).setVariant(variant);
            return this;
        }
    }
}
