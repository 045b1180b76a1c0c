/*
 * Grid-style catalog list: it supplies a grid adapter, requests the next page three items before
 * the end, and pads every side with the commerce list padding dimension, adding the navbar height
 * at the top. newInstance records a select-content stat for the section's collection and passes
 * the section id in the fragment arguments.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListGridAdapter;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

public class CatalogListGridFragment extends CatalogBaseListFragment {

	private static final String TAG = CatalogListCardFragment.class.getSimpleName();
	
	// Public NewInstance
	public static CatalogBaseListFragment newInstance( String sectionId )
	{
		// As in the card list, the stat is recorded when the fragment is built.
		if(StatsManager.getInstance().getCommerceStatsManager() != null)
			StatsManager.getInstance().getCommerceStatsManager().trackSelectContent(
					StatsManager.ContentType.COLLECTION.name(), Settings.getGbsettingsSectionsCommercesource(sectionId).getCollectionId()
			);

		CatalogListGridFragment fragment = new CatalogListGridFragment();
		
		Bundle args = new Bundle();
		args.putString( "sectionId", sectionId );
        fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected CatalogListGridAdapter generateAdapter() {
		return new CatalogListGridAdapter(getContext(), this.mSectionId);
	}

	@Override
	int getNumberItemsUntilLoad() {
		// Three items of look-ahead: with 30 items, paging starts when position 27 is the last
		// visible one.
		return 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Recomputed whenever the navbar height changes; with a height of 56 and a padding of 12,
		// the top is 68 and the other sides are 12. The view lifecycle owner drops this observer
		// along with each destroyed view.
		mNavbar.getNavbarHeightLiveData().observe(getViewLifecycleOwner(), height -> {
			int top = height + getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
			int bottom = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
			int right = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
			int left = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);

			setTemplateMargins(left, top, right, bottom);
		});
		return view;
	}

	@Override
	protected RecyclerView.ItemDecoration[] getRecyclerItemDecoration() {
		return null; // Override to disable the ItemDecorations set by default
	}
}
