package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The choices of a form dropdown, drawn in the form's font and colors. The item layout's root is
 * the TextView of a choice. When the list starts with a blank "no choice yet" entry
 * (setShowEmptyFirstChoice), that entry shows in the closed field but not in the open list.
 */
public class FormsDrowpdownCustomAdapter extends ArrayAdapter<String> {

    private final int mTextColor;
    private final int mTextSize;
    private final Typeface mTypeface;
    private final boolean mShowArrow;
    private final boolean mIsRTL;
    private boolean mShowEmptyFirstChoice;

    public FormsDrowpdownCustomAdapter(Context context, int itemLayoutResourceId, List<String> objects,
                                       int textColor, int textSize, Typeface typeface,
                                       boolean showArrow, boolean isRTL) {
        super(context, itemLayoutResourceId, objects);
        mTextColor = textColor;
        mTextSize = textSize;
        mTypeface = typeface;
        mShowArrow = showArrow;
        mIsRTL = isRTL;
    }

    public void setShowEmptyFirstChoice(boolean showEmptyFirstChoice) {
        mShowEmptyFirstChoice = showEmptyFirstChoice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Styling runs on every call because convertView may be a recycled row carrying another
        // row's state.
        View view = super.getView(position, convertView, parent);
        style(view);
        if (view instanceof TextView) {
            // The closed field shows an arrow at its end.
            int arrow = mShowArrow ? android.R.drawable.arrow_down_float : 0;
            // In right-to-left layouts the arrow sits on the left. Passing 0 clears the slot, so a
            // recycled view never keeps an old arrow.
            if (mIsRTL) {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(arrow, 0, 0, 0);
            } else {
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
            }
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        style(view);
        // A row not yet attached may have no layout params; it then gets ones that fill the width
        // and wrap the height.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The blank first entry takes no room in the open list, so it cannot be picked.
        boolean hidden = mShowEmptyFirstChoice && position == 0;
        // Every other row is set back to WRAP_CONTENT and VISIBLE, because a recycled view may be
        // the hidden first row.
        params.height = hidden ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    private void style(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(mTextColor);
            // The size is read as sp, so it follows the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            if (mTypeface != null) {
                textView.setTypeface(mTypeface);
            }
            // Gravity and text direction are both forced, so the text sits on the reading side
            // whatever the item layout says.
            textView.setGravity(Gravity.CENTER_VERTICAL | (mIsRTL ? Gravity.RIGHT : Gravity.LEFT));
            textView.setTextDirection(mIsRTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
    }
}
