/*
 * Builds the fast-checkout section where the shopper picks a shipping type: a radio group with one
 * option per shipping type listed on the order, styled from the section's design settings. initUI
 * must run before updateContent, because it builds the shared uiParams that every generated option
 * is styled with. updateContent rebuilds the options only when the order's shipping data has
 * changed since the last rebuild, then restores the selection from the view model. When the
 * selection changes, onSelectionChange writes the chosen type back to mShippingTypeSelected, which
 * the next rebuild reads to reselect it.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupExtraView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBAddress
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Acts as its own radio group listener, so the selection flows from the handler back into the
 * shared view model.
 */
class CommerceFastCheckoutShippingTypeView : CommerceFastCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {
    /**VARIABLES **/

    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null
    /**
     * Owns the option views inside view_rd_btn_container; it is created once in the constructor
     * and reset on every rebuild or empty order.
     */
    val radioGroupHandler: GBRadioGroupHandler
    /**
     * Holds the shipping-type names of the order's available methods from the last rebuild;
     * updateContent compares it with the new list to decide whether to rebuild.
     */
    var availableShippingMethods = arrayListOf<String>()


    /**INIT **/

    constructor(context: Context?) : this(context, null)

    /**
     * Each shorter constructor passes null attributes or a zero style to the three-argument one,
     * so the layout is always inflated.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout is inflated with attachToRoot true, so findViewById on this view works right
     * after the call.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_layout, this, true)

        radioGroupHandler = GBRadioGroupHandler(findViewById(R.id.view_rd_btn_container))
        // Registering this view routes every selection change to onSelectionChange.
        radioGroupHandler.setRadioGroupListener(this as GBRadioGroupHandler.RadioGroupListener)
    }

    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        val shippingTypeContainer = findViewById<GBRelativeLayout>(R.id.fastcheckout_shippingtype_container)
        shippingTypeContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))

        // Combines the list background color with its configured opacity into one color for the
        // whole section.
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                sectionID, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                        sectionID, DesignSettings.DesignType.COMMERCE_BAG)))

        // The subtitle font serves as the title font inside each option, not as the section title,
        // which updateContent sets from the block title font.
        val blockTitleFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        blockTitleFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
        blockTitleFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))

        val optionFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG).resetLineHeight()
        optionFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
        // Option text and option titles share the same selected color, so a chosen option
        // highlights both together.
        optionFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))

        // mSectionID!! throws if the section id is still null here. The result is a single object
        // that every option built afterwards shares.
        uiParams = CommerceCheckoutRadioButtonView.UIParams(
                mSectionID!!,
                blockTitleFont,
                optionFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                Color.parseColor("#E0E0E0"),
                Settings.getGbsettingsSectionsIsrtl(sectionID),
                viewShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
    }

    /**
     * The section title is refreshed on every call. A null order, or an order without shipping
     * types, clears all options.
     */
    fun updateContent(order: GBOrder?) {
        val blockTitleFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                mSectionID, DesignSettings.DesignType.COMMERCE_BAG)

        val titleTextView = findViewById<GBTextView>(R.id.view_tv_title)
        titleTextView.setGBSettingsFont(blockTitleFont)
        titleTextView.text = Languages.getCommerceCheckoutOrderShipping()

        if (order != null) {
            if (order.hasShippingTypes()) {
                val tmpAvailableShippingMethods = order.availableShippingMethods.map { it.shippingType.name }

                // Update only if necessary
                if (!radioGroupHandler.isNewDataEquals(order.availableShippingTypes) || availableShippingMethods != tmpAvailableShippingMethods) {

                    //Keep the available methods to compare with news one.
                    this.availableShippingMethods.clear()
                    this.availableShippingMethods.addAll(tmpAvailableShippingMethods)

                    // Clearing first keeps options from the previous rebuild from piling up in the
                    // container.
                    radioGroupHandler.reset()

                    //If the only possibility is local pickup, no need to display the radio button
                    if (order.listShippingTypes.size == 1 && order.listShippingTypes[0] == GBShippingMethod.ShippingType.PICKUP) {
                        // This changes the shared uiParams, so every option generated afterwards
                        // uses it without a radio circle.
                        uiParams?.hasRadioButton = false
                    }

                    // Generate the corresponding radio button for each type of shipping available
                    for (type in order.listShippingTypes) {
                        val method = order.availableShippingMethods.firstOrNull {
                            it.shippingType.name.equals(type.name, true)
                        }

                        val radioButton = generateRadioButton(context, uiParams, type, method != null)

                        // generateRadioButton returns null for UNKNOWN types, so they get no
                        // option.
                        radioButton?.let {
                            radioGroupHandler.addRadioButton(it)
                        }
                    }

                    // Stores the types so the next isNewDataEquals check can compare against them.
                    radioGroupHandler.setListData(order.availableShippingTypes)

                    //Select the previous shipping type selected
                    val shippingType = mViewModel?.mShippingTypeSelected?.value
                    // Option ids are shipping-type enum names (see setContent in
                    // generateRadioButton), so the stored type's name selects the matching option.
                    if (shippingType != null) {
                        radioGroupHandler.selectRadioButtonById(shippingType.name as String)
                    } else if (!radioGroupHandler.listRadioButtons.isNullOrEmpty()) {
                        //Else select the first one
                        radioGroupHandler.selectRadioButtonById(radioGroupHandler.listRadioButtons[0].radioButtonID)
                    }
                }
            } else {
                radioGroupHandler.reset()
            }
        } else {
            radioGroupHandler.reset()
        }
    }

    /**
     * Builds one option for a shipping type. It sets a localized label and icon, and for PICKUP it
     * adds an extra view with the store address or an unavailable message.
     */
    private fun generateRadioButton(context: Context?, uiParams: CommerceCheckoutRadioButtonView.UIParams?, shippingType: GBShippingMethod.ShippingType, isShippingAvailable: Boolean): CommerceFastCheckoutRadioButtonView? {

        val inflateRadioButton = CommerceFastCheckoutRadioButtonView(context)
        uiParams?.let {
            inflateRadioButton.initUI(radioGroupHandler, it)
        }
        // The tag is "TYPE_" plus the enum name, for example "TYPE_PICKUP".
        inflateRadioButton.tag = "TYPE_" + shippingType.name

        var tmpIcon = 0
        var name: String = ""
        when (shippingType) {
            GBShippingMethod.ShippingType.PICKUP -> {
                name = getInStorePickupName()
                tmpIcon = R.drawable.ic_shipping_pickup

                // The pickup extra view is added only if the commerce infos are already loaded;
                // otherwise the pickup option shows just its name and icon.
                val commerceInfos = CommerceRepository.getInstance().getCommerceInfos().value
                commerceInfos?.let {
                    val address: GBAddress = it.commerce_address
                    // The description has three lines: the legal name followed by the localized
                    // "free" label in parentheses, then the street, then the zipcode and city.
                    val strDescription: CharSequence = StringBuilder().apply {
                        append(it.legal_name).append(" (").append(Languages.getCommerceCheckoutFree()).append(")\n")
                        append(address.street).append("\n")
                        append(address.zipcode).append(" ").append(address.city)
                    }

                    val pickupExtraView = CommerceFastCheckoutPickupExtraView(context)
                    uiParams?.let { pickupUIParams ->
                        pickupExtraView.initUI(pickupUIParams)
                    }
                    pickupExtraView.pickupDescription.text = when (isShippingAvailable) {
                        true -> strDescription
                        false -> Languages.getCommerceCheckoutPickupUnavailable()
                    }
                    // The map is hidden when pickup is unavailable, so only the message remains.
                    pickupExtraView.pickupMap.visibility = if (isShippingAvailable) View.VISIBLE else View.GONE

                    inflateRadioButton.extraContainer.addView(pickupExtraView)
                }
            }
            GBShippingMethod.ShippingType.ZIPCODE -> {
                name = Languages.getCommerceCheckoutShippingTypeZipcode()
                tmpIcon = R.drawable.ic_shipping_zipcode
            }
            GBShippingMethod.ShippingType.TRANSPORT -> {
                name = Languages.getCommerceCheckoutShippingTypeShipping()
                tmpIcon = R.drawable.ic_shipping_transport
            }
            GBShippingMethod.ShippingType.UNKNOWN -> return null
        }
        // The enum name becomes the option id, which onSelectionChange converts back with getType
        // and updateContent uses to reselect.
        inflateRadioButton.setContent(shippingType.name, name, "", null)
        inflateRadioButton.setIconDrawable(DataManager.getVectorDrawableFromResource(tmpIcon))

        return inflateRadioButton
    }

    /**
     * Returns the name of the first PICKUP method on the view model's order. It falls back to the
     * localized store-pickup label when the view model is not a FastCheckoutViewModel, there is no
     * order, there is no pickup method, or that method's name is empty.
     */
    private fun getInStorePickupName(): String {
        val order = (mViewModel as? FastCheckoutViewModel)?.mOrderLiveData?.value
        val shippings: List<GBShippingMethod>? = order?.getShippingMethodsWithShippingType(GBShippingMethod.ShippingType.PICKUP)
        return if (shippings.isNullOrEmpty() || shippings[0] == null || shippings[0].name.isNullOrEmpty())
            Languages.getCommerceCheckoutShippingTypeStorePickup()
        else
            shippings[0].name
    }


    /**IMPLEMENTATION RADIO BUTTON **/
    override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
        // postValue delivers the value to LiveData observers later on the main thread, so readers
        // in the same frame may still see the old type.
        mViewModel?.mShippingTypeSelected?.postValue(GBShippingMethod.ShippingType.getType(selectedRadioButton?.radioButtonID))
    }
}
