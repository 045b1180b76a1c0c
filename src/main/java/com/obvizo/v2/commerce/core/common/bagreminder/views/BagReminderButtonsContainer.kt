/*
 * Builds the bag reminder's button row from a layout: a see-bag button and a checkout button. All
 * three constructors inflate the same layout, bind both buttons and apply horizontal padding.
 * initUI must run after construction to style, label and wire the buttons for one section. Each
 * button's click reports back through the given BagReminderListener after it starts navigation.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class BagReminderButtonsContainer : RelativeLayout {

    /**
     * VIEWS
     */
    lateinit var seeButton: GBButtonIcon
    lateinit var checkoutButton: GBButtonIcon

    /**
     * The three constructors repeat the same set-up, so a change to inflation or padding must be
     * made in each of them.
     */
    constructor(context: Context?): super(context) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)

        // MARGIN AND PADDING
        val marginPadding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        // Padding is horizontal only; top and bottom stay 0 so the buttons' own heights set the
        // row height.
        setPadding(marginPadding, 0, marginPadding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)

        // MARGIN AND PADDING
        val marginPadding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(marginPadding, 0, marginPadding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)

        // MARGIN AND PADDING
        val marginPadding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(marginPadding, 0, marginPadding, 0)
    }

    /**
     * Both buttons are styled from the design settings of the given section for the commerce bag
     * design type, and their labels are cut to one line ending in an ellipsis.
     */
    fun initUI(sectionId: String, bagReminderListener: BagReminderListener) {

        seeButton. apply {
            styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignSeeBagButton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
            text = Languages.getCommerceBagSeeBag()
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END

            setOnClickListener {
                // The button disables itself on the first tap so repeated taps do not open the bag
                // section again; nothing here enables it again.
                it?.isEnabled = false
                // The bag is reached through the section registered for the commerce bag module,
                // not through the passed sectionId, and the listener is told only after navigation
                // starts.
                GBLinkNavigationController.openSectionNavigation(context, Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG))
                bagReminderListener.onSeeBagButtonClick()
            }
        }

        // HEIGHT MODIFICATION
        seeButton.layoutParams.apply {
            // Although styled at level 2, the see button gets its fixed height from the level-1
            // minimum height dimension.
            height = seeButton.resources.getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_lvl1_min_height)
        }.also {
            // The params object is assigned back to the view, because the view only lays itself
            // out again on assignment.
            seeButton.layoutParams = it
        }

        checkoutButton.apply {
            // The checkout button uses level 1 with the section's buy-button design.
            styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignBuybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
            text = Languages.getCommerceBagCheckout()
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.END

            setOnClickListener {
                it?.isEnabled = false
                // Checkout starts for the given sectionId, and the button stays disabled as the
                // see button does.
                CommerceCheckoutActivity.startActivity(context, sectionId)
                bagReminderListener.onCheckoutButtonClick()
            }
        }
    }
}
