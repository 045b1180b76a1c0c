/*
 * Catalog list adapter that wraps each GBVariant in a CatalogListGrenadineClassicIndicator and
 * shows them in a single-column linear list.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListGrenadineClassicIndicator
import com.obvizo.v2.core.data.commerce.models.GBVariant

class CatalogListGrenadineClassicAdapter(c: Context, sectionId: String) : CatalogListBaseAdapter(c, sectionId) {

    override fun addListData(listData: List<GBVariant>?, cleanListBefore: Boolean) {
        val listIndicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
        // A null list adds no indicators, but an empty list is still passed on together with
        // cleanListBefore.
        listData?.forEach { listIndicators.add(CatalogListGrenadineClassicIndicator(it)) }
        addGBListIndicators(listIndicators, cleanListBefore)
    }

    override fun getLayoutManagerType() = GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT

    /**
     * One column matches the linear layout manager type above.
     */
    override fun getGBColumnsCount() = 1
}
