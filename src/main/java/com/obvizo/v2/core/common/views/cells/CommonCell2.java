package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A list cell: its content (mContent, where subclasses inflate their layout) framed by four
 * borders, shown or not (showBorders), and a background shaped as the section's cells
 * (applyBackgroundShape).
 */
public class CommonCell2 extends FrameLayout {

    /**
     * Colour the borders keep until initUI sets theirs. All four start hidden.
     */
    private static final int DEFAULT_BORDER_COLOR = 0x1F000000;

    public FrameLayout mContent;
    public View mLeftBorder;
    public View mTopBorder;
    public View mRightBorder;
    public View mBottomBorder;

    public CommonCell2(Context context) {
        this(context, null);
    }

    public CommonCell2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCell2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContent = new FrameLayout(context);
        // The content is added first so that the borders, added after it, draw over its edges.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Border thickness is half a dp, rounded, and never under 1px. For example, density 1.0
        // gives 1px, 3.0 gives round(1.5) = 2px, and 0.75 gives 0, which is raised to 1px.
        int size = Math.max(1, Math.round(getResources().getDisplayMetrics().density * 0.5f));
        mLeftBorder = addBorder(new LayoutParams(size, LayoutParams.MATCH_PARENT, Gravity.START));
        mTopBorder = addBorder(new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.TOP));
        mRightBorder = addBorder(new LayoutParams(size, LayoutParams.MATCH_PARENT, Gravity.END));
        mBottomBorder = addBorder(new LayoutParams(LayoutParams.MATCH_PARENT, size, Gravity.BOTTOM));
    }

    private View addBorder(LayoutParams params) {
        View border = new View(getContext());
        border.setBackgroundColor(DEFAULT_BORDER_COLOR);
        border.setVisibility(GONE);
        addView(border, params);
        return border;
    }

    /** Styles the cell from the section's list cell parameters. */
    public void initUI(CommonListCellBaseUIParameters params) {
        initUI(params.mBorderColor, params.mDividerType, params.mDividerColor, params.mSectionId, params.mCellBackgroundColor);
    }

    /**
     * Styles the cell: the side and top borders in borderColor (shown unless it is transparent or
     * -1), the bottom border as the separator of dividerType in dividerColor, and the content's
     * background colour.
     */
    public void initUI(int borderColor, SettingsConstants.SeparatorType dividerType, int dividerColor, String sectionId, int cellBackgroundColor) {
        // A border colour that is transparent or -1 hides the side and top borders. The bottom one
        // is governed only by dividerType.
        boolean withBorder = borderColor != Color.TRANSPARENT && borderColor != -1;
        mLeftBorder.setBackgroundColor(borderColor);
        mTopBorder.setBackgroundColor(borderColor);
        mRightBorder.setBackgroundColor(borderColor);
        mBottomBorder.setBackgroundColor(dividerColor);
        boolean withDivider = dividerType != null && dividerType != SettingsConstants.SeparatorType.NONE;
        showBorders(withBorder, withBorder, withBorder, withDivider);
        // An inset separator starts 16dp in from the start edge, e.g. 32px at density 2.
        if (dividerType == SettingsConstants.SeparatorType.INSET) {
            LayoutParams params = (LayoutParams) mBottomBorder.getLayoutParams();
            params.setMarginStart(Math.round(getResources().getDisplayMetrics().density * 16));
            mBottomBorder.setLayoutParams(params);
        }
        mContent.setBackgroundColor(cellBackgroundColor);
    }

    /**
     * The borders overlay the content inside this FrameLayout, so hiding or showing them never
     * changes the content's size.
     */
    public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
        mLeftBorder.setVisibility(left ? VISIBLE : GONE);
        mTopBorder.setVisibility(top ? VISIBLE : GONE);
        mRightBorder.setVisibility(right ? VISIBLE : GONE);
        mBottomBorder.setVisibility(bottom ? VISIBLE : GONE);
    }

    /**
     * Gives the content the section's cell background: its colour, the corners of its shape, and
     * its border when withBorder.
     */
    public void applyBackgroundShape(CommonListCellBaseUIParameters params, boolean withBorder) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(params.mCellBackgroundColor);
        // A null shape gives square corners. The radius is capped at 1000dp for the drawable, but
        // the clip test below uses the uncapped value.
        int radius = params.mBackgroundShape != null ? params.mBackgroundShape.getRadiusBasedOnType(true) : 0;
        background.setCornerRadius(Math.min(radius, Math.round(getResources().getDisplayMetrics().density * 1000)));
        // A stroke is drawn only when asked for, when its colour is not transparent, and when its
        // size is positive.
        if (withBorder && params.mBorderColor != Color.TRANSPARENT && params.mBorderSize > 0) {
            background.setStroke(params.mBorderSize, params.mBorderColor);
        }
        mContent.setBackground(background);
        // Clips the content's children to the rounded outline of its background, so they do not
        // draw over the corners.
        mContent.setClipToOutline(radius > 0);
    }
}
