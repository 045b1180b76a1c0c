/*
 * Binds sound playlist items to visual card cells in a recycler list: it sizes each cell from the
 * cell config, fills its picture and text, wires the toolbar's comment and bookmark actions, and
 * mirrors the shared sound player in the card's play controls. initCell handles sizing and the
 * first fill, while refreshCell runs per bind. Each bind first removes the observers recorded for
 * that cell view in the shared weak map, then registers fresh LiveData observers with the cell's
 * context as lifecycle owner. Favorite state is always re-read from DataManager, both on bind and
 * whenever FavoritesManager signals a change.
 */
package com.obvizo.v2.core.sounds.list.indicators

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell.VisualCardMetaCellUIParameters
import com.obvizo.v2.core.sounds.list.fillers.SoundVisualCardsFiller
import com.obvizo.v2.data.Settings
import unnamed.GBSoundPlaylistData
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class SoundListVisualCardsIndicator(cellConfigItem: GBCellConfigItem) :
    UniversalIndicator<GBCellConfigItem, VisualCardMetaCellUIParameters, VisualCardMetaCell>(
        cellConfigItem
    ) {
    companion object {
        // The observers of each cell, shared by every indicator of this class, as cells are
        // recycled between items.
        private val cellObservers = WeakHashMap<View, MutableList<Pair<LiveData<*>, WeakReference<Observer<*>>>>>()

        /**
         * The pair is recorded before observing so the next refresh of the same cell can remove
         * it. The map holds the observer only weakly, while LiveData keeps it until it is removed
         * or the owner is destroyed.
         */
        private fun <T> observeForCell(cell: View, data: LiveData<T>, observer: Observer<T>) {
            cellObservers.getOrPut(cell) { mutableListOf() }.add(data to WeakReference(observer))
            // The cast throws ClassCastException when the cell's context is not a LifecycleOwner.
            data.observe(cell.context as LifecycleOwner, observer)
        }
    }

    override fun initCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<VisualCardMetaCell?>?,
        uiParameters: VisualCardMetaCellUIParameters
    ) {
        super.initCell(gbRecyclerViewHolder, uiParameters)
        // A null holder returns after the base initialisation, so no sizing or filling happens.
        val itemView = gbRecyclerViewHolder?.view ?: return
        val params = itemView.layoutParams
        // Width and height overwrite the existing layout params in place, so the view must already
        // have layout params here.
        params.width = cellConfigItem.specificWidth
        params.height = cellConfigItem.specificHeight
        SoundVisualCardsFiller(itemView).initCell(cellConfigItem, uiParameters, false)
    }

    override fun getViewCell(context: Context, parent: ViewGroup): VisualCardMetaCell =
        VisualCardMetaCell(context)

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<VisualCardMetaCell?>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: VisualCardMetaCellUIParameters,
        position: Int,
        columnPosition: Int
    ) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)
        val itemView = viewHolder?.view ?: return
        // Items whose data is not GBSoundPlaylistData stop here, before the previous bind's
        // observers are removed.
        val soundData = objectData._gbData as? GBSoundPlaylistData ?: return
        // The observers of the cell's previous bind, whatever its item, are removed first.
        @Suppress("UNCHECKED_CAST")
        cellObservers.remove(itemView)?.forEach { (data, observer) ->
            observer.get()?.let { (data as LiveData<Any?>).removeObserver(it as Observer<Any?>) }
        }
        itemView.mMediaElementView.setPictureInSlideshow(
            soundData.sound.xLargeThumbnailByDensity,
            uiParameters.mDefaultBitmap
        )
        SoundVisualCardsFiller(itemView).fillCellWithInfo(cellConfigItem, uiParameters)

        val toolbarView = itemView.mToolbar
        // Listeners and the favorite observer are set only when the toolbar is shown; a cell with
        // a hidden toolbar gets none of them.
        if (uiParameters.mShowToolbar) {
            toolbarView.setCommentListener {
                (toolbarView.context as? Activity)?.let {
                    // Disqus is chosen per section id; when the sound's disqusUrl is not a valid
                    // string, the sound's own url is used as the thread url.
                    if (Settings.getGbsettingsSectionsDisqusenabled(uiParameters.uiParamsHelper.id)) {
                        val disqusUrl: String =
                            if (Utils.isStringValid(soundData.sound.disqusUrl)) soundData.sound.disqusUrl else soundData.sound.url
                        DisqusCommentsActivity.startActivity(
                            toolbarView.context as Activity?,
                            uiParameters.uiParamsHelper.id,
                            Settings.getGbsettingsSectionsDisqusshortname(uiParameters.uiParamsHelper.id),
                            disqusUrl,
                            soundData.sound.title,
                            soundData.sound.disqusIdentifier
                        )
                    } else {
                        // Without Disqus, the in-app comment list opens with the sound's comment
                        // read and post urls and the bound item's id.
                        CommentListActivity.startActivity(
                            toolbarView.context as Activity?,
                            uiParameters.uiParamsHelper.id,
                            soundData.sound.commentsUrl,
                            soundData.sound.commentsPostUrl,
                            objectData.id,
                            soundData.sound.title
                        )
                    }
                }
            }
            toolbarView.setBookmarkListener { toolbarItem ->
                ImmersiveFeedbackManager.performFeedback(
                    FeedbackConstants.FeedbackName.ACTIONTOOLBAR,
                    toolbarItem
                )
                // isSelected still holds the state from before the tap: selected means the sound
                // is already a favorite, so it is deleted; otherwise it is added and a favorite
                // stat is tracked.
                if (toolbarItem.isSelected) {
                    DataManager.instance().deleteFavorite(soundData.sound)
                } else {
                    DataManager.instance().addFavorite(soundData.sound, uiParameters.uiParamsHelper.id)
                    StatsManager.getInstance()
                        .trackItemFavorite(soundData.sound, uiParameters.uiParamsHelper.id, soundData.sound.thumbnail)
                }
                // The icon is set from the stored state rather than simply toggled, so it matches
                // storage even if the add or delete did not take effect.
                toolbarItem.isSelected = DataManager.instance().isFavorite(soundData.sound)
            }
            toolbarView.setFavoriteSelected(DataManager.instance().isFavorite(soundData.sound))
            // A favorite change made anywhere else re-reads the stored state, so the bookmark icon
            // stays in sync with other screens. This relies on the cell's context being a
            // LifecycleOwner.
            observeForCell(itemView, FavoritesManager.getFavoriteUpdateLiveData()
            ) { toolbarView.setFavoriteSelected(DataManager.instance().isFavorite(soundData.sound)) }
            // The comment button shows only for full-version sounds with comments enabled and a
            // valid comments url, with nbcomments as its count.
            toolbarView.showCommentButton(
                soundData.sound.isFullVersion && soundData.sound.isCommentsEnabled &&
                        Utils.isStringValid(soundData.sound.commentsUrl),
                soundData.sound.nbcomments
            )
        }

        val playerElementView = itemView.mMediaElementView.mPlayerElementView
        // Play controls are enabled only for full-version sounds.
        playerElementView.controlEnabled = soundData.sound.isFullVersion
        val player = GBSoundPlayerManager
        // The observer replaces the cell's previous one, with the hosting context as owner. Its
        // lifetime follows that context, not this view holder, and the cast fails if the context
        // is not a LifecycleOwner.
        observeForCell(itemView, player.getPlayerStateLiveData()
            ) { playerState -> // show the real status only when this cell's sound is the one playing
                if (playerState.playingSoundId == objectData.id) {
                    // Only the cell whose item id matches the playing sound shows the real status;
                    // every other cell shows STOPPED, so a recycled cell never keeps another
                    // item's state.
                    playerElementView.updateSoundControlIcon(playerState.status)

                } else {
                    playerElementView.updateSoundControlIcon(PlayerStatus.STOPPED)
                }
            }
        observeForCell(itemView, player.getCurrentSoundPositionMillis()
            ) { millis ->
                val currentSound = player.getCurrentSoundPlaying()
                // For example, a duration of 180000 and a position of 30000 give 150000 remaining;
                // with no current sound, remaining is null.
                val remaining = currentSound
                        ?.let { it.duration - millis * 1000 / 1000 }
                // if we are playing status, and the current sound is this, let's display the correct duration
                if (remaining != null && currentSound?.id == objectData.id &&
                    player.getPlayerStateLiveData().getValue()
                        ?.status != PlayerStatus.LOADING && remaining >= 0
                ) {
                    // The countdown applies only when this cell's sound is current, the player
                    // state read at this moment is not LOADING, and the remainder is not negative.
                    playerElementView.setDuration(remaining)
                } else {
                    // In every other case the card shows the sound's full length.
                    playerElementView.setDuration(soundData.sound.lengthMillis)
                }
            }
        // allow default click to play/pause audio
        playerElementView.applyDefaultPlayClickListener(soundData)

    }
}
