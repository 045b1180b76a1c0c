/*
 * Fills an immersive card cell from a widget item. getViewCell makes a bare ImmersiveCardMetaCell.
 * getUIParameters bundles the group's settings with a mapping that tells the cell which settings
 * font each text uses, plus flags for an address row (events) and a duration row (sounds).
 * refreshCell binds one item into the cell. The background picture loads asynchronously, and the
 * cell's tag holds the URL it should show, so a callback that arrives after the cell was rebound
 * to another item is ignored.
 */
package com.obvizo.v2.core.widgets.content

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.meta.immersive_card.ImmersiveCardMetaCell
import com.obvizo.v2.core.meta.immersive_card.ImmersiveCardMetaCell.ImmersiveCardMetaCellUIParameters
import com.obvizo.v2.core.widgets.GBWidgetItem

/**
 * A card of an immersive banner widget (an event or a podcast episode): the item's picture behind
 * its date and title, the event's address, the sound's length. A tap opens the item.
 */
class ContentImmersiveCardIndicator(widgetItem: GBWidgetItem) :
    UniversalIndicator<GBWidgetItem, ImmersiveCardMetaCellUIParameters, ImmersiveCardMetaCell>(widgetItem) {

    override fun getViewCell(context: Context, parent: ViewGroup?): ImmersiveCardMetaCell = ImmersiveCardMetaCell(context)

    override fun getUIParameters(sectionId: String?): ImmersiveCardMetaCellUIParameters =
        ImmersiveCardMetaCellUIParameters(
            cellConfigItem.groupId,
            UniversalWidgetUIParametersHelper(cellConfigItem.groupId, cellConfigItem.parentGroupSectionId),
            object : ImmersiveCardMetaCell.ImmersiveCardMetaMapping {
                // The cell asks this mapping for its fonts: the top info line takes the infos
                // font, the title the title font, the bottom info line the subtitle font and the
                // address the texts font.
                override fun getInfoTopFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mInfosFont
                override fun getTitleFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mTitleFont
                override fun getInfoBottomFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mSubtitleFont
                override fun getAddressFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont = uiParameters.mTextsFont
            },
            hasAddress = cellConfigItem._gbData is GBEvent,
            hasDuration = cellConfigItem._gbData is GBSound
        )

    override fun refreshCell(
        holder: GBRecyclerViewHolder<ImmersiveCardMetaCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: ImmersiveCardMetaCellUIParameters,
        position: Int,
        column: Int
    ) {
        super.refreshCell(holder, adapter, uiParameters, position, column)
        // With no holder, or with data that is not a GBItem, only the parent's binding runs.
        val view = holder?.view ?: return
        val item = objectData._gbData as? GBItem ?: return
        val imageUrl = item.xLargeThumbnailByDensity
        // Tagging before the request lets both callbacks compare against the latest URL. If the
        // cell is reused for item B while item A's image is still loading, A's callback finds B's
        // URL in the tag and returns.
        view.tag = imageUrl
        DataManager.instance().loadItemImageBitmap(imageUrl, object : DataManager.OnLoadItemImageBitmapListener {
            override fun onImageLoadFailed(url: String?) {
                if (view.tag != imageUrl) return
                // A failed load shows the parameters' default bitmap rather than leaving the
                // previous item's picture, and invalidate redraws the cell with the new
                // background.
                view.mImmersiveBackgroundHelper.backgroundBitmap = uiParameters.mDefaultBitmap
                view.invalidate()
            }

            override fun onImageLoaded(url: String?, bitmap: Bitmap?) {
                if (view.tag != imageUrl) return
                view.mImmersiveBackgroundHelper.backgroundBitmap = bitmap
                view.invalidate()
            }
        })
        view.mTitleView.configurePremiumItem(item.title, false)
        // The top line is the item's text for the [DATE] tag; when the item gives no text there,
        // the line is hidden rather than left as an empty row.
        val infos = item.replaceTagsInString("[DATE]")
        view.mInfoTop.text = infos
        view.mInfoTop.visibility = if (infos.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.mInfoBottom.visibility = View.GONE
        if (item is GBEvent) {
            view.mAddressView.setAddressText(item.address)
            // Only events set the address row, and an empty or missing address hides it.
            view.mAddressView.visibility = if (item.address.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        if (item is GBSound) {
            view.mDurationView.text = com.obvizo.v2.core.common.utils.Utils.convertMillisToDuration(item.lengthMillis)
        }
    }
}
