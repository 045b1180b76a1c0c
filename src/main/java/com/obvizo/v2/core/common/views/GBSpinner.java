package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that tells its events listener which item the user picked in its popup (a choice
 * made by code through setSelection is not reported).
 */
public class GBSpinner extends Spinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerItemSelected(int pos);
    }

    private OnSpinnerEventsListener mSpinnerEventsListener;
    /**
     * Set in performClick. Cleared by the next setSelection, or when the window gets its focus
     * back.
     */
    private boolean mIsPopupOpen;

    public GBSpinner(Context context) {
        super(context);
    }

    public GBSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        mSpinnerEventsListener = listener;
    }

    @Override
    public boolean performClick() {
        // The popup opens: the next selection is the user's.
        mIsPopupOpen = true;
        return super.performClick();
    }

    @Override
    public void setSelection(int position) {
        // Read and cleared before calling super, so only the first selection after opening is
        // reported. Selections made by code afterwards are not.
        boolean fromPopup = mIsPopupOpen;
        mIsPopupOpen = false;
        super.setSelection(position);
        if (fromPopup && mSpinnerEventsListener != null) {
            // Reported even when the user picks the item that was already selected.
            mSpinnerEventsListener.onSpinnerItemSelected(position);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The popup was closed without a choice when the window gets its focus back.
        if (hasWindowFocus) {
            mIsPopupOpen = false;
        }
    }
}
