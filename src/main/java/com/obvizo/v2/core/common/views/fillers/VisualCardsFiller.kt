/*
 * Base filler for visual card cells. On init it optionally builds the cell's UI from the given
 * parameters, then applies the cell's thumbnail format using the item's specific width.
 */
package com.obvizo.v2.core.common.views.fillers

import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell

abstract class VisualCardsFiller (cell: VisualCardMetaCell):
        CellContentFiller<VisualCardMetaCell,GBCellConfigItem,VisualCardMetaCell.VisualCardMetaCellUIParameters>(cell){
    override fun initCell(
            objectData: GBCellConfigItem,
            uiParams: VisualCardMetaCell.VisualCardMetaCellUIParameters,
            shouldInitUI: Boolean,
    ) {
        super.initCell(objectData, uiParams, shouldInitUI)
        // Skips all work if the weakly held cell has already been collected.
        mCell?.let { it ->
            if (shouldInitUI) it.initUI(uiParams)
            it.mMediaElementView

            it.applyThumbFormat(it.uiParameters, objectData.specificWidth)

        }


    }


}
