/*
 * Defines the row view of the rewards list and the style values it accepts. Construction inflates
 * the row layout and keeps references to its container, badge, title, info text and separator. The
 * indicator later calls initUI once with a RewardUIParams to apply section styling, and it writes
 * each reward's texts straight into the public text views.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

class MyRewardsItemView : LinearLayout {

    var rewardCellContainer: GBLinearLayout
    var rewardThumb: GBTextView
    var rewardTitle: GBTextView
    var rewardInfo: GBTextView
    var separator: FrameLayout

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with attachToRoot set to true places the layout's views under this
        // LinearLayout. The findViewById lookups below depend on that, so they must run after it.
        LayoutInflater.from(context).inflate(R.layout.my_rewards_item_view, this, true)

        rewardCellContainer = findViewById(R.id.reward_cell_container)
        rewardThumb = findViewById(R.id.reward_thumb_view)
        rewardTitle = findViewById(R.id.reward_title)
        rewardInfo = findViewById(R.id.reward_infos)
        separator = findViewById(R.id.reward_separator)
    }

    /**
     * Applies only styling that is the same for every reward in a section: direction, fonts,
     * colors and badge shape. Texts are set separately on each binding.
     */
    fun initUI( params : RewardUIParams){

        with(rewardCellContainer) {
            setIsRtl(params.isRtl)
        }

        with(rewardThumb) {
            gbSettingsFont = params.thumbFont
            // The badge background is a rectangle with the thumb background and border colors, and
            // its corner radius comes from the configured shape.
            background = UiUtils.createRectangleBackground(params.thumbBackgroundColor, params.shape.getRadiusBasedOnType(true), params.thumbBorderColor)
        }

        with(rewardTitle) {
            gbSettingsFont = params.titleFont
        }

        with(rewardInfo) {
            gbSettingsFont = params.infosFont
        }

        with(separator) {
            setBackgroundColor(params.separatorColor)
        }
    }

    /**
     * Every field has a default. An instance built with no arguments gives white colors, default
     * fonts, a default shape and left-to-right layout.
     */
    data class RewardUIParams(  val thumbBackgroundColor: Int = Color.WHITE,
                                val thumbFont : GBSettingsFont = GBSettingsFont(),
                                val thumbBorderColor: Int = Color.WHITE,
                                val titleFont : GBSettingsFont = GBSettingsFont(),
                                val infosFont : GBSettingsFont = GBSettingsFont(),
                                val separatorColor : Int = Color.WHITE,
                                val isRtl : Boolean = false,
                                val shape: GBSettingsShape = GBSettingsShape()
    ) : BaseUIParameters()
}
