/*
 * Fills a visual card cell with one map's data: an optional top info line, the title, an optional
 * bottom info line and an address. Each info line comes from a template in the cell's UI
 * parameters with the map's tags replaced. A line is shown only if its switch is on, the template
 * is valid and the replaced text is valid; otherwise its view is set to GONE. When shouldInitUI is
 * true the cell is set up through initCell before filling, and the same cell is returned either
 * way.
 */
package com.obvizo.v2.core.maps.list.fillers

import android.view.View
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.v2.core.common.views.fillers.VisualCardsFiller
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell

class MapVisualCardsFiller(cell: VisualCardMetaCell) :
    VisualCardsFiller(cell) {

    /**
     * Holds the parameters from the latest fillCellWithInfo call, while the filling itself reads
     * cell.uiParameters.
     */
    private lateinit var uiParams: VisualCardMetaCell.VisualCardMetaCellUIParameters

    override fun fillCellWithInfo(
        objectData: GBCellConfigItem,
        uiParams: VisualCardMetaCell.VisualCardMetaCellUIParameters,
        shouldInitUI: Boolean
    ): VisualCardMetaCell? {
        this.uiParams = uiParams
        mCell?.let { cell ->
            if (shouldInitUI) {
                initCell(
                    objectData,
                    uiParams,
                    true
                )
            }
            // If the item's data is not a GBMaps, the cell gets only the optional init and is
            // still returned unfilled.
            val mapData = objectData._gbData as? GBMaps
            mapData?.let { map ->
                var filledTop =
                    false
                // filledTop stays false unless all three checks pass, so a template that resolves
                // to a blank string hides the line instead of showing an empty view.
                if (cell.uiParameters.mShowInfosTop) {
                    if (Utils.isStringValid(cell.uiParameters.mInfosTopTemplate)) {
                        val mInfoTopText =
                            map.replaceTagsInString(cell.uiParameters.mInfosTopTemplate)
                        if (Utils.isStringValid(mInfoTopText)) {
                            cell.mInfoTop.text = mInfoTopText
                            filledTop = true
                        }
                    }
                }
                cell.mInfoTop.visibility = if (filledTop) View.VISIBLE else View.GONE

                cell.mTitleView.let { mTitleView ->
                    if (map.isAvailableForSubscription) {
                        mTitleView.configurePremiumItem(
                            cell.uiParameters.mTitleFont.size,
                            map.title,
                            false
                        )
                    } else {
                        mTitleView.configurePremiumItem(map.title, false)
                    }
                }
                val infosBottomTemplate =
                    cell.uiParameters.mInfosBottomTemplate
                var filledBottom =
                    false
                if (cell.uiParameters.mShowInfosBottom) {
                    if (Utils.isStringValid(infosBottomTemplate)) {
                        val mInfoBottomText = map.replaceTagsInString(infosBottomTemplate)
                        if (Utils.isStringValid(mInfoBottomText)) {
                            cell.mInfoBottom.text = mInfoBottomText
                            filledBottom = true
                        }
                    }
                }
                cell.mInfoBottom.visibility =
                    if (filledBottom) View.VISIBLE else View.GONE
                cell.mAddressView.let { mAddressView ->
                    val showAddressView: Boolean =
                        cell.uiParameters.mShowAddress && Utils.isStringValid(
                            map.address
                        )
                    if (showAddressView) {
                        mAddressView.setAddressText(map.address)
                    }
                    mAddressView.visibility = if (showAddressView) View.VISIBLE else View.GONE
                }
            }
        }

        return mCell
    }
}
