/*
 * Shows the message that BannerMessageManager publishes for one banner id, through a LiveData
 * observed only while the view is attached to a window. Both setBannerId and attachNavbar swap
 * their LiveData and may be called before or after attachment: onAttachedToWindow registers
 * whatever is set, and onDetachedFromWindow removes it. Each non-null message restyles the view
 * and, unless kept, schedules mHideRunnable. A null value hides the view. A second LiveData, the
 * navbar's height, drives the top margin so the banner sits below the navbar.
 */
package com.obvizo.v2.core.common.banner_message;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.views.GBTextView;

/**
 * The banner at the top of a screen (below its navbar) that shows the messages sent to its id
 * through {@link BannerMessageManager}: coloured by the message's type, hidden after the
 * message's timeout unless it is persistent, or when tapped.
 */
public class BannerMessageView extends FrameLayout {

    /**
     * The only child, built in the constructor: white 14sp centred text with 12dp padding on every
     * side.
     */
    private final GBTextView mMessageView;

    /**
     * Handed back to the manager on hide; it falls back to DEFAULT_BANNER_ID when
     * setBannerLiveData is called without setBannerId.
     */
    private String mBannerId;
    /**
     * When true, showMessage never schedules the auto-hide, even for non-persistent messages.
     */
    private boolean mKeepDisplayed;
    private LiveData<BannerMessageManager.BannerMessageData> mBannerLiveData;
    private LiveData<Integer> mNavbarHeight;

    /**
     * Kept as one instance because removeObserver only matches the exact observer that was
     * registered.
     */
    private final Observer<BannerMessageManager.BannerMessageData> mMessageObserver = this::showMessage;

    /**
     * Copies the height into the top margin and re-sets the layout params only when it changed, so
     * repeated equal heights cause no relayout; a null height is ignored.
     */
    private final Observer<Integer> mNavbarHeightObserver = height -> {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        if (params != null && height != null && params.topMargin != height) {
            params.topMargin = height;
            setLayoutParams(params);
        }
    };

    /**
     * The same instance is posted and removed, so removeCallbacks can cancel a pending hide.
     */
    private final Runnable mHideRunnable = this::hideMessage;

    public BannerMessageView(Context context) {
        this(context, null);
    }

    public BannerMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMessageView = new GBTextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessageView.setGravity(Gravity.CENTER);
        // 12dp in pixels, rounded: at density 2.0 this is 24 px.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        mMessageView.setPadding(padding, padding, padding, padding);
        addView(mMessageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hidden until a non-null message arrives.
        setVisibility(GONE);
        setOnClickListener(v -> hideMessage());
    }

    /** Shows the messages of the banner of this id. */
    public void setBannerId(String bannerId) {
        setBannerId(bannerId, false);
    }

    /**
     * Shows the messages of the banner of this id; with keepDisplayed they stay until hidden or
     * replaced, whatever their timeout.
     */
    public void setBannerId(String bannerId, boolean keepDisplayed) {
        mBannerId = bannerId;
        mKeepDisplayed = keepDisplayed;
        setBannerLiveData(BannerMessageManager.getInstance().attachBannerView(bannerId));
    }

    public void setBannerLiveData(LiveData<BannerMessageManager.BannerMessageData> bannerLiveData) {
        // Detach from the previous banner first so it no longer drives this view.
        if (mBannerLiveData != null) {
            mBannerLiveData.removeObserver(mMessageObserver);
        }
        mBannerLiveData = bannerLiveData;
        if (mBannerId == null) {
            mBannerId = BannerMessageManager.DEFAULT_BANNER_ID;
        }
        // observeForever needs an explicit removeObserver; when not yet attached,
        // onAttachedToWindow registers it instead.
        if (isAttachedToWindow() && bannerLiveData != null) {
            bannerLiveData.observeForever(mMessageObserver);
        }
    }

    /** The messages this banner shows: a message, or null when none. */
    public LiveData<BannerMessageManager.BannerMessageData> getBannerLiveData() {
        return mBannerLiveData;
    }

    /** Keeps the banner just below the navbar, following its height. */
    public void attachNavbar(CommonNavbar navbar) {
        if (mNavbarHeight != null) {
            mNavbarHeight.removeObserver(mNavbarHeightObserver);
        }
        mNavbarHeight = navbar != null ? navbar.getNavbarHeightLiveData() : null;
        // Same rule as for the banner: observe now only when attached.
        if (isAttachedToWindow() && mNavbarHeight != null) {
            mNavbarHeight.observeForever(mNavbarHeightObserver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // observeForever delivers the current value at once, so a message already posted shows as
        // soon as the view attaches.
        if (mBannerLiveData != null) {
            mBannerLiveData.observeForever(mMessageObserver);
        }
        if (mNavbarHeight != null) {
            mNavbarHeight.observeForever(mNavbarHeightObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mBannerLiveData != null) {
            mBannerLiveData.removeObserver(mMessageObserver);
        }
        if (mNavbarHeight != null) {
            mNavbarHeight.removeObserver(mNavbarHeightObserver);
        }
        // A pending hide is dropped so it cannot run on a detached view.
        removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }

    private void showMessage(BannerMessageManager.BannerMessageData data) {
        // Cancels the previous message's hide, so a new message gets its full timeout instead of
        // the rest of the old one.
        removeCallbacks(mHideRunnable);
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        mMessageView.setText(data.getMessage());
        setBackgroundColor(getColor(data.getType()));
        setVisibility(VISIBLE);
        // Raises the banner above its siblings in the same parent.
        bringToFront();
        if (!data.isPersistent() && !mKeepDisplayed) {
            // The timeout is in milliseconds, as postDelayed expects.
            postDelayed(mHideRunnable, data.getTimeout());
        }
    }

    /** Hides the message, for every view of this banner. */
    private void hideMessage() {
        // Only asks the manager to clear the message when one is current; this view is hidden in
        // every case.
        if (mBannerLiveData != null && mBannerLiveData.getValue() != null) {
            BannerMessageManager.getInstance().hideMessage(mBannerId);
        }
        setVisibility(GONE);
    }

    /**
     * Each listed type gets its own opaque background; null and every other type share the
     * default.
     */
    private static int getColor(BannerMessageManager.InfoBannerType type) {
        if (type == null) {
            return 0xFF323232;
        }
        switch (type) {
            case ERROR:
                return 0xFFD32F2F;
            case WARNING:
                return 0xFFFBC02D;
            case ORANGE_WARNING:
                return 0xFFF57C00;
            default:
                return 0xFF323232;
        }
    }
}
