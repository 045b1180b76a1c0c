/*
 * Dropdown adapter for delivery slots that can disable chosen rows. Callers pass row positions to
 * setDisabledIndexList, which returns the adapter so the call can be chained. isEnabled reports a
 * row as unselectable when its position is in that list, and getDropDownView dims such rows to 40%
 * opacity while leaving the others fully opaque.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter

class DeliverySlotDropdownCustomAdapter(c: Context,
                                        itemLayoutResourceId: Int,
                                        objects: MutableList<String>,
                                        textColor: Int,
                                        textSize: Int,
                                        typeface: Typeface?,
                                        showArrow: Boolean,
                                        isRTL: Boolean): FormsDrowpdownCustomAdapter(c, itemLayoutResourceId, objects, textColor, textSize, typeface, showArrow, isRTL) {
    private val mDisabledIndexList = mutableListOf<Int>()

    /**
     * Replaces the previous list instead of adding to it. An empty list enables every row, and
     * indexes beyond the item count never match.
     */
    fun setDisabledIndexList(disabledIndexes: List<Int>): DeliverySlotDropdownCustomAdapter {
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
        return this
    }

    override fun isEnabled(position: Int): Boolean {
        // A linear scan over the disabled indexes, so a duplicate index has no extra effect.
        return !mDisabledIndexList.contains(position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = super.getDropDownView(position, convertView, parent)
        // Alpha is set in both cases because a recycled row view may still carry 0.4 from a
        // disabled row.
        v.alpha = if(isEnabled(position)) 1f else 0.4f
        return v
    }
}
