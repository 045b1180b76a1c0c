/*
 * Binds one legal-link row of a widget list to a WCommerceLegalCell. getViewCell creates the cell,
 * and initCell styles it from parameters that getUIParameters builds from the item's group id.
 * refreshCell then fills in the title and applies margins, borders and corners for the row's
 * position. The item data is read through getObjectData as a GBWidgetListNavigation.
 */
package com.obvizo.v2.commerce.core.widgets.legal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;

/**
 * Indicator for one row of the legal widget; it binds a GBWidgetListNavigation item to a
 * WCommerceLegalCell.
 */
public class GBWidgetCommerceLegalIndicator extends WidgetBaseIndicator {

    public GBWidgetCommerceLegalIndicator(GBWidgetItem gbWidgetItem) {
        super(gbWidgetItem);
    }

    @Override
    public WCommerceLegalCell getViewCell(Context context, ViewGroup viewGroup) {
        return new WCommerceLegalCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiInfos) {
        // The cast holds because getViewCell always creates a WCommerceLegalCell for this
        // indicator.
        WCommerceLegalCell cell = (WCommerceLegalCell) holder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters)uiInfos);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder,adapter,uiParameters,position,column);
        WCommerceLegalCell cell = (WCommerceLegalCell) holder.itemView;
        manageMargins(cell,uiParameters);
        manageBorders(cell,uiParameters);
        // Only the last row hides its separator, so the list ends without a trailing line below
        // the final link.
        cell.getTextView().setText(getObjectData().getGbLinkNavigation().getTitle());
        if(getObjectData().isLastItem())
            cell.getSeparator().setVisibility(View.GONE);
        manageWidgetCorners(cell,uiParameters);
    }

    @Override
    public WCommerceLegalCell.WCommerceLegalUIParameters getUIParameters(String sectionId) {
        // Styling is read from the widget group's settings, keyed by the item's group id, so every
        // row of one group shares the same fonts, colors and margins.
        return new WCommerceLegalCell.WCommerceLegalUIParameters().generateWidgetParameters(sectionId,getObjectData().getGroupId());
    }

    @Override
    public GBWidgetListNavigation getObjectData() {
        // Narrows the stored item to GBWidgetListNavigation; the title, last-item flag and group
        // id used above are all read through this override.
        return (GBWidgetListNavigation) super.getObjectData();
    }
}
