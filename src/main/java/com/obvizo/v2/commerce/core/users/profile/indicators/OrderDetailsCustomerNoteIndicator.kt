/*
 * Shows an order's customer note as one row of a recycler list. getViewCell builds the cell,
 * initCell passes it the section's UI parameters, and refreshCell fills in the localized title and
 * the note text, then shows the divider.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class OrderDetailsCustomerNoteIndicator(dataObject: GBOrder) :
    GBRecyclerViewIndicator<OrderDetailCustomerNoteCell, GBOrder, OrderUIParameters>(dataObject) {

    override fun getViewCell(context: Context?, parent: ViewGroup?): OrderDetailCustomerNoteCell {
        return OrderDetailCustomerNoteCell(context)
    }

    /**
     * uiParameters is force-unwrapped, so a null value throws whenever the holder has a view. A
     * null holder or view skips the call.
     */
    override fun initCell(
        viewHolder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?,
        uiParameters: OrderUIParameters?
    ) {
        // Init our cell views with the UI parameters
        viewHolder?.view?.init(uiParameters!!)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: OrderUIParameters?,
        position: Int,
        columnPosition: Int
    ) {

        viewHolder?.view?.setCustomerNoteTitle(Languages.getCommerceOrderCustomerNoteTitle())
        // objectData is the GBOrder given to the constructor, so every bind shows that same
        // order's note.
        viewHolder?.view?.setCustomerNoteText(objectData.customerNote)

        viewHolder?.view?.showDivider(true)
    }

    /**
     * Builds a new parameter set for the given section on each call.
     */
    override fun getUIParameters(sectionId: String?): OrderUIParameters =
        OrderUIParameters().generateParameters(sectionId)
}
