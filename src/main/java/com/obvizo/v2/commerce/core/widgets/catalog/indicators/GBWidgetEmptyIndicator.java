package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogEmpty;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

/**
 * Cell indicator for a spacer row in a catalog widget; the TypeView given at construction decides
 * which borders show and whether the spacer takes the between-cells height.
 */
public class GBWidgetEmptyIndicator extends WidgetBaseIndicator {

    // kinds of empty cell this indicator can display
    public enum TypeView {
        SEPARATOR_BOTTOM,
        EMPTY,
        SEPARATOR_TOP
    }

    /**
     * Never reassigned after construction, so one indicator always renders the same kind of
     * spacer.
     */
    private TypeView typeView;

    // constructor used to set the type of view
    public GBWidgetEmptyIndicator(GBWidgetItem widgetItem, TypeView type) {
        super(widgetItem);

        typeView = type;
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        // Every type uses the same view class; the differences are applied later in initCell.
        return new WCatalogEmpty(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParams) {
        // common disposition and margins
        WCatalogEmpty cell = (WCatalogEmpty) holder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters) uiParams);

        // get the size to apply on the empty view depending of the margin between widgets
        int marginSize = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);

        // manage margins
        if (WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getGroupId()) != 11 &&
                WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getGroupId()) != 4) {
            // Templates 11 and 4 are the only ones that get false as the last margin argument;
            // every other template gets true.
            manageMargins(cell, uiParams, 0, 1, true);
        } else {
            manageMargins(cell, uiParams, 0, 1, false);
        }

        // Both separator types size the spacer to the between-cells dimension; EMPTY keeps
        // whatever height the layout already has.
        if (typeView == TypeView.SEPARATOR_BOTTOM) {
            // manage borders
            manageBorders(cell, uiParams, 0, 1);
            // show a border only at the bottom
            cell.showBorders(false, false, false, true);

            // manage empty part of the cell
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getEmpty().getLayoutParams();
            params.height = marginSize;

            // Setting the params again makes the view apply the new height; changing the field
            // alone is not enough.
            cell.getEmpty().setLayoutParams(params);

        } else if (typeView == TypeView.SEPARATOR_TOP) {
            // manage borders
            manageBorders(cell, uiParams, 0, 1);
            // show a border on the top
            cell.showBorders(false, true, false, false);

            // manage empty part of the cell
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getEmpty().getLayoutParams();
            params.height = marginSize;

            cell.getEmpty().setLayoutParams(params);

        } else if (typeView == TypeView.EMPTY) {
            // hide borders
            cell.showBorders(false, false, false, false);
        }
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        // Parameters are built for the widget's group, so every cell in the same group shares one
        // look.
        return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getGroupId());
    }
}
