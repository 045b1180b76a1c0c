/*
 * Holds an indicator's cell view and returns it typed as the indicator's view class.
 */
package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the cell view that an indicator built.
 */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {

    public GBRecyclerViewHolder(@NonNull V itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so a mismatched V fails where the caller uses the view.
     */
    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) itemView;
    }
}
