/*
 * Binds event items to VisualCardMetaCell views in a recycler list. getViewCell creates a new
 * cell, and initCell sizes it from the config item and prepares it through EventVisualCardsFiller.
 * refreshCell runs on each bind and sets the picture, text, date bullet and bookmark state. The
 * bookmark icon follows favorite changes through one LiveData observer per cell. That observer is
 * kept in a class-wide map keyed by the cell view, so the next bind of the same view can
 * unregister it.
 */
package com.obvizo.v2.core.events.list.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.fillers.CellContentFiller
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.events.list.fillers.EventVisualCardsFiller
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell.VisualCardMetaCellUIParameters
import com.obvizo.v2.data.SettingsConstants
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class EventVisualCardsIndicator(cellConfigItem: GBCellConfigItem) : UniversalIndicator<GBCellConfigItem, VisualCardMetaCellUIParameters, VisualCardMetaCell?>(cellConfigItem) {

    companion object {
        // Shared by every indicator of this class, as cells are recycled between items.
        private val bookmarkObservers = WeakHashMap<View, WeakReference<Observer<Any?>>>()
    }

    override fun getViewCell(context: Context, parent: ViewGroup): VisualCardMetaCell {
        return VisualCardMetaCell(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<VisualCardMetaCell?>?, uiParameters: VisualCardMetaCellUIParameters) {
        super.initCell(gbRecyclerViewHolder, uiParameters)
        // A cell without layout params is left unsized. Otherwise width and height come from the
        // config item's specific sizes, so every cell of this indicator gets the same fixed size.
        gbRecyclerViewHolder?.view?.let{
            val layoutParams = it.layoutParams
                layoutParams.width = cellConfigItem.specificWidth
                layoutParams.height  = cellConfigItem.specificHeight
            EventVisualCardsFiller(it).initCell(cellConfigItem, uiParameters, false)
        }
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<VisualCardMetaCell?>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: VisualCardMetaCellUIParameters, position: Int, columnPosition: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)
        val cell = viewHolder?.view
        cell?.let{
            // Takes a local copy of the indicator's current item, which is then used for both the
            // event cast and the filler.
            val objectData = objectData
            val event = objectData._gbData as? GBEvent

            event?.let{
                // The extra-large thumbnail is loaded first, with the default bitmap as fallback,
                // before the text views are filled.
                cell.mMediaElementView.setPictureInSlideshow(it.xLargeThumbnailByDensity, uiParameters.mDefaultBitmap)
                EventVisualCardsFiller(cell).fillCellWithInfo(objectData, uiParameters)

                //Date indicators
                val bulletElement = Utils.getDateIndicatorsValues(it, uiParameters.mBulletDisplay)
                val bulletElementView = cell.mMediaElementView.mBulletElementView
                // The bullet is fed from the day_event, month_event and timeText entries. The last
                // flag is true only for HOUR display of an all-day event; for example, HOUR with
                // isAllDay false gives false.
                bulletElementView.setDateText(bulletElement["day_event"], bulletElement["month_event"], bulletElement["timeText"], uiParameters.mBulletDisplay == SettingsConstants.BulletDisplayType.HOUR && it.isAllDay)

                //Bookmark
                val showBookmark = uiParameters.mShowToolbar
                val bookmarkView = cell.mMediaElementView.mBookmarkView

                // The observer from the cell's previous bind is removed before a new one is
                // registered, tied to the cell's context lifecycle; the cast fails if the
                // context is not a LifecycleOwner.
                val favoriteLiveData = FavoritesManager.getFavoriteUpdateLiveData()
                // Without this removal, an observer from an earlier bind would keep setting this
                // cell's icon from a different event's favorite state, because it captured that
                // earlier event.
                bookmarkObservers.remove(cell)?.get()?.let { old -> favoriteLiveData.removeObserver(old) }
                if (showBookmark) {
                    cell.mMediaElementView.mBookmarkView.setIsBookmark(DataManager.instance().isFavorite(it))
                    // Captures the event of this bind and re-reads its favorite state on every
                    // update from FavoritesManager, whatever the emitted value.
                    val favoriteObserver = Observer<Any?> { _ ->
                        cell.mMediaElementView.mBookmarkView.setIsBookmark(DataManager.instance().isFavorite(it))
                    }
                    bookmarkObservers[cell] = WeakReference(favoriteObserver)
                    favoriteLiveData.observe(cell.context as LifecycleOwner, favoriteObserver)

                    // Each tap first triggers the ACTIONTOOLBAR feedback, then toggles the
                    // favorite and updates the icon at once. A new favorite is stored with the
                    // uiParamsHelper id.
                    cell.mMediaElementView.mBookmarkView.setOnClickListener {v ->
                        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, v)
                        if (DataManager.instance().isFavorite(it)){
                            DataManager.instance().deleteFavorite(it)
                            cell.mMediaElementView.mBookmarkView.setIsBookmark(false)
                        }else{
                            DataManager.instance().addFavorite(it, uiParameters.uiParamsHelper.id)
                            cell.mMediaElementView.mBookmarkView.setIsBookmark(true)
                        }
                    }
                }
                // When the toolbar is hidden, the previous observer has already been removed above
                // and no new one is registered, so the hidden icon gets no updates.
                bookmarkView.visibility = if (showBookmark) View.VISIBLE else View.GONE
            }
        }
    }
}
