package com.obvizo.v2.core.common.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog opened on a given day; the listener gets the day chosen. A latest day can
 * be set (e.g. today for a birthday).
 */
public class GBDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateListener {
        void onDateSet(Calendar day);
    }

    private OnDateListener mListener;
    private Calendar mCalendar;
    private Calendar mMaxCalendar;

    public GBDatePickerFragment() {
        // A picker recreated by the system has no listener and opens on today.
    }

    public GBDatePickerFragment(OnDateListener listener, Calendar calendar) {
        mListener = listener;
        mCalendar = calendar;
    }

    public void setMaxCalendar(Calendar maxCalendar) {
        mMaxCalendar = maxCalendar;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a day given, the picker opens on today.
        Calendar day = mCalendar != null ? mCalendar : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        if (mMaxCalendar != null) {
            // Days after the max date cannot be picked.
            dialog.getDatePicker().setMaxDate(mMaxCalendar.getTimeInMillis());
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A picker recreated by the system has no listener, so the choice is dropped.
        if (mListener == null) {
            return;
        }
        Calendar chosen = Calendar.getInstance();
        // Clearing zeroes the time fields, so the listener gets midnight of the chosen day in the
        // default time zone. The month is 0-based, as the picker gives it.
        chosen.clear();
        chosen.set(year, month, dayOfMonth);
        mListener.onDateSet(chosen);
    }
}
