/*
 * Binds the checkout order recap cell to a LiveData of the order. initCell passes only the section
 * id from the generic list-cell parameters to the view. refreshCell hands the view whatever order
 * value the LiveData holds at that moment, without observing it.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * Checkout order recap indicator
 */
class CommerceCheckoutOrderRecapIndicator(dataObject: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutOrderRecapView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {


    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutOrderRecapView {
        return CommerceCheckoutOrderRecapView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        // LiveData.value is null until a value is set, and it is passed through unchecked, so
        // updateContent can receive null.
        viewHolder?.view?.updateContent(objectData.value)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
