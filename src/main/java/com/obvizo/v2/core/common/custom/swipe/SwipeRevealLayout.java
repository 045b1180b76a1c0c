/*
 * A two-child row in which a ViewDragHelper slides the main view sideways between a closed edge at
 * the left padding and an open edge offset by the secondary view's measured width. onMeasure picks
 * and sizes the children, and onLayout puts the secondary view at the row's end and the main view
 * at the edge that mIsOpen selects. Touches reach the drag helper unless dragging is locked. Drag
 * releases and the open and close calls all go through moveTo. moveTo either starts a settle that
 * computeScroll drives frame by frame, or jumps to the edge by requesting a new layout.
 */
package com.obvizo.v2.core.common.custom.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row whose main view (its last child) can be dragged sideways to reveal the view behind it
 * (its first child, e.g. a delete button). The secondary view sits at the end of the row (the
 * right in LTR, the left in RTL); a drag past half of its width opens the row, less closes it.
 */
public class SwipeRevealLayout extends ViewGroup {

    /**
     * Created in the constructor with sensitivity 1.0 and the inner callback. It holds the drag
     * and settle state of the main view.
     */
    private final ViewDragHelper mDragHelper;
    private View mMainView;
    private View mSecondaryView;
    /**
     * The resting state that onLayout reads to place the main view. moveTo sets it before any
     * slide starts.
     */
    private boolean mIsOpen;
    /**
     * Checked when intercepting, when handling touches and when capturing, so a locked row handles
     * touches as a plain ViewGroup would.
     */
    private boolean mLockDrag;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    /**
     * With two or more children, the first becomes the secondary view and the last becomes the
     * main view. Children between them are measured by onMeasure's loop but never laid out. A
     * single child becomes the main view, and the secondary view field is left untouched.
     */
    private void findChildren() {
        if (getChildCount() >= 2) {
            mSecondaryView = getChildAt(0);
            mMainView = getChildAt(getChildCount() - 1);
        } else if (getChildCount() == 1) {
            mMainView = getChildAt(0);
        }
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private int getRevealWidth() {
        return mSecondaryView == null ? 0 : mSecondaryView.getMeasuredWidth();
    }

    /** Left position of the main view when the row is open. */
    private int getOpenLeft() {
        // Example in LTR with no left padding and a 120 px secondary view: the open left is -120,
        // so the main view's right 120 px move off and uncover the secondary view. In RTL the open
        // left is +120.
        return getPaddingLeft() + (isRtl() ? getRevealWidth() : -getRevealWidth());
    }

    private int getClosedLeft() {
        return getPaddingLeft();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Run again here so that children added in code after inflation are found before
        // measuring.
        findChildren();
        int width = 0;
        int height = 0;
        // This first pass sizes the row to its widest and tallest child plus padding. The two
        // measures below then size the children against that result.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));

        // The main view fills the row; the secondary view takes the row's height.
        int innerWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mMainView != null) {
            // Exactly the inner size, so the closed main view covers the secondary view
            // completely.
            mMainView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        if (mSecondaryView != null) {
            LayoutParams lp = mSecondaryView.getLayoutParams();
            // A MATCH_PARENT secondary view is as wide as the row, so opening moves the main view
            // fully aside. Other widths come from the parent's spec with no padding subtracted.
            int secondaryWidthSpec = lp.width == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
            mSecondaryView.measure(secondaryWidthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        if (mSecondaryView != null) {
            int width = mSecondaryView.getMeasuredWidth();
            // In LTR the secondary view ends at the right padding. For example, in a 400 px row
            // with no padding, a 120 px view spans 280 to 400. In RTL it starts at the left
            // padding.
            int left = isRtl() ? getPaddingLeft() : (r - l) - getPaddingRight() - width;
            mSecondaryView.layout(left, top, left + width, top + mSecondaryView.getMeasuredHeight());
        }
        if (mMainView != null) {
            // Every layout pass puts the main view back on one of the two resting edges, which is
            // why moveTo can jump there just by requesting a layout.
            int left = mIsOpen ? getOpenLeft() : getClosedLeft();
            mMainView.layout(left, top, left + mMainView.getMeasuredWidth(), top + mMainView.getMeasuredHeight());
        }
    }

    public boolean isOpened() {
        return mIsOpen;
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    private void moveTo(boolean open, boolean animate) {
        // The flag changes first, even when there is no main view, so the next layout shows the
        // new state.
        mIsOpen = open;
        if (mMainView == null) {
            return;
        }
        int left = open ? getOpenLeft() : getClosedLeft();
        // smoothSlideViewTo returns false when the view already sits at the target, and the code
        // then takes the jump branch.
        if (animate && mDragHelper.smoothSlideViewTo(mMainView, left, mMainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Stops any running settle so that it does not move the view away from where the
            // requested layout puts it.
            mDragHelper.abort();
            requestLayout();
        }
    }

    /**
     * A locked row cannot be dragged open or closed by the user.
     */
    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLockDrag) {
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockDrag) {
            return super.onTouchEvent(event);
        }
        // Returning true keeps the gesture's later events coming here, which the helper needs to
        // follow a drag.
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle. Once the settle ends, no more frames are requested.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the main view can be captured; the secondary view stays fixed beneath it.
            return !mLockDrag && child == mMainView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Min and max are used because the open edge is left of the closed edge in LTR and
            // right of it in RTL. For example, in LTR with a 120 px reveal the position is clamped
            // to -120..0.
            int min = Math.min(getOpenLeft(), getClosedLeft());
            int max = Math.max(getOpenLeft(), getClosedLeft());
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the current top, so drags are horizontal only.
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper claim horizontal drags past the touch slop. With no
            // secondary view the range is 0.
            return getRevealWidth();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Distance from the closed edge, in either direction. With a 120 px reveal, a release
            // at 70 px opens the row (70 > 60) and a release at 60 px closes it. Fling velocity is
            // ignored.
            int dragged = Math.abs(releasedChild.getLeft() - getClosedLeft());
            moveTo(dragged > getRevealWidth() / 2, true);
        }
    }
}
