/*
 * Builds a list cell in code: a horizontal row with a fixed square thumbnail beside a weighted
 * column of title and infos. init adds this row to the cell's content. initUI applies the title
 * and subtitle fonts from the UI parameters. bind fills the texts and asks DataManager to load the
 * thumbnail, with the default bitmap taken from uiParameters. Clipping runs from the cell down to
 * cellContent. A settings shape is passed to the thumbnail, while shadow settings change nothing.
 */
package com.obvizo.v2.core.meta.condensed

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

/**
 * A condensed list cell: a small square thumbnail beside the item's title and its infos line
 * (date, author).
 */
open class CondensedMetaCell(context: Context) : UniversalCell<CondensedMetaCell.CondensedMetaCellUIParameters>(context) {

    /** The look of condensed cells, with the values the list sets on them. */
    open class CondensedMetaCellUIParameters(
        id: String,
        uiParamsHelper: AbsUniversalUIParametersBaseHelper,
        val customValues: UniversalUIParametersCustomValues
    ) : UniversalUIParameters(id, uiParamsHelper)

    val mThumbnail = GBImageView(context)
    val mTitle = GBTextView(context)
    val mInfos = GBTextView(context)

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        /**
         * 72 dp converted to pixels, so at density 3 the thumbnail is 216 × 216 px.
         */
        val size = Math.round(72 * resources.displayMetrics.density)
        /**
         * CENTER_CROP fills the square whatever the image's ratio and cuts off what overflows.
         */
        mThumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(mThumbnail, LinearLayout.LayoutParams(size, size))
        val texts = LinearLayout(context)
        texts.orientation = LinearLayout.VERTICAL
        /**
         * Relative start padding of 12 dp separates the texts from the thumbnail. It switches
         * sides in right-to-left layouts.
         */
        texts.setPaddingRelative(Math.round(12 * resources.displayMetrics.density), 0, 0, 0)
        mTitle.maxLines = 3
        mTitle.ellipsize = TextUtils.TruncateAt.END
        texts.addView(mTitle)
        texts.addView(mInfos)
        /**
         * Width 0 with weight 1 gives the text column all the width the thumbnail leaves. Long
         * titles therefore wrap, up to three lines, instead of widening the row.
         */
        row.addView(texts, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        cellContent.addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * All views are created in init, so there is nothing to look up.
     */
    override fun findViews() {}

    override fun initUI(uiParameters: CondensedMetaCellUIParameters) {
        super.initUI(uiParameters)
        mTitle.setGBSettingsFont(uiParameters.mTitleFont)
        mInfos.setGBSettingsFont(uiParameters.mSubtitleFont)
    }

    /** Shows the item: its thumbnail, title and infos. */
    fun bind(item: GBItem, infos: String?) {
        mTitle.text = item.title
        mInfos.text = infos
        // A null or empty infos string removes the line entirely, so a title alone leaves no blank
        // row under it.
        mInfos.visibility = if (infos.isNullOrEmpty()) View.GONE else View.VISIBLE
        com.obvizo.v2.core.data.content.DataManager.instance().loadItemImage(item.thumbnail, mThumbnail, uiParameters.mDefaultBitmap)
    }

    override fun getHighestViewForClipping(): View = this

    /**
     * Clipping stops at cellContent, the view holding the whole row, not at the thumbnail.
     */
    override fun getDeepestViewForClipping(): View = cellContent

    override fun manageThumbnailShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo) {
        mThumbnail.setGBSettingsShape(shape)
    }

    override fun manageThumbnailShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {}
}
