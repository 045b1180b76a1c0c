/*
 * Binds an article into an immersive story card: a background picture loaded asynchronously,
 * optional info lines built from templates, a title with a premium marker, an author avatar and
 * name line, and an optional toolbar with comment and bookmark actions. initCell sizes the cell
 * and sets its bottom padding, while refreshCell fills the content on each bind. Two weak-keyed
 * maps in the companion object are shared by every instance and keyed by view. One holds the
 * picture URL last requested for a view, so that late callbacks for recycled views are ignored.
 * The other holds the favorite observer registered for each toolbar, so that a rebind replaces it
 * instead of adding another.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.setPaddingBottom
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.FavoritesManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.meta.immersive_card.ImmersiveCardMetaCell.ImmersiveCardMetaCellUIParameters
import com.obvizo.v2.core.meta.immersive_card.ImmersiveCardStoryCell
import com.obvizo.v2.data.Settings
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Indicator for story metaType article item.
 */
class ArticleImmersiveCardStoryIndicator(cellConfigItem: GBCellConfigItem) : UniversalIndicator<GBCellConfigItem, ImmersiveCardMetaCellUIParameters, ImmersiveCardStoryCell>(cellConfigItem) {

    /**
     * Calls super first, then binds only when the item's data is a GBArticle; any other data
     * leaves the cell as super left it.
     */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<ImmersiveCardStoryCell>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: ImmersiveCardMetaCellUIParameters, position: Int, columnPosition: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)
        viewHolder?.view?.let { view ->
            val item = objectData._gbData as? GBArticle
            item?.let { article ->
                //Configure Picture
                val picUrl = article.xLargeThumbnailByDensity
                // The URL is recorded before the load starts. Because views are recycled, a view
                // bound to picture A and then to B keeps B in the map, and A's late callback fails
                // the comparison and returns without touching the view.
                pendingImageUrls[view] = picUrl
                DataManager.instance().loadItemImageBitmap(picUrl, object : DataManager.OnLoadItemImageBitmapListener {
                    override fun onImageLoadFailed(url: String?) {
                        if (pendingImageUrls[view] != picUrl) return
                        // When loading fails, the default bitmap from the UI parameters is shown
                        // instead of keeping the previous card's picture.
                        view.mImmersiveBackgroundHelper.backgroundBitmap = uiParameters.mDefaultBitmap
                        view.invalidate()
                    }

                    override fun onImageLoaded(url: String?, bitmap: Bitmap?) {
                        if (pendingImageUrls[view] != picUrl) return
                        view.mImmersiveBackgroundHelper.backgroundBitmap = bitmap
                        view.invalidate()
                    }

                })

                // Clicks go through the overlay view with the config's listener, so any listener
                // left on the cell itself is cleared.
                view.setOnClickListener(null)
                view.clickOverlayView.setOnClickListener(cellConfigItem.clickListener)

                // Top information
                view.mInfoTop.visibility = if (if (uiParameters.mInfosTopEnabled && Utils.isStringValid(uiParameters.mInfosTopTemplate)) {
                    val newInfosTop = article.replaceTagsInString(uiParameters.mInfosTopTemplate)
                    if (Utils.isStringValid(newInfosTop)) {
                        view.mInfoTop.text = newInfosTop
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }) View.VISIBLE else View.GONE

                //Title + Premium Tag(Lock) if premium
                when {
                    // Items available for subscription pass the title font size to the premium
                    // configuration; other items use the overload without a size.
                    article.isAvailableForSubscription() -> view.mTitleView.configurePremiumItem(uiParameters.mTitleFont.size, article.title, false)
                    else -> view.mTitleView.configurePremiumItem(article.title, false)
                }

                //Information under the title
                view.mInfoBottom.visibility = if (if (uiParameters.mInfosBottomEnabled && Utils.isStringValid(uiParameters.mInfosBottomTemplate)) {
                    val newInfosBottom = article.replaceTagsInString(uiParameters.mInfosBottomTemplate)
                    if (Utils.isStringValid(newInfosBottom)) {
                        view.mInfoBottom.text = newInfosBottom
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }) View.VISIBLE else View.GONE

                //Author avatar visibility
                val authorName = if (uiParameters.mShowAuthor) {
                    article.author
                } else {
                    ""
                }

                val authorAvatar = view.mAvatarView

                // The avatar needs both its flag and a non-empty author name.
                val avatarDisplayed = if (uiParameters.mAuthorAvatarEnabled && Utils.isStringValid(authorName)) {
                    authorAvatar.setAvatarUI(article.authorAvatarUrl, authorName)
                    true
                } else {
                    false
                }
                authorAvatar.visibility = if (avatarDisplayed) View.VISIBLE else View.GONE

                //Author name / "Information under the author" visibility
                val infosBottom2Template = if (uiParameters.mInfosBottom2Enabled && Utils.isStringValid(uiParameters.mInfosBottom2Template)) {
                    val newInfosBottom2 = article.replaceTagsInString(uiParameters.mInfosBottom2Template)
                    if (uiParameters.mInfosBottom2Enabled && Utils.isStringValid(newInfosBottom2)) {
                        newInfosBottom2
                    } else {
                        null
                    }
                } else {
                    null
                } ?: ""

                //Set author name and Information under the author
                val isAuthorNamevisible = Utils.isStringValid(authorName + infosBottom2Template)
                view.mAuthorNameAndInfosBottom2.apply {
                    visibility = if (isAuthorNamevisible) View.VISIBLE else View.GONE
                    if (isAuthorNamevisible) {
                        text = UiUtils.formatAuthorAndInfosBottom2Font(authorName, infosBottom2Template, uiParameters.mAuthorFont, uiParameters.mTextFont)
                    }
                }

                //Toolbar
                val toolbar = view.mToolbar
                // With the toolbar disabled, no listeners or observers are attached here; the
                // toolbar's own visibility is not changed in this method.
                if (uiParameters.mShowToolbar) {
                    //Comment
                    toolbar.setCommentListener {
                        // Comment screens are started only when the toolbar's context is an
                        // Activity.
                        val context = toolbar.context as? Activity
                        context?.let {
                            // The Disqus choice is made per section id, and the thread URL prefers
                            // disqusUrl and falls back to the article URL.
                            if (Settings.getGbsettingsSectionsDisqusenabled(uiParameters.uiParamsHelper.id)) {
                                val commentArticleUrl = if (Utils.isStringValid(article.disqusUrl)) {
                                    article.disqusUrl
                                } else {
                                    article.url
                                }
                                val disqusshortname = Settings.getGbsettingsSectionsDisqusshortname(uiParameters.uiParamsHelper.id)
                                DisqusCommentsActivity.startActivity(context, uiParameters.uiParamsHelper.id, disqusshortname, commentArticleUrl, article.title, article.disqusIdentifier)
                            } else {
                                CommentListActivity.startActivity(context, uiParameters.uiParamsHelper.id, article.commentsUrl, article.commentsPostUrl, objectData.id, article.title)
                            }
                        }
                    }

                    //Bookmark
                    toolbar.setBookmarkListener { item ->
                        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, item)

                        // isSelected holds the state before the tap, so selected means remove. The
                        // final state is then read back from DataManager rather than simply
                        // toggled.
                        if (item.isSelected) {
                            DataManager.instance().deleteFavorite(article)
                        } else {
                            DataManager.instance().addFavorite(article, uiParameters.uiParamsHelper.id)
                            StatsManager.getInstance().trackItemFavorite(article, uiParameters.uiParamsHelper.id, article.thumbnail)
                        }
                        item.isSelected = DataManager.instance().isFavorite(article)
                    }

                    // Sets the initial bookmark state from the stored favorites.
                    toolbar.setFavoriteSelected(DataManager.instance().isFavorite(article))
                    // The observer reaches the toolbar only through a weak reference, so the
                    // observer stored as a map value does not keep its own weak key alive.
                    val toolbarRef = WeakReference(toolbar)
                    val favoriteObserver = Observer<Any?> {
                        toolbarRef.get()?.setFavoriteSelected(DataManager.instance().isFavorite(article))
                    }
                    // put returns the observer previously stored for this toolbar, which is
                    // detached from the LiveData, leaving one observer per toolbar across rebinds.
                    favoriteObservers.put(toolbar, favoriteObserver)?.let { FavoritesManager.favoriteUpdateLiveData.removeObserver(it) }
                    // Requires the toolbar's context to be a LifecycleOwner. The observation is
                    // bound to that owner's lifecycle.
                    FavoritesManager.favoriteUpdateLiveData.observe(toolbar.context as LifecycleOwner, favoriteObserver)

                    //Comment button shown only when comments are available
                    toolbar.showCommentButton(
                            article.isFullVersion()
                                    && article.isCommentsEnabled
                                    && Utils.isStringValid(article.commentsUrl),
                            article.nbComments)
                }
            }
        }
    }

    /**
     * A fresh cell is built for each view holder, and the parent is not used.
     */
    override fun getViewCell(context: Context, parent: ViewGroup?): ImmersiveCardStoryCell {
        return ImmersiveCardStoryCell(context)
    }

    /**
     * Runs when the holder is set up, and sets the size and spacing that refreshCell does not
     * touch.
     */
    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<ImmersiveCardStoryCell>?, uiParameters: ImmersiveCardMetaCellUIParameters) {
        super.initCell(gbRecyclerViewHolder, uiParameters)
        gbRecyclerViewHolder?.view?.let { view ->

            //Init Width & Height
            val params = view.layoutParams
            // Sizes come from the cell config and overwrite whatever layout params the cell
            // already had.
            params.width = cellConfigItem.specificWidth
            params.height = cellConfigItem.specificHeight

            // True only when this is the sole item in the list.
            val isFirstAndLast = cellConfigItem.isFirstItem && cellConfigItem.isLastItem
            val isTopAligned = uiParameters.pagerAlign == "top"
            // Bottom padding is contentPadding plus contentSpacing, except for top-aligned pagers
            // or a sole item. For example, with padding 16 and spacing 8, a middle item gets 24
            // and a sole item gets 16.
            view.cellContent.setPaddingBottom(uiParameters.contentPadding + if (isTopAligned || isFirstAndLast) 0 else uiParameters.contentSpacing)
        }
    }

    /**
     * Shared by every instance of this indicator, so all cells of this type use the same two maps.
     */
    private companion object {
        /**
         * Weak keys let recycled or discarded views be collected along with their pending URL
         * entry.
         */
        private val pendingImageUrls = WeakHashMap<View, String?>()
        /**
         * Holds the observer currently registered for each toolbar view so it can be removed on
         * the next bind.
         */
        private val favoriteObservers = WeakHashMap<View, Observer<Any?>>()
    }
}
