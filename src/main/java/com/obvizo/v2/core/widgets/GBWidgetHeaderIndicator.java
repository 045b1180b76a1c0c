/*
 * Draws a widget's header cell with the widget's title. initCell styles the cell once, taking the
 * background color and title font from the widget settings for the item's group id. refreshCell
 * sets the title text from the same settings and applies margins, borders and corners.
 */
package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetHeaderCell;

/**
 * Indicator of a widget's header: the widget's title, in the header's font.
 */
@SuppressWarnings("rawtypes")
public class GBWidgetHeaderIndicator extends WidgetBaseIndicator {

    public GBWidgetHeaderIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WidgetHeaderCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParameters) {
        WidgetHeaderCell cell = (WidgetHeaderCell) holder.itemView;
        cell.initUI((WidgetCommonBaseUIParameters) uiParameters);
        // Settings are keyed by the group id, so every header of one widget gets the same
        // background and font.
        cell.getWidgetContent().setBackgroundColor(WidgetsSettings.getGbsettingsWidgetsHeaderBackgroundcolor(widgetItem.getGroupId()));
        cell.getTitle().setGBSettingsFont(WidgetsSettings.getGbsettingsWidgetsHeaderTitlefont(widgetItem.getGroupId()));
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder, adapter, uiParameters, position, column);
        WidgetHeaderCell cell = (WidgetHeaderCell) holder.itemView;
        // Set on each refresh rather than in initCell, so the text follows the settings for the
        // item bound at that moment.
        cell.getTitle().setText(WidgetsSettings.getGbsettingsWidgetsTitle(widgetItem.getGroupId()));
        manageMargins(cell, uiParameters);
        manageBorders(cell, uiParameters);
        manageWidgetCorners(cell, uiParameters);
    }
}
