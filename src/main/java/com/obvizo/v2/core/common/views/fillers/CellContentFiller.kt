package com.obvizo.v2.core.common.views.fillers

import android.view.View
import java.lang.ref.WeakReference

/**
 * The [CellContentFiller] is responsible for filling the interface of a cell with a certain type of views.
 * The member [weakRefCell] holds a weak reference on the cell passed.
 * the member [mCell] is meant to give access to the [weakRefCell] without force unwrapping in subclasses
 *
 * The fillCellWithInfo method should be used to fill the UI of a cell with the config of the object data given.
 */

abstract class CellContentFiller<C : View, D, P>(cell: C) {
    private val weakRefCell = WeakReference<C>(cell)
    /**
     * This is null once the cell has been garbage collected, so subclasses must handle that case.
     */
    protected val mCell: C?
        get() =  weakRefCell.get()

    open fun initCell(objectData: D, uiParams: P, shouldInitUI: Boolean) {
    }

    abstract fun fillCellWithInfo(objectData: D, uiParams: P, shouldInitUI: Boolean = false): C?

}
