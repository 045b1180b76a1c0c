/*
 * Wraps each variant of a page in a card item indicator and hands the batch to the base adapter's
 * addGBListIndicators, whose flag says whether existing rows are cleared first. The list is linear
 * with one column, so each variant gets one full-width row.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListCardItemIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Card layout of the catalog list: one full-width card per variant, in a single column.
 */
public class CatalogListCardAdapter extends CatalogListBaseAdapter {

	public CatalogListCardAdapter(Context context, String adapterName) {
		super(context, adapterName);
	}

	@Override
	public void addListData(List<GBVariant> list, boolean shouldClearExistingData) {
		List<GBRecyclerViewIndicator> indicators = new ArrayList<>();

		// A null list still reaches addGBListIndicators as an empty batch, with the same clear
		// flag.
		if(list != null) {
			for(GBVariant variant : list) {
				indicators.add(new CatalogListCardItemIndicator(variant));
			}
		}

		addGBListIndicators(indicators, shouldClearExistingData);
	}

	@Override
	public GBRecyclerLayoutManagerType getLayoutManagerType() {
		return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
	}

	@Override
	public int getGBColumnsCount() {
		return 1;
	}
}
