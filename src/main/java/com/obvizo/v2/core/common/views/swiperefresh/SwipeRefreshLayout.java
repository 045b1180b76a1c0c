/*
 * Wraps a single list child together with two spinners it creates itself: one at the top for
 * pull-to-refresh and one at the bottom for loading more. A pull starts in onInterceptTouchEvent
 * once the list is at its top and the finger has moved down past the touch slop; from then on
 * onTouchEvent moves and fades the top spinner, and a release past 72dp starts a refresh. A
 * RecyclerView child gets a scroll listener that starts loading more when a downward scroll
 * reaches the end. The owner ends both states with setRefreshing(false) and setLoadingMore(false).
 * A refresh in progress blocks new pulls and load more, and a load in progress blocks another
 * load.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.data.SettingsConstants;

/**
 * Layout around a list that reloads it when the user pulls it down from its top (onRefresh) and
 * loads its next page when it is scrolled to its end (onLoadMore), showing a spinner at the top or
 * at the bottom while it does.
 */
public class SwipeRefreshLayout extends FrameLayout {

    /**
     * onRefresh runs when a pull is released past the threshold; onLoadMore runs when scrolling
     * reaches the end. Neither starts while a refresh is shown.
     */
    public interface Callbacks {
        void onRefresh();

        void onLoadMore();
    }

    private final ProgressBar mRefreshSpinner;
    private final ProgressBar mLoadMoreSpinner;
    /**
     * Minimum downward move, in pixels, before a touch becomes a pull.
     */
    private final int mTouchSlop;
    /**
     * 72dp: how far a pull must go to refresh, and also the range over which the spinner slides
     * and fades in.
     */
    private final int mRefreshDistance;

    private Callbacks mCallbacks;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private int mBottomInset;

    private float mInitialY;
    /**
     * True from the move that starts a pull until its UP or CANCEL; while true, this layout takes
     * the touch events from the list.
     */
    private boolean mPulling;
    private String mSectionId;

    private final RecyclerView.OnScrollListener mLoadMoreListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // dy > 0 means a scroll down; canScrollVertically(1) returning false means the list
            // shows its end.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = dp(72);

        mRefreshSpinner = new ProgressBar(context);
        mRefreshSpinner.setIndeterminate(true);
        mRefreshSpinner.setVisibility(GONE);
        LayoutParams refreshParams = new LayoutParams(dp(36), dp(36), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        refreshParams.topMargin = dp(16);
        addView(mRefreshSpinner, refreshParams);

        mLoadMoreSpinner = new ProgressBar(context);
        mLoadMoreSpinner.setIndeterminate(true);
        mLoadMoreSpinner.setVisibility(GONE);
        addView(mLoadMoreSpinner, new LayoutParams(dp(28), dp(28), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Gives the bottom spinner its 8dp margin while there is no inset yet.
        updateLoadMorePosition();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.625, 1dp gives 3 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    /**
     * Allows pull-to-refresh or not (the navbar's setting) and styles both spinners in
     * loadMoreColor.
     */
    public void initUI(String sectionId, SettingsConstants.CategoryTemplate template, boolean pullToRefresh, int loadMoreColor) {
        mSectionId = sectionId;
        mRefreshEnabled = pullToRefresh;
        mRefreshSpinner.setIndeterminateTintList(ColorStateList.valueOf(loadMoreColor));
        mLoadMoreSpinner.setIndeterminateTintList(ColorStateList.valueOf(loadMoreColor));
    }

    /**
     * As initUI; with refreshBelowNavbar the pull-to-refresh spinner shows below the screen's
     * navbar, over the list's top padding.
     */
    public void initUI(String sectionId, SettingsConstants.CategoryTemplate template, boolean pullToRefresh, int loadMoreColor, boolean refreshBelowNavbar) {
        initUI(sectionId, template, pullToRefresh, loadMoreColor);
        if (refreshBelowNavbar) {
            LayoutParams params = (LayoutParams) mRefreshSpinner.getLayoutParams();
            // 16dp plus 56dp, i.e. the usual top margin shifted down by 56dp. It is assigned, not
            // added, so calling this again does not move the spinner further down.
            params.topMargin = dp(16) + dp(56);
            mRefreshSpinner.setLayoutParams(params);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mRefreshSpinner.setVisibility(refreshing ? VISIBLE : GONE);
        // bringToFront moves the spinner to the end of the child order, so it draws over the list.
        mRefreshSpinner.bringToFront();
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        mLoadMoreSpinner.setVisibility(loadingMore ? VISIBLE : GONE);
        mLoadMoreSpinner.bringToFront();
    }

    /** Room in pixels kept free at the bottom (bars over the list): the load-more spinner shows above it. */
    public void setmBottomInset(int bottomInset) {
        mBottomInset = bottomInset;
        updateLoadMorePosition();
    }

    private void updateLoadMorePosition() {
        LayoutParams params = (LayoutParams) mLoadMoreSpinner.getLayoutParams();
        // E.g. an inset of 150 px at density 2.625 gives a bottom margin of 150 + 21 = 171 px.
        params.bottomMargin = mBottomInset + dp(8);
        mLoadMoreSpinner.setLayoutParams(params);
    }

    private View getList() {
        // The spinners are added in the constructor, so the list is found by skipping them rather
        // than by its index.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshSpinner && child != mLoadMoreSpinner) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only a RecyclerView gets load more; any list child can still be pulled to refresh.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(mLoadMoreListener);
        }
    }

    private void startLoadMore() {
        if (mLoadMoreEnabled && !mLoadingMore && !mRefreshing && mCallbacks != null) {
            // Sets the loading state before calling back, so further scroll events at the end do
            // nothing until the owner calls setLoadingMore(false).
            setLoadingMore(true);
            mCallbacks.onLoadMore();
        }
    }

    private boolean canPull() {
        View list = getList();
        // canScrollVertically(-1) returning false means the list is at its top; with no list
        // child, a pull is allowed whenever the other checks pass.
        return mRefreshEnabled && !mRefreshing && mCallbacks != null && (list == null || !list.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture measures from its own down point and starts as not pulling.
                mInitialY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move down from the down point by more than the slop starts a pull: with a
                // slop of 21 px, a 30 px move starts one and a 15 px move does not.
                if (!mPulling && canPull() && event.getY() - mInitialY > mTouchSlop) {
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the list, and this layout's
        // onTouchEvent then receives it.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return super.onTouchEvent(event);
        }
        float distance = event.getY() - mInitialY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mRefreshSpinner.setVisibility(VISIBLE);
                // The spinner slides from half the threshold above its place to half below it
                // while fading in. At density 1 (a 72 px threshold), a 36 px pull gives offset 0
                // and alpha 0.5, and a 100 px pull is capped at offset 36 and alpha 1.
                mRefreshSpinner.setTranslationY(Math.min(distance, mRefreshDistance) - mRefreshDistance / 2f);
                mRefreshSpinner.setAlpha(Math.min(1f, distance / mRefreshDistance));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mRefreshSpinner.setTranslationY(0);
                mRefreshSpinner.setAlpha(1f);
                // Only a release (not a cancel) at or past the threshold refreshes. Otherwise the
                // spinner's visibility goes back to the current refresh state, which hides it when
                // no refresh is running.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && distance >= mRefreshDistance) {
                    setRefreshing(true);
                    mCallbacks.onRefresh();
                } else {
                    setRefreshing(mRefreshing);
                }
                return true;
            default:
                return true;
        }
    }
}
