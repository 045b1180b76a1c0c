/*
 * Shows a checkout address block made of a header title, a modify button and a text holding the
 * formatted customer address. Each constructor inflates the address layout and caches its views.
 * initUI stores the section id and the shipping flag, applies RTL and the section's design fonts,
 * and wires the button to onModifyClickListener. updateContent fills the text afterwards and reads
 * the stored section id, so initUI has to run first. A click reports the isShipping value held at
 * the moment of the tap, and setShipping can change that value later.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserAddressView : RelativeLayout {

    /**
     * Set only in initUI, so reading it in updateContent before initUI throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSectionId: String

    /**
     * When this is null, taps on the modify button do nothing.
     */
    var onModifyClickListener: OnModifyClickListener? = null

    /**
     * Defaults to true until initUI or setShipping changes it, and it is the value passed to the
     * listener on each click.
     */
    private var isShipping = true

    var infosContainer: GBLinearLayout
    var headerContainer: RelativeLayout
    var headerTitleTextView: GBTextView
    var modityButton: GBButtonIcon
    var infosTextView: GBTextView


    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    //--------------------------------------------------------------------------------
    //region LISTENER
    //--------------------------------------------------------------------------------

    interface OnModifyClickListener {
        /**
         * Receives true when the block is in shipping mode and false otherwise, read from
         * isShipping at click time.
         */
        fun onClickListener(isShipping: Boolean)
    }

    //endregion LISTENER
    //--------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------
    //region PUBLIC
    //--------------------------------------------------------------------------------

    fun setShipping(isShipping: Boolean) {
        this.isShipping = isShipping
    }

    fun initUI(sectionId: String, title: String, isShipping: Boolean) {
        this.mSectionId = sectionId
        this.isShipping = isShipping

        infosContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId))

        // Header title
        headerTitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        headerTitleTextView.text = title

        // Modify button
        modityButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Starts with the modify label, and updateContent switches it to the new-address label
        // when there is no address.
        modityButton.setText(Languages.getModify())

        // Infos text
        infosTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Modify listener
        modityButton.setOnClickListener {
            // Reads the field rather than the initUI parameter, so a later setShipping call
            // changes what this click reports.
            onModifyClickListener?.onClickListener(this@CommerceCheckoutUserAddressView.isShipping)
        }
    }

    /**
     * Both branches restyle the button the same way at level 2 and differ only in the info text
     * and the button label.
     */
    fun updateContent(customerAddress: GBCustomerAddress?, orderVATNumber: String?) {
        // With an address, the text comes from AddressFormatter using the address and the optional
        // VAT number, and the button keeps the modify label.
        if (customerAddress != null) {
            modityButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            infosTextView.text = AddressFormatter.getFormattedAddress(customerAddress, orderVATNumber)
            modityButton.setText(Languages.getModify())
        } else {
            // Without an address, the text shows the no-address message and the button offers to
            // create a new address.
            modityButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            infosTextView.text = Languages.getShopProfileNoAddress()
            modityButton.setText(Languages.getProfileNewAddress())
        }
    }
    //endregion PUBLIC
    //--------------------------------------------------------------------------------
}
