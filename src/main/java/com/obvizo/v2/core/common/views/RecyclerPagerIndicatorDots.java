/*
 * Ties the dot row to a RecyclerView. setRecyclerView detaches from any earlier list, sets the on
 * colour, attaches a scroll listener and an adapter observer, then sizes the dots from the
 * adapter's item count. The observer recounts on every change, insert or remove. When scrolling
 * stops, the scroll listener takes the first fully visible item as the current page, selects its
 * dot and notifies mOnPageChangedListener.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBRecyclerView;

/**
 * Page dots of a list that pages horizontally: one dot per item, the dot of the item shown once
 * a swipe settles selected, and the page change reported.
 */
public class RecyclerPagerIndicatorDots extends PagerBaseIndicatorDots {

    /**
     * Kept so both listeners can be detached from this list when another one is set.
     */
    private RecyclerView mRecyclerView;

    /**
     * Each callback recounts from the adapter instead of adjusting by itemCount, so the dots
     * always match the adapter's full size.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateDotCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateDotCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateDotCount();
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Acting only at idle means the dot changes once per settled swipe, not while
            // dragging; lists whose layout manager isn't a LinearLayoutManager are ignored.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                // When no item fits fully, e.g. pages wider than the list, the first partly
                // visible item is taken.
                if (position == RecyclerView.NO_POSITION) {
                    position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                }
                // A swipe that settles back on the same page reports nothing; the dot is selected
                // before the listener is told.
                if (position != RecyclerView.NO_POSITION && position != getCurrentDotSelectionPosition()) {
                    selectOnDotPageSelected(position);
                    if (mOnPageChangedListener != null) {
                        mOnPageChangedListener.onPageChanged(position);
                    }
                }
            }
        }
    };

    public RecyclerPagerIndicatorDots(Context context) {
        super(context);
    }

    public RecyclerPagerIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Follows the list's pages; the selected dot in onColor.
     */
    public void setRecyclerView(GBRecyclerView recyclerView, int onColor) {
        // Unhooking the old list stops its scrolls and adapter changes from moving these dots.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().unregisterAdapterDataObserver(mDataObserver);
            }
        }
        mRecyclerView = recyclerView;
        // The colour is set before the recount, which rebuilds the dots and colours them again.
        setOnColor(onColor);
        recyclerView.addOnScrollListener(mScrollListener);
        // Only the adapter present now is observed, so the list must have its adapter before this
        // call for the count to follow it.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().registerAdapterDataObserver(mDataObserver);
        }
        updateDotCount();
    }

    private void updateDotCount() {
        // With no list or no adapter the count is 0 and every dot is removed.
        RecyclerView.Adapter<?> adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
        setDotCount(adapter != null ? adapter.getItemCount() : 0);
    }
}
