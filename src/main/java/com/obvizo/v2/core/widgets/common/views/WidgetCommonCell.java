/*
 * Builds a cell as nested frames: this view holds mWidgetContent, which holds mContent, with four
 * 1dp border views added on top. initUI applies colours, border colour and layout direction, and
 * runs the subclass's findViews once, on first use rather than in the constructor. The corner
 * methods copy the current solid colour into a rounded drawable, so they must run after initUI
 * sets the colours.
 */
package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

/**
 * The frame of a widget cell: the widget's background (mWidgetContent, whose padding spaces the
 * cells), the cell's own content (mContent, into which subclasses inflate their layout) and the
 * widget's borders. Subclasses look up their views in findViews, which the first initUI calls.
 */
public abstract class WidgetCommonCell extends FrameLayout {

    protected FrameLayout mWidgetContent;
    protected FrameLayout mContent;

    private View mBorderLeft;
    private View mBorderTop;
    private View mBorderRight;
    private View mBorderBottom;

    /**
     * Set after the first findViews, so later initUI calls, for example when the cell is reused,
     * skip the lookup.
     */
    private boolean mViewsFound;

    public WidgetCommonCell(Context context) {
        super(context);
        init(context);
    }

    public WidgetCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WidgetCommonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWidgetContent = new FrameLayout(context);
        addView(mWidgetContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContent = new FrameLayout(context);
        mWidgetContent.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // At least one pixel, so a border never disappears on a low-density screen where 1dp
        // rounds to 0.
        int size = Math.max(1, UiUtils.convertDpToPixel(1f, context));
        mBorderLeft = addBorder(context, size, LayoutParams.MATCH_PARENT, Gravity.START);
        mBorderTop = addBorder(context, LayoutParams.MATCH_PARENT, size, Gravity.TOP);
        mBorderRight = addBorder(context, size, LayoutParams.MATCH_PARENT, Gravity.END);
        mBorderBottom = addBorder(context, LayoutParams.MATCH_PARENT, size, Gravity.BOTTOM);
        // Borders start hidden; the caller chooses which sides show through showBorders.
        showBorders(false, false, false, false);
    }

    private View addBorder(Context context, int width, int height, int gravity) {
        View border = new View(context);
        // Borders are added after mWidgetContent, so the FrameLayout draws them over the content.
        addView(border, new LayoutParams(width, height, gravity));
        return border;
    }

    /** Looks up the views of the subclass's layout. */
    protected abstract void findViews();

    public void initUI(WidgetCommonBaseUIParameters params) {
        if (!mViewsFound) {
            findViews();
            mViewsFound = true;
        }
        // These calls replace any rounded drawable set by the corner methods, since
        // setBackgroundColor swaps a non-colour background for a plain ColorDrawable.
        mWidgetContent.setBackgroundColor(params.mWidgetBackgroundColor);
        mContent.setBackgroundColor(params.mCellBackgroundColor);
        // A border colour of 0 means transparent; setting it keeps the border's size while it
        // draws nothing.
        int borderColor = params.mBorderColor != 0 ? params.mBorderColor : Color.TRANSPARENT;
        mBorderLeft.setBackgroundColor(borderColor);
        mBorderTop.setBackgroundColor(borderColor);
        mBorderRight.setBackgroundColor(borderColor);
        mBorderBottom.setBackgroundColor(borderColor);
        // The START and END borders follow this direction, so in right-to-left layouts the "left"
        // border appears on the right.
        setLayoutDirection(params.mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    /** The cell's own content, inside the widget's background. */
    public FrameLayout getContent() {
        return mContent;
    }

    /** The widget's background around the cell's content. */
    public FrameLayout getWidgetContent() {
        return mWidgetContent;
    }

    public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
        mBorderLeft.setVisibility(left ? VISIBLE : GONE);
        mBorderTop.setVisibility(top ? VISIBLE : GONE);
        mBorderRight.setVisibility(right ? VISIBLE : GONE);
        mBorderBottom.setVisibility(bottom ? VISIBLE : GONE);
    }

    /** Rounds the corners of the cell's content by the shape, at the corners asked for. */
    public void manageContentCorners(GBSettingsShape shape, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        roundCorners(mContent, shape, topLeft, topRight, bottomRight, bottomLeft);
    }

    /** Rounds the corners of the widget's background by the shape, at the corners asked for. */
    public void manageWidgetCorners(GBSettingsShape shape, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        roundCorners(mWidgetContent, shape, topLeft, topRight, bottomRight, bottomLeft);
    }

    private static void roundCorners(View view, GBSettingsShape shape, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        // Without a shape the radius is 0, and the method does nothing.
        float radius = shape != null ? shape.getRadiusBasedOnType(true) : 0;
        // Returns early so the existing background stays as it is when there is nothing to round.
        if (radius <= 0 || !(topLeft || topRight || bottomRight || bottomLeft)) {
            return;
        }
        int color = Color.TRANSPARENT;
        // Copies the current solid colour, so rounding keeps the colour set by initUI; any other
        // background becomes transparent.
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            color = ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
        } else if (view.getBackground() instanceof GradientDrawable && ((GradientDrawable) view.getBackground()).getColor() != null) {
            color = ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        float tl = topLeft ? radius : 0, tr = topRight ? radius : 0, br = bottomRight ? radius : 0, bl = bottomLeft ? radius : 0;
        // Radii come as x and y pairs in the order top-left, top-right, bottom-right, bottom-left;
        // with radius 8 and only topLeft set, this gives {8,8,0,0,0,0,0,0}.
        background.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(background);
        // Clips the children to the rounded outline, so content does not spill past the corners.
        view.setClipToOutline(true);
    }
}
