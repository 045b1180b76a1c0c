/*
 * Builds the payment-method section of fast checkout and keeps it in step with the order. After
 * inflation, initUI styles the view for a section. Each updateCheckoutOrder call then shows either
 * an empty message or one radio row per usable payment type. Rows are rebuilt only when the
 * order's list of service names differs from the list the radio handler last stored. Types whose
 * module is inactive, or that need Google Pay when the device is not ready, are skipped. The
 * Stripe card row's modify button goes to the view model's checkout callback, and the selected row
 * follows the view model's chosen payment method.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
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
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutPaymentContainer : CommerceCheckoutBaseView {

    lateinit var fragmentManager : FragmentManager
    /**
     * Wraps radioButtonsContainer and holds both the rows and the last list of service names,
     * which updateCheckoutOrder compares against to decide whether to rebuild.
     */
    var radioGroupHandler: GBRadioGroupHandler

    var titleContainer : GBLinearLayout
    var titleTextView : GBTextView

    var emptyContainer : FrameLayout
    var emptyMessageTextView : GBTextView

    var radioButtonsContainer : LinearLayout

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The class has only secondary constructors, so this block runs in all three after the super
     * call. It must assign every non-lateinit view field. Inflating with attachToRoot true makes
     * the layout's views children of this view, so the findViewById calls below can find them.
     */
    init {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        radioButtonsContainer = findViewById(R.id.view_rd_btn_container)

        // Created only after radioButtonsContainer is found, because the handler adds its rows to
        // that container.
        radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }


    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // RTL
        val layoutIsRTL = Settings.getGbsettingsSectionsIsrtl(sectionId)
        // Only the title row is flipped here; the option rows take their RTL flag from UIParams in
        // generatePaymentRadioUIParams.
        titleContainer.setIsRtl(layoutIsRTL)

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        // The list background colour and opacity are separate settings, and addOpacity merges them
        // into a single colour.
        this.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionId,
                    designType
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionId,
                    designType
                )
            )
        )

        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId,designType))
        emptyMessageTextView.setText(Languages.getCommerceCheckoutPaymentEmptyMessage())

        // Style container if empty
        val radius = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, designType).getRadiusBasedOnType(true)
        // The empty box uses the same shape radius and option border colour as the radio rows, so
        // both states have matching outlines.
        emptyContainer.background = UiUtils.createRectangleBackground(0,
            radius,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType)
        )


    }

    fun updateCheckoutOrder(sectionId : String?, order : GBOrder?) {
        // Content texts
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val subtitleFont =  DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, designType)

        // The title is set before the null check, so a null order still updates the title but
        // leaves the previous rows or empty state as they were.
        titleTextView.setText(Languages.getCommerceCheckoutPayment())
        titleTextView.setGBSettingsFont(subtitleFont)

        if (order == null) {
            return
        }

        if(order.hasPaymentMethods()){
            emptyContainer.visibility = View.GONE
            radioButtonsContainer.visibility = View.VISIBLE

            // Ensure sub-views are only initialized if they are not presently initialized or if the new data is different.
            // If neither of these conditions are met the sub-views should all still exist and be the current children of radioGroupHandler.
            if (!radioGroupHandler.isNewDataEquals(order.availablePaymentMethods.listServicesNames))
            {
                // Old rows are cleared before new ones are added, so rows from a previous order
                // cannot stay alongside the new set.
                radioGroupHandler.reset()

                // New data is different, sub-views need to be generated and added to radioGroupHandler.
                val mainTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, designType)
                // The subtitle font gets both an option colour and a selected colour, so a row's
                // title colour can change with its selection state.
                mainTextFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, designType))
                mainTextFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, designType))

                val secondTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType).resetLineHeight()
                secondTextFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, designType))

                val radioBtnProps = generatePaymentRadioUIParams(sectionId, mainTextFont, secondTextFont)

                addPaymentMethodsRadioButtons(sectionId, radioBtnProps, order.availablePaymentMethods.services)
                // Stored after the rows are added, so the next isNewDataEquals call compares
                // against this list.
                radioGroupHandler.setListData(order.availablePaymentMethods.listServicesNames)
            }

            // Ensure radioGroup selects the correct radio button.
            // If the checkout is currently in an unknown state, select the first radio button in the radioGroup.
            val selectedPaymentMethod = mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod
            // A null value (no view model, no live data value, or no selection) is also not
            // UNKNOWN, so it takes this branch and passes a null id to the handler.
            if (selectedPaymentMethod != PaymentType.UNKNOWN) {
                radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
            }
            else if (radioGroupHandler.currentSelection == null) {
                // The fallback picks the first entry of services, whether or not a row was built
                // for it, and only when nothing is selected yet.
                radioGroupHandler.selectRadioButtonById(order.availablePaymentMethods.services[0].serviceName)
            }
        }
        else{
            // Resetting here clears the stored name list as well as the rows, so a later order
            // with methods always rebuilds.
            radioGroupHandler.reset()
            emptyContainer.visibility = View.VISIBLE
            radioButtonsContainer.visibility = View.GONE
        }
    }


    /**
     * Rows are added in the order of paymentTypes. return@forEach only skips the current type; the
     * loop goes on.
     */
    private fun addPaymentMethodsRadioButtons(sectionId : String?, uiParams : CommerceCheckoutRadioButtonView.UIParams, paymentTypes: List<PaymentType>) {
        paymentTypes.forEach { paymentType ->

            if(!isPaymentMethodValid(paymentType)){
                return@forEach
            }

            val paymentRadio = generatePaymentRadio(uiParams, paymentType)
            // This cast holds because generatePaymentRadio creates a
            // CommerceCheckoutPaymentCreditCardView for STRIPE and only for STRIPE.
            if (paymentType == PaymentType.STRIPE) {
                (paymentRadio as CommerceCheckoutPaymentCreditCardView).modifyButton.setOnClickListener {
                    displayModifyPaymentCard(sectionId)
                }
            }

            radioGroupHandler.addRadioButton(paymentRadio)
        }
    }

    private fun generatePaymentRadio(uiParams: CommerceCheckoutRadioButtonView.UIParams, paymentMethod: PaymentType): CommerceCheckoutRadioButtonView {

        // STRIPE_ELEMENTS does not match this check, so it gets a plain radio row with no modify
        // button.
        val paymentRadio = if (paymentMethod == PaymentType.STRIPE) {
            CommerceCheckoutPaymentCreditCardView(context)
        }
        else {
            CommerceCheckoutRadioButtonView(context)
        }

        // initUI runs before setContent and the icon are set. The serviceName passed to setContent
        // is the id that selectRadioButtonById later matches against.
        paymentRadio.initUI(radioGroupHandler, uiParams)
        paymentRadio.setContent(paymentMethod.serviceName, getPaymentMethodName(paymentMethod), null,null)
        paymentRadio.setIconDrawable(getPaymentMethodIcon(paymentMethod))

        return paymentRadio
    }

    /**
     * Builds one shared UIParams for every row. Its colours and shape come from mSectionID, which
     * the !! requires to be non-null here. The sectionId argument is only used for the RTL flag.
     */
    private fun generatePaymentRadioUIParams(sectionId: String?, mainTextFont: GBSettingsFont, secondTextFont: GBSettingsFont): CommerceCheckoutRadioButtonView.UIParams {

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        return CommerceCheckoutRadioButtonView.UIParams(mSectionID!!,
            mainTextFont,
            secondTextFont,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, designType),
            Color.parseColor("#E0E0E0"),
            Settings.getGbsettingsSectionsIsrtl(sectionId),
            false,
            false,
            DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, designType))
    }

    /**
     * The sectionId argument is not used. The click only reaches the view model's callback, and
     * nothing happens when the view model or the callback is null.
     */
    protected fun displayModifyPaymentCard(sectionId: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    private fun getPaymentMethodName(paymentMethod: PaymentType): String {
        // Some labels come from Languages and others are fixed strings. ONECLICK and GPAY share
        // the same label, and any type not listed gets an empty label.
        val paymentName = when (paymentMethod) {
            PaymentType.STRIPE -> {
                Languages.getCommerceCheckoutCreditCard()
            }
            PaymentType.MERCADOPAGO -> {
                Languages.getCommerceCheckoutMercado()
            }
            PaymentType.PAYPAL -> {
                "Paypal"
            }
            PaymentType.CLASSIC -> {
                "Payment request api"
            }
            PaymentType.OFFLINE -> {
                Languages.getCommerceCheckoutOfflinePayment()
            }
            PaymentType.SANDBOX -> {
                Languages.getCommerceCheckoutFakePayment()
            }
            PaymentType.GPAY -> {
                "Google Pay"
            }
            PaymentType.STRIPE_ELEMENTS -> {
                Languages.getCommerceCheckoutStripeOtherMethods()
            }
            PaymentType.ONECLICK -> {
                "Google Pay"
            }
            else ->{
                ""
            }
        }

        return paymentName
    }

    private fun getPaymentMethodIcon(paymentMethod: PaymentType) : Drawable? {
        val paymentIcon = when (paymentMethod) {
            PaymentType.STRIPE -> {
                // Stripe's icon comes from StripeUtils using the brand key "Multi", not from a
                // drawable resource.
                StripeUtils.getSvgBrandIcon("Multi")
            }
            PaymentType.MERCADOPAGO -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            }
            PaymentType.PAYPAL -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            }
            // ONECLICK and GPAY use the same Google Pay drawable.
            PaymentType.ONECLICK -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            }
            PaymentType.GPAY -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            }
            else ->{
                // Types without an icon pass null to setIconDrawable.
                null
            }
        }

        return paymentIcon
    }

    private fun isPaymentMethodValid(paymentType : PaymentType): Boolean {
        // Each listed type is valid only if its payment module is activated. UNKNOWN is always
        // rejected. ONECLICK, CLASSIC and any other type pass this step with no module check.
        when(paymentType){
            PaymentType.STRIPE,PaymentType.STRIPE_ELEMENTS -> {
                if(!GBPaymentStripeModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            PaymentType.MERCADOPAGO -> {
                if(!GBPaymentMercadoPagoModuleManager.isModuleActivated()){
                    return false
                }
            }
            PaymentType.PAYPAL -> {
                if(!GBPaymentPaypalModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            PaymentType.GPAY -> {
                if(!GBPaymentGPayModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            PaymentType.OFFLINE -> {
                if(!GBOfflinePaymentModuleManager.isModuleActivated()){
                    return false
                }
            }
            PaymentType.SANDBOX -> {
                if(!GBPaymentSandboxModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            PaymentType.UNKNOWN -> {
                return false
            }
            else -> {}
        }

        // Google Pay based methods also require the device to be ready to pay
        if(paymentType == PaymentType.ONECLICK || paymentType == PaymentType.GPAY){
            // Requires isReadyToPayLiveData to already hold a value; the !! throws if it is still
            // null. Example: GPAY with an active module but a device that is not ready returns
            // false, so no row is added.
            return GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
        }

        // Reached by every type that passed its module check and is neither ONECLICK nor GPAY.
        return true
    }
}
