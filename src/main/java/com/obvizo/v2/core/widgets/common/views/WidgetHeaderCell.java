/*
 * Shows a widget's title in a full-width GBTextView inside the inherited content frame, padded
 * 16dp at the sides and top and 8dp below.
 */
package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;

/**
 * The header of a widget: its title.
 */
public class WidgetHeaderCell extends WidgetCommonCell {

    private final GBTextView mTitle;

    public WidgetHeaderCell(Context context) {
        super(context);
        mTitle = new GBTextView(context);
        int padding = UiUtils.convertDpToPixel(16f, context);
        mTitle.setPadding(padding, padding, padding, padding / 2);
        mContent.addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void findViews() {
    }

    public GBTextView getTitle() {
        return mTitle;
    }
}
