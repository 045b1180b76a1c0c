/*
 * Shows a checkout title as a list cell. All of its content comes from the UIParams passed at
 * construction. initCell applies the background colour, font and bottom padding for the section.
 * refreshCell only sets the title text.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutTitleView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * Indicator for recyclerviews cells to display a title of the checkout.
 */
class CommerceCheckoutTitleIndicator(dataObject: UIParams) :
    GBRecyclerViewIndicator<CommerceCheckoutTitleView, CommerceCheckoutTitleIndicator.UIParams, CommonListCellBaseUIParameters>(dataObject) {

    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutTitleView = CommerceCheckoutTitleView(context)

    /**
     * The section id in uiParams must be non-null, otherwise the !! throws.
     */
    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(
            uiParams?.mSectionId!!,
            objectData.backgroundColor,
            objectData.titleFont,
            objectData.paddingBottom
        )
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // Each refresh sets the same title, since objectData does not change after construction.
        viewHolder?.view?.titleTextView?.text = objectData.title
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        CommonListCellBaseUIParameters().generateParameters(sectionId)

    /**
     * Returns false for every instance, so this indicator always reports its view as not reusable.
     */
    override fun isViewAllowedReuse() = false

    /**
     * paddingBottom is -1 when no value is passed.
     */
    data class UIParams(
        val backgroundColor: Int,
        val titleFont: GBSettingsFont,
        val title: String,
        val paddingBottom: Int = -1
    )

}
