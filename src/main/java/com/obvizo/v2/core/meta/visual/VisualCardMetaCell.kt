/*
 * Renders a card cell made of a media element, text rows (info top, title, info bottom, address,
 * author line) and an optional toolbar, styled from per-widget settings.
 * VisualCardMetaCellUIParameters reads those settings once, when it is constructed. When the
 * helper is a widget helper, it looks each value up by the parameters' id. When the helper is a
 * section helper, it uses false, 0, null or an empty font instead. Construction order matters: the
 * layout is inflated into cellContent before the view properties look their children up. initUI
 * then pushes the parameters into each child, building the media overlays through
 * getMediaElementUIParams, while applyThumbFormat sizes the media height from a given cell width.
 */
package com.obvizo.v2.core.meta.visual

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.getSectionId
import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalSectionUIParametersHelper
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.utils.ui.setEndMargin
import com.obvizo.v2.core.common.utils.ui.setGoneMarginTop
import com.obvizo.v2.core.common.utils.ui.setTopMargin
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.cells.elements.AddressElementView
import com.obvizo.v2.core.common.views.cells.elements.AddressElementView.AddressElementUIParameters
import com.obvizo.v2.core.common.views.cells.elements.BookmarkElementView.BookmarkElementUIParameters
import com.obvizo.v2.core.common.views.cells.elements.DateBulletElementView.DateBulletElementUIParameters
import com.obvizo.v2.core.common.views.cells.elements.DistanceElementView.DistanceElementUIParameters
import com.obvizo.v2.core.common.views.cells.elements.DurationElementView.DurationElementUIParameters
import com.obvizo.v2.core.common.views.cells.elements.MediaElementView
import com.obvizo.v2.core.common.views.cells.elements.MediaElementView.MediaElementUIParameters
import com.obvizo.v2.core.common.views.cells.elements.PlayElementView.PlayElementUIParameters
import com.obvizo.v2.core.common.views.cells.elements.PlayerElementView.PlayerElementUIParameters
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.common.views.grenadine.visual.VisualCardsLinesLimits
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * Meta Cell
 */
open class VisualCardMetaCell(context: Context) : UniversalCell<VisualCardMetaCell.VisualCardMetaCellUIParameters>(context) {

    /**
     * Supplies the font for each text row. initUI passes it the same parameters object it
     * received, so one mapping can choose fonts per cell configuration. getAddressFont defaults to
     * null, and that null is handed straight to the address element unless an implementation
     * overrides it.
     */
    interface VisualCardMetaMapping {
        fun getInfoTopFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont?
        fun getTitleFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont?
        fun getInfoBottomFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont?
        fun getAddressFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont? = null
    }

    /**
     * The has* flags state which overlays and rows this cell kind supports. They gate which
     * element parameters getMediaElementUIParams builds, and, for the address and bottom
     * container, visibility in initUI. All m* values are computed eagerly in the initializers, so
     * a settings change is seen only by parameters constructed afterwards.
     */
    class VisualCardMetaCellUIParameters(
            id: String,
            uiParamsHelper: AbsUniversalUIParametersBaseHelper,
            val metaCellMapping: VisualCardMetaMapping,
            val hasAddress: Boolean = false,
            val hasBookmark: Boolean = false,
            val hasDuration: Boolean = false,
            val hasDistance: Boolean = false,
            val hasPlay: Boolean = false,
            val hasPlayer: Boolean = false,
            val hasBullet: Boolean = false,
            val hasBottomContainer: Boolean = false
    ): UniversalUIParameters(id, uiParamsHelper) {

        /**
         * Every property below follows one pattern: a widget helper reads the value stored for
         * this id, and a section helper gets a fixed default. The when has no else branch, so any
         * new helper kind must be handled in each of these properties before it compiles.
         */
        val mShowInfosTop: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(id)
        }

        val mShowInfosBottom: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(id)
        }

        val mShowInfosBottom1: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottom1Enabled(id)
        }

        val mShowInfosBottom2: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottom2Enabled(id)
        }

        val mShowToolbar: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowToolbar(id)
        }

        /**
         * Section parameters get a freshly built GBSettingsFont rather than null, so unlike the
         * author font this one is non-null in both branches.
         */
        val mInfosFont: GBSettingsFont = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> GBSettingsFont()
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosfont(id)
        }

        val mShowAuthor: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowAuthor(id)
        }

        val mAuthorFont: GBSettingsFont? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsAuthorfont(id)
        }

        val mAuthorAvatarEnabled: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsAuthoravatarenabled(id)
        }

        /**
         * Sections use 0 for both action colors. Both colors go unchanged to the toolbar and to
         * the bookmark overlay.
         */
        val mActionIconColor: Int = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsActioniconColor(id)
        }

        val mActionIconSelectedColor: Int = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsActioniconSelectedcolor(id)
        }

        val mInfosTopTemplate: String? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(id)
        }

        val mInfosBottomTemplate: String? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(id)
        }

        val mInfosBottom1Template: String? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottom1Template(id)
        }

        val mInfosBottom2Template: String? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottom2Template(id)
        }

        val mActionIconBackground: GBSettingsBackground? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsActioniconBackground(id)
        }

        val mActionIconShape: GBSettingsShape? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> {
                // The app-wide shape is only the starting default handed to the per-widget lookup
                // below, after being capped.
                val defaultShape = GBSettingsShape(Settings.getGbsettingsShape())
                // Round shapes and larger custom radii fall back to a custom shape of radius 8
                if (defaultShape.type == GBUIShape.ShapeType.ROUND || defaultShape.type == GBUIShape.ShapeType.CUSTOM && defaultShape.radius > 8) {
                    // && binds tighter than ||, so the test reads ROUND or (CUSTOM with radius
                    // over 8). ROUND and CUSTOM 12 both become CUSTOM 8, while CUSTOM 4 and any
                    // other type pass through unchanged.
                    defaultShape.type = GBUIShape.ShapeType.CUSTOM
                    defaultShape.radius = 8
                }
                WidgetsSettings.getGbsettingsWidgetsActioniconShapeWithDefault(id, defaultShape)
            }
        }

        /**
         * This is false for sections, so initUI hides the address there whatever hasAddress says.
         */
        val mShowAddress: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowAddress(id)
        }

        /**
         * getMediaElementUIParams inverts this into the distance overlay's isVisibleAtInit.
         */
        val mDistanceDisabled: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDistancedisabled(id)
        }

        val mDateBulletBackground: GBSettingsBackground? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletBackground(id)
        }

        val mDateBulletMainFont: GBSettingsFont? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletMainfont(id)
        }

        val mDateBulletSecondaryFont: GBSettingsFont? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletSecondaryfont(id)
        }

        val mDateBulletShape: GBSettingsShape? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletShape(id)
        }

        val mDateBulletIconColor: Int = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletIconcolor(id)
        }

        val mBulletDisplay: SettingsConstants.BulletDisplayType? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsBulletdisplay(id)
        }

        val mShowDate: Boolean = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowdate(id)
        }

        val mPlayIconColor: Int = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsPlayerPlayiconColor(id).run {
                // A stored 0 falls back to white, so for widgets the play color is never 0. The
                // pause icon and timer text below fall back to this resolved value, not to the raw
                // setting.
                if (this == 0) Color.WHITE else this
            }
        }

        val mPlayBackground: GBSettingsBackground? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsPlayerPlayiconBackground(id)
        }

        val mPauseIconColor: Int = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsPlayerPauseiconColor(id).run {
                // This depends on mPlayIconColor being declared above it. Property initializers
                // run in declaration order, so moving this one earlier would read mPlayIconColor
                // while it is still 0.
                if (this == 0) mPlayIconColor else this
            }
        }

        val mPauseBackground: GBSettingsBackground? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsPlayerPauseiconBackground(id)
        }

        val mTimerFontColor: Int = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsPlayerTimerfont(id).run {
                // The fallback is written into the font object the lookup returned, and then its
                // color is returned. For example, a timer color of 0 with a play color of white
                // yields white.
                if (color == 0) {
                    color = mPlayIconColor
                }
                color
            }
        }

        val mPlayerShape: GBSettingsShape? = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsPlayerShape(id)
        }
    }

    /**
     * Child views are bound by the property initializers below instead, once init has inflated the
     * layout.
     */
    override fun findViews() {}

    init {
        // This must stay above the view properties. Kotlin runs init blocks and property
        // initializers in declaration order, so the findViewById calls below only find the
        // children after this inflate has attached them to cellContent.
        LayoutInflater.from(context).inflate(R.layout.visual_card_meta_cell, cellContent, true)
    }

    /**
     * These properties are non-null, so a child id missing from the inflated layout makes
     * construction fail right here.
     */
    val mTitleView: ItemTitleView = findViewById(R.id.visual_card_meta_title)
    val mInfoTop: GBTextView = findViewById(R.id.visual_card_meta_infosTop)
    val mInfoBottom: GBTextView = findViewById(R.id.visual_card_meta_infosBottom)
    val mAddressView: AddressElementView = findViewById(R.id.visual_card_meta_address)
    val mAvatarView: AuthorDefaultAvatarView = findViewById(R.id.visual_card_meta_author_avatar)
    val mAuthorNameAndInfosBottom2: GBTextView = findViewById(R.id.visual_card_meta_author_name_and_infosBottom2)
    val mToolbar: CommonGrenadineListToolbar = findViewById(R.id.visual_card_meta_toolbar)
    val mToolbarContainer: GBLinearLayout = findViewById(R.id.visual_card_meta_toolbar_container)
    val mMediaElementView: MediaElementView = findViewById(R.id.visual_card_meta_media_element)

    /**
     * Update UI
     * @param uiParameters
     */
    override fun initUI(uiParameters: VisualCardMetaCellUIParameters) {
        super.initUI(uiParameters)

        // Children are clipped only when the shape applies to the content and thumbnail padding is
        // off.
        shouldClipOnChild = uiParameters.shapeOnContent && !uiParameters.mThumbnailPaddingEnabled

        // Media Element Setup --------------------------------------------------------------------------
        mMediaElementView.run {
            (layoutParams as ViewGroup.MarginLayoutParams).let { layoutParams ->
                if (!uiParameters.mThumbnailPaddingEnabled) {
                    // negative margins pull the media over the content padding
                    layoutParams.leftMargin = -uiParameters.contentPadding - 1
                    // With contentPadding 16, each of the left, right and top margins becomes -17.
                    // The bottom margin is left untouched.
                    layoutParams.rightMargin = -uiParameters.contentPadding - 1
                    layoutParams.topMargin = -uiParameters.contentPadding - 1
                }
            }

            // A tap on the picture is routed to the whole cell's click, so it goes through the
            // same handler as opening the item.
            initUI(onSlideshowClickListener = object : MediaElementView.OnSlideshowClickListener {
                // The slide position is ignored, so every slide triggers the same cell click.
                override fun onClickItem(position: Int) { this@VisualCardMetaCell.performClick() }
            }, uiParameters = getMediaElementUIParams(uiParameters))
        }

        // InfosTop Setup -------------------------------------------------------------------------------
        mInfoTop.apply {
            setIsRtl(uiParameters.mIsRtl)
            gbSettingsFont = uiParameters.metaCellMapping.getInfoTopFont(uiParameters)
            setTopMargin(uiParameters.contentSpacing)
            // Line caps for the text rows come from VisualCardsLinesLimits, not from the
            // parameters.
            maxLines = VisualCardsLinesLimits.infoTopLines()
        }
        // Title Setup ----------------------------------------------------------------------------------
        mTitleView.apply {
            setIsRtl(uiParameters.mIsRtl)
            titleView.apply {
                gbSettingsFont = uiParameters.metaCellMapping.getTitleFont(uiParameters)
            }

            // With contentSpacing 16, the title gets a gone top margin of 16 and a regular top
            // margin of 8. The halving is integer division, so a spacing of 15 gives 7.
            setGoneMarginTop(uiParameters.contentSpacing)
            setTopMargin(uiParameters.contentSpacing / 2)

            titleView.apply {
                maxLines = VisualCardsLinesLimits.titleLines()
                ellipsize = TextUtils.TruncateAt.END
            }
        }

        // InfosBottom1 Setup ---------------------------------------------------------------------------------
        mInfoBottom.apply {
            setIsRtl(uiParameters.mIsRtl)
            gbSettingsFont = uiParameters.metaCellMapping.getInfoBottomFont(uiParameters)
            // This uses the same half spacing as the title, for example 16 gives 8. Info top,
            // address and toolbar container use the full spacing.
            setTopMargin(uiParameters.contentSpacing / 2)
            maxLines = VisualCardsLinesLimits.infoBottom1Lines()
        }
        // Address Setup --------------------------------------------------------------------------------
        mAddressView.let {
            it.setIsRtl(uiParameters.mIsRtl)

            // A new AddressElementUIParameters is built on every initUI call, carrying direction
            // and the mapping's address font.
            val addressUIParams = AddressElementUIParameters().apply {
                isRTL = uiParameters.mIsRtl
                addressFont = uiParameters.metaCellMapping.getAddressFont(uiParameters)
            }

            it.initUI(addressUIParams)
            // The address is shown only when the cell kind supports one and the widget setting
            // enables it.
            it.visibility = if (uiParameters.hasAddress && uiParameters.mShowAddress) View.VISIBLE else View.GONE
            it.setTopMargin(uiParameters.contentSpacing)
        }

        // Author Setup ---------------------------------------------------------------------------------
        mAuthorNameAndInfosBottom2.apply {
            setIsRtl(uiParameters.mIsRtl)
            isDisableLineHeightManagement = true
        }

        mAvatarView.let {
            // The avatar gets an end margin of half the spacing, for example 8 for a spacing of
            // 16.
            it.setEndMargin(uiParameters.contentSpacing / 2)
        }

        // Toolbar Setup --------------------------------------------------------------------------------
        mToolbar.initUI(uiParameters.getSectionId(), uiParameters.mIsRtl, uiParameters.mActionIconColor, uiParameters.mActionIconSelectedColor)
        // For sections mShowToolbar is false, so the toolbar is hidden. It is still initialized
        // with the section id and colors in either case.
        mToolbar.visibility = if(uiParameters.mShowToolbar) View.VISIBLE else View.GONE
        // Toolbar Container Setup ----------------------------------------------------------------------
        mToolbarContainer.apply {
            setIsRtl(uiParameters.mIsRtl)
            setTopMargin(uiParameters.contentSpacing)
            // Container visibility follows the cell kind's hasBottomContainer alone, independently
            // of mShowToolbar.
            visibility = if (uiParameters.hasBottomContainer) View.VISIBLE else View.GONE
        }
    }

    /**
     * Highest view for the clipping
     */
    override fun getHighestViewForClipping(): VisualCardMetaCell = this

    /**
     * Deepest view for the clipping (the media element view)
     */
    override fun getDeepestViewForClipping(): MediaElementView = mMediaElementView

    /**
     * Apply the thumbnail shape to the media element
     */
    override fun manageThumbnailShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo) {
        mMediaElementView.setSettingsShape(shape)
    }

    /**
     * Apply the thumbnail shadow to the media element
     */
    override fun manageThumbnailShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        // Any existing shadow is cleared before the new shadow is applied with its shape.
        mMediaElementView.resetShadow()
        mMediaElementView.setSettingsShadow(shadow, shape)
    }

    /**
     * The media height is the width divided by the format's ratio, truncated toward zero; any
     * other format gives a square. For example, cellWidth 360 with contentPadding 16 and padding
     * on gives a width of 328. From that, RATIO_43 gives 246, GOLDEN_RATIO gives 202 and WIDE
     * gives 184. Edge-to-edge, the width stays 360, and GOLDEN_RATIO gives 222.
     */
    open fun applyThumbFormat(uiParams: UniversalUIParameters, cellWidth: Int) {

        val width = getSlideShowWidth(!uiParams.mThumbnailPaddingEnabled, cellWidth)

        mMediaElementView.layoutParams.let { layoutParams ->

            when (uiParams.mThumbFormat) {
                SettingsConstants.ThumbFormat.RATIO_43 -> layoutParams.height = (width / 1.33).toInt()
                SettingsConstants.ThumbFormat.GOLDEN_RATIO -> layoutParams.height = (width / 1.618).toInt()
                SettingsConstants.ThumbFormat.WIDE -> layoutParams.height = (width / 1.78).toInt()
                else -> layoutParams.height = width
            }

            // Reassigning the layout params, rather than only mutating them, makes the view
            // request a new layout, so the new height takes effect.
            mMediaElementView.layoutParams = layoutParams
        }
    }

    /**
     * Edge-to-edge keeps the full cellWidth. Otherwise contentPadding is removed from both sides,
     * for example 360 - 2*16 = 328.
     */
    protected open fun getSlideShowWidth(isEdgeToEdge: Boolean, cellWidth: Int) = cellWidth - if (isEdgeToEdge)  0 else uiParameters.contentPadding * 2

    /**
     * Builds one sub-parameter object for each overlay the cell kind declares through its has*
     * flags. Overlays whose flag is false are never assigned on the returned object. Every flag
     * and style here is read from the cell's uiParameters property.
     */
    open fun getMediaElementUIParams(uiParams: UniversalUIParameters): MediaElementUIParameters {

        val mediaElementUIParameters = MediaElementUIParameters()

        if(uiParameters.hasPlay) {
            val playUIParams = PlayElementUIParameters().apply {
                backgroundShape = uiParameters.mBackgroundShape
                playBackground = GBSettingsBackground()
                playIconColor = Color.BLACK
                pauseBackground = GBSettingsBackground()
                pauseIconColor = Color.BLUE
            }

            mediaElementUIParameters.playElementUIParameters = playUIParams
        }

        if(uiParameters.hasBookmark) {
            val bookmarkUIParams = BookmarkElementUIParameters().apply {
                backgroundShape = uiParameters.mActionIconShape
                actionColor = uiParameters.mActionIconColor
                selectedActionColor = uiParameters.mActionIconSelectedColor
                background = uiParameters.mActionIconBackground
                // The bookmark overlay starts visible only when the toolbar is shown. It uses the
                // same action icon colors as the toolbar, plus the capped action icon shape and
                // background.
                isVisibleAtInit = uiParameters.mShowToolbar
            }

            mediaElementUIParameters.bookmarkElementUIParameters = bookmarkUIParams
        }

        if(uiParameters.hasDistance) {
            val distanceUIParams = DistanceElementUIParameters().apply {
                backgroundShape = uiParameters.mBackgroundShape
                // The distance overlay starts visible unless the widget disables it. For sections
                // mDistanceDisabled is false, so it starts visible there.
                isVisibleAtInit = !uiParameters.mDistanceDisabled
            }

            mediaElementUIParameters.distanceElementUIParameters = distanceUIParams
        }

        if(uiParameters.hasDuration) {
            val durationUIParams = DurationElementUIParameters().apply {
                backgroundShape = uiParameters.mBackgroundShape
            }

            mediaElementUIParameters.durationElementUIParameters = durationUIParams
        }

        if(uiParameters.hasBullet) {
            // The date bullet takes its own shape, background, fonts and icon color. For sections
            // these are all null or 0.
            val datebulletUIParameters = DateBulletElementUIParameters().apply {
                bulletShape = uiParameters.mDateBulletShape
                allDayIconColor = uiParameters.mDateBulletIconColor
                bulletBackground = uiParameters.mDateBulletBackground
                bulletMainFont = uiParameters.mDateBulletMainFont
                bulletSecondaryFont = uiParameters.mDateBulletSecondaryFont
            }

            mediaElementUIParameters.dateBulletElementUIParameters = datebulletUIParameters
        }
        if(uiParameters.hasPlayer) {
            // The player receives the already resolved colors. A stored play color of 0 has become
            // white by this point, and pause and timer have inherited that value where they were 0
            // themselves.
            val playerUIParameters = PlayerElementUIParameters().apply {
                backgroundShape = uiParameters.mPlayerShape
                playBackground = uiParameters.mPlayBackground
                playIconColor = uiParameters.mPlayIconColor
                pauseBackground = uiParameters.mPauseBackground
                pauseIconColor = uiParameters.mPauseIconColor
                textColor = uiParameters.mTimerFontColor
            }

            mediaElementUIParameters.playerElementUIParameters = playerUIParameters
        }

        // Direction is set once on the outer parameters after all overlays are attached.
        mediaElementUIParameters.isRTL = uiParameters.mIsRtl

        return mediaElementUIParameters
    }
}
