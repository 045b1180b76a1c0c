/*
 * Builds a compact audio control: a play/pause image followed by a single-line duration label,
 * laid out horizontally and centred. The init block adds both children. initUI then sizes and
 * styles them, and updateSoundControlIcon maps the player status onto the image's selected and
 * enabled flags, which the state drawables read. Because status updates only change those flags,
 * the icons appear once initUI has installed the drawables. A click passes the controlEnabled
 * check, then processClick plays feedback and asks GBSoundPlayerManager to play the playlist.
 */
package com.obvizo.v2.core.common.views.cells.elements

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.v2.R
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.music.GBSoundPlayerManager
import com.obvizo.v2.core.common.music.PlayerStatus
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

import unnamed.GBSoundPlaylistData

class PlayerElementView : GBLinearLayout {

    /**
     * textSize and isBackgroundMode are read-only, so every instance gets 13 for the text size and
     * the background-mode layout; only the colours, shape and backgrounds can be set.
     */
    class PlayerElementUIParameters : BaseElementUIParameters() {
        var playBackground: GBSettingsBackground? = null
        var pauseBackground: GBSettingsBackground? = null
        var backgroundShape: GBSettingsShape? = null
        var playIconColor = Color.WHITE
        var pauseIconColor = Color.WHITE
        var textColor = Color.WHITE
        val textSize = 13f
        val isBackgroundMode = true
    }

    private val mDurationView = GBTextView(context).also { it.isSingleLine = true }
    private val mPlayView = GBImageView(context)

    /**
     * The setter dims the whole row to 60% when disabled. The flag is checked only by the listener
     * from applyDefaultPlayClickListener, not by direct calls to processClick.
     */
    var controlEnabled: Boolean = true
        set(value) {
            field = value
            alpha = if (value) 1f else 0.6f
        }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Both children get their initial layout parameters here: a 24 dp square icon with a 2 dp end
     * margin, then a wrap-content label. initUI later resizes the icon in place.
     */
    init {
        setIsRtl(false)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        addView(mPlayView, LinearLayout.LayoutParams(24.getPx(), 24.getPx()).also {
            it.marginEnd = 2.getPx()
        })
        addView(mDurationView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    fun initUI(uiParameters: PlayerElementUIParameters) {
        setIsRtl(uiParameters.isRTL)
        
        // In background mode the state background is drawn behind the whole row. Otherwise it is
        // drawn only behind the icon, which gets 5 dp inner padding and a wider 8 dp gap to the
        // label.
        if (uiParameters.isBackgroundMode) {
            // Relative padding puts 8 dp at the start and 12 dp at the end, so the sides follow
            // the layout direction set just above.
            setPaddingRelative(8.getPx(), 4.getPx(), 12.getPx(), 4.getPx())

            val radius = if (uiParameters.backgroundShape != null) {
                when (uiParameters.backgroundShape?.type) {
                    // Int.MAX_VALUE passes through the later toInt() unchanged, giving the same
                    // maximal radius as the Float branch below.
                    GBUIShape.ShapeType.ROUND -> Int.MAX_VALUE
                    else -> uiParameters.backgroundShape?.getRadiusBasedOnType(false) ?: 0f
                }
            } else {
                0f
            }

            val playBackgroundDrawable = when {
                uiParameters.playBackground != null -> UiUtils.createRectangleBackground(
                    UiUtils.addOpacity(
                        uiParameters.playBackground!!.color,
                        uiParameters.playBackground!!.opacity
                    ),
                    radius.toInt()
                )
                else -> null
            }
            val pauseBackgroundDrawable = when {
                uiParameters.pauseBackground != null -> UiUtils.createRectangleBackground(
                    UiUtils.addOpacity(
                        uiParameters.pauseBackground!!.color,
                        uiParameters.pauseBackground!!.opacity
                    ),
                    radius.toInt()
                )
                else -> null
            }

            val backgroundStateDrawable = StateListDrawable().apply {
                // Here a selected view gets the pause background and a non-selected one the play
                // background, matching the icon list below and the non-background branch.
                addState(intArrayOf(android.R.attr.state_selected), pauseBackgroundDrawable)
                addState(intArrayOf(android.R.attr.state_enabled), playBackgroundDrawable)
            }
            // As in the icon list, both backgrounds must exist before the state list replaces the
            // row's background.
            if (playBackgroundDrawable != null && pauseBackgroundDrawable != null) {
                background = backgroundStateDrawable
            }

            // The icon grows to 26 dp with no padding, so the glyph fills the space the row
            // background leaves. The layoutParams set in init are LinearLayout.LayoutParams, which
            // extend MarginLayoutParams, so the cast below holds.
            mPlayView.layoutParams.height = 26.getPx()
            mPlayView.layoutParams.width = 26.getPx()
            (mPlayView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 2.getPx()
            mPlayView.setPadding(0, 0,0, 0)
        } else {
            setPaddingRelative(0, 0, 0, 0)

            mPlayView.layoutParams.height = 24.getPx()
            mPlayView.layoutParams.width = 24.getPx()
            (mPlayView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 8.getPx()
            mPlayView.setPadding(5.getPx(), 5.getPx(), 5.getPx(), 5.getPx())

            val radius = if (uiParameters.backgroundShape != null) {
                when (uiParameters.backgroundShape?.type) {
                    GBUIShape.ShapeType.ROUND -> Float.MAX_VALUE
                    else -> uiParameters.backgroundShape?.getRadiusBasedOnType(false) ?: 0f
                }
            } else {
                0f
            }

            val playBackgroundDrawable = when {
                uiParameters.playBackground != null -> UiUtils.createRectangleBackground(
                    UiUtils.addOpacity(
                        uiParameters.playBackground!!.color,
                        uiParameters.playBackground!!.opacity
                    ),
                    radius.toInt()
                )
                else -> null
            }
            val pauseBackgroundDrawable = when {
                uiParameters.pauseBackground != null -> UiUtils.createRectangleBackground(
                    UiUtils.addOpacity(
                        uiParameters.pauseBackground!!.color,
                        uiParameters.pauseBackground!!.opacity
                    ),
                    radius.toInt()
                )
                else -> null
            }

            val backgroundStateDrawable = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_selected), pauseBackgroundDrawable)
                addState(intArrayOf(android.R.attr.state_enabled), playBackgroundDrawable)
            }
            if (playBackgroundDrawable != null && pauseBackgroundDrawable != null) {
                // Only the icon view gets the background here, so the label stays on the row's own
                // background.
                mPlayView.background = backgroundStateDrawable
            }
        }

        // Settings icons are preferred, bundled drawables are the fallback
        val playIconBitmap = UiUtils.generateSettingsColoredIconBitmap("play", uiParameters.playIconColor)
        // BitmapDrawable is built with the view's resources so the bitmap is scaled for the screen
        // density. When the settings icon is null, the bundled vector is tinted with the same
        // colour instead.
        val playIcon = if (playIconBitmap != null) {
            BitmapDrawable(mPlayView.resources, playIconBitmap)
        } else {
            UiUtils.createColoredDrawable(
                ResourcesCompat.getDrawable(mPlayView.resources, R.drawable.ic_play_arrow_white_24dp, null),
                uiParameters.playIconColor
            )
        }
        val pauseIconBitmap = UiUtils.generateSettingsColoredIconBitmap("pause", uiParameters.pauseIconColor)
        val pauseIcon = if (pauseIconBitmap != null) {
            BitmapDrawable(mPlayView.resources, pauseIconBitmap)
        } else {
            UiUtils.createColoredDrawable(
                ResourcesCompat.getDrawable(mPlayView.resources, R.drawable.ic_pause_white_24dp, null),
                uiParameters.pauseIconColor
            )
        }

        // Entry order decides the icon. For example, LOADING (selected and disabled) matches the
        // selected entry first and shows pause, while STOPPED (not selected, enabled) falls
        // through to play.
        val iconStateDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), pauseIcon)
            addState(intArrayOf(android.R.attr.state_enabled), playIcon)
        }
        mPlayView.setImageDrawable(iconStateDrawable)

        // TextView.textSize takes scaled pixels, so 13 means 13 sp.
        mDurationView.textSize = uiParameters.textSize
        mDurationView.setTextColor(uiParameters.textColor)
    }

    fun setDuration(durationMillis: Long) {
        // The label shows whatever text convertMillisToDuration produces; no value is stored in
        // this view.
        mDurationView.text = Utils.convertMillisToDuration(durationMillis)
    }

    fun updateSoundControlIcon(playerStatus: PlayerStatus) {
        // LOADING leaves the content description from the previous status in place, and statuses
        // outside these four change nothing.
        when (playerStatus) {
            PlayerStatus.PLAYING -> {
                mPlayView.isSelected = true
                mPlayView.isEnabled = true
                mPlayView.contentDescription = Languages.getAccessibilitySoundPauseButton()
            }
            PlayerStatus.PAUSED -> {
                mPlayView.isSelected = false
                mPlayView.isEnabled = true
                mPlayView.contentDescription = Languages.getAccessibilitySoundPlayButton()
            }
            PlayerStatus.LOADING -> {
                mPlayView.isSelected = true
                mPlayView.isEnabled = false
            }
            PlayerStatus.STOPPED -> {
                mPlayView.isSelected = false
                mPlayView.isEnabled = true
                mPlayView.contentDescription = Languages.getAccessibilitySoundPlayButton()
            }
            else -> {}
        }
    }

    /**
     * The playlist data is captured in the listener, and calling this again replaces the previous
     * listener.
     */
    fun applyDefaultPlayClickListener(gbSoundPlaylistData: GBSoundPlaylistData) {
        setOnClickListener {
            if (controlEnabled) {
                processClick(gbSoundPlaylistData)
            }
        }
    }

    /**
     * Feedback is triggered before playback is requested. isFromBookmark defaults to false and is
     * passed through to playPlaylist unchanged.
     */
    fun processClick(gbSoundPlaylistData: GBSoundPlaylistData, isFromBookmark: Boolean = false) {
        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.CONTROLPLAYER, this)
        GBSoundPlayerManager.playPlaylist(gbSoundPlaylistData.sectionId, gbSoundPlaylistData.playlistId, gbSoundPlaylistData.playlist, gbSoundPlaylistData.sound.id, isFromBookmark)
    }

}
