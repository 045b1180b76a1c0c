/*
 * Describes one cell of a widget. It adds to the list-cell config the widget's group id, a cell
 * type, a section id, a span width, border and corner flags, the navbar flag and UI parameters.
 * Items are made with BaseBuilder, a self-typed builder. Widget values are written straight into
 * the item, while list-cell values go to a GBCellConfigItem.Builder that was given the same item.
 * build() returns that one instance, so a setter called after build still changes the built item.
 * Subclasses such as GBWidgetBannerItem extend BaseBuilder with their own type parameters.
 */
package com.obvizo.v2.core.widgets;

import android.view.View;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/**
 * One cell of a widget: a list cell (GBCellConfigItem: data, place, margins, click) of the widget
 * it belongs to (group id), with its cell type (which the widgets factory turns into an indicator),
 * the section it opens, its share of a row, its borders and corners, and whether it starts under
 * the navigation bar.
 */
public class GBWidgetItem extends GBCellConfigItem {

    protected String groupId;
    /**
     * Read by ContentWidgetsFactory.createIndicator to choose the indicator. A value it does not
     * list gets no indicator.
     */
    protected int cellType;
    protected String parentGroupSectionId;
    /**
     * Defaults to 1 unless the builder sets another value.
     */
    protected float spanWidth = 1f;
    protected boolean showBorderTop;
    protected boolean showBorderBottom;
    protected boolean shouldApplyTopCorners;
    protected boolean shouldApplyBottomCorners;
    protected boolean shouldApplyLeftCorners;
    protected boolean shouldApplyRightCorners;
    protected boolean shouldBeginUnderNavbar;
    protected CommonListCellBaseUIParameters widgetUiParameters;

    /**
     * Protected, so items come from a builder or a subclass.
     */
    protected GBWidgetItem() {
    }

    public String getGroupId() {
        return groupId;
    }

    public int getCellType() {
        return cellType;
    }

    public String getParentGroupSectionId() {
        return parentGroupSectionId;
    }

    public float getSpanWidth() {
        return spanWidth;
    }

    public boolean getShowBorderTop() {
        return showBorderTop;
    }

    public boolean getShowBorderBottom() {
        return showBorderBottom;
    }

    public boolean getShouldApplyTopCorners() {
        return shouldApplyTopCorners;
    }

    public boolean getShouldApplyBottomCorners() {
        return shouldApplyBottomCorners;
    }

    public boolean getShouldApplyLeftCorners() {
        return shouldApplyLeftCorners;
    }

    public boolean getShouldApplyRightCorners() {
        return shouldApplyRightCorners;
    }

    public boolean getShouldBeginUnderNavbar() {
        return shouldBeginUnderNavbar;
    }

    public CommonListCellBaseUIParameters getWidgetUiParameters() {
        return widgetUiParameters;
    }

    /**
     * Builds an item of type T; each setter returns the builder B, so that a subclass's own setters
     * can follow the common ones. The list-cell values go through the cell config's builder.
     */
    @SuppressWarnings("unchecked")
    public static abstract class BaseBuilder<B extends BaseBuilder<B, T>, T extends GBWidgetItem> {

        /**
         * The one instance every setter writes to and build() returns.
         */
        private final T item;
        private final GBCellConfigItem.Builder cellBuilder;

        protected BaseBuilder(T item, String groupId, int cellType) {
            this.item = item;
            // The empty body makes an anonymous subclass of the cell config's builder, and that
            // builder is given this same item. build() returns the item without consulting
            // cellBuilder, so the list-cell setters take effect only through what this builder
            // does with the item at the moment each setter is called.
            this.cellBuilder = new GBCellConfigItem.Builder(item) {
            };
            // The group id and cell type are set before any setter can run. Both are constructor
            // arguments with no setters, so they cannot change later.
            item.groupId = groupId;
            item.cellType = cellType;
            // A widget's cells take the widget's side margins unless a loader says otherwise.
            cellBuilder.setShouldApplyMarginLeft(true).setShouldApplyMarginRight(true);
        }

        /** The item being built. */
        protected T getCellConfigItem() {
            return item;
        }

        public B setId(String id) {
            cellBuilder.setId(id);
            // The unchecked cast holds because B is bound to the subclass that names itself.
            // GBWidgetBannerItem.Builder extends BaseBuilder<Builder, GBWidgetBannerItem>, so
            // setId returns a banner builder and setWidgetHeight can follow it in the same chain.
            return (B) this;
        }

        public B setGBData(Object data) {
            cellBuilder.setGBData(data);
            return (B) this;
        }

        public B setParentGroupSectionId(String parentGroupSectionId) {
            item.parentGroupSectionId = parentGroupSectionId;
            return (B) this;
        }

        public B setSpanWidth(float spanWidth) {
            item.spanWidth = spanWidth;
            return (B) this;
        }

        public B setClickListener(View.OnClickListener clickListener) {
            cellBuilder.setClickListener(clickListener);
            return (B) this;
        }

        public B setIsFirstItem(boolean isFirstItem) {
            cellBuilder.setIsFirstItem(isFirstItem);
            return (B) this;
        }

        public B setIsLastItem(boolean isLastItem) {
            cellBuilder.setIsLastItem(isLastItem);
            return (B) this;
        }

        public B setShowBorderTop(boolean showBorderTop) {
            item.showBorderTop = showBorderTop;
            return (B) this;
        }

        public B setShowBorderBottom(boolean showBorderBottom) {
            item.showBorderBottom = showBorderBottom;
            return (B) this;
        }

        public B setShouldApplyMarginTop(boolean value) {
            cellBuilder.setShouldApplyMarginTop(value);
            return (B) this;
        }

        public B setShouldApplyMarginBottom(boolean value) {
            cellBuilder.setShouldApplyMarginBottom(value);
            return (B) this;
        }

        /**
         * The constructor already turned the left margin on, so this matters mainly for passing
         * false.
         */
        public B setShouldApplyMarginLeft(boolean value) {
            cellBuilder.setShouldApplyMarginLeft(value);
            return (B) this;
        }

        /**
         * The right margin is also on from the constructor, so calling this with false is the way
         * to drop it.
         */
        public B setShouldApplyMarginRight(boolean value) {
            cellBuilder.setShouldApplyMarginRight(value);
            return (B) this;
        }

        public B setShouldApplyPaddingTop(boolean value) {
            cellBuilder.setShouldApplyPaddingTop(value);
            return (B) this;
        }

        public B setShouldApplyPaddingBottom(boolean value) {
            cellBuilder.setShouldApplyPaddingBottom(value);
            return (B) this;
        }

        public B setShouldApplyPaddingLeft(boolean value) {
            cellBuilder.setShouldApplyPaddingLeft(value);
            return (B) this;
        }

        public B setShouldApplyPaddingRight(boolean value) {
            cellBuilder.setShouldApplyPaddingRight(value);
            return (B) this;
        }

        public B setShouldApplyTopCorners(boolean value) {
            item.shouldApplyTopCorners = value;
            return (B) this;
        }

        public B setShouldApplyBottomCorners(boolean value) {
            item.shouldApplyBottomCorners = value;
            return (B) this;
        }

        public B setShouldApplyLeftCorners(boolean value) {
            item.shouldApplyLeftCorners = value;
            return (B) this;
        }

        public B setShouldApplyRightCorners(boolean value) {
            item.shouldApplyRightCorners = value;
            return (B) this;
        }

        public B setShouldBeginUnderNavbar(boolean value) {
            item.shouldBeginUnderNavbar = value;
            return (B) this;
        }

        public B setWidgetUiParameters(CommonListCellBaseUIParameters widgetUiParameters) {
            item.widgetUiParameters = widgetUiParameters;
            return (B) this;
        }

        public B setSpecificHeight(int specificHeight) {
            cellBuilder.setSpecificHeight(specificHeight);
            return (B) this;
        }

        public B setSpecificWidth(int specificWidth) {
            cellBuilder.setSpecificWidth(specificWidth);
            return (B) this;
        }

        public B setUniversalIndicatorHelper(Object helper) {
            cellBuilder.setUniversalIndicatorHelper(helper);
            return (B) this;
        }

        public B setUniversalUIParameters(Object parameters) {
            cellBuilder.setUniversalUIParameters(parameters);
            return (B) this;
        }

        public B setDecorationConfig(Object decorationConfig) {
            cellBuilder.setDecorationConfig(decorationConfig);
            return (B) this;
        }

        public B setSeparatorInfo(Object separatorInfo) {
            cellBuilder.setSeparatorInfo(separatorInfo);
            return (B) this;
        }

        /**
         * Returns the same instance each time, without copying and without validation.
         */
        public T build() {
            return item;
        }
    }

    /**
     * Builder for plain widget items. Its protected constructor lets a subclass pass in its own
     * GBWidgetItem instance while reusing every common setter.
     */
    public static class Builder extends BaseBuilder<Builder, GBWidgetItem> {

        public Builder(String groupId, int cellType) {
            this(new GBWidgetItem(), groupId, cellType);
        }

        protected Builder(GBWidgetItem item, String groupId, int cellType) {
            super(item, groupId, cellType);
        }
    }
}
