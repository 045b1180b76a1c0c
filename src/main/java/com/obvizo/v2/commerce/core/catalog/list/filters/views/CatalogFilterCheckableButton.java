/*
 * Inflates a layout that holds a single icon button and exposes it through a public field. Callers
 * configure the button directly after construction.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;

public class CatalogFilterCheckableButton extends RelativeLayout {
    private static final int LAYOUT_ID = R.layout.catalog_filter_checkable_button;

    /**
     * Public so owners can set its text, state and listeners. Each constructor assigns it once the
     * layout is inflated.
     */
    public GBButtonIcon mBtnSelectableButton;

    public CatalogFilterCheckableButton(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterCheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterCheckableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mBtnSelectableButton = findViewById(R.id.btn_filter_button);
    }

}
