package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

import java.util.List;

/**
 * The list of the cells of a banner widget (GBWidgetBannerItem), one indicator per cell from the
 * widgets factory, in the orientation of its configs. It remembers whose cells it holds.
 */
public class WidgetBannerRecyclerViewAdapter extends GBBaseRecyclerAdapter<GBWidgetItem> {

    /**
     * Starts as "" and is never null, so callers can compare it with equals without a null check.
     */
    private String mCurrentWidgetId = "";

    public WidgetBannerRecyclerViewAdapter(Context context, GBBaseAdapterConfigs configs, String sectionId) {
        super(context, configs, sectionId);
        // A tap on a cell runs its item's click.
        setOnClickRecyclerAdapterViewListener((view, indicator, position) -> {
            // Only a GBCellConfigItem that has a click listener reacts to a tap; a tap on any
            // other cell does nothing.
            if (indicator.getObjectData() instanceof GBCellConfigItem && ((GBCellConfigItem) indicator.getObjectData()).getClickListener() != null) {
                ((GBCellConfigItem) indicator.getObjectData()).getClickListener().onClick(view);
            }
        });
    }

    public String getCurrentWidgetId() {
        return mCurrentWidgetId;
    }

    public void setCurrentWidgetId(String widgetId) {
        // A null id is stored as "", which keeps the field non-null.
        mCurrentWidgetId = widgetId != null ? widgetId : "";
    }

    @Override
    public void addListData(List<GBWidgetItem> listData, boolean shouldClearExistingData) {
        // Cells that no factory knows are dropped, so the adapter may hold fewer indicators than
        // there are items.
        addGBListIndicators(WidgetsFactory.createIndicators(listData), shouldClearExistingData);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        // The banner's cells sit one after another in a single linear list, so there is one
        // column.
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }
}
