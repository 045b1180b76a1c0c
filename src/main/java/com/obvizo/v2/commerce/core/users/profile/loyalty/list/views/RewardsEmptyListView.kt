/*
 * Shows the placeholder used when the user has no rewards: a tinted icon, a localized message and
 * a button back to the app's root. The constructor only inflates the layout and looks up its three
 * children. init(sectionId) must then be called to apply the section's icon color, label font and
 * button style, and to set the texts and click handling.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings

class RewardsEmptyListView : LinearLayout {
    private lateinit var emptyListIcon : GBImageView
    private lateinit var emptyListLabel : GBTextView
    private lateinit var emptyListButton: GBButtonIcon

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.my_rewards_empty_list_view, this, true)

        emptyListIcon = findViewById(R.id.empty_list_icon)
        emptyListLabel = findViewById(R.id.empty_list_label)
        emptyListButton = findViewById(R.id.empty_list_button)
    }

    /**
     * Must be called after construction, because until it runs none of the section styling, texts
     * or click behavior is in place.
     */
    fun init(sectionId: String) {
        val iconBitmapToImageView = DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_my_rewards_icon)
        // The vector icon is drawn into a new bitmap tinted with the section's no-reward icon
        // color before it is shown.
        val bitmapColored = UiUtils.createColoredBitmap(iconBitmapToImageView, DesignSettings.getGbsettingsSectionsRewardNoRewardIconColor(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE))
        emptyListIcon.setImageBitmap(bitmapColored)

        with(emptyListLabel) {
            gbSettingsFont = DesignSettings.getGbsettingsSectionsRewardNoRewardTitleFont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE)
            text = Languages.getCommerceProfileLoyaltyNoRewards()
        }

        with(emptyListButton) {
            // Styles the button at level 1 with the section's reward shop button settings, before
            // its text and click listener are set.
            GBButtonGlobalStyleHelper.startHelperButton(this).styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsRewardShopButton(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE))
            text = Languages.getProfileContinueShopping()
            // A click goes to the root of the app through the links manager, using the button's
            // own context.
            setOnClickListener {
                GBLinksManager.instance().navigateToRoot(context)
            }
        }
    }
}
