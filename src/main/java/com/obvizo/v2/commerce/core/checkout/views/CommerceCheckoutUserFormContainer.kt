/*
 * Builds the checkout details block: a billing form, a switch for using a separate shipping
 * address, and a shipping form, all bound to the view model inherited from the base view. initUI
 * must run once that view model is set, because it dereferences it with !!. It styles the block
 * from the section's design settings, hands each form its LiveData, and registers observers that
 * send flagged addresses to the server and show field errors on request. Switch changes come back
 * through onCheckedChanged, which records whether shipping differs from billing and refreshes both
 * addresses.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserFormContainer : CommerceCheckoutBaseView, CompoundButton.OnCheckedChangeListener {
    /**
     * Each child view is looked up once, right after the layout is inflated into this view. All
     * three constructors repeat the same lookups, so a new child view has to be added to each of
     * them.
     */
    var viewContainer: LinearLayout
    var titleContainer: GBLinearLayout
    var titleTextView: GBTextView
    var billingForm: CommerceCheckoutUserFormView
    var shippingToggle: CommerceCheckoutToggleLineView
    var billingFormContainer: FrameLayout
    var shippingForm: CommerceCheckoutUserFormView

    /**
     * Read from the section settings in initUI and passed on to the title row and the shipping
     * switch. It stays false until initUI runs.
     */
    private var mIsRtl: Boolean = false


    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // Observers below cast the Context to LifecycleOwner, so this view only works when it is
        // inflated with such a context.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        // TITLE
        titleContainer.setIsRtl(mIsRtl)

        // BACKGROUND
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)))

        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        titleTextView.text = Languages.getCommerceCheckoutDetails()

        // The email field and signup LiveData are given only when guest orders are enabled. A null
        // view model or missing base infos counts as not enabled, so the email field is then
        // hidden.
        if (mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled == true) {
            billingForm.setHasEmailField(true)
            billingForm.setSignupLiveData(mViewModel!!.getSignupLiveData())
        } else {
            billingForm.setHasEmailField(false)
        }

        // These !! calls throw if initUI runs before the view model is assigned.
        billingForm.initUI(sectionId, mViewModel!!.mBillingUserForm, mViewModel!!.mOrderLiveData)
        shippingForm.initUI(sectionId, mViewModel!!.mShippingUserForm, mViewModel!!.mOrderLiveData)

        // Only addresses marked toUpdateOnServer are sent. Other emissions, including null, only
        // update the form state.
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner, { address ->
            if (address?.toUpdateOnServer == true) {
                mViewModel?.updateBillingAddress(address)
            }
        })

        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner, { address ->
            if (address?.toUpdateOnServer == true) {
                mViewModel?.updateShippingAddress(address)
            }
        })

        mViewModel?.mDisplayFormErrors?.observe(context as LifecycleOwner, { display ->
            if (display) {
                displayFieldError()
                // Resetting the flag makes each error request show once. postValue applies false
                // later on the main thread, and this observer ignores false.
                mViewModel?.mDisplayFormErrors?.postValue(false)
            }
        })

        // When signup data is marked for a server update, both form addresses are refreshed so
        // they reflect the new account.
        mViewModel?.getSignupLiveData()?.observe(context as LifecycleOwner, { signupData ->
            if (signupData?.updateToServer == true) {
                mViewModel?.refreshFormAddresses()
            }
        })

        // SHIPPING TOGGLE
        shippingToggle.initUI(Languages.getCommerceCheckoutShippingifferent(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).resetLineHeight(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                mIsRtl)
        // This container handles the switch through onCheckedChanged.
        shippingToggle.setSwitchListener(this)
    }

    /**
     * The observer is tied to the Context's lifecycle, and does nothing if the view model is null.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

    /**
     * The same field code goes to both forms unchanged. The default -1 is interpreted by the form
     * view.
     */
    fun displayFieldError(field: Int = -1) {
        billingForm.displayFieldError(field)
        shippingForm.displayFieldError(field)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Work is skipped when the switch reports the state already stored. A null stored value
        // differs from both true and false, so the first change always proceeds.
        if (isChecked != mViewModel?.mShippingFormDiffersFromBilling?.value) {
            // Du coup si ce switch a été activé, il faut draw une copie des infos du formulaire de billing
            if (isChecked) {
                // Copies the current billing data into the shipping form before it is shown, so
                // the user edits from the billing values.
                shippingForm.updateViewContent(billingForm.mUserFormDataLiveData.value)
            }

            // Setting value rather than posting updates the state at once, so refreshFormAddresses
            // on the next line sees the new state.
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked

            mViewModel?.refreshFormAddresses()
        }
        // Feedback plays on every switch change, even when the stored state already matched.
        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTTOGGLE, shippingToggle)
    }
}
