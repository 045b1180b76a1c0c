/*
 * Shows the fast-checkout shipping form, a "bill different" toggle and a billing form in one
 * padded, colored panel, and connects them to a FastCheckoutViewModel. Each constructor inflates
 * the same layout and binds the child views. initUI must run once the base view holds a
 * FastCheckoutViewModel, because it force-unwraps that model's shipping, billing and order live
 * data. Address edits marked toUpdateOnServer are passed to the view model. Turning the toggle on
 * copies the shipping address into the billing form before the flag is stored and the addresses
 * are refreshed.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Implements OnCheckedChangeListener so that it can register itself as the toggle's switch
 * listener in initUI.
 */
class CommerceFastCheckoutUserFormContainer : CommerceFastCheckoutBaseView, CompoundButton.OnCheckedChangeListener {
    lateinit var viewContainer: LinearLayout
    lateinit var shippingUserForm: CommerceFastCheckoutUserFormView
    lateinit var billingFormContainer: FrameLayout
    lateinit var billingUserForm: CommerceFastCheckoutUserDifferentBillingFormView
    lateinit var shippingToggle: CommerceCheckoutToggleLineView


    /**
     * All three constructors do the same work: the layout is inflated straight into this view, so
     * the findViewById lookups that follow find its children.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)

        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)

        // Applies the side margin to the left, right and bottom only, so the panel joins the
        // content above it with no gap.
        this.setPadding(padding, 0, padding, padding)
        val type = DesignSettings.DesignType.COMMERCE_BAG
        this.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, type),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, type)
            )
        )
        // Both forms share mOrderLiveData. The !! throws if mViewModel is not a
        // FastCheckoutViewModel or the live data is null.
        shippingUserForm.initUI(
            sectionId,
            ((mViewModel as? FastCheckoutViewModel)?.mShippingUserForm)!!,
            ((mViewModel as? FastCheckoutViewModel)?.mOrderLiveData)!!
        )

        billingUserForm.initUI(
            sectionId,
            ((mViewModel as? FastCheckoutViewModel)?.mBillingUserForm)!!,
            ((mViewModel as? FastCheckoutViewModel)?.mOrderLiveData)!!
        )

        (mViewModel as? FastCheckoutViewModel)?.mBillingUserForm?.observe(context as LifecycleOwner, { billingAddress ->
            if (billingAddress != null && billingAddress.toUpdateOnServer) {
                // Only addresses flagged toUpdateOnServer are sent on. Observing casts context to
                // LifecycleOwner, so a context that is not a LifecycleOwner throws a
                // ClassCastException here.
                mViewModel?.updateBillingAddress(billingAddress)
            }
        })

        (mViewModel as? FastCheckoutViewModel)?.mShippingUserForm?.observe(context as LifecycleOwner, { shippingAddress ->
            if (shippingAddress != null && shippingAddress.toUpdateOnServer) {
                mViewModel?.updateShippingAddress(shippingAddress)
            }
        })

        // Sets the toggle's label, font, off and on colors and RTL direction from the section's
        // settings.
        shippingToggle.initUI(
            Languages.getCommerceCheckoutBillDifferent(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type).resetLineHeight(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, type),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, type),
            Settings.getGbsettingsSectionsIsrtl(sectionId)
        )

        // The listener is attached last, after the toggle is fully set up.
        shippingToggle.setSwitchListener(this)
    }

    /**
     * Lets a caller react to changes in the "differs" flag, tied to the same LifecycleOwner
     * context.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>) {
        (mViewModel as? FastCheckoutViewModel)?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Compares the new switch state with the stored flag. For example, if the flag is true and
        // isChecked is true, the result is true and the block below is skipped. If the flag is
        // still null, the comparison is false, so the block runs.
        val sameAsLiveData = isChecked == (mViewModel as? FastCheckoutViewModel )?.mShippingFormDiffersFromBilling?.value

        if(!sameAsLiveData) {
            if (isChecked) {
                // Fills the billing form with the current shipping address, which may be null, so
                // the user starts from those values.
                billingUserForm.updateViewContent(shippingUserForm.mUserFormDataLiveData.value as GBCustomerAddress?)
            }

            (mViewModel as? FastCheckoutViewModel)?.mShippingFormDiffersFromBilling?.value = isChecked

            (mViewModel as? FastCheckoutViewModel)?.refreshFormAddresses()
        }

        // Haptic or visual feedback plays on every switch change, even when the stored flag was
        // already equal to isChecked.
        ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.SELECTTOGGLE, shippingToggle)
    }
}
