/*
 * Custom dropdown for choosing a delivery slot, built on the profile dropdown, that can mark
 * chosen positions as disabled. Callers set the disabled positions first with
 * setDisabledIndexList. Each refreshSpinnerElements call then builds a fresh
 * DeliverySlotDropdownCustomAdapter from the string list, the field font settings, the RTL flag
 * and those positions. It installs that adapter on the spinner and selects the default entry if
 * that index is in range.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import com.obvizo.v2.R
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.core.common.views.GBSpinner

/**
 * Display an UI dropdown to pick an existing delivery slot
 */
class GBDeliverySlotDropdown : GBProfileDropdown, GBSpinner.OnSpinnerEventsListener {
    /**
     * Positions the adapter should treat as disabled. The list is handed to every adapter built in
     * refreshSpinnerElements, so it must be set before that call to take effect.
     */
    private var mDisabledIndexList = ArrayList<Int>()

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    /**
     * Replaces the whole disabled set rather than merging into it. Returns this so the call can be
     * chained before the elements are loaded.
     */
    fun setDisabledIndexList(disabledIndexes: MutableList<Int>) : GBDeliverySlotDropdown {
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
        return this
    }

    override fun refreshSpinnerElements(elementsList: List<String>, defaultChoice: Int) {
        val list = ArrayList<String>(elementsList)
        // mChoices gets its own copy, separate from the list given to the adapter.
        mChoices = ArrayList(elementsList)

        mAdapter = DeliverySlotDropdownCustomAdapter(
                context, R.layout.gb_spinner_dropdown_item, list,
                mUIParams.mFieldTextFont.color, mUIParams.mFieldTextFont.size,
                mUIParams.mFieldTextFont.typeFace, true, mUIParams.mIsRtl
        ).setDisabledIndexList(mDisabledIndexList)
        mSpinner.adapter = mAdapter

        // Out-of-range defaults are ignored and the spinner keeps its own selection. For example,
        // -1 means no default, and 3 with only 3 items is skipped.
        if(defaultChoice > -1 && defaultChoice < mSpinner.count)
            mSpinner.setSelection(defaultChoice)
    }
}
