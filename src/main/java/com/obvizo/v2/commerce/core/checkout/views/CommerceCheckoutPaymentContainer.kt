/*
 * Renders the checkout's payment-method section as a title plus either one radio button per
 * offered payment service or an empty-state message. initUI applies the section's styling once,
 * and updateCheckoutOrder is then called with each order. It sets the title by login state and
 * rebuilds the buttons only when the order's service-name list differs from the one stored in
 * radioGroupHandler. It then restores the selection from the view model's payment-method live
 * data. Each service is filtered by isPaymentMethodValid and turned into a view by
 * generatePaymentRadio using one shared UIParams, a display name and an icon.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.common.StripeUtils
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * mSectionID and mViewModel come from CommerceCheckoutBaseView. mSectionID must be non-null by the
 * time buttons are built, because generatePaymentRadioUIParams reads it with !!.
 */
class CommerceCheckoutPaymentContainer : CommerceCheckoutBaseView {
    /**
     * Owns the radio buttons inside buttonContainer and tracks currentSelection. It also keeps the
     * last service-name list passed to setListData, which updateCheckoutOrder compares against to
     * decide whether to rebuild.
     */
    var radioGroupHandler: GBRadioGroupHandler
    var titleContainer: GBLinearLayout
    var titleTextView: GBTextView
    var buttonContainer: LinearLayout
    var emptyContainer: FrameLayout
    var emptyMessageTextView: GBTextView
    lateinit var fragmentManager: FragmentManager

    /**
     * All three constructors inflate the same layout into this view and bind the same children.
     * The handler is created last because it needs buttonContainer to exist.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    /**
     * Same binding as the one-argument constructor; this is the form Android uses when inflating
     * from XML attributes.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    /**
     * Same binding again, with a default style attribute passed to the base class.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        buttonContainer = findViewById(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    /**
     * Applies styling that depends only on the section, not on an order. This covers title-row
     * direction, the list background with opacity, and the empty-state font, text and border.
     */
    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        // layout direction right to left / left to right
        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionID))

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        // background color
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, designType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, designType)))

        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, designType))
        emptyMessageTextView.text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        // The empty box takes its corner radius from the checkout shape and uses the option border
        // color. This matches the radio buttons, which get the same shape and border in
        // generatePaymentRadioUIParams.
        val designShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, designType)
        emptyContainer.background = UiUtils.createRectangleBackground(
            Color.TRANSPARENT,
            designShape.getRadiusBasedOnType(true),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType)
        )
    }

    /**
     * Title text and font are updated on every call, even when order is null. A null order leaves
     * the buttons, selection and empty state exactly as they were.
     */
    fun updateCheckoutOrder(sectionID: String?, order: GBOrder?) {

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val titleFont: GBSettingsFont

        // design values
        if (GBApiUserManager.instance().isLoggedIn) {
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
                    sectionID,
                    designType
            )
            titleTextView.text = Languages.getCommerceCheckoutPaymentSubtitle()
        } else {
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                    sectionID,
                    designType
            )
            titleTextView.text = Languages.getCommerceCheckoutPayment()
        }
        titleTextView.setGBSettingsFont(titleFont)

        order?.let {
            if (it.hasPaymentMethods()) {
                // The list and the empty box are always toggled as a pair, here and in the else
                // branch, so only one of them is shown.
                emptyContainer.visibility = View.GONE
                buttonContainer.visibility = View.VISIBLE

                // Rebuild the radio buttons only when the list of services changed
                if (!radioGroupHandler.isNewDataEquals(order.availablePaymentMethods.listServicesNames)) {
                    radioGroupHandler.reset() // clear previous button list

                    // Setup all UI parameters needed
                    val titleFontSelected = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, designType)
                    titleFontSelected.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, designType)
                    titleFontSelected.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, designType)

                    // The button text font has its line height reset before use and gets its own
                    // option color.
                    val buttonTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType).resetLineHeight()
                    buttonTitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, designType)

                    val uiParams = generatePaymentRadioUIParams(sectionID, titleFontSelected, buttonTitleFont)

                    val paymentTypesList: List<GBPaymentServicesInfo.PaymentType> =
                            order.availablePaymentMethods.getServices()

                    // Add payment methods list to radio group
                    addPaymentMethodsRadioButtons(sectionID, uiParams, paymentTypesList)

                    // set the service names to the group handler
                    radioGroupHandler.setListData(order.availablePaymentMethods.listServicesNames)
                }


                // Initial button selection retrieve the view model stored value
                val selectedPaymentType = mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod
                // selectedPaymentType is compared against the serviceName that
                // generatePaymentRadio used as each button's id. For example, if the view model
                // holds PAYPAL, PAYPAL's button is reselected after any update. If it holds
                // UNKNOWN and nothing is selected yet, the order's first service is chosen. If it
                // holds UNKNOWN and a selection exists, that selection stays.
                if (selectedPaymentType != GBPaymentServicesInfo.PaymentType.UNKNOWN){
                    // Force select the last chosen radio button when update is triggered
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if (radioGroupHandler.currentSelection == null){
                    // If current selection is null, first init, select the first radio button
                    radioGroupHandler.selectRadioButtonById(order.availablePaymentMethods.getServices()[0].serviceName)
                }
            } else {
                // Case there's no available payment method
                radioGroupHandler.reset() // clear all radio buttons
                emptyContainer.visibility = View.VISIBLE
                buttonContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Builds and adds one button per service that passes isPaymentMethodValid, in the order given.
     * A rejected service gets no button and no error.
     */
    private fun addPaymentMethodsRadioButtons(
        sectionID: String?,
        uiParams: CommerceCheckoutRadioButtonView.UIParams,
        paymentTypes: List<GBPaymentServicesInfo.PaymentType>
    ) {
        for (paymentType in paymentTypes) {
            if (isPaymentMethodValid(paymentType)) {
                val radioButton = generatePaymentRadio(uiParams, paymentType)

                // Only STRIPE is built as a CommerceCheckoutPaymentCreditCardView in
                // generatePaymentRadio, which is why this cast holds. Its modify button routes to
                // displayModifyPaymentCard.
                if (paymentType == GBPaymentServicesInfo.PaymentType.STRIPE) {
                    (radioButton as CommerceCheckoutPaymentCreditCardView).modifyButton.setOnClickListener {
                        displayModifyPaymentCard(
                                sectionID
                        )
                    }
                }
                radioGroupHandler.addRadioButton(radioButton)
            }
        }
    }

    /**
     * Chooses the view class by type, then initializes it with the shared handler and params. The
     * first setContent value, serviceName, is the key that updateCheckoutOrder later passes to
     * selectRadioButtonById. The display name comes from getPaymentMethodName and the two
     * remaining fields are null.
     */
    private fun generatePaymentRadio(
        uiParams: CommerceCheckoutRadioButtonView.UIParams,
        paymentMethod: GBPaymentServicesInfo.PaymentType
    ): CommerceCheckoutRadioButtonView? {

        // Init radiobutton view according to it's type
        val radioButton =
            if (paymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) CommerceCheckoutPaymentCreditCardView(
                context
            ) else CommerceCheckoutRadioButtonView(
                context
            )
        // Init the view with it's values
        radioButton.initUI(radioGroupHandler, uiParams)
        // Set the texts
        radioButton.setContent(
            paymentMethod.serviceName,
            getPaymentMethodName(paymentMethod),
            null,
            null
        )
        // Set the icon
        radioButton.setIconDrawable(getPaymentMethodIcon(paymentMethod))

        return radioButton
    }

    /**
     * Collects the section's fonts, colors, RTL flag and checkout shape into one UIParams shared
     * by every button of a rebuild. The colors and shape use mSectionID with COMMERCE_BAG, while
     * the RTL flag uses the sectionID argument. The disabled background and the two false flags
     * are fixed.
     */
    private fun generatePaymentRadioUIParams(
        sectionID: String?,
        titleFontSelected: GBSettingsFont,
        buttonTitleFont: GBSettingsFont
    ): CommerceCheckoutRadioButtonView.UIParams {
        val uiParams = CommerceCheckoutRadioButtonView.UIParams(
            mSectionID!!,

            // Fonts
            titleFontSelected,
            buttonTitleFont,

            // Border color
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                    mSectionID,
                    DesignSettings.DesignType.COMMERCE_BAG
            ),
            // Background color
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
                    mSectionID,
                    DesignSettings.DesignType.COMMERCE_BAG
            ),
            // Background selected color
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
                    mSectionID, DesignSettings.DesignType.COMMERCE_BAG
            ),
            // Double inner circle color
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
                    mSectionID,
                    DesignSettings.DesignType.COMMERCE_BAG
            ),
            // Double outer circle color
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                    mSectionID, DesignSettings.DesignType.COMMERCE_BAG
            ),
            // Disabled background color
            Color.parseColor("#E0E0E0"),
            Settings.getGbsettingsSectionsIsrtl(sectionID),
            false,
            false,
            DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        )
        return uiParams
    }

    /**
     * Forwards the card-modification click to the view model's checkout callback. Nothing happens
     * when the view model or its callback is null.
     */
    protected fun displayModifyPaymentCard(sectionID: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    companion object {
        /**
         * Static so other code can label a payment type without a container instance. Some labels
         * come localized from Languages and others are fixed strings. ONECLICK and GPAY share a
         * label, and any type without a branch, such as UNKNOWN, yields an empty string.
         */
        @JvmStatic
        fun getPaymentMethodName(paymentMethod: GBPaymentServicesInfo.PaymentType): String {
            return when (paymentMethod) {
                GBPaymentServicesInfo.PaymentType.ONECLICK -> "Google Pay"
                GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> Languages.getCommerceCheckoutMercado()
                GBPaymentServicesInfo.PaymentType.STRIPE -> Languages.getCommerceCheckoutCreditCard()
                GBPaymentServicesInfo.PaymentType.PAYPAL -> "Paypal"
                GBPaymentServicesInfo.PaymentType.OFFLINE -> Languages.getCommerceCheckoutOfflinePayment()
                GBPaymentServicesInfo.PaymentType.SANDBOX -> Languages.getCommerceCheckoutFakePayment()
                GBPaymentServicesInfo.PaymentType.CLASSIC -> "Payment request api"
                GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS -> Languages.getCommerceCheckoutStripeOtherMethods()
                GBPaymentServicesInfo.PaymentType.GPAY -> "Google Pay"
                else -> ""
            }
        }
    }

    /**
     * ONECLICK and GPAY share one vector icon, STRIPE takes a brand SVG from StripeUtils, and
     * PAYPAL and MERCADOPAGO use their own resources. Every other type returns null, which is
     * passed as is to setIconDrawable.
     */
    private fun getPaymentMethodIcon(paymentMethod: GBPaymentServicesInfo.PaymentType): Drawable? {
        return when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.ONECLICK, GBPaymentServicesInfo.PaymentType.GPAY -> DataManager.getVectorDrawableFromResource(
                R.drawable.ic_payment_gpay
            )
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.STRIPE -> StripeUtils.getSvgBrandIcon("Multi")
            GBPaymentServicesInfo.PaymentType.PAYPAL -> DataManager.getVectorDrawableFromResource(
                R.drawable.ic_payment_paypal
            )

            // May need other icons according to type
            else -> null
        }
    }

    /**
     * Check if the payment method can be added to the list :
     * - its module is activated
     * - for Google Pay, it is ready to pay
     */
    private fun isPaymentMethodValid(paymentType: GBPaymentServicesInfo.PaymentType): Boolean {
        // Each branch returns false when its check fails and otherwise falls through to true. GPAY
        // needs both its module and ready-to-pay, while ONECLICK needs only ready-to-pay. Types
        // without a branch, such as CLASSIC, are accepted.
        when (paymentType) {
            GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS, GBPaymentServicesInfo.PaymentType.STRIPE -> {
                if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated) return false
            }
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> {
                if (!GBPaymentMercadoPagoModuleManager.isModuleActivated()) return false
            }
            GBPaymentServicesInfo.PaymentType.PAYPAL -> {
                if (!GBPaymentPaypalModuleManager.getInstance().isModuleActivated) return false
            }
            GBPaymentServicesInfo.PaymentType.GPAY -> {

                if (!(GBPaymentGPayModuleManager.getInstance().isModuleActivated)) return false

                // Google Pay is hidden when it isn't ready to pay
                if (!(GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!)) return false
            }
            GBPaymentServicesInfo.PaymentType.ONECLICK -> {
                // The ready-to-pay value is read once rather than observed, and it must be
                // non-null here. Because buttons are rebuilt only when the service names change, a
                // later readiness change does not add or remove the button until the names differ.
                if (!(GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!)) return false
            }
            GBPaymentServicesInfo.PaymentType.OFFLINE -> {
                if (!GBOfflinePaymentModuleManager.isModuleActivated) return false
            }
            GBPaymentServicesInfo.PaymentType.SANDBOX -> {
                if (!(GBPaymentSandboxModuleManager.getInstance().isModuleActivated)) return false
            }
            GBPaymentServicesInfo.PaymentType.UNKNOWN -> return false
            else -> {}
        }
        return true
    }
}
