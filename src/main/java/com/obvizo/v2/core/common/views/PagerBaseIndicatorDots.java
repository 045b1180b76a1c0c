/*
 * Draws a horizontal row of small oval dots, one per page, and recolours them whenever the dot
 * count, the selected position or the "on" colour changes. setDotCount rebuilds the child views
 * and clamps the selection into the new range, selectOnDotPageSelected moves the selection, and
 * setOnColor swaps the colour; each of them then calls refreshDots, which gives every child a new
 * oval background. Subclasses feed the count and colour through the protected setters and report
 * page changes through mOnPageChangedListener.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * A row of dots, one per page of a pager, the current page's dot in the "on" colour, the others
 * in a faded one.
 */
public class PagerBaseIndicatorDots extends LinearLayout {

    public interface OnPageChanged {
        void onPageChanged(int position);
    }

    private int mOnColor = Color.WHITE;
    private int mDotCount;
    /**
     * -1 means no dot is selected yet; setDotCount moves it to 0 once there is at least one page.
     */
    private int mSelectedPosition = -1;
    protected OnPageChanged mOnPageChangedListener;

    public PagerBaseIndicatorDots(Context context) {
        this(context, null);
    }

    public PagerBaseIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The 6dp padding on every side keeps the dots off the edges of the rounded background
        // that setBackgroundColor sets.
        int padding = dp(6);
        setPadding(padding, padding, padding, padding);
    }

    private int dp(float value) {
        // Rounds dp to whole pixels, e.g. 6dp at a density of 2.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void setOnPageChangedListener(OnPageChanged listener) {
        mOnPageChangedListener = listener;
    }

    protected void setOnColor(int onColor) {
        mOnColor = onColor;
        // Recolours the dots already on screen, so the new colour shows without a new count.
        refreshDots();
    }

    /** The background of the row of dots: the colour at the opacity (0..1), with rounded ends. */
    public void setBackgroundColor(int color, float opacity) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(UiUtils.addOpacity(color, opacity));
        background.setCornerRadius(dp(12));
        setBackground(background);
    }

    /** One dot per page; no dots for a single page. */
    protected void setDotCount(int count) {
        mDotCount = count;
        // The dots are rebuilt from scratch, so earlier children and their backgrounds are
        // dropped.
        removeAllViews();
        // With a count of 0 or 1 no dot view is made, although mDotCount still records the count.
        if (count > 1) {
            int size = dp(6);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams params = new LayoutParams(size, size);
                // The first dot has no margin and the others sit 6dp apart, so 3 pages take 3×6 +
                // 2×6 = 30dp, plus padding.
                params.setMarginStart(i == 0 ? 0 : dp(6));
                addView(dot, params);
            }
        }
        // Pulls the selection back into range, e.g. selection 4 with a new count of 3 gives 2, and
        // a count of 0 gives -1.
        if (mSelectedPosition >= count) {
            mSelectedPosition = count - 1;
        }
        if (mSelectedPosition < 0 && count > 0) {
            mSelectedPosition = 0;
        }
        refreshDots();
    }

    public int getCurrentDotSelectionPosition() {
        return mSelectedPosition;
    }

    /** Shows the page as the current one. */
    public void selectOnDotPageSelected(int position) {
        // Math.max(mDotCount, 1) accepts position 0 even for 0 or 1 pages, where no dot is drawn.
        if (position < 0 || position >= Math.max(mDotCount, 1)) {
            return;
        }
        mSelectedPosition = position;
        refreshDots();
    }

    private void refreshDots() {
        // Loops over the child views rather than mDotCount, so with a single page there is nothing
        // to colour; unselected dots get the on colour through UiUtils.addOpacity at 0.4.
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mSelectedPosition ? mOnColor : UiUtils.addOpacity(mOnColor, 0.4f));
            getChildAt(i).setBackground(dot);
        }
    }
}
