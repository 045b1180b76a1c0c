/*
 * Inflates a single-line "show more" row and exposes its title text view for callers to fill in.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogFilterShowmoreView extends RelativeLayout {
    private static final int LAYOUT_ID = R.layout.catalog_filter_showmore_line;

    /**
     * Public so owners set the text directly. It is assigned in every constructor after inflation.
     */
    public GBTextView mTVTitle;

    public CatalogFilterShowmoreView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterShowmoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterShowmoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mTVTitle = findViewById(R.id.tv_title);
    }

}
