package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One item of a {@link GBBaseRecyclerAdapter}: it carries the item's data, builds the cell view
 * for it (getViewCell), styles a new cell once (initCell) and binds the data on every display
 * (refreshCell). Cells of the same indicator class share a view type and are recycled among
 * themselves unless {@link #isViewAllowedReuse()} says no.
 *
 * @param <V> the cell view
 * @param <T> the item's data
 * @param <U> the cells' UI parameters
 */
public abstract class GBRecyclerViewIndicator<V extends View, T, U extends BaseUIParameters> {

    private T mObjectData;

    /** Share of a row the cell takes in a grid: 1 is the full row, 0.5 half of it. */
    private float mViewWidth = 1f;

    public GBRecyclerViewIndicator() {
    }

    public GBRecyclerViewIndicator(T objectData) {
        mObjectData = objectData;
    }

    public T getObjectData() {
        return mObjectData;
    }

    public float getViewWidth() {
        return mViewWidth;
    }

    /**
     * getSpanSize reads this as width times column count, rounded and clamped to 1..columns. For
     * example, 0.25 in 4 columns spans 1, and 0.5 spans 2.
     */
    public void setViewWidth(float viewWidth) {
        mViewWidth = viewWidth;
    }

    /**
     * False gives this item a view of its own, never recycled for another item.
     */
    public boolean isViewAllowedReuse() {
        // Returning false keys the view type on this instance. Each such item adds a type, kept
        // until a clearing add.
        return true;
    }

    /**
     * For reusable views, this can be called on another indicator of the same class than the one
     * later bound.
     */
    public abstract V getViewCell(Context context, ViewGroup parent);

    public abstract void initCell(GBRecyclerViewHolder<V> holder, U uiParameters);

    /**
     * column is this item's column in its grid row, as the adapter computes it; 0 when each item
     * fills a row.
     */
    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter adapter, U uiParameters, int position, int column);

    public abstract U getUIParameters(String sectionId);
}
