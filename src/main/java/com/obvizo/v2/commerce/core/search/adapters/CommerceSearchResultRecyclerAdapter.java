package com.obvizo.v2.commerce.core.search.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.search.indicator.CommerceSearchIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for search results, two columns, rebuilding its indicator list on every load.
 */
public class CommerceSearchResultRecyclerAdapter extends CatalogListBaseAdapter{

    public CommerceSearchResultRecyclerAdapter(Context context, String sectionId) {
        super(context, sectionId);
    }

    /**
     * add ListData from an external list
     */
    @Override
    public void addListData(List<GBVariant> listData, boolean isAddData)
    {
        List<GBRecyclerViewIndicator> gbRecyclerViewIndicators = new ArrayList<>();
        // For a fresh page the existing indicators are kept and new ones appended; with isAddData
        // true the list starts empty. The final call always passes true, so the merged list is
        // what gets shown.
        if(!isAddData){
            gbRecyclerViewIndicators = getGBListRecycleViewIndicatores();
        }
        if (listData != null)
            for(GBVariant variant : listData)
            {
                gbRecyclerViewIndicators.add(new CommerceSearchIndicator(variant));
            }
        gbRecyclerViewIndicators = reorderIndicators(gbRecyclerViewIndicators);
        addGBListIndicators(gbRecyclerViewIndicators,true);
    }

    /**
     * Moves an item one slot earlier when it would overflow a row of width 1. Example with widths
     * 0.5, 1, 0.5: rowFill goes 0.5, then 1.5, so the full-width item is inserted at index 0, before the
     * half item, and the last 0.5 follows. If the first item alone is wider than 1, i-1 is -1 and
     * add throws.
     */
    private List<GBRecyclerViewIndicator> reorderIndicators(List<GBRecyclerViewIndicator> currentIndicators){
        List<GBRecyclerViewIndicator> result = new ArrayList<>();
        float rowFill = 0;
        for (int i = 0; i<currentIndicators.size(); i++){
            // rowFill carries the fill of the current row; subtracting 1 starts the next row while
            // keeping any overflow.
            if (rowFill >= 1){
                rowFill = rowFill-1;
            }
            rowFill= rowFill+ currentIndicators.get(i).getViewWidth();
            if (rowFill >1){
                result.add(i-1, currentIndicators.get(i));
            } else {
                result.add(currentIndicators.get(i));
            }
        }
        return result;
    }

    /**
     * Only CommerceSearchIndicator entries are returned, so positions here match adapter positions
     * only while no other indicator type is present.
     */
    public List<GBVariant> getListResultItems()
    {
        List<GBVariant> listData = new ArrayList<>();
        List<GBRecyclerViewIndicator> gbRecyclerViewIndicators = getGBListRecycleViewIndicatores();
        for (GBRecyclerViewIndicator indicator : gbRecyclerViewIndicators){
            if (indicator instanceof CommerceSearchIndicator)
                listData.add(((CommerceSearchIndicator)indicator).getObjectData());
        }
        return listData;
    }

    /**
     * Called when you want to set the grid layout manager
     */
    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 2;
    }
}
