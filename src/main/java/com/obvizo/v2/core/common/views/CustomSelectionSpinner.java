/*
 * Keeps a second reference to the selection listener so that it hears a reselection. When
 * setSelection gets the position already selected, the spinner calls onItemSelected itself, since
 * the base Spinner only reports changes. Both setSelection overloads compare before delegating and
 * notify afterwards. The listener must be set through setOnItemSelectedEventListener for repeats
 * to reach it.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner whose selection listener also hears a choice of the item already selected (a plain
 * Spinner stays silent then), so picking e.g. "10+" again opens its dialog again.
 */
public class CustomSelectionSpinner extends Spinner {

    private AdapterView.OnItemSelectedListener mOnItemSelectedEventListener;

    public CustomSelectionSpinner(Context context) {
        super(context);
    }

    public CustomSelectionSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param mode Spinner.MODE_DIALOG or Spinner.MODE_DROPDOWN
     */
    public CustomSelectionSpinner(Context context, AttributeSet attrs, int mode) {
        super(context, attrs, android.R.attr.spinnerStyle, mode);
    }

    public void setOnItemSelectedEventListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedEventListener = listener;
        // Also registered with the base class, so a real change is reported once by Spinner itself
        // and only repeats come from notifySameSelection.
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        // Read before the super call, which updates the selected position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            notifySameSelection(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            notifySameSelection(position);
        }
    }

    private void notifySameSelection(int position) {
        // Skips a position outside the adapter, such as -1 for no selection, and the case of no
        // adapter at all.
        if (mOnItemSelectedEventListener != null && position >= 0 && getAdapter() != null
                && position < getAdapter().getCount()) {
            mOnItemSelectedEventListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
