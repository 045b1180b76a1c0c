/*
 * Fills a visual card cell from an article. It can first reinitialise the cell, then sets the top
 * info line, the title, the first bottom info line, the author avatar and a combined
 * author-and-second-info line, each from the UI parameters' show flags and from tag templates
 * filled by the article. Each optional view is shown only when its flag is on and its text passes
 * the validity check, and is otherwise set to GONE. The toolbar container's visibility is then
 * derived from the views already set.
 */
package com.obvizo.v2.core.articles.list.fillers

import android.view.View
import com.obvizo.gbuikit.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.fillers.VisualCardsFiller
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell

class ArticleVisualCardsFiller(cell: VisualCardMetaCell) :
    VisualCardsFiller(cell) {

    override fun fillCellWithInfo(
        objectData: GBCellConfigItem,
        uiParams: VisualCardMetaCell.VisualCardMetaCellUIParameters,
        shouldInitUI: Boolean
    ): VisualCardMetaCell? {
        // Without a cell there is nothing to fill, so null is returned at once.
        val cellContainer = mCell ?: return mCell
        // Data that is not a GBArticle skips all the filling below, leaving the cell as initCell
        // left it.
        val freshDataFromObject = objectData._gbData as? GBArticle

        if(shouldInitUI) initCell(objectData, uiParams, true)

        freshDataFromObject?.run {
            //Info 1
            cellContainer.mInfoTop.let { infoTop ->
                var hasText = false

                // Needs both the show flag and a valid template; a hidden view keeps its old text,
                // since only its visibility is reset.
                if (cellContainer.uiParameters.mShowInfosTop && Utils.isStringValid(
                        cellContainer.uiParameters.mInfosTopTemplate
                    )
                ) {
                    val info1 =
                        this.replaceTagsInString(cellContainer.uiParameters.mInfosTopTemplate)
                    if (Utils.isStringValid(info1)) {
                        cellContainer.mInfoTop.text = info1
                        hasText = true
                    }
                }
                infoTop.visibility = if (hasText) View.VISIBLE else View.GONE
            }

            //Title
            when (isAvailableForSubscription) {
                // Subscription items get the premium title, sized from the title font and without
                // the crown icon; other items use the two-argument form.
                true -> {
                    cellContainer.mTitleView.configurePremiumItem(
                        cellContainer.uiParameters.mTitleFont.size,
                        this.title,
                        withCrownIcon = false
                    )
                }
                else -> cellContainer.mTitleView.configurePremiumItem(this.title, false)
            }

            //Info 2
            val infoTemplate: String? = cellContainer.uiParameters.mInfosBottom1Template
            cellContainer.mInfoBottom.let {
                var hasText = false

                if (cellContainer.uiParameters.mShowInfosBottom1 && Utils.isStringValid(
                        infoTemplate
                    )
                ) {
                    val infoBottom1 = this.replaceTagsInString(infoTemplate)
                    if (Utils.isStringValid(infoBottom1)) {
                        cellContainer.mInfoBottom.text = infoBottom1
                        hasText = true
                    }
                }
                it.visibility = if (hasText) View.VISIBLE else View.GONE
            }

            //Avatar + Author name
            var authorName =
                if (cellContainer.uiParameters.mShowAuthor) this.author else ""
            // authorName is empty when the author is hidden, so turning off mShowAuthor also hides
            // the avatar even when avatars are enabled.
            cellContainer.mAvatarView.let {
                var hasAuthorAvatar = false

                if (cellContainer.uiParameters.mAuthorAvatarEnabled && Utils.isStringValid(
                        authorName
                    )
                ) {
                    cellContainer.mAvatarView.setAvatarUI(
                        this.authorAvatarUrl,
                        authorName
                    )
                    hasAuthorAvatar = true
                }
                it.visibility = if (hasAuthorAvatar) View.VISIBLE else View.GONE
            }
            //Info 3
            var infosBottom2 = ""

            // Stays empty unless the flag is on and the filled template is valid, so in that case
            // it adds nothing to the combined line below.
            if (cellContainer.uiParameters.mShowInfosBottom2) {
                val infoTemplate2: String? =
                    cellContainer.uiParameters.mInfosBottom2Template

                if (Utils.isStringValid(infoTemplate2)) {
                    val formattedInfoTemplate2 = this.replaceTagsInString(infoTemplate2)
                    if(cellContainer.uiParameters.mShowInfosBottom2 && Utils.isStringValid(formattedInfoTemplate2)) {
                        infosBottom2 = formattedInfoTemplate2!!
                    }
                }
            }

            //Author name + Info 3
            cellContainer.mAuthorNameAndInfosBottom2.let {
                // One check on the joined strings decides visibility for both parts. The toolbar
                // container step below reads this view's visibility and the avatar's, so it must
                // stay after both.
                val shouldDisplayAuthorAndInfos = Utils.isStringValid(authorName + infosBottom2)
                if (shouldDisplayAuthorAndInfos) {
                    it.visibility = View.VISIBLE
                    it.text = UiUtils.formatAuthorAndInfosBottom2Font(
                        authorName,
                        infosBottom2,
                        cellContainer.uiParameters.mAuthorFont /*Author*/,
                        uiParams.mTextFont
                    )
                } else {
                    it.visibility = View.GONE
                }
            }

            //Toolbar container: GONE if Avatar, InfosBottom2 and Toolbar aren't visible
            cellContainer.mToolbarContainer.visibility =
                if (cellContainer.mAvatarView.visibility == View.VISIBLE || cellContainer.mAuthorNameAndInfosBottom2.visibility == View.VISIBLE || cellContainer.uiParameters.mShowToolbar && cellContainer.mToolbar.hasItemsShown()) View.VISIBLE
                else View.GONE
        }

        // Returns the cell whenever one exists, whether or not the data was an article.
        return mCell
    }
}
