/*
 * Card-style catalog list: it supplies a card adapter, requests the next page two items before the
 * end, and pads the list with the section's commerce design margins plus the navbar height at the
 * top. newInstance records a select-content stat for the section's collection and passes the
 * section id in the fragment arguments.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListCardAdapter;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public class CatalogListCardFragment extends CatalogBaseListFragment {

    public static CatalogBaseListFragment newInstance(String sectionId) {
        // The stat is recorded when the fragment is built, before it is shown.
        if(StatsManager.getInstance().getCommerceStatsManager() != null)
            StatsManager.getInstance().getCommerceStatsManager().trackSelectContent(
                    StatsManager.ContentType.COLLECTION.name(), Settings.getGbsettingsSectionsCommercesource(sectionId).getCollectionId()
            );

        CatalogListCardFragment fragment = new CatalogListCardFragment();

        Bundle args = new Bundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected CatalogListCardAdapter generateAdapter() {
        return new CatalogListCardAdapter(getContext(), this.mSectionId);
    }

    @Override
    int getNumberItemsUntilLoad() {
        // With this distance, a list of 10 cards starts loading the next page when position 8 is
        // the last visible one.
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Observed with the view lifecycle owner, so the observer registered on each onCreateView
        // is dropped when that view is destroyed. The top padding clears the navbar: a height of
        // 56 with a top margin of 8 gives 64, and the other sides use the design margins as they
        // are.
        mNavbar.getNavbarHeightLiveData().observe(getViewLifecycleOwner(), height -> {
            GBMargin margins = DesignSettings.getGbsettingsSectionsDesignMargin(mSectionId, DesignSettings.DesignType.COMMERCE, true);
            int top = height + margins.getMarginTop();
            int bottom = margins.getMarginBottom();
            int right = margins.getMarginRight();
            int left = margins.getMarginLeft();

            setTemplateMargins(left, top, right, bottom);
        });
        return view;
    }

    @Override
    protected RecyclerView.ItemDecoration[] getRecyclerItemDecoration() {
        return null; // Override to disable the ItemDecorations set by default
    }
}
