/*
 * A checkout form view that inflates four profile fields (first name, last name, email, phone),
 * styles them from the section's design settings and pushes each edit into the shared view model's
 * LiveData. initUI must run first: it calls initData to bind the order, shipping-form and signup
 * LiveData, then attaches one shared TextWatcher to all four fields. On every keystroke the
 * watcher copies the field values into the customer address and signup data. updateServerData then
 * waits one second before writing the phone into the order and sending the address through the
 * view model. getFieldViewWithError and displayFieldError check the fields in the same fixed order
 * for validation.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsFormView : CommerceFastCheckoutBaseView {
    var firstNameField: GBProfileBasicField
    var lastNameField: GBProfileBasicField
    var emailField: GBProfileBasicField
    var phoneNumberField: GBProfileBasicField

    /**
     * A single watcher instance is shared by all four fields, so an edit in any field rebuilds the
     * whole address from every field's current value.
     */
    val mTextWatcher: TextWatcher
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null
    /**
     * Set only in initData, when the view model exposes order LiveData; the watcher and the
     * delayed runnable read it, so it must be bound before the first text change.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress>
    /**
     * Holds the pending delayed update; the no-argument Handler binds to the Looper of the thread
     * that builds the view.
     */
    val mUpdateDelayHandler: Handler
    /**
     * Phone typed in the form, seeded from the order's phone in initData and compared with the
     * order's phone when the delayed update fires.
     */
    var mPhoneNumberForm: String? = ""
    companion object {
        /**
         * Debounce delay in milliseconds, one second after the last keystroke.
         */
        private const val TIME_TO_UPDATE: Long = 1000
    }

    constructor(context: Context?) : super(context) {
        // Inflating with attachToRoot true must come before the findViewById calls, because the
        // field ids exist only in the inflated layout; the other two constructors repeat the same
        // setup.
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)

        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        mTextWatcher = onTextWatch()

        mUpdateDelayHandler = Handler()

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)

        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        mTextWatcher = onTextWatch()

        mUpdateDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)

        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        mTextWatcher = onTextWatch()

        mUpdateDelayHandler = Handler()
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // Binding the LiveData here, before any watcher is attached below, means no text change
        // can reach the watcher with the order or form LiveData still unset.
        initData()

        val uiParams = GBAbsField.UIParams()
        val mDesignType = DesignSettings.DesignType.COMMERCE_BAG
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, mDesignType)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, mDesignType)
        uiParams.apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = titleFont
            // Labels and borders take the text font's colour, while the typed text uses the
            // subtitle font.
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }

        firstNameField.apply {
            initField(uiParams, true)
            setLabel(Languages.getShopFirstName())
            // The input-type flags occupy distinct bits, so adding them gives the same value as a
            // bitwise OR.
            setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS + InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }

        lastNameField.apply {
            initField(uiParams, true)
            setLabel(Languages.getShopLastName())
            setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_WORDS + InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }

        // Uses guest_order_enabled from the base infos when they are loaded, otherwise true; the
        // value is passed as initField's second argument.
        val emailVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value?.let { mViewModel?.mCommerceBaseInfosLiveData?.value!!.guest_order_enabled } ?: true
        emailField.apply {
            initField(uiParams, emailVisibility)
            setLabel(Languages.getEmail())
            editTextContainer.inputValidators.add(GBEmailInputValidator())
            setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)

        }

        // Falls back to FieldVisibility.OPTIONAL when the base infos are not loaded yet.
        val phoneVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value?.let { mViewModel?.mCommerceBaseInfosLiveData?.value!!.phone_number_visibility } ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        phoneNumberField.apply {
            initField(uiParams, phoneVisibility)
            // The phone field gets an extra validator, which getFieldViewWithError and
            // displayFieldError consult beyond the ready-to-send check.
            editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
            setLabel(Languages.getShopPhoneNumber())
            setInputType(InputType.TYPE_CLASS_PHONE)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }
    }

    /**
     * Each binding happens only when the view model exposes that LiveData; mSignupData then stays
     * null, which the watcher tolerates.
     */
    fun initData() {
        if (mViewModel?.mOrderLiveData != null) {
            mOrderLiveData = mViewModel!!.mOrderLiveData!!
            mPhoneNumberForm = mOrderLiveData.value?.phone
        }

        if (mViewModel?.mShippingUserForm != null) {
            mUserFormDataLiveData = mViewModel!!.mShippingUserForm!!
        }

        if (mViewModel?.getSignupLiveData() != null) {
            mSignupData = mViewModel?.getSignupLiveData()
        }
    }


    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Editing state goes true here and back to false inside updateServerData within
                // the same callback.
                mViewModel?.changeEditingFormState(true)

                // With no stored form yet, a default address comes from the view model, which is
                // cast to FastCheckoutViewModel for this.
                val currentUserFormData = if (mUserFormDataLiveData.value != null)
                    mUserFormDataLiveData.value!!
                else
                    (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()

                currentUserFormData.firstName = firstNameField.fieldData
                currentUserFormData.lastName = lastNameField.fieldData

                val signUpData = mSignupData?.value
                // Email is copied only when the field is shown and signup data exists, and
                // reposted only when it differs, so unchanged text does not notify signup
                // observers.
                if (emailField.visibility == View.VISIBLE && signUpData != null) {
                    if (!signUpData.email.equals(emailField.fieldData)) {
                        signUpData.updateToServer = false
                        signUpData.email = emailField.fieldData
                        mSignupData?.value = signUpData
                    }
                }

                // The phone is only remembered here; the order itself is updated later by the
                // delayed runnable.
                mPhoneNumberForm = phoneNumberField.fieldData

                updateServerData(true, currentUserFormData)
            }

        }
    }

    fun updateServerData(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        // Cancelling every pending callback debounces typing: three quick keystrokes post three
        // runnables, but only the last survives and runs 1000 ms after the final key.
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel?.changeEditingFormState(false)

        // The local form LiveData updates at once; only the order change and the shipping-address
        // send wait for the delay.
        mUserFormDataLiveData.value = currentUserFormData
        if (withDelay) {
            val timer = Runnable {
                // The order is touched only when the phone changed, and reassigning its value to
                // itself makes LiveData notify observers of the in-place edits.
                if (mOrderLiveData.value?.phone != mPhoneNumberForm) {
                    mOrderLiveData.value?.toUpdateOnServer = true
                    mOrderLiveData.value?.phone = mPhoneNumberForm
                    mOrderLiveData.value = mOrderLiveData.value
                }
                // Send the current form data as the shipping address
                mViewModel?.updateShippingAddress(currentUserFormData)
            }
            mUpdateDelayHandler.postDelayed(timer, TIME_TO_UPDATE)
        } else {
            // Sends the value just stored in the form LiveData straight away, with no debounce.
            mViewModel?.updateShippingAddress(mUserFormDataLiveData.value!!)
        }
    }

    /**
     * With the default -1 every field is checked, and the first failure in the order first name,
     * last name, email, phone is returned. A specific id checks only that field. Returns null when
     * the checked fields pass.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        return when {
            (fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent -> firstNameField
            (fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent -> lastNameField
            (fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent -> emailField
            (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) && (!phoneNumberField.isFieldReadyToBeSent || phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData)) -> phoneNumberField
            else -> null
        }
    }

    /**
     * Only the first failing field in the same order animates an error. With -1 and the first
     * three fields valid, the phone branch is always entered, and its inner check shows nothing if
     * the phone is also valid.
     */
    fun displayFieldError(fieldId: Int = -1) {
        when {
            (fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent -> firstNameField.animateFieldError(Languages.getShopErrorFirstnameRequired())
            (fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent -> lastNameField.animateFieldError(Languages.getShopErrorLastnameRequired())
            (fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent -> emailField.animateFieldError(Languages.getShopErrorEmailRequired())
            (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) -> {
                when {
                    // A missing required value takes precedence over the validator's message.
                    !phoneNumberField.isFieldReadyToBeSent -> phoneNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
                    phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData) -> {
                        // The message comes from the first error the phone field's validators
                        // report for the current text.
                        val error = phoneNumberField.editTextContainer.inputValidators.getError(phoneNumberField.fieldData)
                        phoneNumberField.animateFieldError(error.message)
                    }
                }
            }
        }
    }


}
