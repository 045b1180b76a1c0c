/*
 * Inflates the layout for one sort option of the circle-band filter and keeps references to its
 * child views. Only the title and the bottom border are handed out to callers.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogCircleBandSortOptionView extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_filter_sort_circleband_option;

    private ViewGroup mContainer;
    private ViewGroup mIconContainer;
    private ImageView mIVIconCheck;
    private GBTextView mTVTitle;
    private ViewGroup mBottomBorder;

    /**
     * Each constructor inflates the layout, so the child fields are set whichever way the view is
     * created.
     */
    public CatalogCircleBandSortOptionView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogCircleBandSortOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogCircleBandSortOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        // Attaching to this view makes the inflated layout its child, which the findViewById
        // lookups below rely on.
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mContainer = (ViewGroup) findViewById(R.id.container);
        mIconContainer = (ViewGroup) findViewById(R.id.icon_container);
        mIVIconCheck = (ImageView) findViewById(R.id.iv_icon_check);
        mTVTitle = (GBTextView)findViewById(R.id.tv_title);
        mBottomBorder = (ViewGroup)findViewById(R.id.title_bottom_border);
    }

    /**
     * Returns the title view found at inflation, or null if the layout has no view with that id.
     */
    public GBTextView getTVTitle() {
        return mTVTitle;
    }

    public ViewGroup getBottomBorder() {
        return mBottomBorder;
    }
}
