/*
 * Builds a vertical list cell in code: a full-width picture above a title and an infos line, added
 * to the cell's content in init. initUI applies the fonts and hides the picture when the
 * parameters have no thumbnail. bind fills the texts and loads the extra-large thumbnail only
 * while the picture is shown. The infos line shows only when the parameters allow it and the text
 * is not empty. A settings shape goes to the picture, and clipping reaches down to it.
 */
package com.obvizo.v2.core.meta.enriched

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

/**
 * An enriched list cell: a wide picture over the item's title and its infos line.
 */
open class EnrichedMetaCell(context: Context) : UniversalCell<EnrichedMetaCell.EnrichedMetaCellUIParameters>(context) {

    /**
     * The look of enriched cells, with the values the list sets on them; hasThumbnail shows the
     * picture, hasInfos the infos line.
     */
    open class EnrichedMetaCellUIParameters(
        id: String,
        uiParamsHelper: AbsUniversalUIParametersBaseHelper,
        val customValues: UniversalUIParametersCustomValues,
        val hasThumbnail: Boolean = true,
        val hasInfos: Boolean = false
    ) : UniversalUIParameters(id, uiParamsHelper)

    val mThumbnail = GBImageView(context)
    val mTitle = GBTextView(context)
    val mInfos = GBTextView(context)

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        mThumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        /**
         * The height is the screen width over 1.78, truncated by toInt. For example, a 1080 px
         * wide screen gives 606.74, so 606 px. It is fixed here from the screen width, so a
         * narrower cell gets a taller ratio.
         */
        column.addView(mThumbnail, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (UiUtils.getScreenWidth(context) / 1.78).toInt()))
        mTitle.maxLines = 3
        mTitle.ellipsize = TextUtils.TruncateAt.END
        /**
         * 8 dp of top padding separates the title from the picture. When the picture is gone, it
         * remains as a small gap at the top.
         */
        mTitle.setPadding(0, Math.round(8 * resources.displayMetrics.density), 0, 0)
        column.addView(mTitle)
        column.addView(mInfos)
        cellContent.addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    override fun findViews() {}

    override fun initUI(uiParameters: EnrichedMetaCellUIParameters) {
        super.initUI(uiParameters)
        mTitle.setGBSettingsFont(uiParameters.mTitleFont)
        mInfos.setGBSettingsFont(uiParameters.mSubtitleFont)
        // GONE rather than INVISIBLE, so a cell without a picture gives it no room at all.
        mThumbnail.visibility = if (uiParameters.hasThumbnail) View.VISIBLE else View.GONE
    }

    /** Shows the item: its picture, title and infos. */
    fun bind(item: GBItem, infos: String?) {
        mTitle.text = item.title
        mInfos.text = infos
        // Both conditions are needed. With hasInfos false, which is the default, the line stays
        // hidden even when infos has text.
        mInfos.visibility = if (uiParameters.hasInfos && !infos.isNullOrEmpty()) View.VISIBLE else View.GONE
        // When the parameters have no thumbnail, nothing is loaded into the hidden picture.
        if (uiParameters.hasThumbnail) {
            com.obvizo.v2.core.data.content.DataManager.instance().loadItemImage(item.xLargeThumbnailByDensity, mThumbnail, uiParameters.mDefaultBitmap)
        }
    }

    override fun getHighestViewForClipping(): View = this

    /**
     * Unlike the condensed cell, the deepest clipping view here is the picture rather than
     * cellContent.
     */
    override fun getDeepestViewForClipping(): View = mThumbnail

    override fun manageThumbnailShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo) {
        mThumbnail.setGBSettingsShape(shape)
    }

    override fun manageThumbnailShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {}
}
