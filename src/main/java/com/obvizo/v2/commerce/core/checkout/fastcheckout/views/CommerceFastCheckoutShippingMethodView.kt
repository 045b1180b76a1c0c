/*
 * Shows the shipping methods of an order as a radio group, keeping only those whose shipping type
 * matches the type selected in the view model, or shows an empty-state message when none match.
 * initUI reads the section's design settings and stores them in uiParams; updateShippingMethods
 * later applies uiParams to each radio button it builds. updateContent is the per-order entry
 * point: it rebuilds the group only when the handler reports new data, then restores the order's
 * method or picks the first one. Taps return through onSelectionChange and reach the view model
 * only when they differ from the order's current method.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG
import com.obvizo.v2.data.Settings

/**
 * Acts as the handler's RadioGroupListener, which the second init block registers, so selection
 * changes arrive in onSelectionChange.
 */
class CommerceFastCheckoutShippingMethodView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : CommerceFastCheckoutBaseView(context, attrs, defStyleAttr), GBRadioGroupHandler.RadioGroupListener {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Stays null until initUI runs; while it is null, updateShippingMethods adds buttons without
     * calling their initUI.
     */
    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this
        // inflation must stay above the findViewById properties below.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
    }

    var viewContainer: GBLinearLayout = findViewById(R.id.view_container)
    var emptyContainer: GBFrameLayout = findViewById(R.id.view_empty_container)
    var emptyMessageTextView: GBTextView = findViewById(R.id.view_tv_emptymessage)
    var titleTextView: GBTextView = findViewById(R.id.view_tv_title)
    /**
     * Wraps the button container and holds the buttons, the current selection and the list data
     * that later updates are compared against.
     */
    var radioGroupHandler: GBRadioGroupHandler = GBRadioGroupHandler(findViewById<ViewGroup>(R.id.view_rd_btn_container))

    init {
        // Registered only after radioGroupHandler exists, since it is initialized just above.
        radioGroupHandler.setRadioGroupListener(this)
    }

    /**
     * The super call comes first; the later lookups read mSectionID, and mSectionID!! below throws
     * if it is still null.
     */
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        viewContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        emptyContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        val listBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, COMMERCE_BAG)
        val listBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, COMMERCE_BAG)
        // The list colour and its separate opacity setting are combined into a single background
        // colour.
        setBackgroundColor(UiUtils.addOpacity(listBackgroundColor, listBackgroundOpacity))

        val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, COMMERCE_BAG)
        // Option titles use one colour when unselected and selectedColor when their option is
        // chosen.
        subtitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, COMMERCE_BAG)
        subtitleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, COMMERCE_BAG)

        // Descriptions use the text font with its line height reset, coloured the same way as the
        // titles.
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, COMMERCE_BAG).resetLineHeight()
        textFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, COMMERCE_BAG)
        textFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionID, COMMERCE_BAG)

        val shape: GBSettingsShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, COMMERCE_BAG)

        // The two option flags between the RTL flag and the shape keep their default values
        val uiParams = CommerceCheckoutRadioButtonView.UIParams(mSectionID!!,
                subtitleFont,
                textFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, COMMERCE_BAG),
                Color.parseColor("#E0E0E0"),
                Settings.getGbsettingsSectionsIsrtl(sectionId),
                viewShape = shape)

        // Kept so that radio buttons built later in updateShippingMethods share this styling.
        this.uiParams = uiParams

        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, COMMERCE_BAG))
        // The empty-state box is transparent, outlined in the option border colour, with corners
        // from the configured shape.
        emptyContainer.background = UiUtils.createRectangleBackground(Color.TRANSPARENT, shape.getRadiusBasedOnType(true), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, COMMERCE_BAG))
    }

    /**
     * Sets the title on every call, then rebuilds or reselects the options, or clears them when
     * the order is null.
     */
    fun updateContent(order: GBOrder?) {

        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, COMMERCE_BAG)
        titleTextView.setGBSettingsFont(titleFont)
        titleTextView.text = Languages.getCommerceCheckoutShippingSubtitle()


        if (order != null) {

            // With no view model this type is null, and it is passed to the filter as is.
            val currentSelectedType = mViewModel?.mShippingTypeSelected?.value
            val listShippingMethod: List<GBShippingMethod>? = order.getShippingMethodsWithShippingType(currentSelectedType)

            // No matching methods: the buttons are cleared and the message reads unfilled when the
            // order has no shipping address, otherwise unavailable.
            if (listShippingMethod.isNullOrEmpty()) {
                radioGroupHandler.reset()
                showEmptyMessageContainer(true, order.shippingAddress == null)

            } else {
                emptyContainer.visibility = View.GONE

                // The IDs keep the filtered list's order, so the handler can compare them with the
                // data it already holds.
                val listShippingMethodIDs = ArrayList<String>(listShippingMethod.size)
                for (method: GBShippingMethod in listShippingMethod) {
                    listShippingMethodIDs.add(method.id)
                }

                // Unchanged data leaves the existing buttons and their selection in place instead
                // of rebuilding them.
                if (!radioGroupHandler.isNewDataEquals(listShippingMethodIDs)) {
                    radioGroupHandler.reset()
                    updateShippingMethods(order)
                }

                //If a shipping method is already set on the order, we select it.
                if (Utils.isStringNonNull(order.shippingMethodId)) {
                    // The order's own method takes priority over any current selection in the
                    // group.
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod!!.getId())
                }
                //Otherwise, if nothing is selected yet, we select the first shipping option
                else if (radioGroupHandler.currentSelection == null && order.listShippingMethodIDS.isNotEmpty()) {
                    radioGroupHandler.selectRadioButtonById(listShippingMethod[0].id)
                }
            }
        } else {
            // A null order clears every button and the selection.
            radioGroupHandler.reset()
        }
    }

    /**
     * Rebuilds from scratch, adding a button for each available method whose shippingType equals
     * the selected type; the tag records that type.
     */
    fun updateShippingMethods(order: GBOrder) {
        radioGroupHandler.reset()

        for (shippingMethod: GBShippingMethod in order.availableShippingMethods) {

            // The selected type is read again on each pass, so the value current at that moment
            // decides each method.
            val currentSelectedType = mViewModel?.mShippingTypeSelected?.value
            if (currentSelectedType == shippingMethod.shippingType) {
                val radioButtonView = CommerceCheckoutRadioButtonView(context)
                uiParams?.let { radioButtonView.initUI(radioGroupHandler, it) }
                radioButtonView.tag = shippingMethod.shippingType
                radioButtonView.setContent(shippingMethod.id, shippingMethod.titleWithPrice, shippingMethod.descriptionWithDelivery, null)
                radioGroupHandler.addRadioButton(radioButtonView)
            }
        }
        // The stored list data comes from order.listShippingMethodIDS and is what later
        // isNewDataEquals calls compare against.
        radioGroupHandler.setListData(order.listShippingMethodIDS)

        // Example: with PICKUP selected, no shipping address and no buttons, this is false, so the
        // unavailable message is shown rather than the unfilled one.
        val isShippingAddressUnfilled = radioGroupHandler.listRadioButtons.isEmpty() && order.shippingAddress == null && mViewModel?.mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP

        showEmptyMessageContainer(radioGroupHandler.listRadioButtons.isEmpty(), isShippingAddressUnfilled)
    }

    /**
     * Shows or hides the empty box; the text is chosen only when it is shown.
     */
    private fun showEmptyMessageContainer(isShown: Boolean, isUnfilledAddress: Boolean) {
        if (isShown) {
            emptyContainer.visibility = View.VISIBLE
            emptyMessageTextView.text = if (isUnfilledAddress) Languages.getCommerceCheckoutShippingPlaceholderUnfilled() else Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
        } else {
            emptyContainer.visibility = View.GONE
        }
    }

    override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
        // A null selection is ignored, and so is the method already on the order, so reselecting
        // the order's own method does not send a change to the view model.
        if (selectedRadioButton != null && selectedRadioButton.radioButtonID != mViewModel?.getOrderShippingMethodId()) {
            mViewModel?.changeShippingMethodSelection(selectedRadioButton.radioButtonID)
        }
    }
}
