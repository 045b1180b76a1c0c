/*
 * Stacks a GBRecyclerView above a row of dots inside the content frame that WidgetCommonCell
 * builds. A scroll listener recolours the dots on every scroll, so the highlighted dot follows
 * getCurrentPage. setPagerIndicator rebuilds the dots and stores the colour that later recolouring
 * uses.
 */
package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * The cell of a banner widget: a horizontal list of the banner's cells, with a row of dots under
 * it that marks the page shown when the banner has a pager.
 */
public class WidgetBannerCell extends WidgetCommonCell {

    private final GBRecyclerView mRecyclerView;
    private final LinearLayout mPagerIndicator;
    /**
     * Used until setPagerIndicator replaces it; every recolouring reads it.
     */
    private int mPagerColor = Color.DKGRAY;

    public WidgetBannerCell(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mRecyclerView = new GBRecyclerView(context);
        layout.addView(mRecyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPagerIndicator = new LinearLayout(context);
        mPagerIndicator.setGravity(Gravity.CENTER);
        int padding = UiUtils.convertDpToPixel(8f, context);
        mPagerIndicator.setPadding(0, padding, 0, padding);
        mPagerIndicator.setVisibility(GONE);
        layout.addView(mPagerIndicator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // mContent already exists here because the superclass constructor built it.
        mContent.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Recolours the dots on every scroll step, not only when scrolling settles.
                updatePagerIndicator();
            }
        });
    }

    @Override
    protected void findViews() {
    }

    public GBRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /** Shows one dot a page (when there are two pages or more), or none. */
    public void setPagerIndicator(boolean display, int pageCount, int color) {
        mPagerColor = color;
        // Clearing first means repeated calls replace the dots instead of adding more.
        mPagerIndicator.removeAllViews();
        // A single page or less hides the row: pageCount 1 shows no dots.
        if (!display || pageCount < 2) {
            mPagerIndicator.setVisibility(GONE);
            return;
        }
        int size = UiUtils.convertDpToPixel(7f, getContext());
        int margin = UiUtils.convertDpToPixel(3f, getContext());
        for (int i = 0; i < pageCount; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            mPagerIndicator.addView(dot, params);
        }
        mPagerIndicator.setVisibility(VISIBLE);
        // Colours the new dots at once, before any scroll happens.
        updatePagerIndicator();
    }

    /** The page shown: the first item that is fully visible, else the first visible one. */
    public int getCurrentPage() {
        // Any other layout manager makes the page always read as 0.
        if (!(mRecyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        // An empty list gives NO_POSITION (-1), which is clamped to 0.
        return Math.max(0, position);
    }

    private void updatePagerIndicator() {
        int current = getCurrentPage();
        for (int i = 0; i < mPagerIndicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Dot i is highlighted when i equals the item position from getCurrentPage; the others
            // use the same colour at 30% opacity. A new drawable is made for each dot on each
            // update.
            dot.setColor(i == current ? mPagerColor : UiUtils.addOpacity(mPagerColor, 0.3f));
            mPagerIndicator.getChildAt(i).setBackground(dot);
        }
    }
}
