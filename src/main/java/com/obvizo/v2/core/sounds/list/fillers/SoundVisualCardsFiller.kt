/*
 * Fills a visual card cell from a sound playlist item by reading display flags and text templates
 * from the cell's UI parameters and writing text and visibility to its views. Each optional row
 * (top info, bottom info, avatar, author line) is shown only when its flag is on and the template
 * resolves to valid text; otherwise it is set to GONE. The toolbar container is decided last,
 * because it reads the visibilities set just before it.
 */
package com.obvizo.v2.core.sounds.list.fillers

import android.view.View

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.fillers.VisualCardsFiller
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell

import unnamed.GBSoundPlaylistData

/**
 * Specialises the generic visual cards filler for items whose data is a sound playlist.
 */
class SoundVisualCardsFiller(cell: VisualCardMetaCell) : VisualCardsFiller(cell) {

    /**
     * Fills the cell with the sound playlist data
     *
     * @return the filled cell, or null when there is no cell
     */
    override fun fillCellWithInfo(objectData: GBCellConfigItem, uiParams: VisualCardMetaCell.VisualCardMetaCellUIParameters, shouldInitUI: Boolean): VisualCardMetaCell? {
        // With no cell nothing is filled, and null is returned.
        mCell?.let { cell ->

            if (shouldInitUI)
                // UI initialisation runs before any view is filled, and only when the caller asks
                // for it.
                initCell(objectData, uiParams, true)

            // Any other data type leaves the views as they were, but the cell is still returned.
            val soundPlaylist = if (objectData._gbData is GBSoundPlaylistData) objectData._gbData as GBSoundPlaylistData else null

            soundPlaylist?.let { sound ->

                // infos top
                val infosTopTemplate = cell.uiParameters.mInfosTopTemplate
                // Tags are replaced only when the flag is on and the template is valid, so
                // disabled rows never build text.
                val textAndTagsTop = if (cell.uiParameters.mShowInfosTop && Utils.isStringValid(infosTopTemplate)) sound.sound.replaceTagsInString(infosTopTemplate) else null
                val shouldInfoTopShown = if (cell.uiParameters.mShowInfosTop && Utils.isStringValid(infosTopTemplate) && Utils.isStringValid(textAndTagsTop)) {
                    cell.mInfoTop.text = textAndTagsTop
                    true
                } else {
                    false
                }
                // Setting GONE in every failing case clears any top info left over from an earlier
                // fill.
                cell.mInfoTop.visibility = if (shouldInfoTopShown) View.VISIBLE else View.GONE

                // title
                val titleView: ItemTitleView = cell.mTitleView
                // Subscription items get the premium title form that takes the configured title
                // font size.
                if(sound.sound.isAvailableForSubscription){
                    titleView.configurePremiumItem(cell.uiParameters.mTitleFont.size, sound.sound.title, false)
                } else{
                    titleView.configurePremiumItem(sound.sound.title, false)
                }

                // infos bottom
                val infosBottomTemplate = cell.uiParameters.mInfosBottomTemplate
                val infoBottomView: GBTextView = cell.mInfoBottom
                // This follows the same rule as the top info: flag, valid template and valid
                // replaced text.
                val infosBottomWithTags = if (cell.uiParameters.mShowInfosBottom && Utils.isStringValid(infosBottomTemplate)) sound.sound.replaceTagsInString(infosBottomTemplate) else null
                val shouldInfoBottomShown = if (cell.uiParameters.mShowInfosBottom && Utils.isStringValid(infosBottomTemplate) && Utils.isStringValid(infosBottomWithTags)) {
                    infoBottomView.text = infosBottomWithTags
                    true
                } else {
                    false
                }
                infoBottomView.visibility = if (shouldInfoBottomShown) View.VISIBLE else View.GONE

                // author
                val author = if (cell.uiParameters.mShowAuthor) sound.sound.author else ""

                // author avatar
                val avatarView: AuthorDefaultAvatarView = cell.mAvatarView
                // Because the author is empty when author display is off, turning that flag off
                // also hides the avatar.
                val shouldAuthorAvatarShown = if (cell.uiParameters.mAuthorAvatarEnabled && Utils.isStringValid(author)) {
                    avatarView.setAvatarUI(sound.sound.authorAvatarUrl, author)
                    true
                } else {
                    false
                }
                avatarView.visibility = if (shouldAuthorAvatarShown) View.VISIBLE else View.GONE

                // infos bottom 2
                val infoBottom2 = if (cell.uiParameters.mShowInfosBottom2 && Utils.isStringValid(cell.uiParameters.mInfosBottom2Template)) {
                    val infoBottom2WithTags = sound.sound.replaceTagsInString(cell.uiParameters.mInfosBottom2Template)
                    // The flag is checked again here, and any failure collapses to an empty string
                    // so the join below never sees null.
                    if (cell.uiParameters.mShowInfosBottom2 && Utils.isStringValid(infoBottom2WithTags)) infoBottom2WithTags!! else ""
                } else {
                    ""
                }

                // author name and infos bottom 2
                val authorNameAndInfosBottom2: GBTextView = cell.mAuthorNameAndInfosBottom2
                // The author and second bottom info are joined before the check, so the row is
                // judged on their combined text.
                if (Utils.isStringValid(author + infoBottom2)) {
                    authorNameAndInfosBottom2.visibility = View.VISIBLE
                    authorNameAndInfosBottom2.text = UiUtils.formatAuthorAndInfosBottom2Font(author, infoBottom2, cell.uiParameters.mAuthorFont, uiParams.mTextFont)
                } else {
                    authorNameAndInfosBottom2.visibility = View.GONE
                }

                // Toolbar container
                val shouldToolbarShown = cell.mAvatarView.visibility == View.VISIBLE || cell.mAuthorNameAndInfosBottom2.visibility == View.VISIBLE || (cell.uiParameters.mShowToolbar && cell.mToolbar.hasItemsShown())
                cell.mToolbarContainer.visibility = if (shouldToolbarShown) View.VISIBLE else View.GONE
            }
        }

        // The cell is returned whether or not the data was a sound playlist.
        return mCell
    }


}
