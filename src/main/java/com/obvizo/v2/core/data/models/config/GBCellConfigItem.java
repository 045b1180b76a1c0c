/*
 * Holds the display settings of one list cell, filled in through the nested Builder. The builder
 * writes straight into a single instance and returns it from build. Apart from the specific width
 * and height, which also have setters, the fields are set only by the builder. Any flag left unset
 * stays false, any size 0 and any reference null. Subclasses pass their own instance to the
 * protected Builder constructor so the same setters fill it.
 */
package com.obvizo.v2.core.data.models.config;

import android.view.View;

/**
 * What a list cell shows and how: its data (_gbData), its place in the list (first, last, which
 * margins and paddings apply), a size the cell must take, its click action, and the universal
 * cell framework's helper, UI parameters, decoration and separator (held as the framework gives
 * them). Built with {@link Builder}; subclasses pass their own instance to the builder.
 */
public class GBCellConfigItem {

    /**
     * Public and untyped, so any caller can read or replace it, and readers must cast it to the
     * type they expect.
     */
    public Object _gbData;
    private String id;
    private boolean isFirstItem;
    private boolean isLastItem;
    private boolean shouldApplyMarginTop;
    private boolean shouldApplyMarginBottom;
    private boolean shouldApplyMarginLeft;
    private boolean shouldApplyMarginRight;
    private boolean shouldApplyPaddingTop;
    private boolean shouldApplyPaddingBottom;
    private boolean shouldApplyPaddingLeft;
    private boolean shouldApplyPaddingRight;
    private int specificWidth;
    private int specificHeight;
    private View.OnClickListener clickListener;
    /**
     * This field and the next three are kept as Object and handed back unchanged; this class never
     * reads them.
     */
    private Object universalIndicatorHelper;
    private Object universalUIParameters;
    private Object decorationConfig;
    private Object separatorInfo;

    public String getId() {
        return id;
    }

    /**
     * Independent of isLastItem: the builder sets each one alone, so both may be true or both
     * false.
     */
    public boolean isFirstItem() {
        return isFirstItem;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    /**
     * The margin and padding flags are eight separate booleans, each false unless the builder sets
     * it.
     */
    public boolean getShouldApplyMarginTop() {
        return shouldApplyMarginTop;
    }

    public boolean getShouldApplyMarginBottom() {
        return shouldApplyMarginBottom;
    }

    public boolean getShouldApplyMarginLeft() {
        return shouldApplyMarginLeft;
    }

    public boolean getShouldApplyMarginRight() {
        return shouldApplyMarginRight;
    }

    public boolean getShouldApplyPaddingTop() {
        return shouldApplyPaddingTop;
    }

    public boolean getShouldApplyPaddingBottom() {
        return shouldApplyPaddingBottom;
    }

    public boolean getShouldApplyPaddingLeft() {
        return shouldApplyPaddingLeft;
    }

    public boolean getShouldApplyPaddingRight() {
        return shouldApplyPaddingRight;
    }

    /** The width in pixels the cell must take, 0 for its own. */
    public int getSpecificWidth() {
        return specificWidth;
    }

    /** The height in pixels the cell must take, 0 for its own. */
    public int getSpecificHeight() {
        return specificHeight;
    }

    /**
     * Unlike the other fields, the size can change after build, because build returns the very
     * object the builder filled.
     */
    public void setSpecificWidth(int specificWidth) {
        this.specificWidth = specificWidth;
    }

    public void setSpecificHeight(int specificHeight) {
        this.specificHeight = specificHeight;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public Object getUniversalIndicatorHelper() {
        return universalIndicatorHelper;
    }

    public Object getUniversalUIParameters() {
        return universalUIParameters;
    }

    public Object getDecorationConfig() {
        return decorationConfig;
    }

    public Object getSeparatorInfo() {
        return separatorInfo;
    }

    public static class Builder {
        /**
         * The one instance every setter writes into; it exists from construction, so each setter
         * takes effect immediately.
         */
        private final GBCellConfigItem item;

        public Builder() {
            // The default path fills a plain GBCellConfigItem.
            this(new GBCellConfigItem());
        }

        /**
         * Lets a subclass builder supply a subclass instance. The setters here return Builder, so
         * a subclass builder's own setters cannot be chained after one of them without a cast or
         * an override.
         */
        protected Builder(GBCellConfigItem item) {
            this.item = item;
        }

        /**
         * Gives subclass builders access to the instance so they can set their own fields.
         */
        protected GBCellConfigItem getCellConfigItem() {
            return item;
        }

        /**
         * Each setter writes to the item at once and returns this builder for chaining; a later
         * call on the same field overwrites the earlier one.
         */
        public Builder setGBData(Object data) {
            item._gbData = data;
            return this;
        }

        public Builder setId(String id) {
            item.id = id;
            return this;
        }

        public Builder setIsFirstItem(boolean isFirstItem) {
            item.isFirstItem = isFirstItem;
            return this;
        }

        public Builder setIsLastItem(boolean isLastItem) {
            item.isLastItem = isLastItem;
            return this;
        }

        public Builder setShouldApplyMarginTop(boolean value) {
            item.shouldApplyMarginTop = value;
            return this;
        }

        public Builder setShouldApplyMarginBottom(boolean value) {
            item.shouldApplyMarginBottom = value;
            return this;
        }

        public Builder setShouldApplyMarginLeft(boolean value) {
            item.shouldApplyMarginLeft = value;
            return this;
        }

        public Builder setShouldApplyMarginRight(boolean value) {
            item.shouldApplyMarginRight = value;
            return this;
        }

        public Builder setShouldApplyPaddingTop(boolean value) {
            item.shouldApplyPaddingTop = value;
            return this;
        }

        public Builder setShouldApplyPaddingBottom(boolean value) {
            item.shouldApplyPaddingBottom = value;
            return this;
        }

        public Builder setShouldApplyPaddingLeft(boolean value) {
            item.shouldApplyPaddingLeft = value;
            return this;
        }

        public Builder setShouldApplyPaddingRight(boolean value) {
            item.shouldApplyPaddingRight = value;
            return this;
        }

        public Builder setSpecificWidth(int specificWidth) {
            item.specificWidth = specificWidth;
            return this;
        }

        public Builder setSpecificHeight(int specificHeight) {
            item.specificHeight = specificHeight;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            item.clickListener = clickListener;
            return this;
        }

        public Builder setUniversalIndicatorHelper(Object universalIndicatorHelper) {
            item.universalIndicatorHelper = universalIndicatorHelper;
            return this;
        }

        public Builder setUniversalUIParameters(Object universalUIParameters) {
            item.universalUIParameters = universalUIParameters;
            return this;
        }

        public Builder setDecorationConfig(Object decorationConfig) {
            item.decorationConfig = decorationConfig;
            return this;
        }

        public Builder setSeparatorInfo(Object separatorInfo) {
            item.separatorInfo = separatorInfo;
            return this;
        }

        /**
         * Returns the same instance every time, not a copy, so calling setters after build, or
         * calling build twice, changes items already handed out.
         */
        public GBCellConfigItem build() {
            return item;
        }
    }
}
