/*
 * Renders the checkout's order summary: subtotal, shipping, included taxes, promotion and total
 * price lines, followed by the terms text or terms checkbox and the proceed button. Each
 * constructor inflates the same layout and binds the child views. iniUI then styles them, wires
 * listeners and subscribes to the view model's loading, payment-method and form-editing streams.
 * updateContent fills the prices from a GBOrder and chooses which rows are visible. Every path
 * ends in refreshProceedButtonState, which dims the button by asking mViewModel whether payment
 * can start.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutOrderItemsTotalView : CommerceCheckoutBaseView {

    /**
     * Parent of the price rows; iniUI may move shippingContainer within it, so row order is not
     * fixed by the layout alone.
     */
    lateinit var viewContainer: GBLinearLayout
    /**
     * Its right text is set only in updateContent; its left label is set once in iniUI.
     */
    lateinit var subTotalContainer: CommerceCheckoutPriceLineView
    /**
     * Unlike the other price rows, its left label is not set in iniUI, because updateContent picks
     * it from the shipping cost and shipping tax.
     */
    lateinit var shippingContainer: CommerceCheckoutPriceLineView
    lateinit var includedTaxesContainer: CommerceCheckoutPriceLineView
    lateinit var promotionContainer: CommerceCheckoutPriceLineView
    lateinit var separatorView: FrameLayout
    lateinit var totalContainer: CommerceCheckoutPriceLineView
    lateinit var tosTextView: GBTextView
    /**
     * Shown only to users who are not logged in; logged-in users see tosTextView instead.
     */
    lateinit var acceptTosCheckbox: CommerceCheckoutCheckboxView
    lateinit var proceedButton: GBButtonIcon

    /**
     * The three constructors do identical work: inflate commerce_checkout_order_total_layout into
     * this view and bind every lateinit field, so each field is usable once construction returns.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true)

        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true)

        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true)

        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    /**
     * Preconditions: mViewModel must already be set, or the observers and listeners below silently
     * do nothing. The context must be a LifecycleOwner, or the casts throw.
     * uiParams.separatorColor must be non-null, or the !! throws. The lateinit fields of uiParams
     * must be assigned.
     */
    fun iniUI(uiParams : UIParams) {
        super.initUI(uiParams.sectionId)

        // Removes only the vertical padding and keeps the horizontal padding.
        setPadding(paddingLeft, 0, paddingRight, 0)

        viewContainer.setIsRtl(uiParams.isRtl)

        subTotalContainer.apply {
            // Both sides of every price row use the subtitle font, so labels and amounts match.
            initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
            tvLeftTextView.text = Languages.getCommerceCheckoutOrderSubtotal()
        }

        shippingContainer.apply {
            initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
        }

        includedTaxesContainer.apply {
            initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
            tvLeftTextView.text = CommerceUtils.getTaxesModeString()
        }

        promotionContainer.apply {
            initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
            tvLeftTextView.text = Languages.getCommerceCheckoutPromotionLabel()
        }

        totalContainer.apply {
            initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
            tvLeftTextView.text = Languages.getCommerceCheckoutTotal()
        }

        tosTextView.apply {
            setGBSettingsFont(uiParams.textFont)
            setLinkTextColor(uiParams.textFont.color)
            // Required for the spans from getSpannableTerms to respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            setText(LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTermsLogged()), TextView.BufferType.SPANNABLE)
        }

        acceptTosCheckbox.apply {
            // The same toggle colour is passed for both colour arguments, and the title argument
            // is empty because the spannable terms text is set right after initUI.
            val params = CommerceCheckoutCheckboxView.UIParams(
                uiParams.sectionId,
                uiParams.textFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                uiParams.textFont.color,
                "",
                uiParams.isRtl
            )

            initUI(params)
            titleTexView.setText(LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTerms()), TextView.BufferType.SPANNABLE)
            titleTexView.setLinkTextColor(uiParams.textFont.color)

            // Each toggle writes the new state to the view model and triggers checkbox feedback.
            // The button's look is then updated by the view model's streams, not here.
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                mViewModel?.updateTermsOfService(isChecked)
                ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTCHECKBOX, acceptTosCheckbox.checkbox)
            }
        }

        proceedButton.apply {
            styleButtonWithLevel(1, uiParams.checkoutButtonSettings)
            text = Languages.getCommerceCheckoutProceed()
            // The click always reaches startPaymentFlow; changeProceedButtonState alters only
            // opacity.
            setOnClickListener {
                mViewModel?.startPaymentFlow()
            }
        }

        // Each of the three observers ends by recomputing the button state, so the dimming follows
        // loading, payment-method and form-editing changes without a call to updateContent.
        mViewModel?.mIsLoading?.observe(context as LifecycleOwner, Observer {_ ->
            refreshProceedButtonState()
        })
        mViewModel?.mPaymentMethodLiveData?.observe(context as LifecycleOwner, Observer {
            // An OFFLINE payment relabels the button as order validation; any other method
            // restores the proceed label.
            if (it.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.OFFLINE) {
                proceedButton.text = Languages.getCommerceCheckoutValidateOrder()
            } else {
                proceedButton.text = Languages.getCommerceCheckoutProceed()
            }
            refreshProceedButtonState()
        })
        mViewModel?.mIsFormEditing?.observe(context as LifecycleOwner, Observer {_ ->
            refreshProceedButtonState()
        })

        separatorView.setBackgroundColor(uiParams.separatorColor!!)

        // Shipping position in list
        if (!CommerceUtils.hasShippingTaxes()) {
            // The row is removed before indexOfChild is called, so the index is taken from the
            // list without shipping and the row lands directly after the included-taxes row. For
            // example, with rows [subtotal, shipping, taxes, total], taxes is at index 1 after
            // removal, so shipping is inserted at 2, giving [subtotal, taxes, shipping, total].
            viewContainer.removeView(shippingContainer)
            viewContainer.addView(shippingContainer, (viewContainer.indexOfChild(includedTaxesContainer) + 1))
        }
    }

    /**
     * Meant to be called after iniUI: it only sets texts and visibility on rows that iniUI has
     * already styled.
     */
    fun updateContent(order: GBOrder, sectionId: String) {

        subTotalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.subtotal)

        when {
            // A positive cost shows the formatted price. Zero or a negative cost falls to the else
            // branch and shows the free label.
            order.shippingCost > 0 -> {
                shippingContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.shippingCost)
                // A missing pricingDetails or shipping entry counts as 0.0, which picks the plain
                // shipping label. For example, tax_amount 1.2 gives the tax-included label, and
                // null gives the plain one.
                shippingContainer.tvLeftTextView.text = if ((order.pricingDetails?.shipping?.tax_amount ?: 0.0) > 0) {
                    Languages.getCommerceCheckoutOrderShippingTaxIncl()
                } else {
                    Languages.getCommerceCheckoutOrderShipping()
                }
            }
            else -> {
                shippingContainer.tvRightTextView.text = Languages.getCommerceCheckoutFree()
                shippingContainer.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
            }
        }
        // Visibility depends only on hasShippingMethods, not on the cost, so a free-shipping row
        // can still be shown.
        shippingContainer.visibility = if (order.hasShippingMethods()) View.VISIBLE else View.GONE

        // Zero tax still shows the row, because the test is >= 0. When the row is hidden, its
        // amount is not updated and keeps any earlier text.
        includedTaxesContainer.visibility = if (order.pricingDetails != null && order.pricingDetails!!.taxAmount >= 0) View.VISIBLE else View.GONE
        if (order.pricingDetails != null && order.pricingDetails!!.taxAmount >= 0)
            includedTaxesContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.pricingDetails!!.taxAmount)

        promotionContainer.visibility = if (order.discount > 0) View.VISIBLE else View.GONE
        // The amount is written even when the row is hidden. For example, a discount of 5 becomes
        // "-" plus the formatted 5.
        promotionContainer.tvRightTextView.text = "-" + CommerceUtils.getFormattedPrice(order.discount)

        totalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.total)

        refreshProceedButtonState()

        // Exactly one of the terms text and the terms checkbox is visible, chosen by the login
        // state at the time of this call.
        if (GBApiUserManager.instance().isLoggedIn()) {
            tosTextView.visibility = View.VISIBLE
            acceptTosCheckbox.visibility = View.GONE
        } else {
            tosTextView.visibility = View.GONE
            acceptTosCheckbox.visibility = View.VISIBLE
        }

    }

    private fun refreshProceedButtonState() {
        // Throws if mViewModel is null, because the safe call yields null before the !!.
        changeProceedButtonState(mViewModel?.isReadyToPay()!!)
    }

    /**
     * Changes only alpha (1 when ready, 0.5 when not); the view's enabled flag is never touched.
     */
    private fun changeProceedButtonState(isEnabled: Boolean) {
        if (isEnabled)
            proceedButton.alpha = 1f
        else
            proceedButton.alpha = 0.5f
    }

    /**
     * sectionId, textFont and subtitleFont are lateinit, so they must be assigned before iniUI
     * reads them. separatorColor defaults to null but must be set before iniUI.
     * checkoutButtonSettings falls back to a default GBSettingsButton.
     */
    abstract class UIParams: BaseUIParameters() {
        lateinit var sectionId: String
        lateinit var textFont: GBSettingsFont
        lateinit var subtitleFont: GBSettingsFont
        var separatorColor: Int? = null
        var isRtl: Boolean = false
        var checkoutButtonSettings : GBSettingsButton = GBSettingsButton()
    }
}
