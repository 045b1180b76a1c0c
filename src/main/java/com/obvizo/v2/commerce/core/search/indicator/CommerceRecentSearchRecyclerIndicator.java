/*
 * Supplies the recycler framework with one row per search term. Each row creates its cell view,
 * styles it through initUI with the params the framework hands over, and writes the term's text
 * when the row is bound. getUIParameters ignores the section id and returns the params given at
 * construction, so every section gets the same styling.
 */
package com.obvizo.v2.commerce.core.search.indicator;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView.SearchCellUIParams;

/**
 * Binds one recent search term to a CommerceRecentSearchCellView row, styled with the params the
 * list was built with.
 */
public class CommerceRecentSearchRecyclerIndicator extends GBRecyclerViewIndicator<CommerceRecentSearchCellView, String, SearchCellUIParams> {

    private final SearchCellUIParams mSearchCellUIParams;

    public CommerceRecentSearchRecyclerIndicator(String term, SearchCellUIParams searchCellUIParams) {
        super(term);
        // The params are kept as given and are not copied, so changes made to them later show in
        // rows styled afterwards.
        mSearchCellUIParams = searchCellUIParams;
    }

    @Override
    public CommerceRecentSearchCellView getViewCell(Context context, ViewGroup parent) {
        return new CommerceRecentSearchCellView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CommerceRecentSearchCellView> holder, SearchCellUIParams uiParameters) {
        holder.getView().initUI(uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CommerceRecentSearchCellView> holder, GBBaseRecyclerAdapter adapter, SearchCellUIParams uiParameters, int position, int column) {
        // Only the text is set here. The term is the object that was passed to super in the
        // constructor.
        holder.getView().getSearchTextview().setText(getObjectData());
    }

    @Override
    public SearchCellUIParams getUIParameters(String sectionId) {
        return mSearchCellUIParams;
    }
}
