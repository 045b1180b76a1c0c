/*
 * A text watcher put at the front of the field's watcher queue reformats every edit through
 * format, writes the result back while a flag keeps that rewrite from being reformatted, and then
 * asks isDateValid whether a whole date is present. isDateValid reads the month and year back
 * through getValidDateFields and checks them against today's calendar with
 * StripeUtils.DateUtils.hasMonthPassed.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.core.common.views.GBListeningEditText;

import java.util.Calendar;

/**
 * The card expiry field: digits typed are shown as "MM/YY" (a first digit above 1 is a month of
 * its own, "5" becomes "05/"), and the listener hears when a complete, not yet passed date is
 * typed.
 */
public class GBExpiryDateEditText extends GBListeningEditText {

    public interface ExpiryDateEditListener {
        void onExpiryDateComplete();
    }

    private static final int MAX_LENGTH = 5;

    private ExpiryDateEditListener mExpiryDateEditListener;
    private boolean mIgnoreChanges;

    public GBExpiryDateEditText(Context context) {
        super(context);
        initField();
    }

    public GBExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initField();
    }

    public GBExpiryDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initField();
    }

    private void initField() {
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        getEditText().setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789/"));
        // Five characters hold exactly "MM/YY"; format also cuts the digits to four, so the slash
        // always fits.
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        getEditText().setSingleLine(true);

        getTextWatcherQueue().add(0, new TextWatcher() {
            private boolean mDeleting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A deletion removes characters and inserts none, e.g. a backspace gives count 1
                // and after 0.
                mDeleting = after == 0 && count > 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires this watcher again; the flag makes that nested pass return
                // at once, so formatting does not recurse.
                if (mIgnoreChanges) {
                    return;
                }
                String formatted = format(s.toString(), mDeleting);
                if (!formatted.equals(s.toString())) {
                    mIgnoreChanges = true;
                    setText(formatted);
                    mIgnoreChanges = false;
                }
                // The listener is told only when an edit that is not a deletion leaves five
                // characters holding a date whose month is not over.
                if (!mDeleting && formatted.length() == MAX_LENGTH && isDateValid() && mExpiryDateEditListener != null) {
                    mExpiryDateEditListener.onExpiryDateComplete();
                }
            }
        });
    }

    /**
     * "MM/YY" from what was typed; while deleting, the slash is not added back.
     */
    static String format(String input, boolean deleting) {
        String digits = input.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return "";
        }
        // E.g. "5" becomes "05" and then "05/"; "13" is kept, and getValidDateFields later rejects
        // month 13.
        if (digits.charAt(0) > '1') {
            digits = "0" + digits;
        }
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        if (digits.length() < 2) {
            return digits;
        }
        if (digits.length() == 2) {
            // Without the deleting case, a backspace on "05/" would give "05", which would get its
            // slash back, so the slash could never be erased.
            return deleting ? digits : digits + "/";
        }
        return digits.substring(0, 2) + "/" + digits.substring(2);
    }

    public void setExpiryDateEditListener(ExpiryDateEditListener listener) {
        mExpiryDateEditListener = listener;
    }

    /**
     * The month (1-12) and the 4-digit year typed, or null while the field holds no whole date.
     */
    public int[] getValidDateFields() {
        String text = getText();
        // The slash must sit at index 2; anything shorter or shaped otherwise is not a date yet.
        if (text.length() != MAX_LENGTH || text.charAt(2) != '/') {
            return null;
        }
        try {
            int month = Integer.parseInt(text.substring(0, 2));
            // Two typed year digits are read as 20YY, e.g. "03/27" gives month 3 and year 2027.
            int year = 2000 + Integer.parseInt(text.substring(3));
            if (month < 1 || month > 12) {
                return null;
            }
            return new int[]{month, year};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * True for a whole date whose month is not over.
     */
    public boolean isDateValid() {
        int[] date = getValidDateFields();
        // hasMonthPassed takes the year first, then the month, hence date[1] before date[0].
        return date != null && !StripeUtils.DateUtils.hasMonthPassed(date[1], date[0], Calendar.getInstance());
    }

    public boolean isFieldFilled() {
        return getText().length() == MAX_LENGTH;
    }
}
