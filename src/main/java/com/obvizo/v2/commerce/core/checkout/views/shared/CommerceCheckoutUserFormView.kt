/*
 * Collects a checkout customer's name, company, VAT number, email, phone and postal address, and
 * keeps the shared address LiveData in step with every edit. The constructors inflate the layout
 * and subscribe to the states, countries and auto-detected-state LiveData with the hosting context
 * as lifecycle owner. initUI is called next: it binds the section's view model, configures each
 * field, wires the country and state dropdowns and fills the fields from the current address. Text
 * watchers and dropdown listeners then rebuild the address from the fields and call
 * updateAddressServer, which holds back the server-flagged publish until edits pause.
 * mIsUpdatingContent keeps the view's own writes into fields from counting as user edits, and
 * mPendingStateSelection carries a stored state code until its country's states arrive.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import java.util.Locale

/**
 * The address itself lives in mUserFormDataLiveData rather than in this view; the field views are
 * the source of truth while the user types, and each change is copied back into that LiveData
 * object.
 */
class CommerceCheckoutUserFormView : CommerceCheckoutBaseUserFormView {

    //  ======================================= Ui ==================================================
    lateinit var formContainer: LinearLayout
    lateinit var firstNameField: GBProfileBasicField
    lateinit var lastNameField: GBProfileBasicField
    lateinit var companyField: GBProfileBasicField
    lateinit var vatNumberField: GBProfileBasicField
    lateinit var emailField: GBProfileBasicField
    lateinit var phoneNumberField: GBProfileBasicField
    /**
     * Maps to GBCustomerAddress.street in onTextWatch and updateViewContent.
     */
    lateinit var addressField: GBProfileBasicField
    /**
     * Maps to GBCustomerAddress.extra.
     */
    lateinit var address2Field: GBProfileBasicField
    lateinit var zipcodeField: GBProfileBasicField
    lateinit var cityField: GBProfileBasicField
    /**
     * Receives the section's RTL flag in initUI.
     */
    lateinit var dropdownsContainer: GBLinearLayout
    lateinit var countryDropdownField: GBProfileDropdown
    /**
     * Hidden by onStatesObserve whenever the selected country has no states.
     */
    lateinit var stateDropdownField: GBProfileDropdown

    //  ======================================= temporary data ======================================
    var mIsUpdatingContent = false
    /**
     * A state code taken from the stored address, waiting for the matching states list to load.
     * onStatesObserve consumes it (sets it to null) only once a list containing that code arrives.
     * An unmatched code stays pending.
     */
    var mPendingStateSelection: String? = null
    /**
     * Written by setHasEmailField. It decides the email field's required flag in initUI and
     * whether email edits are copied into mSignupData.
     */
    var mHasEmailField = false
    /**
     * Optional. When it is set and the email field is shown, email edits are mirrored into it and
     * updateViewContent reads the email from it.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null
    /**
     * The phone number is kept apart from the address because it belongs to the order
     * (mOrderLiveData.phone). initUI replaces the initial "" with the order's phone, which may be
     * null.
     */
    var mPhoneFormData: String? = ""

    /**
     * Built once in the constructor, so the same instance can be attached to every text field. Any
     * keystroke in any field therefore rebuilds the whole address.
     */
    val mTextWatcher: TextWatcher
    val mAutoCompletionTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher

    /**
     * Each constructor runs the same setup: inflate the layout into this view, look up the child
     * fields, register the three observers, then build the watchers.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_userform_layout, this, true
        )
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)
        // The cast throws ClassCastException if the view is created with a context that is not a
        // LifecycleOwner. The subscriptions follow the host's lifecycle, not this view's
        // attachment.
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_userform_layout, this, true
        )
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the other constructors, with a default style attribute.
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttrs: Int) : super(
        context,
        attributeSet,
        defStyleAttrs
    ) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_userform_layout, this, true
        )
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * The order of the steps matters. The view model is bound first because initCompanyField,
     * initVatField and initPhoneNumberField read its commerce infos. The listeners are attached
     * before updateViewContent fills the fields. autoFillFields runs last so that its values are
     * not overwritten.
     */
    fun initUI(
        sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>,
        orderLivedata: MutableLiveData<GBOrder>
    ) {
        // The view model is keyed by section id on the activity, so every form of the same section
        // shares one CommerceCheckoutViewModel. A null id skips the binding, and context must be a
        // FragmentActivity when an id is given.
        sectionId?.let {
            mViewModel =
                ViewModelProviders.of(context as FragmentActivity).get(
                    sectionId, CommerceCheckoutViewModel::class.java
                )
        }

        dropdownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        val uiParams = GBAbsField.UIParams()
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
            sectionId, DesignType.COMMERCE_BAG
        )
        val subtitlefont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
            sectionId, DesignType.COMMERCE_BAG
        )

        // Fields draw on a transparent background. Label and border colours both take the colour
        // of the second design font, while field text uses the first.
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = textFont
        uiParams.mLabelColor = subtitlefont.color
        uiParams.mFieldBorderColor = subtitlefont.color
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        //init form fields

        lastNameField.initField(uiParams, true)
        lastNameField.setLabel(Languages.getShopLastName())
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT.or(
            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        ).or(InputType.TYPE_TEXT_FLAG_CAP_WORDS))
        // Added after setInputType, so configuring the field does not reach this watcher.
        lastNameField.editText.addTextChangedListener(mTextWatcher)

        firstNameField.initField(uiParams, true)
        firstNameField.setLabel(Languages.getShopFirstName())
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT.or(
            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        ).or(InputType.TYPE_TEXT_FLAG_CAP_WORDS))
        firstNameField.editText.addTextChangedListener(mTextWatcher)

        initCompanyField(uiParams)
        initVatField(uiParams)

        // The required flag here reflects mHasEmailField at this moment. A later setHasEmailField
        // call updates it again through setIsRequired.
        emailField.initField(uiParams, mHasEmailField)
        emailField.setLabel(Languages.getEmail())
        emailField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        emailField.setInputType(InputType.TYPE_CLASS_TEXT.or(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
        emailField.editText.addTextChangedListener(mTextWatcher)

        initPhoneNumberField(uiParams)
        // Read after the phone field is configured and before updateViewContent, which writes this
        // value into the field.
        mPhoneFormData = mOrderLiveData.value?.phone

        addressField.initField(uiParams, true)
        addressField.setLabel(Languages.getAddress())
        addressField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS.or(
            InputType.TYPE_CLASS_TEXT
        ).or(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS))
        addressField.editText.addTextChangedListener(mTextWatcher)

        address2Field.initField(uiParams, false)
        address2Field.setLabel(Languages.getAddressLine2())
        address2Field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS.or(
            InputType.TYPE_CLASS_TEXT
        ).or(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS))
        address2Field.editText.addTextChangedListener(mTextWatcher)

        zipcodeField.initField(uiParams, true)
        zipcodeField.setLabel(Languages.getPostalOrZipCode())
        zipcodeField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS.or(
            InputType.TYPE_CLASS_TEXT
        ).or(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS))
        zipcodeField.editText.addTextChangedListener(mTextWatcher)
        // The zipcode field carries two watchers: the shared one that rebuilds the address, and
        // the one from onTextWatchForAutocompletion.
        zipcodeField.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        zipcodeField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        cityField.initField(uiParams, true)
        cityField.setLabel(Languages.getCity())
        cityField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS.or(
            InputType.TYPE_CLASS_TEXT
        ).or(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS))
        cityField.editText.addTextChangedListener(mTextWatcher)
        cityField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // The country dropdown is always initialised as required. The state dropdown's need for a
        // value is checked only when it has items; see getFieldViewWithError.
        countryDropdownField.initFieldMaterialStyle(uiParams, true)
        countryDropdownField.setLabel(Languages.getCountry())

        generateCountriesElements()

        // Every selection, including one made by the view itself, requests the states for the
        // selected country. The address is changed and a delayed update scheduled only for a user
        // selection whose code differs from the stored one. For example, with "FR" stored, picking
        // a country whose code is "DE" sets country to "DE" and calls updateAddressServer(true,
        // …).
        countryDropdownField.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                requestStatesForSelectedDropdown()
                val countryCode = getCountryCodeFromSelectedDropdown()
                val userFormData = getCurrentUserFormData()
                // A null stored country never equals the selected code, so the first real
                // selection always writes the country.
                if (!mIsUpdatingContent && !countryCode.equals(userFormData.country)) {
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    updateAddressServer(true, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })

        stateDropdownField.initFieldMaterialStyle(uiParams, true)
        stateDropdownField.setLabel(Languages.getStateOrRegion())

        // A state change is published at once (withDelay false), unlike text edits, which wait for
        // TIME_TO_UPDATE_MULTIPLE.
        stateDropdownField.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                val stateCode = getStateCodeFromSelectedDropdown()
                val userFormData = getCurrentUserFormData()
                if (!mIsUpdatingContent && !stateCode.equals(userFormData.state)) {
                    userFormData.state = stateCode
                    updateAddressServer(false, userFormData)
                }
            }

            // When the selection is cleared and the dropdown's current data differs from the
            // stored state, the stored state is emptied and a delayed update is scheduled.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                val userFormData = getCurrentUserFormData()
                if (!mIsUpdatingContent && !stateDropdownField.fieldData.equals(userFormData.state)) {
                    userFormData.state = ""
                    updateAddressServer(true, userFormData)
                }
            }
        })

        // Runs after all listeners are attached. mIsUpdatingContent shields them from the values
        // written here.
        updateViewContent(userFormDataLiveData.value)

        // mIsUpdatingContent is false at this point, so unlike in updateViewContent, any watcher
        // these writes trigger is not suppressed.
        autoFillFields()
    }

    /**
     * Returns the very object held by the LiveData, so callers change it in place and then re-set
     * it. When the LiveData is empty, a fresh empty address is returned, and it is stored only
     * once updateAddressServer sets it.
     */
    fun getCurrentUserFormData(): GBCustomerAddress = if (mUserFormDataLiveData.value != null) {
        mUserFormDataLiveData.value as GBCustomerAddress
    } else {
        GBCustomerAddress()
    }

    /**
     * The visibility comes from the commerce base infos. It falls back to OPTIONAL when the infos
     * are not loaded or carry no value. The extra company watcher shows or hides the VAT field as
     * the company text changes.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        val company_visibility =
            if (mViewModel.mCommerceBaseInfosLiveData.value != null) mViewModel.mCommerceBaseInfosLiveData.value?.company_visibility
            else GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        companyField.initField(uiParamsField, company_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
        companyField.setLabel(Languages.getShopCompany())
        companyField.setInputType(InputType.TYPE_CLASS_TEXT.or(
            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        ).or(InputType.TYPE_TEXT_FLAG_CAP_WORDS))
        companyField.editText.addTextChangedListener(mTextWatcher)
        companyField.editText.addTextChangedListener(mCompanyTextWatcher)
    }

    /**
     * Only MANDATORY forces the VAT field visible here. Otherwise its visibility stays as laid out
     * until onCompanyTextWatch or updateViewContent changes it.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        val vatNumberVisibility =
            if (mViewModel.mCommerceBaseInfosLiveData.value != null) mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility
            else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        if (vatNumberVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            vatNumberField.visibility = View.VISIBLE

        vatNumberField.initField(uiParamsField, vatNumberVisibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
        vatNumberField.setLabel(Languages.getShopVatNumber())

        // Assigning filters replaces any filters the EditText already had, leaving only the
        // 50-character limit.
        vatNumberField.editText.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(50)
        )

        vatNumberField.setInputType(InputType.TYPE_CLASS_TEXT.or(
            InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        ).or(InputType.TYPE_TEXT_FLAG_CAP_WORDS))
        vatNumberField.editText.addTextChangedListener(mTextWatcher)
    }

    /**
     * The form with id view_userform_shipping has no phone field: it is hidden, detached from this
     * view and emptied. The phoneNumberField reference still points at the detached view, so
     * updateViewContent, getFieldViewWithError and displayFieldError still read and write it.
     */
    fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        if (id != R.id.view_userform_shipping) {
            val phoneNumberVisibility = if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                mViewModel.mCommerceBaseInfosLiveData.value?.phone_number_visibility
            } else {
                GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            }

            phoneNumberField.initField(uiParamsField, phoneNumberVisibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
            // Four characters minimum: "123" fails this validator and "1234" passes.
            // getFieldViewWithError and displayFieldError check the validator separately from
            // isFieldReadyToBeSent.
            phoneNumberField.editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
            phoneNumberField.setLabel(Languages.getShopPhoneNumber())
            phoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE)
            // Registered through the container's textWatcherQueue rather than directly on the
            // EditText, unlike the other fields.
            phoneNumberField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        } else {
            phoneNumberField.visibility = View.GONE
            removeView(phoneNumberField)
            phoneNumberField.removeAllViews()
        }
    }

    /**
     * Writes a stored address into the fields with mIsUpdatingContent raised. A null address skips
     * the fields but still syncs the signup email and clears the flag.
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        if (userFormData != null) {
            mIsUpdatingContent = true
            // On the shipping form, a stored non-empty company makes the VAT field visible unless
            // the commerce infos mark VAT numbers as HIDDEN.
            if (id == R.id.view_userform_shipping && Utils.isStringValid(userFormData.company) && mViewModel.mCommerceBaseInfosLiveData.value != null) {
                val company_visibility = mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility
                if (company_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    vatNumberField.visibility = View.VISIBLE
                }
            }
            firstNameField.setText(userFormData.firstName)
            lastNameField.setText(userFormData.lastName)
            companyField.setText(userFormData.company)
            vatNumberField.setText(userFormData.vatNumber)
            // The phone comes from mPhoneFormData (the order's phone), not from the address.
            phoneNumberField.setText(mPhoneFormData ?: "")
            addressField.setText(userFormData.street)
            address2Field.setText(userFormData.extra)
            zipcodeField.setText(userFormData.zipcode)
            cityField.setText(userFormData.city)
            if (Utils.isStringNonNull(userFormData.country)) {
                // Selecting the country leads the country listener to request that country's
                // states. The stored state therefore cannot be selected yet and is parked in
                // mPendingStateSelection for onStatesObserve.
                selectCountry(userFormData.country)
            }
            if (Utils.isStringNonNull(userFormData.state)) {
                mPendingStateSelection = userFormData.state
            }
        }
        if (mHasEmailField && mSignupData != null) {
            emailField.setText(mSignupData?.value?.email)
        }
        // Cleared on every path, including a null address.
        mIsUpdatingContent = false
    }

    /**
     * removeCallbacksAndMessages(null) cancels whatever is pending on mUpdateDelayHandler, so a
     * run of calls leaves only the last one's delayed publish. For example, three keystrokes typed
     * within TIME_TO_UPDATE_MULTIPLE produce three plain publishes but a single server-flagged
     * one. The address is published at once without the server flag, and a second publish with
     * toUpdateOnServer set follows either after the delay or, when withDelay is false, through
     * postValue. Only the delayed path copies mPhoneFormData into the order.
     */
    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel.changeEditingFormState(false)
        mUserFormDataLiveData.value = currentUserFormData
        if (withDelay) {
            mUpdateDelayHandler.postDelayed(Runnable {
                mPhoneFormData?.let {
                    if (mOrderLiveData.value?.phone != it) {
                        mOrderLiveData.value?.phone = it
                        // The order is changed in place, so the same object is reassigned to make
                        // the LiveData notify its observers.
                        mOrderLiveData.value = mOrderLiveData.value
                    }
                }
                currentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData.value = currentUserFormData
            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            currentUserFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * Converts the code to a display name and finds that name in the dropdown's list. A code
     * missing from the list yields index -1, which is passed on as is.
     */
    private fun selectCountry(countryCode: String) {
        val countryName = ShippingUtils.getCountryNameByCode(mCountriesLiveData.value, countryCode)

        val countriesList = ShippingUtils.getCountriesNameList(mCountriesLiveData.value)

        val selectedCountryIndex = countriesList.indexOf(countryName)
        countryDropdownField.refreshSpinnerElements(countriesList, selectedCountryIndex)
    }

    /**
     * Only for a logged-in user, and only names the utility deems valid overwrite the fields, so
     * empty profile names leave stored values in place.
     */
    private fun autoFillFields() {
        if (GBApiUserManager.instance().isLoggedIn) {
            val customer = GBAppUser.instance().customer
            if (Utils.isStringValid(customer.firstName))
                firstNameField.setText(customer.firstName)
            if (Utils.isStringValid(customer.lastName))
                lastNameField.setText(customer.lastName)
        }
    }

    private fun getStateCodeFromSelectedDropdown(): String {
        // This returns "" when the list is empty, nothing is selected, or the spinner position
        // falls outside the loaded states. Because of that, callers can compare it with the stored
        // code. A leading empty choice is skipped.
        if (stateDropdownField.spinner.count > 0 && stateDropdownField.hasOptionSelected()) {
            val position = stateDropdownField.spinner.selectedItemPosition
            mStatesLiveData.value?.let {
                // The spinner may hold more items than states. With 4 states and a count of 5 (one
                // leading empty choice), the offset is 1, so position 1 maps to state index 0 and
                // position 0 falls through to "".
                val index = position - (stateDropdownField.spinner.count - it.size)
                if (position != -1 && index >= 0 && index < it.size) {
                    return it[index].regionCode
                }
            }
        }
        return ""
    }

    /**
     * With the default -1, the fields are checked in a fixed order and the first failing one is
     * returned. A specific id checks only that field, and null means no problem was found. The VAT
     * field counts only while visible, and the state dropdown only when it has items.
     * displayFieldError walks the same order and the two must be kept in step.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent) {
            return firstNameField
        } else if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent) {
            return lastNameField
        } else if ((fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent) {
            return emailField
        } else if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent) {
            return companyField
        } else if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == View.VISIBLE) {
            return vatNumberField
        } else if ((fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) && !phoneNumberField.isFieldReadyToBeSent
            || (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) && phoneNumberField.isFieldReadyToBeSent && phoneNumberField.editTextContainer.inputValidators.hasError(
                phoneNumberField.fieldData
            )
        ) {
            return phoneNumberField
        } else if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent) {
            return addressField
        } else if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent) {
            return address2Field
        } else if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent) {
            return zipcodeField
        } else if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent) {
            return cityField
        } else if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(
                getCountryCodeFromSelectedDropdown()
            )
        ) {
            return countryDropdownField
        } else if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.spinner.count > 0 && !Utils.isStringValid(
                stateDropdownField.fieldData
            )
        ) {
            return stateDropdownField
        } else {
            return null
        }
    }

    /**
     * Animates an error on at most one field per call: the first failing one in the same order as
     * getFieldViewWithError. The messages are the localised "required" texts, except for the phone
     * field described below.
     */
    fun displayFieldError(fieldId: Int = -1) {
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent) {
            firstNameField.animateFieldError(Languages.getShopErrorFirstnameRequired())
        } else if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent) {
            lastNameField.animateFieldError(Languages.getShopErrorLastnameRequired())
        } else if ((fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent) {
            emailField.animateFieldError(Languages.getShopErrorEmailRequired())
        } else if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent) {
            companyField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == View.VISIBLE) {
            vatNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) && (!phoneNumberField.isFieldReadyToBeSent
                    || phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData))) {
            // A phone field that is not ready gets the generic required message. A field that is
            // ready but fails a validator gets that validator's own message.
            if (!phoneNumberField.isFieldReadyToBeSent) {
                phoneNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
            } else if (phoneNumberField.editTextContainer.inputValidators.hasError(
                    phoneNumberField.fieldData
                )
            ) {
                phoneNumberField.animateFieldError(
                    phoneNumberField.editTextContainer.inputValidators.getError(
                        phoneNumberField.fieldData
                    )?.message
                )
            }
        } else if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent) {
            addressField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent) {
            address2Field.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent) {
            zipcodeField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent) {
            cityField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(
                getCountryCodeFromSelectedDropdown()
            )
        ) {
            countryDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.spinner.count > 0 && !Utils.isStringValid(
                stateDropdownField.fieldData
            )
        ) {
            stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    /**
     * Keeps the required flag, the visibility and mHasEmailField in agreement. Visibility is GONE
     * rather than INVISIBLE, so the field takes no space.
     */
    fun setHasEmailField(hasEmailField: Boolean) {
        mHasEmailField = hasEmailField
        emailField.setIsRequired(hasEmailField)
        emailField.visibility = if (mHasEmailField) View.VISIBLE else View.GONE
    }

    /**
     * Only the reference is stored. The email is read from it in updateViewContent and written to
     * it from onTextWatch.
     */
    fun setSignupLiveData(signupLiveData: MutableLiveData<CommerceCheckoutSignupData>) {
        mSignupData = signupLiveData
    }

    /**
     * The editing state is raised on every change, even a programmatic one, before the
     * mIsUpdatingContent check. A user edit then rebuilds the whole address from all the fields:
     * country and state as codes from the dropdowns, and their labels as display text. Phone goes
     * to mPhoneFormData instead of the address. Each keystroke ends in a delayed
     * updateAddressServer, so rapid typing produces one server-flagged publish.
     */
    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {
                mViewModel.changeEditingFormState(true)
                if (!mIsUpdatingContent) {
                    val userFormData = getCurrentUserFormData()
                    userFormData.firstName = firstNameField.fieldData
                    userFormData.lastName = lastNameField.fieldData
                    userFormData.company = companyField.fieldData
                    userFormData.vatNumber = vatNumberField.fieldData
                    userFormData.street = addressField.fieldData
                    userFormData.extra = address2Field.fieldData
                    userFormData.zipcode = zipcodeField.fieldData
                    userFormData.city = cityField.fieldData
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    userFormData.countryLabel = countryDropdownField.fieldData
                    userFormData.stateLabel = stateDropdownField.fieldData
                    userFormData.state = getStateCodeFromSelectedDropdown()
                    userFormData.email = emailField.fieldData
                    mPhoneFormData = phoneNumberField.fieldData
                    val signupData = mSignupData?.value
                    // The signup data is republished only when its email actually differs.
                    // updateToServer is set to false so that this copy is not taken as a request
                    // to send it.
                    if (mHasEmailField && signupData != null && !signupData.email.equals(userFormData.email)) {
                        signupData.updateToServer = false
                        signupData.email = emailField.fieldData
                        mSignupData?.value = signupData
                    }

                    updateAddressServer(true, userFormData)
                }
            }

            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }
    }

    /**
     * Acts only when VAT numbers are OPTIONAL; MANDATORY and HIDDEN leave the field alone. Typing
     * the first character of a company reveals the VAT field with an animated transition. Clearing
     * the company text hides the VAT field and empties it. This watcher does not check
     * mIsUpdatingContent, so filling a stored company also reveals the VAT field.
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, p1: Int, p2: Int, p3: Int) {
                if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                    val vat_visibility = mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility

                    if (vat_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                        if (charSequence.isNotEmpty() && vatNumberField.visibility != View.VISIBLE) {
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.VISIBLE
                        } else if (charSequence.isEmpty()) {
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.GONE
                            vatNumberField.cleanField()
                        }
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        }
    }

    /**
     * Builds parallel name and code lists from the regions. If the pending state code is among
     * them, that entry is selected and the pending code is consumed. Otherwise the list is shown
     * with a leading empty choice selected, which is the offset getStateCodeFromSelectedDropdown
     * allows for. For example, with regions ON and QC and "QC" pending, index 1 is selected; with
     * "XX" pending, the empty choice is selected and "XX" stays pending.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        return Observer<List<GBGeoRegion>> {
            it?.let {
                val statesList = ArrayList<String>()
                val statesCodesList = ArrayList<String>()

                for (state in it) {
                    statesList.add(state.regionName)
                    statesCodesList.add(state.regionCode)
                }
                var selectedStateIndex = if (Utils.isStringNonNull(mPendingStateSelection) &&
                    statesCodesList.contains(mPendingStateSelection)
                ) {
                    val index = statesCodesList.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                    index
                } else -1

                if (selectedStateIndex >= 0) {
                    stateDropdownField.refreshSpinnerElements(statesList, selectedStateIndex)
                } else {
                    stateDropdownField.refreshSpinnerElementsWithEmptyChoice(statesList, 0)
                }

                stateDropdownField.visibility = if (statesList.isEmpty()) View.GONE else View.VISIBLE
                // With no states, the stored state is cleared in place without republishing the
                // LiveData.
                if (statesList.isEmpty()) {
                    (mUserFormDataLiveData.value as GBCustomerAddress?)?.state = ""
                }
                // Auto-detection from the current zipcode is attempted only when the country has
                // states to choose from.
                if (zipcodeField != null && zipcodeField.fieldData != null && !statesList.isEmpty()) {
                    autoDetectState(zipcodeField.fieldData)
                }
            }
        }
    }

    /**
     * Chooses the default country by matching the device locale's country name against the list.
     * When the shop's commerce infos are loaded with a country code, that country replaces the
     * locale match even if its name is not found. An index of -1 falls back to the first country.
     * For example, if the shop's code is not in the list, the first entry is selected whatever the
     * locale says. States for the chosen country are then requested.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        return Observer<List<GBGeoRegion>> {
            it?.let {

                val countriesList = ArrayList<String>()

                for (country in it) {
                    countriesList.add(country.countryName)
                }

                val selectedCountry = Locale.getDefault().getDisplayCountry(Locale.getDefault())
                var selectedCountryIndex = countriesList.indexOf(selectedCountry)

                val commerceBaseInfos = CommerceRepository.getInstance().getCommerceInfos().value
                if (commerceBaseInfos != null) {
                    val countryCode = commerceBaseInfos.commerce_address.country
                    if (countryCode != null) {
                        selectedCountryIndex = countriesList.indexOf(
                            ShippingUtils.getCountryNameByCode(
                                it,
                                countryCode
                            )
                        )
                    }
                }

                if (selectedCountryIndex < 0) selectedCountryIndex = 0

                countryDropdownField.refreshSpinnerElements(countriesList, selectedCountryIndex)

                requestStatesForSelectedDropdown()
            }
        }
    }

    /**
     * Reacts only to a non-null code while a states list is loaded. The code is converted to an
     * index within that list and applied through updateSelectedStateByIndex.
     */
    private fun onAutoDetectedStateObserve(): Observer<in String?> {
        return Observer<String?> {
            it?.let {
                mStatesLiveData.value?.let { statesList ->
                    updateSelectedStateByIndex(
                        ShippingUtils.getIndexOfStateCode(
                            statesList,
                            it
                        )
                    )
                }
            }
        }
    }

    /**
     * Skips an index of -1, and skips re-selecting the current position when an option is already
     * selected. This avoids a redundant setSelection and the listener call it could bring.
     */
    private fun updateSelectedStateByIndex(newState: Int) {
        if (newState != -1 && (stateDropdownField.spinner.selectedItemPosition != newState || !stateDropdownField.hasOptionSelected()))
            stateDropdownField.setSelection(newState)
    }
}
