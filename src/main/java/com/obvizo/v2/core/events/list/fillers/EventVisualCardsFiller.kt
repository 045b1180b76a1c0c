/*
 * Fills an event visual card's text views from a cell config item whose data is a GBEvent. It sets
 * an optional top line with the formatted event hour, the title (styled as premium for
 * subscription items), an optional bottom line built from a tag template, and an optional address.
 * Each optional view is set to VISIBLE or GONE on every fill, so a recycled cell never shows text
 * left over from an earlier item.
 */
package com.obvizo.v2.core.events.list.fillers

import android.view.View
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.fillers.VisualCardsFiller
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell

class EventVisualCardsFiller(cell: VisualCardMetaCell) : VisualCardsFiller(cell) {
    override fun fillCellWithInfo(objectData: GBCellConfigItem, uiParams: VisualCardMetaCell.VisualCardMetaCellUIParameters, shouldInitUI: Boolean): VisualCardMetaCell? {
        // Returns null when the filler has no cell. Otherwise it returns the cell, after
        // re-initialising its UI first when shouldInitUI is true.
        mCell?.apply {
            if (shouldInitUI){initCell(objectData, uiParams, true)}

            var isInfoTopVisible = false
            var isInfoBottomVisible = false
            var isDateVisible = false

            val event = objectData._gbData as? GBEvent

            // If the item's data is not a GBEvent, no view is changed here and the cell is
            // returned as the previous bind left it.
            event?.let {
                //Date
                if (uiParameters.mShowDate) {
                    val eventDate = Utils.getEventFormattedHour(it, uiParameters.mBulletDisplay)
                    if (Utils.isStringValid(eventDate)){
                        mInfoTop.text = eventDate
                        isInfoTopVisible = true
                    }
                }
                mInfoTop.visibility = if(isInfoTopVisible) View.VISIBLE else View.GONE

                //Title
                val contentText = it.title
                // Subscription items pass the title font size along with the text; other items
                // pass only the text.
                if (it.isAvailableForSubscription) {
                    mTitleView.configurePremiumItem(uiParameters.mTitleFont.size, contentText, false)
                } else {
                    mTitleView.configurePremiumItem(contentText, false)
                }

                //Info Bottom
                val infoBottomTemplate = uiParameters.mInfosBottomTemplate
                // The bottom line needs both the show flag and a valid template; otherwise it
                // stays hidden.
                if (uiParameters.mShowInfosBottom && Utils.isStringValid(infoBottomTemplate)) {
                    // Tags in the template are replaced from this event, and the line stays hidden
                    // if the result is not a valid string.
                    val infoText = it.replaceTagsInString(infoBottomTemplate)
                    if (Utils.isStringValid(infoText)){
                        mInfoBottom.text = infoText
                        isInfoBottomVisible = true
                    }
                }
                mInfoBottom.visibility = if(isInfoBottomVisible) View.VISIBLE else View.GONE

                //Address
                if (uiParameters.mShowAddress && Utils.isStringValid(it.address)) {
                    mAddressView.setAddressText(it.address)
                    // Despite its name, isDateVisible governs only the address view's visibility.
                    isDateVisible = true
                }
                mAddressView.visibility = if(isDateVisible) View.VISIBLE else View.GONE
            }
            return this
        }
        return null
    }
}
