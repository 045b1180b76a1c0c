/*
 * Inflates a radio group for choosing a single filter option and registers itself as the group's
 * check listener. setEnabled also applies to the group and to each of its buttons.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;

public class CatalogFilterRadioButtonSelectionContainer extends RelativeLayout
        implements RadioGroup.OnCheckedChangeListener {

    private static final int LAYOUT_ID = R.layout.catalog_filter_radiobutton_container;

    private RadioGroup mRadioGroupContainer;
    /**
     * Starts as null, before any option has been chosen.
     */
    private String lastOptionSelection = null;

    public CatalogFilterRadioButtonSelectionContainer(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);

        mRadioGroupContainer = findViewById(R.id.radioGroup);
        // Registered after inflation, so every check change in the group reaches onCheckedChanged.
        mRadioGroupContainer.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        getOnFilterSelectionListener();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The guard skips the work when the group is not yet inflated or has no buttons.
        if (mRadioGroupContainer != null && mRadioGroupContainer.getChildCount() > 0) {
            mRadioGroupContainer.setEnabled(enabled);
            for (int i = 0; i < mRadioGroupContainer.getChildCount(); i++) {
                View childView = mRadioGroupContainer.getChildAt(i);
                // Every child of the group must be a RadioButton, or this cast throws.
                RadioButton childRadioButton = (RadioButton)childView;
                // Each button is set on its own because disabling the group does not disable its
                // buttons.
                childRadioButton.setEnabled(enabled);
            }
        }
    }

    public OnFilterSelectionListener getOnFilterSelectionListener() {
        return null;
    }

    public void setOnFilterSelectionListener(OnFilterSelectionListener onFilterSelectionListener) {
    }

    public interface OnFilterSelectionListener {
    }
}
