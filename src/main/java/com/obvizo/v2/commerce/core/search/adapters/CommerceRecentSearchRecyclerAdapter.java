/*
 * Feeds a single-column linear list of recent search terms. Each non-empty string becomes a
 * CommerceRecentSearchRecyclerIndicator that shares one SearchCellUIParams object. On each bind,
 * the cell's delete view gets a click listener that hands the term back through
 * OnDeleteClickListener.
 */
package com.obvizo.v2.commerce.core.search.adapters;

import android.content.Context;
import android.view.View;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.search.indicator.CommerceRecentSearchRecyclerIndicator;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;

import java.util.ArrayList;
import java.util.List;

public class CommerceRecentSearchRecyclerAdapter extends GBBaseRecyclerAdapter<String> {

    /**
     * One instance is shared by every indicator this adapter creates.
     */
    private CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;

    private OnDeleteClickListener onDeleteClickListener;

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    public CommerceRecentSearchRecyclerAdapter(Context context, String sectionId, CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams, OnDeleteClickListener onDeleteClickListener) {
        super(context,sectionId);

        this.searchCellUIParams = searchCellUIParams;
        // This writes into the caller's object, so every indicator built from it sees the section
        // id. A null params object throws here.
        searchCellUIParams.sectionId = sectionId;

        this.onDeleteClickListener = onDeleteClickListener;
    }

    /**
     * add ListData from an external list
     */
    @Override
    public void addListData(List<String> listData, boolean isAddData)
    {

        List<GBRecyclerViewIndicator> gbRecyclerViewIndicators = new ArrayList<>();

        for(String str : listData)
        {
            // Null and empty strings are dropped, so ["shoes", "", null] yields one row. A null
            // listData throws in the loop.
            if (str != null && !str.isEmpty())
                gbRecyclerViewIndicators.add(new CommerceRecentSearchRecyclerIndicator(str,this.searchCellUIParams));
        }

        addGBListIndicators(gbRecyclerViewIndicators,isAddData);
    }

    @Override
    public void onBindViewHolder(final GBRecyclerViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);

        // Without a listener, this method attaches no delete handler.
        if (this.onDeleteClickListener == null)
            return;

        int indicatorPosition = getGBListIndicatorPosition(position);
        // A negative position means no indicator backs this row, so nothing is wired.
        if (indicatorPosition < 0)
            return;

        final GBRecyclerViewIndicator gbRecyclerViewIndicator = getGBRecycleViewIndicator(indicatorPosition);
        if(gbRecyclerViewIndicator instanceof CommerceRecentSearchRecyclerIndicator && holder.itemView instanceof CommerceRecentSearchCellView) {

            CommerceRecentSearchCellView cellView = (CommerceRecentSearchCellView) holder.itemView;

            View imageView = cellView.getDeleteView();

            // The handler is set again on every bind because holders are recycled. It captures
            // this row's indicator, so the term reported is the one currently shown.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClickListener.onDeletedClicked(v, ((CommerceRecentSearchRecyclerIndicator) gbRecyclerViewIndicator).getObjectData());
                }
            });
        }
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    /**
     * Receives the clicked delete view and the raw term string from the indicator.
     */
    public interface OnDeleteClickListener {
        void onDeletedClicked(View view, String term);
    }
}
