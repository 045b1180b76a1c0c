/*
 * Binds map items to visual card cells in a recycler list. Each new cell is sized from the config
 * item, and every refresh sets the picture, fills the text through MapVisualCardsFiller, sets the
 * distance and wires the bookmark toggle. A shared weak map tracks one favorites observer per
 * cell. When a cell is rebound to another item, the observer from its previous binding is removed
 * before a new one is added. The bookmark state is read from DataManager on each bind and again
 * whenever FavoritesManager's live data emits.
 */
package com.obvizo.v2.core.maps.list.indicators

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
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.maps.list.fillers.MapVisualCardsFiller
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class MapVisualCardsIndicator(cellConfigItem: GBCellConfigItem) :
    UniversalIndicator<GBCellConfigItem, VisualCardMetaCell.VisualCardMetaCellUIParameters, VisualCardMetaCell>(
        cellConfigItem
    ) {

    /**
     * Keys are weak so that collected cells drop out of the map, and values are weak so that the
     * map alone keeps no observer alive.
     */
    companion object {
        // Shared by every indicator of this class, as cells are recycled between items.
        private val bookmarkObservers = WeakHashMap<VisualCardMetaCell, WeakReference<Observer<Any?>>>()
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<VisualCardMetaCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters,
        position: Int,
        columnPosition: Int
    ) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)
        viewHolder?.view?.let { cell ->
            val mapData = objectData._gbData as? GBMaps
            mapData?.let { map ->
                cell.mMediaElementView.setPictureInSlideshow(
                    map.xLargeThumbnailByDensity,
                    uiParameters.mDefaultBitmap
                )

                MapVisualCardsFiller(cell).fillCellWithInfo(objectData, uiParameters)

                // When distance is disabled the view is not touched at all. The first argument is
                // false only for a subscription item that is not the full version. For example,
                // isAvailableForSubscription true and isFullVersion false gives false, while any
                // non-subscription item gives true.
                if (!uiParameters.mDistanceDisabled) {
                    cell.mMediaElementView.mDistanceView.setDistance(
                        !map.isAvailableForSubscription || map.isFullVersion,
                        map.distanceString
                    )
                }

                cell.mMediaElementView.mBookmarkView.let { bookmarkView ->
                    val showToolbar: Boolean = uiParameters.mShowToolbar
                    // Removing the old observer first stops a recycled cell from being updated
                    // with the favorite state of the map it showed before. This runs even when the
                    // toolbar is now hidden.
                    bookmarkObservers.remove(cell)?.get()?.let {
                        FavoritesManager.favoriteUpdateLiveData.removeObserver(it)
                    }
                    if (showToolbar) {
                        cell.mMediaElementView.mBookmarkView.setIsBookmark(
                            DataManager.instance().isFavorite(map)
                        )
                        // Keep the bookmark state in sync when favorites change elsewhere
                        val observer = Observer<Any?> { _ ->
                            cell.mMediaElementView.mBookmarkView.setIsBookmark(
                                DataManager.instance().isFavorite(map)
                            )
                        }
                        bookmarkObservers[cell] = WeakReference(observer)
                        // The cell's context must be a LifecycleOwner, or this cast throws
                        // ClassCastException. LiveData drops the observer by itself once that
                        // owner is destroyed.
                        FavoritesManager.favoriteUpdateLiveData.observe(
                            cell.context as LifecycleOwner,
                            observer
                        )
                        cell.mMediaElementView.mBookmarkView.setOnClickListener { v ->
                            ImmersiveFeedbackManager.performFeedback(
                                FeedbackConstants.FeedbackName.ACTIONTOOLBAR,
                                v
                            )
                            // Each click reads the current favorite state instead of a cached
                            // flag, toggles it in DataManager and updates the icon at once. A new
                            // favorite is stored under the id from uiParamsHelper.
                            if (DataManager.instance().isFavorite(map)) {
                                DataManager.instance().deleteFavorite(map)
                                cell.mMediaElementView.mBookmarkView.setIsBookmark(false)
                            } else {
                                DataManager.instance().addFavorite(
                                    map,
                                    uiParameters.uiParamsHelper.id
                                )
                                cell.mMediaElementView.mBookmarkView.setIsBookmark(true)
                            }
                        }
                    }
                    bookmarkView.visibility = if (showToolbar) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun getViewCell(context: Context, parent: ViewGroup): VisualCardMetaCell {
        return VisualCardMetaCell(context)
    }

    override fun initCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<VisualCardMetaCell>?,
        uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters
    ) {
        super.initCell(gbRecyclerViewHolder, uiParameters)
        gbRecyclerViewHolder?.view?.let { view ->
                val layoutParams = view.layoutParams
                // Width and height come from the config item, so every cell of this indicator gets
                // that fixed size before the filler initializes its views.
                layoutParams.width = cellConfigItem.specificWidth
                layoutParams.height = cellConfigItem.specificHeight
                MapVisualCardsFiller(view).initCell(cellConfigItem, uiParameters, false)
        }
    }

}
