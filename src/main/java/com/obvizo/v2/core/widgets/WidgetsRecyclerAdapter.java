package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

import java.util.List;

/**
 * The list of a widgets section: the cells of its widgets, one after the other, on a grid of two
 * columns (a cell of span width 0.5 takes one of them).
 */
public class WidgetsRecyclerAdapter extends GBBaseRecyclerAdapter<GBWidgetItem> {

    public WidgetsRecyclerAdapter(Context context, String sectionId) {
        super(context, sectionId);
        // A tap on a cell runs its item's click.
        setOnClickRecyclerAdapterViewListener((view, indicator, position) -> {
            if (indicator.getObjectData() instanceof GBCellConfigItem && ((GBCellConfigItem) indicator.getObjectData()).getClickListener() != null) {
                ((GBCellConfigItem) indicator.getObjectData()).getClickListener().onClick(view);
            }
        });
    }

    @Override
    public void addListData(List<GBWidgetItem> listData, boolean shouldClearExistingData) {
        // Cells that no factory knows are dropped, so the adapter may hold fewer indicators than
        // there are items.
        addGBListIndicators(WidgetsFactory.createIndicators(listData), shouldClearExistingData);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        // A two-column grid: a cell of span 0.5 takes one column, and a cell of span 1 takes the
        // whole row.
        return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 2;
    }
}
