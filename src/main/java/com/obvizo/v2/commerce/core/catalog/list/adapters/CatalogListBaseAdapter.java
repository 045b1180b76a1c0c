/*
 * Keeps a list of catalog variants beside the indicators that a recycler adapter displays. It
 * mirrors each batch that is passed to addGBListIndicators, so subclasses and callers can read the
 * variants through getListVariants. Subclasses turn variants into indicators and pick the layout.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public abstract class CatalogListBaseAdapter extends GBBaseRecyclerAdapter<GBVariant> {

	/*************************** Members Variables ****************************/

	private List<GBVariant> listVariants;

	/**
	 * Stored for the rows to use. Replacing it rebinds every row.
	 */
	private GBCommerceBaseInfos commerceBaseInfos;

	/*************************** Accessors & Mutators *************************/

	public void setCommerceBaseInfos(GBCommerceBaseInfos baseInfos) {
		this.commerceBaseInfos = baseInfos;
		notifyDataSetChanged();
    }

	/*************************** Public Methods *******************************/

	public CatalogListBaseAdapter(Context context, String adapterName) {
		super(context, adapterName);
	}

	@Override
    public synchronized void addGBListIndicators(List<GBRecyclerViewIndicator> indicators, boolean shouldClearExistingData) {
		super.addGBListIndicators(indicators, shouldClearExistingData);
		
		// The list is rebuilt on each call, so it holds only the latest batch, whatever
		// shouldClearExistingData says. It stays null until the first call.
		listVariants = new ArrayList<>();
		
		for(GBRecyclerViewIndicator indicator : indicators) {
			// Every indicator's object data must be a GBVariant, or this cast throws.
			listVariants.add((GBVariant) indicator.getObjectData());
		}
	}

	public List<GBVariant> getListVariants() {
		return listVariants;
	}
}
