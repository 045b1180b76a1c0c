package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Image view whose height is a ratio of its width (setVerticalPercentageRatio) while the ratio is
 * enabled, e.g. 1 for a square thumbnail, 0.7 for a landscape one.
 */
public class PercentageImageView extends GBImageView {

    private boolean mPercentageEnabled;

    /**
     * Height over width, e.g. 1 gives a square. It is used only while mPercentageEnabled is set.
     */
    private float mVerticalPercentageRatio = 1f;

    public PercentageImageView(Context context) {
        super(context);
    }

    public PercentageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPercentageEnabled(boolean enabled) {
        // Layout is requested only on a real change, so repeated calls with the same value during
        // binding cost nothing.
        if (mPercentageEnabled != enabled) {
            mPercentageEnabled = enabled;
            requestLayout();
        }
    }

    public void setVerticalPercentageRatio(float ratio) {
        if (mVerticalPercentageRatio != ratio) {
            mVerticalPercentageRatio = ratio;
            requestLayout();
        }
    }

    /**
     * Applies the cell's thumbnail shape: a thumbnail with the content below it in a card (a cell
     * with horizontal margins) keeps its bottom corners sharp, as the card's own shape rounds
     * them.
     */
    public void setGBSettingsShapeWithRules(CommonListCellBaseUIParameters params, SettingsConstants.ContentPosition contentPosition) {
        // With no thumb shape, the corners are square.
        int radius = params.mThumbShape != null ? params.mThumbShape.getRadiusBasedOnType(true) : 0;
        boolean contentBelowInCard = params.hasHorizontalMargins() && contentPosition == SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE;
        setCornerRadius(radius, !contentBelowInCard);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super pass runs first so the width follows the parent's spec. The height it measured
        // is then replaced and the height spec is ignored, e.g. width 300 at ratio 0.7 gives 210.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPercentageEnabled) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * mVerticalPercentageRatio));
        }
    }
}
