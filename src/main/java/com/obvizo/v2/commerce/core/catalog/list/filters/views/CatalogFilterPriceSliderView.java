/*
 * Wraps a range seek bar that picks a price range, along with text views for the minimum and
 * maximum price. Callers attach a change listener or work with the slider directly. Enabling or
 * disabling the wrapper also applies to the slider.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.views.RangeSeekBar;
import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogFilterPriceSliderView extends RelativeLayout {
    private static final int LAYOUT_ID = R.layout.catalog_filter_price_slider;

    private GBTextView mTVMinPrice;
    private GBTextView mTVMaxPrixe;

    /**
     * Float-typed range slider. The getter hands it out without the type argument.
     */
    private RangeSeekBar<Float> mPriceSliderView;

    public CatalogFilterPriceSliderView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
        mPriceSliderView = findViewById(R.id.price_slider);
        mTVMinPrice = findViewById(R.id.tv_min_price);
        mTVMaxPrixe = findViewById(R.id.tv_max_price);
    }

    /**
     * Forwarded straight to the slider, so only one listener is kept and a new one replaces the
     * old.
     */
    public void setOnRangeSeekBarChangeListener(RangeSeekBar.OnRangeSeekBarChangeListener listener) {
        mPriceSliderView.setOnRangeSeekBarChangeListener(listener);
    }

    public RangeSeekBar getPriceSliderView() {
        return mPriceSliderView;
    }

    /**
     * Forwarded because a parent's enabled flag does not reach its children in Android, so the
     * slider has to be set on its own.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPriceSliderView.setEnabled(enabled);
    }
}
