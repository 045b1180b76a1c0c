/*
 * Displays catalog variants in a two-column grid. addListData wraps each variant in a grid-item
 * indicator and passes the list through reorderIndicators. The results are then handed to the base
 * adapter, which records the variants.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListGridItemIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public class CatalogListGridAdapter extends CatalogListBaseAdapter {
	
	public CatalogListGridAdapter(Context context, String adapterName) {
		super(context, adapterName);
	}

	@Override
	public void addListData(List<GBVariant> list, boolean shouldClearExistingData) {
		List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
		
		// A null list gives an empty batch, which is still passed on. With shouldClearExistingData
		// set, this empties the grid.
		if(list != null) {
			for(GBVariant variant : list) {
				indicators.add(new CatalogListGridItemIndicator(variant));
			}
		}

		indicators = reorderIndicators(indicators);
		
		addGBListIndicators(indicators, shouldClearExistingData);
	}

	/**
	 * Walks the indicators while tracking how much of the current row is filled, where 1 means a
	 * full row. An item that would overflow the row is swapped ahead of the item before it.
	 * Example with widths 0.5, 1.0, 0.5: A fills 0.5. B brings the total to 1.5, so it is inserted
	 * at index 0, giving B, A. The row resets to 0.5, C brings it to 1.0, and the result is B, A,
	 * C.
	 */
	private List<GBRecyclerViewIndicator> reorderIndicators(List<GBRecyclerViewIndicator> indicators) {
		List<GBRecyclerViewIndicator> orderedList = new ArrayList<>();
		float currentColumnSize = 0f;
		
		for (int i = 0; i < indicators.size(); i++)
		{
			// The Starting position in the next columns
			if(currentColumnSize >=  1f)
			{
				// Keeps only the overflow past a full row as the starting fill of the next row.
				currentColumnSize -= 1f;
			}
			
			currentColumnSize += indicators.get(i).getViewWidth();
			
			// Check if the indicator will be out of the column
			if (currentColumnSize > 1f)
			{
				// Switch the current indicator with the previous one
				orderedList.add(i-1, indicators.get(i));
			}
			else
			{
				orderedList.add(indicators.get(i));
			}
		}

		return  orderedList;

	}
	
	@Override
	public GBRecyclerLayoutManagerType getLayoutManagerType() {
		return GBRecyclerLayoutManagerType.GRID_LAYOUT;
	}
	
	@Override
	public int getGBColumnsCount() {
		// Number of grid columns reported to the base adapter.
		return 2;
	}
}
