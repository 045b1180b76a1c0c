/*
 * Shows the checkout's shipping-method choice as a group of radio-style option views, or a framed
 * empty-state message when the order offers none. Each constructor inflates the layout, binds the
 * child views and wires a GBRadioGroupHandler over the buttons container, with this view as its
 * listener. initUI applies the section's design settings. updateContent is then called with an
 * order to set the title, rebuild the options only when the list of method IDs differs from the
 * last one, and restore a selection. A user pick reaches onSelectionChange, which forwards it to
 * mViewModel unless it already equals the order's shipping method.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Implements RadioGroupListener so the handler built in each constructor can report selection
 * changes back to this view.
 */
class CommerceCheckoutShippingMethodView : CommerceCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {

    lateinit var viewContainer : GBLinearLayout
    lateinit var titleTextView : GBTextView
    lateinit var buttonsContainer:LinearLayout
    lateinit var emptyContainer : GBFrameLayout
    lateinit var emptyMessageTextView : GBTextView
    /**
     * Holds the option buttons added to buttonsContainer, the current selection and the last ID
     * list passed to setListData.
     */
    lateinit var radioGroupHandler : GBRadioGroupHandler

    /**
     * All three constructors run the same setup, so a change to the setup must be made in each of
     * them. Inflating with attachToRoot true puts the layout's children under this view, which
     * lets the findViewById calls below find them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonsContainer = findViewById(R.id.view_rd_btn_container)

        // Built only after buttonsContainer is bound, because the handler manages that container.
        radioGroupHandler = GBRadioGroupHandler(buttonsContainer);
        radioGroupHandler.setRadioGroupListener(this);
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonsContainer = findViewById(R.id.view_rd_btn_container)

        radioGroupHandler = GBRadioGroupHandler(buttonsContainer);
        radioGroupHandler.setRadioGroupListener(this);

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonsContainer = findViewById(R.id.view_rd_btn_container)

        radioGroupHandler = GBRadioGroupHandler(buttonsContainer);
        radioGroupHandler.setRadioGroupListener(this);

    }

    /**
     * Colors and fonts here come from the COMMERCE_BAG design type for the section.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)
        viewContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))
        // The empty container is set to RTL whatever the section setting is, while viewContainer
        // follows the section setting.
        emptyContainer.setIsRtl(true)

        val type = DesignSettings.DesignType.COMMERCE_BAG
        // The list background color is combined with its configured opacity through
        // UiUtils.addOpacity.
        setBackgroundColor(UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, type),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, type)
        ))
        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, type))

        val settingsShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, type)
        // Draws the empty state as an outlined rounded rectangle: fill color 0, corner radius from
        // the checkout shape, and the same border color used for the option buttons.
        emptyContainer.setBackground(
            UiUtils.createRectangleBackground(
                0, //Fully transparent
                settingsShape.getRadiusBasedOnType(true),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, type)
            )
        )
    }


    fun updateContent(order: GBOrder?) {
        val titleFont: GBSettingsFont

        // Logged-in users get the Titlefont for the header; guests get the Blocktitlefont.
        if (GBApiUserManager.instance().isLoggedIn) {
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        } else {
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        }

        titleTextView.setGBSettingsFont(titleFont)
        titleTextView.text = Languages.getCommerceCheckoutShippingSubtitle()

        if (order != null) {

            if (order.hasShippingMethods()) {
                // The empty state is hidden whenever the order has methods, even when the buttons
                // are not rebuilt.
                emptyContainer.visibility = View.GONE
                //The option buttons are rebuilt only when the list of shipping methods has changed.
                if (!radioGroupHandler.isNewDataEquals(order.listShippingMethodIDS)) {
                    // The handler is reset before new buttons are added. setListData at the end
                    // stores the new ID list, so the next isNewDataEquals call compares against
                    // this build.
                    radioGroupHandler.reset()

                    //UI Params
                    val type = DesignSettings.DesignType.COMMERCE_BAG

                    // Shadows the header titleFont above; this one styles only the option titles.
                    val titleFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, type)
                    titleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, type)
                    titleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, type)

                    //Must be GBSettingsFont:
                    //- Color and SelectedColor are the text colors of an unselected and a selected option.
                    val descFont: GBSettingsFont =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, type).resetLineHeight()
                    descFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, type)
                    // Descriptions use the title-option selected color too, so a selected option's
                    // title and description share one color.
                    descFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, type)

                    val optionBorderColor: Int = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, type)

                    val optionBackgroundColor: Int = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, type)
                    val optionSelectedBackgroundColor: Int =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, type)

                    //AKA RadioButtonColor
                    val optionRadioColor: Int = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, type)
                    val optionToggleSelectedColor: Int =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, type)
                    // The unselected toggle color is a fixed grey and is not read from the design
                    // settings.
                    val optionToggleUnselectedColor: Int =
                        Color.parseColor("#E0E0E0")

                    val isRtl: Boolean = Settings.getGbsettingsSectionsIsrtl(mSectionID)
                    val shape: GBSettingsShape =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, type)

                    // One UIParams is shared by every button in this rebuild. mSectionID!! throws
                    // if the section ID is null when options are built.
                    val uiParams: CommerceCheckoutRadioButtonView.UIParams =
                        CommerceCheckoutRadioButtonView.UIParams(
                            mSectionID!!,
                            titleFont,
                            descFont,
                            optionBorderColor,
                            optionBackgroundColor,
                            optionSelectedBackgroundColor,
                            optionRadioColor,
                            optionToggleSelectedColor,
                            optionToggleUnselectedColor,
                            isRtl,
                            viewShape = shape
                        )


                    for (shippingMethod in order.availableShippingMethods) {
                        val button = CommerceCheckoutRadioButtonView(context)
                        button.initUI(radioGroupHandler, uiParams)
                        // The tag carries the shipping type, while the method id passed to
                        // setContent identifies the button for selectRadioButtonById.
                        button.tag = shippingMethod.shippingType
                        button.setContent(
                            shippingMethod.id,
                            shippingMethod.titleWithPrice,
                            shippingMethod.descriptionWithDelivery,
                            null
                        )
                        // Buttons are added in the order of availableShippingMethods.
                        radioGroupHandler.addRadioButton(button)
                    }
                    radioGroupHandler.setListData(order.listShippingMethodIDS)
                }

                //In the case where the selection has change but not yet persisted on the server, we make sure the UI keep showing the selectionID
                if (Utils.isStringNonNull(order.shippingMethodId)) {
                    // Selection priority: the order's own shipping method first. If it has none,
                    // the current selection is kept. If nothing is selected, the first ID is
                    // chosen. For example, with IDs [a, b], no order method and no selection, a is
                    // selected.
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)
                } else if (radioGroupHandler.currentSelection == null) {
                    radioGroupHandler.selectRadioButtonById(order.listShippingMethodIDS.get(0))
                }
            } else {
                // With no methods, the old buttons are cleared. The message depends on the
                // address: a null shippingAddress shows the "unfilled" placeholder, and a set
                // address shows the "unavailable" one.
                radioGroupHandler.reset()

                emptyContainer.visibility = View.VISIBLE
                emptyMessageTextView.text =
                    if (order.shippingAddress == null) {
                        Languages.getCommerceCheckoutShippingPlaceholderUnfilled()
                    } else {
                        Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
                    }
            }
        } else {
            // A null order only resets the handler. The empty container's visibility and text stay
            // as they were.
            radioGroupHandler.reset()
        }
    }

    /**
     * A null selection is ignored. A non-null one is forwarded only when its ID differs from the
     * order's current shipping method ID. When mViewModel is null, the safe calls make this do
     * nothing.
     */
    override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
        if (selectedRadioButton != null) {
            //The UI can get back to the persisted selection every time the order
            //is updated, overriding the optimistic user selection. That's why
            //we add the check here.
            if (selectedRadioButton.radioButtonID != mViewModel?.getOrderShippingMethodId()) {
                mViewModel?.changeShippingMethodSelection(selectedRadioButton.radioButtonID)
            }
        }
    }
}
