/*
 * Shows a band holding filter and sort items that slides up out of view or back down, and labels
 * the filter item with a count passed in. setVisible is the only entry to the animations and
 * tracks state in isVisible, which is true after inflation. Because of that, collapse and expand
 * only run on an actual change. The click listener accessors keep nothing.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterCircleBandContainer extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_filter_circle_band_container;

    private ViewGroup mFilterItem;
    private ViewGroup mSortItem;

    public interface OnFilterScreenClickListener {
    }

    private boolean isVisible;

    public CatalogFilterCircleBandContainer(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterCircleBandContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterCircleBandContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mFilterItem = (ViewGroup) findViewById(R.id.filter_circle_filter_item);
        mSortItem = (ViewGroup) findViewById(R.id.filter_circle_sort_item);
        // Starts visible, so a first setVisible(true) does nothing.
        isVisible = true;
    }

    public void setVisible(boolean visible) {
        // Repeated calls with the same value are ignored, which keeps an animation from
        // restarting.
        if (isVisible != visible) {
            isVisible = visible;
            if (isVisible)
                expand();
            else
                collapse();
        }
    }

    private void collapse() {
        // Slides from rest to twice the measured height above, e.g. 0 to -200 px for a 100 px
        // band, over 300 ms at constant speed. Visibility is set to GONE right after the animation
        // starts, not when it ends.
        Animation a = new TranslateAnimation(0, 0, 0, -(getMeasuredHeight() * 2));
        a.setDuration(300);
        a.setInterpolator(new LinearInterpolator());
        startAnimation(a);
        setVisibility(View.GONE);
    }

    private void expand() {
        // The reverse of collapse: it starts twice the measured height above, ends at rest, and
        // shows the view straight away.
        Animation a = new TranslateAnimation(0, 0, -(getMeasuredHeight() * 2), 0);
        a.setDuration(300);
        a.setInterpolator(new LinearInterpolator());
        startAnimation(a);
        setVisibility(View.VISIBLE);
    }

    public void setFilterCounter(int number) {
        String filtersCount = Languages.getCommerceFilter();

        // A positive count is appended in parentheses, e.g. 3 gives the label followed by (3);
        // zero or a negative number leaves the plain label.
        if(number > 0) {
            filtersCount = filtersCount + " (" + number + ")";
        }

        // The title view is looked up inside the filter item on each call rather than cached.
        GBTextView filterPart = (GBTextView) mFilterItem.findViewById(R.id.title);
        filterPart.setText(filtersCount);
    }

    /**
     * Returns null whatever was passed to the setter.
     */
    public OnFilterScreenClickListener getOnFilterScreenClickListener() {
        return null;
    }

    // The listener is not retained
    public void setOnFilterScreenClickListener(OnFilterScreenClickListener onFilterScreenClickListener) {
    }

}
