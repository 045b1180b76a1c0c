/*
 * Builds a full-bleed card cell that shows item meta (title, top and bottom info lines, address,
 * author, toolbar, and duration, play, player and date-bullet badges) over a cropped background
 * image. The nested parameters class reads every style value once, from section settings or widget
 * settings by id, depending on which helper it receives. The mapping interface lets the caller
 * choose the fonts for info, title and address text. The constructor inflates the layout and binds
 * the child views; initUI then styles them and shows or hides each badge. onLayout and
 * dispatchDraw then size and paint the background and effect helpers behind the children.
 */
package com.obvizo.v2.core.meta.immersive_card

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.obvizo.gbuikit.drawing.helpers.GBUIBackgroundDrawHelper
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.getSectionId
import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalSectionUIParametersHelper
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.buildEffectImageOverlay
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.utils.ui.setBottomMargin
import com.obvizo.v2.core.common.utils.ui.setStartMargin
import com.obvizo.v2.core.common.utils.ui.setTopMargin
import com.obvizo.v2.core.common.viewgroups.GBConstraintLayout
import com.obvizo.v2.core.common.views.AuthorDefaultAvatarView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.cells.elements.AddressElementView
import com.obvizo.v2.core.common.views.cells.elements.DateBulletElementView
import com.obvizo.v2.core.common.views.cells.elements.DurationElementView
import com.obvizo.v2.core.common.views.cells.elements.PlayElementView
import com.obvizo.v2.core.common.views.cells.elements.PlayerElementView
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.common.views.grenadine.immersive.ImmersiveCardBannerLinesLimits
import com.obvizo.v2.core.common.views.grenadine.toolbars.CommonGrenadineListToolbar
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.data.Settings

/**
 * Cell sized from the screen rather than its content. It paints its own background and effect
 * layers and styles child views from one ImmersiveCardMetaCellUIParameters instance passed to
 * initUI.
 */
open class ImmersiveCardMetaCell(
        context: Context
) : UniversalCell<ImmersiveCardMetaCell.ImmersiveCardMetaCellUIParameters>(context) {

    /**
     * The has* flags come from the constructor and decide which badge views initUI initialises and
     * shows. The style fields are resolved once, when the object is built, so settings changed
     * later are not seen until a new instance is made.
     */
    open class ImmersiveCardMetaCellUIParameters(
            id: String,
            uiParamsHelper: AbsUniversalUIParametersBaseHelper,
            val metaCellMapping: ImmersiveCardMetaMapping,
            val hasAddress: Boolean = false,
            val hasDuration: Boolean = false,
            val hasPlay: Boolean = false,
            val hasPlayer: Boolean = false,
            val hasDateBullet: Boolean = false
    ) : UniversalUIParameters(id, uiParamsHelper) {
        /**
         * Each of these when expressions has no else branch, so it compiles only because the
         * section and widget helper branches cover every subtype the compiler knows for the helper
         * type. The section branch gives a fresh default object, 0, false or null; only the widget
         * branch reads a stored value by id.
         */
        val mInfosFont = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> GBSettingsFont()
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardInfosfont(id)
        }

        /**
         * A colour of 0 in the section branch reaches the toolbar unchanged through initUI.
         */
        val mActionIconColor = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconColor(id)
        }
        val mActionIconSelectedColor = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardActioniconSelectedcolor(id)
        }
        /**
         * Unlike most fields here, this one, the author flag and startsBehindHeader read real
         * section settings, so sections can still toggle them.
         */
        val mShowToolbar = when (uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> Settings.getGbsettingsSectionsShowToolbar(id)
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowToolbar(id)
        }
        val mEffectImage = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardEffectimage(id)
        }
        val mAuthorFont = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardAuthorfont(id)
        }
        /**
         * initUI reads this together with mShowAuthor; both must be true before the avatar gets
         * its top spacing.
         */
        val mAuthorAvatarEnabled = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsAuthoravatarenabled(id)
        }
        val mInfosTopEnabled = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfostopEnabled(id)
        }
        val mInfosTopTemplate = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfostopTemplate(id)
        }
        val mInfosBottomEnabled = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottomEnabled(id)
        }
        val mInfosBottomTemplate = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottomTemplate(id)
        }
        val mInfosBottom2Enabled = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> false
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottom2Enabled(id)
        }
        val mInfosBottom2Template = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsInfosbottom2Template(id)
        }
        val mShowAuthor = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> Settings.getGbsettingsSectionsShowauthor(id)
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowAuthor(id)
        }
        val mBulletBackground = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> GBSettingsBackground()
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletBackground(id)
        }
        val mBulletMainFont = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> GBSettingsFont()
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletMainfont(id)
        }
        val mBulletSecondaryFont = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> GBSettingsFont()
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletSecondaryfont(id)
        }
        val mBulletIconColor = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> 0
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletIconcolor(id)
        }
        val mBulletShape = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> GBSettingsShape()
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsDatebulletShape(id)
        }
        private val mShowDate = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> Settings.getGbsettingsSectionsShowdate(id)
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowdate(id)
        }
        private val mShowAddress = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> Settings.getGbsettingsSectionsShowaddress(id)
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsShowAddress(id)
        }
        private val mBulletDisplayType = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsBulletdisplay(id)
        }
        val startsBehindHeader = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> Settings.getGbsettingsSectionsStartsBehindHeader(id)
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsCanStartBehindHeader(id)
        }
        val pagerAlign = when(uiParamsHelper) {
            is UniversalSectionUIParametersHelper -> null
            is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardPagerAlign(id)
        }

        /**
         * Overwrites inherited font and default-bitmap fields after the superclass constructor has
         * run, so these values replace whatever the parent set for the same fields.
         */
        init {
            mTitleFont = when (uiParamsHelper) {
                is UniversalSectionUIParametersHelper -> GBSettingsFont()
                is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardTitlefont(id)
            }

            mSubtitleFont = when(uiParamsHelper) {
                is UniversalSectionUIParametersHelper -> GBSettingsFont()
                is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardSubtitlefont(id)
            }

            mTextFont = when(uiParamsHelper) {
                is UniversalSectionUIParametersHelper -> GBSettingsFont()
                is UniversalWidgetUIParametersHelper -> WidgetsSettings.getGbsettingsWidgetsImmersivecardTextfont(id)
            }

            // Only widgets get a placeholder bitmap, a single-colour bitmap from a fixed colour;
            // sections keep null.
            mDefaultBitmap = when (uiParamsHelper) {
                is UniversalSectionUIParametersHelper -> null
                is UniversalWidgetUIParametersHelper -> UiUtils.generateColorBitmap(Color.parseColor("#F1F1F1"))
            }
        }
    }

    /**
     * Lets each caller pick the font for each text slot from the full parameters object. initUI
     * calls each method once per bind, so an implementation may return different fonts for section
     * and widget parameters.
     */
    interface ImmersiveCardMetaMapping {
        fun getInfoTopFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont
        fun getTitleFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont
        fun getInfoBottomFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont
        fun getAddressFont(uiParameters: ImmersiveCardMetaCellUIParameters): GBSettingsFont
    }

    /**
     * Paints the card background behind the children. CENTER_CROP fills the whole card and trims
     * the overflow instead of letting the image show bands.
     */
    val mImmersiveBackgroundHelper = GBUIBackgroundDrawHelper().apply {
        setBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
    }
    /**
     * Second layer, drawn after the background, used for the optional effect image overlay.
     */
    val mImmersiveEffectBgHelper = GBUIBackgroundDrawHelper()

    val mDurationView: DurationElementView
    val mPlayView: PlayElementView
    val mPlayerView: PlayerElementView
    val mDateBulletElementView: DateBulletElementView

    val mTitleView: ItemTitleView
    val mInfoTop: GBTextView
    val mInfoBottom: GBTextView
    val mAddressView: AddressElementView
    val mAvatarView: AuthorDefaultAvatarView
    val mAuthorNameAndInfosBottom2: GBTextView
    val mToolbar: CommonGrenadineListToolbar

    /**
     * Width is 70% of the screen, plus the content spacing, minus both margins, truncated to Int.
     * With a 1080 px screen, spacing 20 and margins 16 and 16: 756 + 20 - 32 = 744. Open so
     * subclasses can change the size.
     */
    open fun getCellWidth(): Int = ((UiUtils.getScreenWidth(context) * 0.7) + uiParameters.contentSpacing - uiParameters.mMarginLeft - uiParameters.mMarginRight).toInt()
        /**
         * Half the screen height, truncated; a 1920 px screen gives 960.
         */
        open fun getCellHeight(): Int = (UiUtils.getScreenHeight(context) * 0.5).toInt()

    /**
     * attachToRoot is true, so the inflated children land inside cellContent and findViewById on
     * this cell can reach them. The views are vals, so they must all be bound here in the
     * constructor.
     */
    init {
            LayoutInflater.from(context).inflate(R.layout.immersive_card_meta_cell, cellContent, true)

            mDurationView = findViewById(R.id.immersive_card_meta_duration)
            mPlayView = findViewById(R.id.immersive_card_meta_play)
            mPlayerView = findViewById(R.id.immersive_card_meta_player)
            mDateBulletElementView = findViewById(R.id.immersive_card_meta_date_bullet)

            mTitleView = findViewById(R.id.immersive_card_meta_title)
            mInfoTop = findViewById(R.id.immersive_card_meta_infosTop)
            mInfoBottom = findViewById(R.id.immersive_card_meta_infosBottom)
            mAddressView = findViewById(R.id.immersive_card_meta_address)
            mAvatarView = findViewById(R.id.immersive_card_meta_author_avatar)
            mAuthorNameAndInfosBottom2 = findViewById(R.id.immersive_card_meta_author_name_and_infosBottom2)
            mToolbar = findViewById(R.id.immersive_card_meta_toolbar)
        }

        /**
         * Left empty because every view is already bound in the constructor.
         */
        override fun findViews() {}

        /**
         * Clipping spans from this whole cell down to cellContent, the container the layout was
         * inflated into.
         */
        override fun getHighestViewForClipping(): ImmersiveCardMetaCell = this

        override fun getDeepestViewForClipping(): GBConstraintLayout = cellContent

        /**
         * Must run after construction, since it styles the views bound there. Each bind replaces
         * the layout params with the computed screen-based size.
         */
        override fun initUI(uiParameters: ImmersiveCardMetaCellUIParameters) {
            super.initUI(uiParameters)

            layoutParams = ViewGroup.LayoutParams(
                    getCellWidth(),
                    getCellHeight()
            )

            //Backgrounds
            mImmersiveBackgroundHelper.shape = uiParameters.mBackgroundShape.toGBUIShape()

            // Loads the effect image, which is null for sections, into the overlay helper.
            buildEffectImageOverlay(
                    mImmersiveEffectBgHelper,
                    uiParameters.mEffectImage,
                    0
            )

            // The top info line sits above the title, so it gets half the spacing below it; its
            // line count comes from the shared banner limits.
            mInfoTop.apply {
                setIsRtl(uiParameters.mIsRtl)
                val font = uiParameters.metaCellMapping.getInfoTopFont(uiParameters)
                setGBSettingsFont(font)
                setBottomMargin(uiParameters.contentSpacing / 2)
                maxLines = ImmersiveCardBannerLinesLimits.infoTopLines()
            }

            // The font and limits go on the inner titleView. Text past the line limit is cut with
            // an ellipsis at the end.
            mTitleView.apply {
                setIsRtl(uiParameters.mIsRtl)
                val font = uiParameters.metaCellMapping.getTitleFont(uiParameters)
                titleView.setGBSettingsFont(font)
                titleView.apply {
                    maxLines = ImmersiveCardBannerLinesLimits.titleLines()
                    ellipsize = TextUtils.TruncateAt.END
                }
            }

            // Mirrors the top info line: half the spacing, here above it.
            mInfoBottom.apply {
                setIsRtl(uiParameters.mIsRtl)
                val font = uiParameters.metaCellMapping.getInfoBottomFont(uiParameters)
                setGBSettingsFont(font)
                setTopMargin(uiParameters.contentSpacing / 2)
                maxLines = ImmersiveCardBannerLinesLimits.infoBottom1Lines()
            }

            // The address element takes its own parameters object, so RTL is set on it and on the
            // view. Its font comes through the mapping like the text lines.
            mAddressView.apply {
                setIsRtl(uiParameters.mIsRtl)
                val addressItemUIParameters = AddressElementView.AddressElementUIParameters().apply {
                    isRTL = uiParameters.mIsRtl
                    addressFont = uiParameters.metaCellMapping.getAddressFont(uiParameters)
                }
                initUI(addressItemUIParameters)

                // Hidden with GONE rather than INVISIBLE, so it takes no room and the views below
                // it move up.
                visibility = if (uiParameters.hasAddress) View.VISIBLE else View.GONE
                setTopMargin(uiParameters.contentSpacing)
            }

            mAvatarView.apply {
                // The margin is only set when both flags are true and is never reset otherwise, so
                // a reused view keeps the margin from an earlier bind.
                if (uiParameters.mAuthorAvatarEnabled && uiParameters.mShowAuthor)
                    setTopMargin(uiParameters.contentSpacing)
            }

            // Half the spacing at the start separates this text from the avatar beside it; the
            // full spacing goes above it.
            mAuthorNameAndInfosBottom2.apply {
                setIsRtl(uiParameters.mIsRtl)
                disableLineHeightManagement = true
                setTopMargin(uiParameters.contentSpacing)
                setStartMargin(uiParameters.contentSpacing / 2)
            }

            mToolbar.apply {
                // Takes the section id from the parameters plus the action icon colours, which are
                // 0 for sections.
                initUI(uiParameters.getSectionId(), uiParameters.mIsRtl, uiParameters.mActionIconColor, uiParameters.mActionIconSelectedColor)
                visibility = if (uiParameters.mShowToolbar) View.VISIBLE else View.GONE
                setTopMargin(uiParameters.contentSpacing)
            }

            mDurationView.apply {
                // The if-expression both runs the element setup and yields the visibility. A
                // hidden badge skips initUI entirely and keeps whatever state an earlier bind gave
                // it.
                visibility = if (uiParameters.hasDuration) {
                    DurationElementView.DurationElementUIParameters().also { params ->
                        params.backgroundShape = uiParameters.mBackgroundShape
                    }.also { params ->
                        initUI(params)
                    }
                    View.VISIBLE
                } else View.GONE
            }

            mPlayView.apply {
                // Play and pause colours are fixed here, not read from settings; only the
                // background shape follows the card.
                visibility = if (uiParameters.hasPlay) {
                    PlayElementView.PlayElementUIParameters().also { params ->
                        params.backgroundShape = uiParameters.mBackgroundShape
                        params.playBackground = GBSettingsBackground().also { it.setColor(Color.GREEN) }
                        params.playIconColor = Color.BLACK
                        params.pauseBackground = GBSettingsBackground().also { it.setColor(Color.RED) }
                        params.pauseIconColor = Color.BLUE
                        // 18 is converted to pixels by getPx before it is used as icon padding.
                        params.iconPadding = 18.getPx()
                    }.also { params ->
                        initUI(params)
                    }
                    View.VISIBLE
                } else View.GONE
            }

            mPlayerView.apply {
                visibility = if (uiParameters.hasPlayer) {
                    PlayerElementView.PlayerElementUIParameters().also { params ->
                        params.backgroundShape = uiParameters.mBackgroundShape
                    }.also { params ->
                        initUI(params)
                    }

                    // The bottom margin is set only when the player is shown, and like the avatar
                    // margin it is not cleared when the player is hidden.
                    setBottomMargin(uiParameters.contentSpacing)

                    View.VISIBLE
                } else View.GONE
            }

            mDateBulletElementView.apply {
                visibility = if (uiParameters.hasDateBullet) {
                    // All date bullet styling comes from the widget settings fields; sections get
                    // default objects and 0 for the icon colour.
                    DateBulletElementView.DateBulletElementUIParameters().also { params ->
                        params.bulletMainFont = uiParameters.mBulletMainFont
                        params.bulletSecondaryFont = uiParameters.mBulletSecondaryFont
                        params.allDayIconColor = uiParameters.mBulletIconColor
                        params.bulletBackground = uiParameters.mBulletBackground
                        params.bulletShape = uiParameters.mBulletShape
                    }.also { params ->
                        initUI(params)
                    }

                    // The spacing below the bullet is applied only on the visible path.
                    setBottomMargin(uiParameters.contentSpacing)

                    View.VISIBLE
                } else View.GONE
            }
        }

        /**
         * Both overrides do nothing, so this cell applies no thumbnail shadow or shape through
         * them. Its background comes from the helpers instead.
         */
        override fun manageThumbnailShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {}
        override fun manageThumbnailShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo) {}

        /**
         * Runs after super so cellContent already has its final position. Both helpers then get
         * its rectangle in this cell's coordinates, which makes the painted layers match the
         * content area, not the whole cell with its margins.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            mImmersiveBackgroundHelper.onLayout(cellContent.left, cellContent.top, cellContent.right, cellContent.bottom)
            mImmersiveEffectBgHelper.onLayout(cellContent.left, cellContent.top, cellContent.right, cellContent.bottom)
        }

        /**
         * The block paints the background first and the effect overlay over it on the same canvas.
         * It is handed to setDrawBeforeSuperDispatchDraw ahead of super.dispatchDraw, which draws
         * the child views.
         */
        override fun dispatchDraw(canvas: Canvas) {
            setDrawBeforeSuperDispatchDraw {
                mImmersiveBackgroundHelper.onDraw(canvas)
                mImmersiveEffectBgHelper.onDraw(canvas)
            }

            super.dispatchDraw(canvas)
        }
}
