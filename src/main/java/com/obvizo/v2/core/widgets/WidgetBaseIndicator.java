package com.obvizo.v2.core.widgets;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.core.widgets.common.views.WidgetUnderNavbarCommonCell;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Indicator of one widget cell: it binds the cell's click, height and under-navbar mode, and gives
 * its subclasses the widget rules for margins, borders and corners, read from the item's flags
 * (first, last, top and bottom margins, borders and corners) and the widget's UI parameters.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class WidgetBaseIndicator extends GBRecyclerViewIndicator<View, GBWidgetItem, CommonListCellBaseUIParameters> {

    protected GBWidgetItem widgetItem;

    public WidgetBaseIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
        this.widgetItem = widgetItem;
        // The span width is the share of the row that the cell takes: 0.5 fills one of two grid
        // columns and 1 fills the whole row.
        setViewWidth(widgetItem.getSpanWidth());
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        View cell = holder.itemView;
        // The listener is set only when the item has one.
        if (widgetItem.getClickListener() != null) {
            cell.setOnClickListener(widgetItem.getClickListener());
        }
        // A height of 0 or less keeps the cell's own layout height; with no layout params, the
        // height is not applied either.
        if (widgetItem.getSpecificHeight() > 0) {
            ViewGroup.LayoutParams params = cell.getLayoutParams();
            if (params != null) {
                params.height = widgetItem.getSpecificHeight();
                cell.setLayoutParams(params);
            }
        }
        // Only cells able to begin under the navigation bar get the mode, together with the id of
        // their parent section.
        if (cell instanceof WidgetUnderNavbarCommonCell) {
            ((WidgetUnderNavbarCommonCell) cell).setUnderNavbarMode(widgetItem.getShouldBeginUnderNavbar(), widgetItem.getParentGroupSectionId());
        }
    }

    @Override
    public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
        // Built anew on every call, from the widget's settings and the section's text direction.
        return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getGroupId());
    }

    /** True when the cell in this column reaches the row's end. */
    private boolean isLastColumn(int column, int nbColumns) {
        // The span is at least one column. Example: span 0.5 with 2 columns gives 1, so column 0
        // is not last (0+1 < 2) and column 1 is (1+1 >= 2). Span 1 makes column 0 last.
        return column + Math.max(1, Math.round(widgetItem.getSpanWidth() * nbColumns)) >= nbColumns;
    }

    protected void manageMargins(WidgetCommonCell cell, CommonListCellBaseUIParameters uiParameters) {
        // Single column, with the side margins applied.
        manageMargins(cell, uiParameters, 0, 1, true);
    }

    /**
     * Spaces the widget's cell by the widget's margins: its top and bottom ones where the item asks
     * for them, its side ones (when applyHorizontalMargins) on the outer columns of the row.
     */
    protected void manageMargins(WidgetCommonCell cell, CommonListCellBaseUIParameters uiParameters, int column, int nbColumns, boolean applyHorizontalMargins) {
        int top = 0;
        int bottom = 0;
        // Only widget parameters carry top and bottom margins; with any other parameters, both
        // stay 0.
        if (uiParameters instanceof WidgetCommonBaseUIParameters) {
            WidgetCommonBaseUIParameters params = (WidgetCommonBaseUIParameters) uiParameters;
            top = widgetItem.getShouldApplyMarginTop() ? params.mMarginTop : 0;
            bottom = widgetItem.getShouldApplyMarginBottom() ? params.mMarginBottom : 0;
        }
        // The start margin goes only on the first column, and the end margin only on the cell that
        // reaches the row's end.
        int left = applyHorizontalMargins && column == 0 && widgetItem.getShouldApplyMarginLeft() ? uiParameters.mMarginLeft : 0;
        int right = applyHorizontalMargins && isLastColumn(column, nbColumns) && widgetItem.getShouldApplyMarginRight() ? uiParameters.mMarginRight : 0;
        // The content's layout params are cast to FrameLayout's, so the content must sit in a
        // FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.getWidgetContent().getLayoutParams();
        params.setMarginStart(left);
        params.setMarginEnd(right);
        params.topMargin = top;
        params.bottomMargin = bottom;
        cell.getWidgetContent().setLayoutParams(params);
    }

    protected void manageBorders(WidgetCommonCell cell, CommonListCellBaseUIParameters uiParameters) {
        manageBorders(cell, uiParameters, 0, 1);
    }

    /** Shows the widget's border around its block of cells, when the widget has a border colour. */
    protected void manageBorders(WidgetCommonCell cell, CommonListCellBaseUIParameters uiParameters, int column, int nbColumns) {
        // A border colour of 0 hides all four borders.
        if (uiParameters.mBorderColor == 0) {
            cell.showBorders(false, false, false, false);
            return;
        }
        // Side borders go only on the outer columns of the row; the top and bottom borders follow
        // the item's flags.
        cell.showBorders(column == 0, widgetItem.getShowBorderTop(), isLastColumn(column, nbColumns), widgetItem.getShowBorderBottom());
    }

    /** Rounds the widget's corners that the item stands at. */
    protected void manageWidgetCorners(WidgetCommonCell cell, CommonListCellBaseUIParameters uiParameters) {
        boolean top = widgetItem.getShouldApplyTopCorners();
        boolean bottom = widgetItem.getShouldApplyBottomCorners();
        boolean left = widgetItem.getShouldApplyLeftCorners();
        boolean right = widgetItem.getShouldApplyRightCorners();
        // A corner is rounded only when the item stands at both of its edges. The corners are
        // passed clockwise from top-left.
        cell.manageWidgetCorners(uiParameters.mBackgroundShape, top && left, top && right, bottom && right, bottom && left);
    }

    /** Rounds the thumbnail's corners that the cell's content does not touch. */
    protected void manageThumbShapeWithUIRules(ImageView thumbnail, CommonListCellBaseUIParameters uiParameters, SettingsConstants.ContentPosition contentPosition) {
        // With no thumb shape the radius is 0. A null thumbnail or a radius of 0 or less leaves
        // the thumbnail untouched.
        float radius = uiParameters.mThumbShape != null ? uiParameters.mThumbShape.getRadiusBasedOnType(true) : 0;
        if (thumbnail == null || radius <= 0) {
            return;
        }
        GradientDrawable shape = new GradientDrawable();
        if (contentPosition == SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE) {
            // The radii are x/y pairs, clockwise from top-left. With the content below the image,
            // only the top two corners are rounded.
            shape.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        } else {
            shape.setCornerRadius(radius);
        }
        thumbnail.setBackground(shape);
        // Clips the image to the rounded outline of its background; without this the corners would
        // show square.
        thumbnail.setClipToOutline(true);
    }
}
