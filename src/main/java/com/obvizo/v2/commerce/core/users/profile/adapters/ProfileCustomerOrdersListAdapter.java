/*
 * Feeds a single-column linear recycler list with orders. Each order that passes the status filter
 * is wrapped in a ProfileCustomerOrdersIndicator for the section and passed to the base adapter in
 * append or replace mode.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.ProfileCustomerOrdersIndicator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

public class ProfileCustomerOrdersListAdapter extends GBBaseRecyclerAdapter<GBOrder> {

    private GBCommerceBaseInfos commerceBaseInfos;

    public ProfileCustomerOrdersListAdapter(Context context, String sectionId) {
        super(context, sectionId);
    }

    @Override
    public void addListData(List<GBOrder> newList, boolean isAppendMode) {
        // Indicators are collected first and passed in one call, so empty input or a list that is
        // fully filtered out still reaches addGBListIndicators, as an empty list.
        List<GBRecyclerViewIndicator> mListOfcatalogIndicators = new ArrayList<GBRecyclerViewIndicator>();
        for (GBOrder order : newList) {
            if (shouldAddToList(order)) {
                ProfileCustomerOrdersIndicator catalogIndicator = new ProfileCustomerOrdersIndicator(order, mSectionId);
                mListOfcatalogIndicators.add(catalogIndicator);
            }
        }
        addGBListIndicators(mListOfcatalogIndicators, isAppendMode);
    }

    /**
     * Null orders and ONGOING or UNKNOWN statuses are dropped, and every other status is kept.
     * Example: one ONGOING, one null and one order with any other status yield a single indicator.
     */
    private boolean shouldAddToList(GBOrder order) {

        if (order == null)
            return false;

        switch (order.getStatusType()) {
            case ONGOING:
            case UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    public void setCommerceBaseInfos(GBCommerceBaseInfos commerceSettings) {
        // Setting it redraws every row through notifyDataSetChanged.
        commerceBaseInfos = commerceSettings;
        notifyDataSetChanged();
    }
}
