package com.obvizo.v2.core.common.cell_parameters

import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsPadding

/**
 * The look of the cells of a universal list (a section's list, or a widget's cells): the common
 * list values (fonts, colours, margins, shape, shadow, thumbnails) plus the universal cell's own,
 * the paddings and spacings of the root (the list or widget) and of each cell's content, the root's
 * border and background, and whether the shape and shadow go on the root or on each cell. The
 * helper reads them from the section's design or from the widget's settings.
 */
open class UniversalUIParameters(
    val id: String,
    val uiParamsHelper: AbsUniversalUIParametersBaseHelper
) : CommonListCellBaseUIParameters() {

    /** Values a list may set on its cells' parameters beyond the settings (none by default). */
    interface UniversalUIParametersCustomValues

    /** Padding inside each cell, in pixels. */
    var contentPadding: Int = 0
    /** Space between the elements of a cell, in pixels. */
    var contentSpacing: Int = 0
    /** Padding of the root (the list or the widget) around its cells, in pixels. */
    @set:JvmName("assignRootPadding")
    var rootPadding: GBSettingsPadding = GBSettingsPadding()
    /** Space between two cells, in pixels. */
    var rootSpacing: Int = 0
    /**
     * Default is no border: colour 0 and size 0.
     */
    var rootBorder: UniversalBorder = UniversalBorder(0, 0)
    var mBackground: GBSettingsBackground = GBSettingsBackground()
    /**
     * The shape and shadow go on either the root or each cell; fill sets each pair as opposites.
     */
    var shapeOnRoot: Boolean = false
    var shapeOnContent: Boolean = true
    var shadowOnRoot: Boolean = false
    var shadowOnContent: Boolean = false
    /** The thumbnail stands inside the content padding (else it runs to the cell's edges). */
    var mThumbnailPaddingEnabled: Boolean = false
    /** Font of the secondary texts (address, infos). */
    var mTextsFont: GBSettingsFont = GBSettingsFont()

    /**
     * This must stay below the property declarations. Initializers declared after it would run
     * later and overwrite what fill sets. Properties of subclasses are not yet initialized when
     * fill runs.
     */
    init {
        uiParamsHelper.fill(this)
    }

    /**
     * The property's own setter is renamed assignRootPadding so that this method does not clash
     * with it on the JVM.
     */
    fun setRootPadding(padding: GBSettingsPadding) {
        rootPadding = padding
    }

    /**
     * Both are needed: a colour of 0 is fully transparent, and a size of 0 draws nothing.
     */
    fun hasRootBorder(): Boolean = rootBorder.color != 0 && rootBorder.size > 0
}

/** The section the cells are shown in. */
fun UniversalUIParameters.getSectionId(): String? = uiParamsHelper.id
