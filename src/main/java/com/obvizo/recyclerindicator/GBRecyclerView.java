package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that lays itself out as its {@link GBBaseRecyclerAdapter} asks: a list or a grid
 * of the adapter's columns, in the orientation of the adapter's configs.
 */
public class GBRecyclerView extends RecyclerView {

    public enum SwipeHorizontalEffect {
        NONE,
        /** Swipes stop on one item at a time, as a pager does. */
        PAGER_EFFECT
    }

    private PagerSnapHelper mPagerSnapHelper;

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGBAdapter(final GBBaseRecyclerAdapter<?> adapter) {
        if (adapter == null) {
            // A null adapter keeps the current layout manager.
            setAdapter(null);
            return;
        }
        int orientation = adapter.getAdapterConfigs().getLayoutManagerOrientation();
        if (adapter.getLayoutManagerType() == GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT) {
            // GridLayoutManager rejects a span count below 1, so at least one is used.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), Math.max(1, adapter.getGBColumnsCount()), orientation, false);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each item's span comes from its indicator's share of the row.
                    return adapter.getSpanSize(position);
                }
            });
            // The layout manager is set before the adapter. The override of setAdapter then goes
            // straight to super, with no second call back here.
            setLayoutManager(layoutManager);
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
        }
        setAdapter(adapter);
    }

    /** A GB adapter set the plain way, before any layout manager, is laid out as in setGBAdapter. */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Only when no layout manager is set; otherwise the adapter is used as given.
        if (adapter instanceof GBBaseRecyclerAdapter && getLayoutManager() == null) {
            setGBAdapter((GBBaseRecyclerAdapter<?>) adapter);
            return;
        }
        super.setAdapter(adapter);
    }

    public void setSwipeHorizontalEffect(SwipeHorizontalEffect effect) {
        if (effect == SwipeHorizontalEffect.PAGER_EFFECT) {
            // Attached once: attachToRecyclerView throws when the list already has a fling
            // listener, such as one from an earlier helper.
            if (mPagerSnapHelper == null) {
                mPagerSnapHelper = new PagerSnapHelper();
                mPagerSnapHelper.attachToRecyclerView(this);
            }
        } else if (mPagerSnapHelper != null) {
            // Detaching removes the helper's fling and scroll listeners before it is dropped.
            mPagerSnapHelper.attachToRecyclerView(null);
            mPagerSnapHelper = null;
        }
    }
}
