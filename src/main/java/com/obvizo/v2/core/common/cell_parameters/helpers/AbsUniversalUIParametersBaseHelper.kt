package com.obvizo.v2.core.common.cell_parameters.helpers

import android.graphics.Color
import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.core.common.cell_parameters.UniversalBorder
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Where universal cells read their look: a section's design or a widget's settings. There are only
 * these two kinds (the cells' parameters switch on them).
 */
sealed class AbsUniversalUIParametersBaseHelper(val id: String?) {

    /** Fills the parameters from the settings. */
    abstract fun fill(params: UniversalUIParameters)

    /** The universal values of a settings node (a section's design or a widget). */
    protected fun fillUniversalValues(params: UniversalUIParameters, node: JsonNode?) {
        // The defaults derive from the gutter in pixels: a 16 px gutter gives contentPadding 16,
        // contentSpacing 8 and spacing 16.
        val gutter = Settings.getGbsettingsGutter().getDynamicGutter()
        // Node values are in dp and are converted with the system density, so 10 at density 3
        // gives 30 px. The defaults are already in pixels.
        params.contentPadding = getPixels(node, "contentPadding", gutter)
        params.contentSpacing = getPixels(node, "contentSpacing", gutter / 2)
        params.rootSpacing = getPixels(node, "spacing", gutter)
        val rootPadding = Settings.getObject(node, "rootPadding")
        params.setRootPadding(if (rootPadding != null) GBSettingsPadding(rootPadding) else GBSettingsPadding())
        val border = Settings.getObject(node, "border")
        params.rootBorder = UniversalBorder(Settings.getColor(border, "color", Color.TRANSPARENT), Settings.getInt(border, "size", 0))
        // White is the cell background when the node gives none.
        params.mBackground = GBSettingsBackground(Settings.getObject(node, "cellBackground"), GBSettingsBackground().apply { color = Color.WHITE })
        params.shapeOnRoot = Settings.getBool(node, "shapeOnRoot", false)
        // The shape goes on the root or on each cell, never both.
        params.shapeOnContent = !params.shapeOnRoot
        // The shadow follows the shape and needs an enabled shadow. mShadow must therefore be
        // filled before this method runs.
        params.shadowOnRoot = params.shapeOnRoot && params.mShadow != null && params.mShadow.isEnabled
        params.shadowOnContent = !params.shapeOnRoot && params.mShadow != null && params.mShadow.isEnabled
        params.mThumbnailPaddingEnabled = Settings.getBool(node, "thumbnailPadding", false)
        params.mTextsFont = GBSettingsFont.Builder(Settings.getObject(node, "textsFont")).setDefaultColor(Color.DKGRAY).setDefaultSize(13).build()
    }

    /** A value of the node in dp, in pixels; the default (in pixels) when the node has none. */
    private fun getPixels(node: JsonNode?, key: String, defaultPixels: Int): Int =
        if (node != null && node.has(key)) Math.round(Settings.getInt(node, key, 0) * android.content.res.Resources.getSystem().displayMetrics.density) else defaultPixels
}

/**
 * The cells of a section's list: the section's design.
 */
class UniversalSectionUIParametersHelper(sectionId: String?) : AbsUniversalUIParametersBaseHelper(sectionId) {

    override fun fill(params: UniversalUIParameters) {
        // generateParameters must run first, because fillUniversalValues reads the mShadow it
        // sets.
        params.generateParameters(id)
        fillUniversalValues(params, DesignSettings.getGbsettingsSectionsDesign(id, DesignSettings.DesignType.NONE))
    }
}

/**
 * The cells of a widget: the widget's settings, in the section that shows it.
 */
class UniversalWidgetUIParametersHelper(val widgetId: String, parentSectionId: String?) : AbsUniversalUIParametersBaseHelper(parentSectionId) {

    override fun fill(params: UniversalUIParameters) {
        // The widget's look is read within its parent section.
        val widget = WidgetCommonBaseUIParameters().generateWidgetParameters(id, widgetId)
        params.mSectionId = id
        params.mIsRtl = widget.mIsRtl
        params.mCommonGutter = widget.mCommonGutter
        params.mMarginLeft = widget.mMarginLeft
        params.mMarginRight = widget.mMarginRight
        params.mCellBackgroundColor = widget.mCellBackgroundColor
        params.mBorderColor = widget.mBorderColor
        // The separator colour comes from the widget's own node, and is transparent when the
        // widget has no settings.
        params.mDividerColor = WidgetsSettings.getGbsettingsWidgets(widgetId)?.let { Settings.getColor(it, "separatorColor", Color.TRANSPARENT) } ?: Color.TRANSPARENT
        params.mBackgroundShape = widget.mBackgroundShape
        params.mThumbShape = widget.mThumbShape
        params.mShadow = widget.mShadow
        params.mTitleFont = widget.mTitleFont
        params.mSubtitleFont = widget.mSubtitleFont
        params.mTextFont = widget.mTextFont
        params.mThumbFormat = widget.mThumbFormat
        // This comes last, after mShadow has been copied, since fillUniversalValues reads it.
        fillUniversalValues(params, WidgetsSettings.getGbsettingsWidgets(widgetId))
    }
}
