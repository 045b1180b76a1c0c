/*
 * Binds article data to visual-card cells in a recycler list. initCell sizes each cell from the
 * config item and runs the filler's first setup. refreshCell runs on each bind: it loads the
 * article's large thumbnail, fills the texts and wires the interaction toolbar. The toolbar's
 * comment action opens either the Disqus screen or the standard comment list, depending on the
 * section's setting, and its bookmark action toggles the article as a favorite in DataManager. A
 * companion map, shared by every instance and keyed by toolbar, keeps the last favorite observer
 * registered for each toolbar, so a later bind can remove it before adding a new one.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.articles.list.fillers.ArticleVisualCardsFiller
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell.VisualCardMetaCellUIParameters
import com.obvizo.v2.data.Settings
import java.lang.ref.WeakReference
import java.util.WeakHashMap

class ArticleVisualCardsIndicator(cellConfigItem: GBCellConfigItem) :
    UniversalIndicator<GBCellConfigItem, VisualCardMetaCellUIParameters, VisualCardMetaCell>(
        cellConfigItem
    ) {
    companion object {
        /**
         * Toolbars are held as weak keys, so a discarded toolbar can drop out of the map.
         * Observers are held weakly too, so while one is registered it is kept alive by the
         * LiveData rather than by this map.
         */
        private val favoriteObservers = WeakHashMap<Any, WeakReference<Observer<Any?>>>()
    }

    override fun getViewCell(context: Context, parent: ViewGroup): VisualCardMetaCell {
        return VisualCardMetaCell(context)
    }

    override fun initCell(
        cellHolder: GBRecyclerViewHolder<VisualCardMetaCell>?,
        uiParameters: VisualCardMetaCellUIParameters
    ) {
        super.initCell(cellHolder, uiParameters)
        cellHolder?.also {
            cellHolder.view?.also { cell ->
                cell.layoutParams.apply {
                    // The cell's size comes from the config item's specific width and height, not
                    // from the parent, and is set before the filler lays out the cell's contents.
                    width = cellConfigItem.specificWidth
                    height = cellConfigItem.specificHeight
                }
                ArticleVisualCardsFiller(cell).initCell(
                    cellConfigItem,
                    uiParameters,
                    false
                )
            }
        }
    }

    override fun refreshCell(
        cellHolder: GBRecyclerViewHolder<VisualCardMetaCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: VisualCardMetaCellUIParameters,
        positionForAdapter: Int,
        columnPosition: Int
    ) {
        super.refreshCell(cellHolder, adapter, uiParameters, positionForAdapter, columnPosition)
        cellHolder?.also {
            cellHolder.view?.also { cell ->
                val article = objectData._gbData as? GBArticle
                article?.also {
                    cell.mMediaElementView.setPictureInSlideshow(
                        it.xLargeThumbnailByDensity,
                        uiParameters.mDefaultBitmap
                    )
                    ArticleVisualCardsFiller(cell).fillCellWithInfo(
                        cellConfigItem,
                        uiParameters
                    )
                    val toolbar = cell.mToolbar
                    // When the toolbar is turned off, this bind sets no listeners or observers and
                    // leaves any that earlier binds attached in place.
                    if(uiParameters.mShowToolbar) {
                        // Set the actions listener of the interaction toolbar
                        toolbar.setCommentListener {

                            // Both comment launchers take an Activity, so a tap does nothing when
                            // the toolbar's context is not one.
                            if (toolbar.context is Activity) {

                                if (Settings.getGbsettingsSectionsDisqusenabled(uiParameters.uiParamsHelper.id)) {

                                    //Disqus Module
                                    var urlToUse: String? = article.url
                                    // The Disqus URL replaces the article URL only when it is a
                                    // valid string; otherwise article.url is passed as it is, even
                                    // if it is null.
                                    if (Utils.isStringValid(article.disqusUrl)) {
                                        urlToUse = article.disqusUrl
                                    }


                                    DisqusCommentsActivity.startActivity(
                                        toolbar.context as Activity,
                                        uiParameters.uiParamsHelper.id,
                                        Settings.getGbsettingsSectionsDisqusshortname(uiParameters.uiParamsHelper.id),
                                        urlToUse,
                                        article.title,
                                        article.disqusIdentifier
                                    )
                                } else {
                                    //Standard GB Module
                                    CommentListActivity.startActivity(
                                        toolbar.context as Activity,
                                        uiParameters.uiParamsHelper.id,
                                        article.commentsUrl,
                                        article.commentsPostUrl,
                                        objectData.id,
                                        article.title
                                    )
                                }


                            }
                        }
                        toolbar.setBookmarkListener {
                            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, it)
                            // The button's selected state shows whether the article was a favorite
                            // before the tap: if selected, it is deleted; if not, it is added and
                            // the favorite is tracked with the article's thumbnail.
                            if (it.isSelected()) {
                                DataManager.instance().deleteFavorite(article)
                            } else {
                                DataManager.instance()
                                    .addFavorite(article, uiParameters.uiParamsHelper.id)
                                StatsManager.getInstance().trackItemFavorite(
                                    article,
                                    uiParameters.uiParamsHelper.id,
                                    article.thumbnail
                                )
                            }

                            // The selected flag is read back from DataManager rather than flipped,
                            // so the button matches the stored state after the add or delete.
                            it.setSelected(DataManager.instance().isFavorite(article))
                        }

                        toolbar.setFavoriteSelected(DataManager.instance().isFavorite(article))
                        // Each refresh replaces this toolbar's observer, tied to the toolbar's context, so the
                        // bookmark state follows favorite changes made elsewhere. The cast assumes
                        // that context is a LifecycleOwner and throws if it is not.
                        val favoriteLiveData = FavoritesManager.getFavoriteUpdateLiveData()
                        // A recycled toolbar is bound to different articles over time. Removing
                        // its previous observer first stops older observers from also setting the
                        // bookmark state from an article the toolbar no longer shows.
                        favoriteObservers[toolbar]?.get()?.also { favoriteLiveData.removeObserver(it) }
                        val favoriteObserver = Observer<Any?> {
                            toolbar.setFavoriteSelected(DataManager.instance().isFavorite(article))
                        }
                        favoriteObservers[toolbar] = WeakReference(favoriteObserver)
                        favoriteLiveData.observe(toolbar.context as LifecycleOwner, favoriteObserver)

                        // The comment button is shown only for a full-version article that has
                        // comments enabled and a valid comments URL; the comment count is passed
                        // in every case.
                        toolbar.showCommentButton(
                            article.isFullVersion
                                    && article.isCommentsEnabled
                                    && Utils.isStringValid(article.commentsUrl),
                            article.getNbComments()
                        )
                    }
                }
            }
        }
    }
}
