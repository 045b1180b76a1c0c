/*
 * Wraps an icon button that shows how many filter results there are and whether they are loading.
 * The owner feeds in the count and the loading flag. Click listeners go to the inner button, so
 * the text and state shown belong to the same view the user taps.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterBottomResultsButton extends RelativeLayout {
    private static final int LAYOUT_ID = R.layout.catalog_filter_bottom_results_button;

    private GBButtonIcon mResultsButton;

    public CatalogFilterBottomResultsButton(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
        // Stays null until the layout is inflated. Every constructor inflates before returning.
        mResultsButton = findViewById(R.id.btnResultsButton);
    }

    public void setTotalResults(int numberOfResults) {
        // A count of 12 replaces the "[X]" placeholder in the localized text with "12". Zero or a
        // negative count shows the no-results text instead.
        if (numberOfResults > 0) {
            mResultsButton.setText(Languages.getCommerceFilterSeeResults().replace("[X]", String.valueOf(numberOfResults)));
        } else {
            mResultsButton.setText(Languages.getCommerceFilterNoResults());
        }
    }

    public void setIsLoading(boolean isLoading) {
        mResultsButton.setButtonState(isLoading ? GBButtonIcon.ButtonState.LOADING : GBButtonIcon.ButtonState.NORMAL);
    }

    /**
     * Routes clicks to the inner button only, so taps on the surrounding layout do nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mResultsButton.setOnClickListener(listener);
    }
}
