/*
 * An empty catalog cell that inflates only a separator layout into the inherited mContent, keeps
 * the separator FrameLayout found by findViews and hands it out through getEmpty. initUI runs the
 * base setup and then makes mContent transparent, so the cell shows only what the separator layout
 * draws.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

public class WCatalogEmpty extends WidgetCommonCell{

    private static final int LAYOUT_ID = R.layout.widget_catalog_separator;

    private FrameLayout separator;

    public WCatalogEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogEmpty(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    /**
     * Returns null until findViews has run.
     */
    public FrameLayout getEmpty(){
        return separator;
    }

    @Override
    protected void findViews() {
        separator = (FrameLayout)findViewById(R.id.separator);
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters aUIparams) {
        super.initUI(aUIparams);

        // Overrides whatever background mContent had after the base setup, so only the separator's
        // own drawing shows.
        mContent.setBackgroundColor(Color.TRANSPARENT);
    }

}
