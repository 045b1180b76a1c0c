/*
 * Inflates a section title row used as a separator between filter groups. It exposes the title
 * text view through a public field.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogFilterTitleSeparatorView extends RelativeLayout {
    private static final int LAYOUT_ID = R.layout.catalog_filter_title_separator;

    public GBTextView mTVTitle;

    public CatalogFilterTitleSeparatorView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterTitleSeparatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterTitleSeparatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        // With attachToRoot set to true, the inflated layout becomes a child of this view, so
        // findViewById below can reach its title.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);

        // Looks up the title by the cell_title id. Callers set the text through the public field.
        mTVTitle =  findViewById(R.id.cell_title);
    }

}
