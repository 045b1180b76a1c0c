/*
 * Builds the checkout order summary: a title, price lines for subtotal, shipping, included taxes,
 * discount and total, a promo-code entry and a one-click pay button. Each constructor inflates the
 * same layout and binds the child views. initUI(sectionId) then styles everything from per-section
 * design settings, sets the fixed labels, and wires the view model's one-click LiveData and the
 * promo-code apply callback. updateContent(order) writes the amounts and decides which lines are
 * visible, using the order and the repository's commerce infos; a null order hides the whole view.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPriceLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutOrderRecapView: CommerceCheckoutBaseView {

    val TAG = "CommerceCheckoutOrderRecapView"

    lateinit var viewContainer: LinearLayout
    lateinit var oneClickPayBtn: GBButtonIcon
    lateinit var titleContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var costsListContainer: LinearLayout
    lateinit var subTotalContainer: CommerceCheckoutPriceLineView
    lateinit var shippingContainer: CommerceCheckoutPriceLineView
    lateinit var includedTaxesContainer: CommerceCheckoutPriceLineView
    lateinit var discountContainer: CommerceCheckoutPriceLineView
    lateinit var separatorView: FrameLayout
    lateinit var totalContainer: CommerceCheckoutPriceLineView
    lateinit var promoCodeContainer: CommerceCheckoutPromoteCodeContainer

    /**
     * Read from the section settings in initUI and passed to the title container and to every
     * price line and the promo-code container, so they all share one text direction.
     */
    private var mIsRtl: Boolean = false


    /**
     * All three constructors inflate the same layout and look up the same ids, so a child added to
     * or renamed in the layout has to be bound in each of them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this,true)
        viewContainer = findViewById(R.id.view_container)
        oneClickPayBtn = findViewById(R.id.view_btn_oneclick_pay)
        titleContainer = findViewById(R.id.view_tv_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        costsListContainer = findViewById(R.id.view_list_costs_containers)
        subTotalContainer = findViewById(R.id.view_recap_subtotal_container)
        shippingContainer = findViewById(R.id.view_recap_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_recap_taxes_incl_container)
        discountContainer = findViewById(R.id.view_recap_discount_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_recap_total_container)
        promoCodeContainer = findViewById(R.id.view_promotecode_container)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this,true)
        viewContainer = findViewById(R.id.view_container)
        oneClickPayBtn = findViewById(R.id.view_btn_oneclick_pay)
        titleContainer = findViewById(R.id.view_tv_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        costsListContainer = findViewById(R.id.view_list_costs_containers)
        subTotalContainer = findViewById(R.id.view_recap_subtotal_container)
        shippingContainer = findViewById(R.id.view_recap_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_recap_taxes_incl_container)
        discountContainer = findViewById(R.id.view_recap_discount_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_recap_total_container)
        promoCodeContainer = findViewById(R.id.view_promotecode_container)
    }

    constructor(context: Context, attr: AttributeSet, defStyle: Int) : super(context, attr, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this,true)
        viewContainer = findViewById(R.id.view_container)
        oneClickPayBtn = findViewById(R.id.view_btn_oneclick_pay)
        titleContainer = findViewById(R.id.view_tv_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        costsListContainer = findViewById(R.id.view_list_costs_containers)
        subTotalContainer = findViewById(R.id.view_recap_subtotal_container)
        shippingContainer = findViewById(R.id.view_recap_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_recap_taxes_incl_container)
        discountContainer = findViewById(R.id.view_recap_discount_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_recap_total_container)
        promoCodeContainer = findViewById(R.id.view_promotecode_container)
    }


    /**
     * Calls super first, then applies the section's design settings; every design lookup below
     * uses the COMMERCE_BAG design type.
     */
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        titleContainer.setIsRtl(mIsRtl)

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        setBackgroundColor(UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)))

        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, designType)
        val bodyFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        val amountFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSalepricefont(sectionId, designType)
        separatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, designType))

        oneClickPayBtn.styleButtonWithLevel(
            1,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(sectionId, designType))
        oneClickPayBtn.setText(Languages.getCommerceCheckoutOneClickPay())
        // The button starts hidden, and only the LiveData observer below can make it visible.
        oneClickPayBtn.visibility = GONE
        // Observation needs a view model and its LiveData when initUI runs, and the view's context
        // must be a LifecycleOwner for the cast to succeed. Each call to initUI registers one more
        // observer.
        mViewModel?.let {
            it.mIsOneClickEnabledLiveData?.let { liveData ->
                liveData.observe(context as LifecycleOwner, Observer {isEnable ->
                    isEnable?.let {
                        // A hidden button is only shown once enabled and allowed to display
                        if (oneClickPayBtn.visibility != View.VISIBLE) {
                            // While the button is hidden, false keeps it hidden. True shows it
                            // only if mIsOneClickAbleToDisplay is not false, and that value must
                            // be set or the !! throws. Example: hidden, true, able true gives a
                            // visible enabled button. Already visible, false gives a visible but
                            // disabled button. Null hides it.
                            if (!it) return@Observer
                            if (mViewModel?.mIsOneClickAbleToDisplay?.value!! == false) return@Observer
                        }
                        oneClickPayBtn.isEnabled = isEnable
                        oneClickPayBtn.visibility = View.VISIBLE
                    } ?: kotlin.run {
                        oneClickPayBtn.visibility = GONE
                    }
                })
            }
        }

        // The payment method selection is switched to the Stripe service name first, then the
        // payment runs with the CB_ONECLICK type. Both calls do nothing when there is no view
        // model.
        oneClickPayBtn.setOnClickListener { view ->
            mViewModel?.changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
            mViewModel?.executePayment(GBPaymentServicesInfo.PaymentType.CB_ONECLICK)
        }


        titleTextView.apply {
            setGBSettingsFont(titleFont)
            setText(Languages.getCommerceCheckoutOrder())
        }

        subTotalContainer.apply {
            initUI(
                leftTextFont = bodyFont,
                rightTextFont = amountFont,
                isRtl = mIsRtl)

            // Only subtotal, taxes, total and discount get their left labels here. The shipping
            // label depends on the cost and is chosen in updateContent.
            tvLeftTextView.setText(Languages.getCommerceCheckoutOrderSubtotal())
        }

        shippingContainer.apply {
            initUI(leftTextFont = bodyFont, rightTextFont = amountFont, isRtl = mIsRtl)
        }

        includedTaxesContainer.apply {
            initUI(leftTextFont = bodyFont, rightTextFont = amountFont, isRtl = mIsRtl)
            tvLeftTextView.setText(CommerceUtils.getTaxesModeString())
        }

        totalContainer.apply {
            initUI(leftTextFont = bodyFont, rightTextFont = amountFont, isRtl = mIsRtl)
            tvLeftTextView.setText(Languages.getCommerceCheckoutTotal())
        }

        discountContainer.apply {
            initUI(leftTextFont = bodyFont, rightTextFont = amountFont, isRtl = mIsRtl)
            tvLeftTextView.setText(Languages.getCommerceCheckoutPromotionLabel())
        }

        // The input font has its line height reset and also supplies the input text color, while
        // the label color comes from the body font.
        val inputFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType).resetLineHeight()
        promoCodeContainer.initUI(
            CommerceCheckoutPromoteCodeContainer.UIParams(
                sectionId,
                backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)),
                toggleColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, designType),
                toggleSelectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, designType),
                inputFont = inputFont,
                inputTextColor = inputFont.color,
                inputLabelColor = bodyFont.color,
                inputHintTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, designType),
                applyBtn = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, designType),
                isRTL = mIsRtl
            )
        )

        // The code entered in the container is passed to onApplyPromoCodeClick when apply is
        // pressed.
        promoCodeContainer.setOnApplyClickListener(onClick = this::onApplyPromoCodeClick)

        // Without shipping taxes, the shipping line goes to the end of the costs list
        if (!CommerceUtils.hasShippingTaxes()) {
            // addView without an index appends, so removing and re-adding the line moves it to the
            // last position in costsListContainer.
            costsListContainer.removeView(shippingContainer)
            costsListContainer.addView(shippingContainer)
        }
    }

    /**
     * Forwards the code to the view model's applyCoupon; with no view model only the log line
     * runs.
     */
    fun onApplyPromoCodeClick(promoCode: String) {
        GBLog.d(TAG, "on applying promo code $promoCode")
        mViewModel?.applyCoupon(promoCode)
    }

    fun updateContent(order: GBOrder?) {
        // Takes a snapshot of the repository's current value once per update. It may be null, and
        // that case is handled for the promo-code line below.
        val commerceInfos = CommerceRepository.getInstance().commerceInfos.value
        order?.let {
            visibility = View.VISIBLE
            subTotalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(it.subtotal)
            // Positive cost: the amount is shown, and the label is the tax-included one only when
            // the shipping tax_amount is above zero. For example, cost 5.0 with tax 0.83 gives the
            // tax-included label, and a missing tax counts as 0.0 and gives the plain label. A
            // zero or negative cost shows the free text with the tax-included label.
            if (it.shippingCost > 0.0) {
                shippingContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(it.shippingCost)
                shippingContainer.tvLeftTextView.text = if ((it.pricingDetails?.shipping?.tax_amount ?: 0.0) > 0.0)
                    Languages.getCommerceCheckoutOrderShippingTaxIncl()
                else Languages.getCommerceCheckoutOrderShipping()
            } else {
                shippingContainer.tvRightTextView.text = Languages.getCommerceCheckoutFree()
                shippingContainer.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
            }

            // A missing taxAmount counts as -1.0 and hides the line, while 0.0 shows it with a
            // formatted zero. The amount text is only rewritten when taxAmount is zero or more, so
            // a hidden line keeps its previous text.
            includedTaxesContainer.visibility = if ((it.pricingDetails?.taxAmount ?: -1.0) >= 0.0) VISIBLE else GONE
            it.pricingDetails?.taxAmount?.let { taxAmount ->
                if (taxAmount >= 0.0) {
                    includedTaxesContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(it.pricingDetails.taxAmount)
                }
            }

            // The discount text is written even when the line is hidden. A discount of 2.5 shows
            // as "-" followed by the formatted 2.5.
            discountContainer.visibility = if (it.discount > 0.0) VISIBLE else GONE
            discountContainer.tvRightTextView.text = "-" + CommerceUtils.getFormattedPrice(it.discount)
            totalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(it.total)
            // With no commerce infos loaded, the promo-code entry is shown. Otherwise it follows
            // discountsCodeAvailable.
            commerceInfos?.let { infos ->
                promoCodeContainer.visibility = if (infos.discountsCodeAvailable)
                    VISIBLE else GONE
            } ?: kotlin.run {
                promoCodeContainer.visibility = VISIBLE
            }

            // Visibility is decided last, so an order without shipping methods hides the shipping
            // line whatever cost text was written above.
            if (it.hasShippingMethods()) {
                shippingContainer.visibility = VISIBLE
            } else {
                shippingContainer.visibility = GONE
            }
        } ?: kotlin.run {
            // A null order hides the whole recap and leaves all child texts as they were.
            visibility = View.GONE
        }
    }
}
