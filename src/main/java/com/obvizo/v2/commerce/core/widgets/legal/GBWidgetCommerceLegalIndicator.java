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
 * WLegaCommercelCell.
 */
public class GBWidgetCommerceLegalIndicator extends WidgetBaseIndicator {

    public GBWidgetCommerceLegalIndicator(GBWidgetItem gbWidgetItem) {
        super(gbWidgetItem);
    }

    @Override
    public WLegaCommercelCell getViewCell(Context context, ViewGroup viewGroup) {
        return new WLegaCommercelCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiInfos) {
        // The cast holds because getViewCell always creates a WLegaCommercelCell for this
        // indicator.
        WLegaCommercelCell cell = (WLegaCommercelCell) holder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters)uiInfos);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter indicator, CommonListCellBaseUIParameters prms, int position, int resourceId) {
        // The base refresh runs first so the margin, border and corner calls below work on a cell
        // the base class has already prepared.
        super.refreshCell(holder,indicator,prms,position,resourceId);
        WLegaCommercelCell cell = (WLegaCommercelCell) holder.itemView;
        manageMargins(cell,prms);
        manageBorders(cell,prms);
        cell.getTextView().setText(getObjectData().getGbLinkNavigation().getTitle());
        // The separator is only hidden, never shown again here, so a recycled cell that was once
        // the last item keeps it hidden.
        if(getObjectData().isLastItem())
            cell.getSeparator().setVisibility(View.GONE);
        manageWidgetCorners(cell,prms);
    }

    @Override
    public WLegaCommercelCell.WCommerceLegalUIParameters getUIParameters(String gbWidgetItemClassName) {
        // Parameters are keyed by the group id, so every row of one widget gets the same font,
        // colours and margins.
        return new WLegaCommercelCell.WCommerceLegalUIParameters().generateWidgetParameters(gbWidgetItemClassName,getObjectData().getGroupId());
    }

    @Override
    public GBWidgetListNavigation getObjectData() {
        return (GBWidgetListNavigation) super.getObjectData();
    }
}
