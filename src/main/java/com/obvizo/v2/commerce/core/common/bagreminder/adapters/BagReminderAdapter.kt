/*
 * Feeds the bag reminder list. It keeps bag entries with a positive quantity, sorts them by
 * creation date and shows one BagReminderItemIndicator per entry in a single-column linear list.
 * It also records their variants in the same order for getListVariants.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import java.util.Collections

class BagReminderAdapter(c: Context, sectionId: String?) : GBBaseRecyclerAdapter<GBBagVariant>(c, sectionId) {

    private var listVariants: List<GBVariant>? = null

    /**
     * Sorts by createdAt in ascending order. Entries without createdAt come before dated ones, and
     * two undated entries compare equal.
     */
    private val BAG_COMPARATOR = Comparator<GBBagVariant> { a, b ->
        if (a.createdAt != null && b.createdAt != null) {
            a.createdAt.compareTo(b.createdAt)
        }
        else if (a.createdAt != null) {
            1
        } else if (b.createdAt != null) {
            -1
        }
        else {
            0
        }
    }

    fun getListVariants(): List<GBVariant>? {
        return listVariants
    }

    override fun addListData(listData: List<GBBagVariant>?, cleanListBefore: Boolean) {
        val listIndicators: MutableList<GBRecyclerViewIndicator<*, *, *>> = ArrayList()
        // The variant list is replaced on every call, so it holds only the latest data even when
        // cleanListBefore is false.
        listVariants = ArrayList<GBVariant>()
        var listBag = listData as List<GBBagVariant>?
        val bagListToDisplay = mutableListOf<GBBagVariant>()
        listBag?.forEach {bag ->
            if (bag.quantity > 0) bagListToDisplay.add(bag)
        }
        if (!bagListToDisplay!!.isEmpty()) {
            // Collections.sort is stable, so entries with equal or missing dates keep their input
            // order.
            Collections.sort(bagListToDisplay, BAG_COMPARATOR)
            bagListToDisplay.forEach { bag ->
                listIndicators.add(BagReminderItemIndicator(bag))
                (listVariants as ArrayList<GBVariant>).add(bag.variant)
            }
        }
        addGBListIndicators(listIndicators, cleanListBefore)
    }


    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }
}
