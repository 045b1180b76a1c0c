/*
 * Configuration of a widget cell that shows other widget items in a horizontal list. The nested
 * Builder writes straight into the item it wraps and returns it from build().
 * GBWidgetBannerIndicator reads the items, the height, the margin flag, the pager flag, the swipe
 * effect and the initial position. The feedback, auto-scroll and centering flags are stored and
 * exposed by getters.
 */
package com.obvizo.v2.core.widgets;

import com.obvizo.recyclerindicator.GBRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget cell that holds other cells in a horizontal list (a banner, a slideshow, a story): the
 * items it shows, its height, how it swipes and whether it shows a pager.
 */
public class GBWidgetBannerItem extends GBWidgetItem {

    /**
     * Starts empty rather than null, and the builder only ever replaces it with a copied list.
     */
    protected List<GBWidgetItem> widgetItemsList = new ArrayList<>();
    /** Height of the banner in pixels, or a ViewGroup.LayoutParams constant. */
    protected int widgetHeight;
    /**
     * Defaults to true. The indicator passes its negation to manageMargins, so unless the builder
     * sets false, false is passed.
     */
    protected boolean onlyVerticalMargin = true;
    protected boolean displayPagerIndicator;
    /**
     * NONE unless the builder sets another effect. The indicator hands this value to the
     * RecyclerView as it is.
     */
    protected GBRecyclerView.SwipeHorizontalEffect swipeHorizontalEffect = GBRecyclerView.SwipeHorizontalEffect.NONE;
    protected boolean enablePagerImmersiveFeedback;
    protected boolean autoScrollAuthorized;
    protected boolean shouldCenterSingleItem;
    /**
     * Defaults to 0. The indicator scrolls to this position each time it loads the banner's items.
     */
    protected int initialItemPositionSelection;

    /**
     * Protected, so instances come from the Builder or from subclasses.
     */
    protected GBWidgetBannerItem() {
    }

    public List<GBWidgetItem> getWidgetItemsList() {
        return widgetItemsList;
    }

    public int getWidgetHeight() {
        return widgetHeight;
    }

    public boolean getOnlyVerticalMargin() {
        return onlyVerticalMargin;
    }

    public boolean getDisplayPagerIndicator() {
        return displayPagerIndicator;
    }

    public GBRecyclerView.SwipeHorizontalEffect getSwipeHorizontalEffect() {
        return swipeHorizontalEffect;
    }

    public boolean getEnablePagerImmersiveFeedback() {
        return enablePagerImmersiveFeedback;
    }

    public boolean getAutoScrollAuthorized() {
        return autoScrollAuthorized;
    }

    public boolean getShouldCenterSingleItem() {
        return shouldCenterSingleItem;
    }

    public int getInitialItemPositionSelection() {
        return initialItemPositionSelection;
    }

    public static class Builder extends GBWidgetItem.BaseBuilder<Builder, GBWidgetBannerItem> {

        public Builder(String groupId, int cellType) {
            // Hands a fresh item to BaseBuilder, which stores the group id and cell type and turns
            // on the side margins.
            super(new GBWidgetBannerItem(), groupId, cellType);
        }

        public Builder setWidgetItemsList(List<? extends GBWidgetItem> items) {
            // The list is copied, so later changes to the caller's list do not reach the banner. A
            // null argument cannot be copied.
            getCellConfigItem().widgetItemsList = new ArrayList<>(items);
            return this;
        }

        public Builder setWidgetHeight(int height) {
            // No check is made here. The indicator applies a value above 0 or WRAP_CONTENT, and
            // ignores anything else.
            getCellConfigItem().widgetHeight = height;
            return this;
        }

        public Builder setOnlyVerticalMargin(boolean onlyVerticalMargin) {
            getCellConfigItem().onlyVerticalMargin = onlyVerticalMargin;
            return this;
        }

        public Builder setDisplayPagerIndicator(boolean display) {
            getCellConfigItem().displayPagerIndicator = display;
            return this;
        }

        public Builder setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect effect) {
            getCellConfigItem().swipeHorizontalEffect = effect;
            return this;
        }

        public Builder setEnablePagerImmersiveFeedback(boolean enable) {
            getCellConfigItem().enablePagerImmersiveFeedback = enable;
            return this;
        }

        public Builder setAutoScrollAuthorized(boolean authorized) {
            getCellConfigItem().autoScrollAuthorized = authorized;
            return this;
        }

        public Builder setShouldCenterSingleItem(boolean center) {
            getCellConfigItem().shouldCenterSingleItem = center;
            return this;
        }

        /**
         * Not range-checked against the items list. The indicator passes it straight to
         * scrollToPosition.
         */
        public Builder setInitialItemPositionSelection(int position) {
            getCellConfigItem().initialItemPositionSelection = position;
            return this;
        }
    }
}
