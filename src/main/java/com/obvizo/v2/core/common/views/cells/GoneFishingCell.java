package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * The cell shown in place of a list that cannot load: a message that the app has no connection.
 */
public class GoneFishingCell extends LinearLayout {

    public GoneFishingCell(Context context) {
        this(context, null);
    }

    public GoneFishingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Centers the message in the cell.
        setGravity(Gravity.CENTER);
        GBTextView message = new GBTextView(context);
        message.setGravity(Gravity.CENTER);
        // The text is read once, at construction; it is not refreshed afterwards.
        message.setText(Languages.getNoConnectionError());
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
