package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.common.views.GBCardInputView
import com.obvizo.v2.commerce.core.data.formatters.CreditCardFormatter
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.data.DesignSettings

/**
 * Custom view used to display a radiobutton with the credit card payment information.
 * When a credit card was already saved, this view will display a modify button. A click on this button will set
 * this view to selected and display the credit card fields instead of the user's saved credit card.
 */
class CommerceCheckoutPaymentCreditCardView : CommerceCheckoutRadioButtonView {

    /*---------------- VIEWS ----------------*/

    val modifyButton: GBButtonIcon
    val inputCard = GBCardInputView(context)
    val saveCardCheckbox: CommerceCheckoutCheckboxView


    /*---------------- ATTRIBUTES ----------------*/

    lateinit var mViewModel: CommerceCheckoutViewModel


    /*--------------------------------- INIT ---------------------------------*/

    /**
     * mDisplayCardFields is used to know if the credit card fields or the payment method should be displayed
     *
     * when mDisplayCardFields == true -> the fields are displayed instead of the user's payment method.
     */
    var mDisplayCardFields = true


    init {
        // Adding of the credit card specifics views into the custom extraContainer
        extraContainer.addView(inputCard)
        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        extraContainer.addView(saveCardCheckbox)

        // Modify button
        modifyButton = GBButtonIcon(context).apply {
            // This id is used by the START_OF rule in updateCreditCardView to place the title
            // before the button.
            id = com.obvizo.v2.R.id.view_to_display
        }
        findViewById<GBRelativeLayout>(R.id.view_container).addView(modifyButton)
        (modifyButton.layoutParams as RelativeLayout.LayoutParams).apply {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.CENTER_VERTICAL)
            // Updating the button generation parameters
            modifyButton.layoutParams = this
        }
        // Hidden until a saved default card is known; updateCreditCardView toggles it.
        modifyButton.visibility = View.GONE
        val buttonPadding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)

        // The icon width is switched to wrap content so icons of other widths are not stretched or
        // cropped.
        findViewById<AppCompatImageView>(R.id.view_iv_icon).apply {
            (layoutParams as RelativeLayout.LayoutParams).apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams = this
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /*--------------------------------- PUBLIC API ---------------------------------*/

    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {

        super.initUI(groupHandler, uiParams)

        // Retrieve the view model
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(
            uiParams.sectionId,
            CommerceCheckoutViewModel::class.java
        )

        // Text and hint colors come from the section design so the card fields match the other
        // payment fields.
        val textColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(
            uiParams.sectionId,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        val hintColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosPaymentfieldhintcolor(
            uiParams.sectionId,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        val cardInputParams = GBEditText.UIParams().apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldBorderColor = textColor
            mFieldTextFont = GBSettingsFont.Builder().setDefaultColor(textColor).build()
            mFieldHintColor = hintColor
        }
        inputCard.initUIWithParams(cardInputParams)
        inputCard.setTintColor(textColor)

        // Fill the edit texts with the user information
        if (mViewModel.mPaymentMethodLiveData.value != null) {
            val card = (mViewModel.mPaymentMethodLiveData.value as? CommerceCheckoutPaymentMethod)?.card
            inputCard.setCardNumber(card?.number)
            inputCard.setCardOwnersName(card?.name)
            if (card?.exp_month != null && card.exp_year != null) {
                inputCard.setCardExpiry(card.exp_month!!, card.exp_year!!)
            }
            inputCard.setCardCVC(card?.cvc)
        }

        //Rajout listener
        inputCard.setOnCardInputListener({
            GBLog.d("CommerceCheckoutFragment","CommerceCheckoutFragment OnCardInput")
            val validCard = inputCard.cardObject != null
            GBLog.d("CommerceCheckoutPaymentCreditCardView", "[STRIPE] CommerceCheckoutPaymentCreditCardView.validCard: $validCard inputCard: ${it != null}")
            if (it != null){
                //save card input
                mViewModel.updatePaymentCard(it)
            }else{
                //card is invalid //clear data
                mViewModel.removePaymentCard()
            }
        })

        inputCard.setScanButtonListener {
            mViewModel.getOnCheckoutViewCallback()?.onScanCardClick()
        }

        // Save card checkbox
        val checkboxFontStyle =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
                .resetLineHeight()
        val checkboxbuttoncolor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val checkboxParams = CommerceCheckoutCheckboxView.UIParams(
            uiParams.sectionId,
            checkboxFontStyle,
            checkboxFontStyle.color,
            checkboxbuttoncolor,
            checkboxFontStyle.color,
            Languages.getShopCardRegister(),
            uiParams.isRtl
        );
        saveCardCheckbox.initUI(checkboxParams)
        saveCardCheckbox.checkbox.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.updateSaveCreditCard(isChecked)
            ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTCHECKBOX, saveCardCheckbox.checkbox)

        }
        // The double-bang throws if the base infos have not been loaded before initUI runs. For a
        // guest who is not logged in, the save checkbox follows the create-account switch, since a
        // card can only be kept with an account.
        if (mViewModel.mCommerceBaseInfosLiveData.value?.guest_order_enabled!! && !GBApiUserManager.instance().isLoggedIn) {
            mViewModel.mIsCreateAccountActive.observe(context as LifecycleOwner) { isActive ->
                if (isActive != null) {
                    saveCardCheckbox.visibility = if (isActive) View.VISIBLE else View.GONE
                }
            }
        }

        // Displaying the checkbox inside the view
        val margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        (saveCardCheckbox.layoutParams as LinearLayout.LayoutParams).apply {
            // The top margin separates the checkbox from the card input above it in the extra
            // container.
            topMargin = margins
            saveCardCheckbox.layoutParams = this
        }


        /* Modify button */

        modifyButton.styleButtonWithLevel(
            2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(
                uiParams.sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        )

        modifyButton.text = Languages.getModify()

        /*------------------------ OBSERVE ------------------------*/

        // Observer used when the user's defaultCard has been updated
        mViewModel.mStripeData.observe(context as LifecycleOwner) {
            // The view model's Stripe data wins; the app user's stored customer is only the
            // fallback when the view model has none or no default source.
            val updatedCard =
                (mViewModel.mStripeData.value)?.defaultCustomerSource
                    ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            updateCreditCardView(updatedCard)
        }

        // Fill the card fields from a scanned card
        mViewModel.mScannedCreditCard.observe(context as LifecycleOwner) {
            // Scanned card data fills the fields directly; the input listener then forwards a
            // valid card to the view model.
            inputCard.fillCreditCardFromScan(it)
        }
    }

    /**
     * Update the content of this view.
     *
     * When the card fields are hidden, the title displays the user current credit card. Each time the
     * card informations are updated -> update of this view. See [updateCreditCardView()]
     */
    override fun setContent(id: String, titleText: String, subtitleText: String?, iconURL: String?) {
        super.setContent(id, titleText, subtitleText, iconURL)

        // Only in the saved-card state is the title replaced; with the fields shown the title from
        // the parent call is kept.
        if (mDisplayCardFields == false) {
            // Retrieve the user payment method
            val creditCard =
                (mViewModel.mStripeData.value)?.defaultCustomerSource
                    ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource


            // Display the credit card information in the title
            creditCard?.let {
                titleTextView.text = "${Languages.getCommerceCheckoutCreditCard()} ${CreditCardFormatter.getOneLineCardInfo(creditCard.card)}"
            }
        }
    }

    private fun updateCreditCardView(defaultCard: GBCustomerSource?) {

        // A source without a card is treated like no saved card, so the entry fields are shown
        // rather than an empty summary.
        if (defaultCard == null || defaultCard.card == null) {
            // Displaying the edit texts

            // Hiding modify button
            modifyButton.visibility = View.GONE
            iconImageView.visibility = View.VISIBLE
            // hasIcon is kept in step with the icon visibility so later layout in the parent uses
            // the right state.
            uiParams?.hasIcon = true

            // Recalculation of the text view container
            val params = (textViewContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                addRule(RelativeLayout.START_OF, iconImageView.id)
            }
            textViewContainer.layoutParams = params
            titleTextView.maxLines = 1

            // The fields only open if this option is already selected; otherwise changeSelectState
            // opens them on selection.
            if (this.isSelected) {
                extraContainer.visibility = View.VISIBLE
            }
            // Set after the layout switch so setContent and changeSelectState see the fields as
            // displayed from now on.
            mDisplayCardFields = true

        } else {
            // Displaying informations of the default card

            // Display modify button, hide icon and edit texts
            modifyButton.visibility = View.VISIBLE
            iconImageView.visibility = View.GONE
            uiParams?.hasIcon = false
            extraContainer.visibility = View.GONE

            // Creating and displaying the user card information
            titleTextView.text =
                "${Languages.getCommerceCheckoutCreditCard()} ${CreditCardFormatter.getOneLineCardInfo(defaultCard.card)}"
            // From here setContent rewrites the title with the saved card and selection no longer
            // reveals the fields.
            mDisplayCardFields = false

            // Recalculation of the text view container
            val layoutParams = (textViewContainer.layoutParams as RelativeLayout.LayoutParams).apply {
                // The title is moved to end before the modify button instead of the icon, which is
                // gone in this state.
                addRule(RelativeLayout.START_OF, modifyButton.id)
            }
            textViewContainer.layoutParams = layoutParams
            // Allowing two lines for the credit card description
            titleTextView.maxLines = 2
            // Identity check, not equality: the payment card is pushed to the view model only when
            // the selected source is a different object, so re-observing the same default card
            // does not trigger another update.
            if ((mViewModel.mPaymentMethodLiveData.value as? CommerceCheckoutPaymentMethod)?.customerSource !== defaultCard){
                // updateCreditCard with defaultCard
                mViewModel.updatePaymentCard(defaultCard)
            }

        }

    }


    override fun changeSelectState(select: Boolean) {
        // Ignoring a repeated state avoids running the parent logic and the transition twice for
        // the same selection.
        if (select != isSelected) {
            super.changeSelectState(select)
            // When a saved card is shown instead of the fields, the extra container stays hidden
            // whatever the selection; only the modify button path brings the fields back.
            if (mDisplayCardFields) {
                if (select) {
                    if (this.parent is ViewGroup) {
                        // The transition is started on the parent so sibling radio views animate
                        // while this one grows; it is skipped when the parent is not a ViewGroup.
                        TransitionManager.beginDelayedTransition(this.parent as ViewGroup)
                    }
                    extraContainer.visibility = View.VISIBLE
                } else {
                    extraContainer.visibility = View.GONE
                }
            }
        }
    }
}
