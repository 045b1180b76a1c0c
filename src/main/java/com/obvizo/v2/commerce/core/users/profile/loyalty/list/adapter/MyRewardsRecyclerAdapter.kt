/*
 * Turns a list of Reward objects into a single-column, linear recycler list. Each reward is
 * wrapped in a MyRewardsItemIndicator, and the base adapter receives those indicators.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.adapter

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.indicator.MyRewardsItemIndicator

class MyRewardsRecyclerAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<Reward>(context, sectionId) {

    override fun addListData(listData: List<Reward>?, cleanListBefore: Boolean) {
        //construct the list of indicators. In this recycler there will only be MyRewardsItemIndicator indicators
        val indicators = listData?.map { MyRewardsItemIndicator(it) }
        // A null listData builds no indicators, so nothing is added and the adapter keeps its
        // current content.
        indicators?.let {
            addGBListIndicators(it, true)
        }
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType =
        GBRecyclerLayoutManagerType.LINEAR_LAYOUT

    override fun getGBColumnsCount(): Int {
        return 1
    }
}
