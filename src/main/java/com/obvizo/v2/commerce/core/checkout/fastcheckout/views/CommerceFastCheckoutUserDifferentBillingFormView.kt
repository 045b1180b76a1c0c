/*
 * Shows a billing-address form and keeps it in sync with a GBCustomerAddress held in a shared
 * MutableLiveData. initUI sets up the fields and dropdowns and then calls updateViewContent, which
 * copies the address into the views while mIsUpdatingContent is true. Text watchers and dropdown
 * listeners copy the views back into the same address object and pass it to updateAddressServer,
 * which publishes it at once and flags it for the server either after a delay or immediately. The
 * country and state spinners are filled by LiveData observers registered in init, and a saved
 * state code waits until its country's states arrive. displayFieldError and getFieldViewWithError
 * check the fields in the same order: the first flags the first invalid field, the second returns
 * it.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import java.util.Locale

class CommerceFastCheckoutUserDifferentBillingFormView : CommerceCheckoutBaseUserFormView {
    /**
     * Set to true while updateViewContent writes into the views; watchers and listeners check it
     * so that those writes are not copied back or sent to the server.
     */
    var mIsUpdatingContent = false

    lateinit var formContainer: LinearLayout
    lateinit var firstNameField: GBProfileBasicField
    lateinit var lastNameField: GBProfileBasicField
    lateinit var companyField: GBProfileBasicField
    lateinit var vatNumberField: GBProfileBasicField
    lateinit var addressField: GBProfileBasicField
    lateinit var address2Field: GBProfileBasicField
    lateinit var zipcodeField: GBProfileBasicField
    lateinit var cityField: GBProfileBasicField
    lateinit var billingDropDownsContainer: GBLinearLayout
    lateinit var countryDropdownField: GBProfileDropdown
    lateinit var stateDropdownField: GBProfileDropdown
    /**
     * State code taken from updateViewContent. It is kept until a states list that contains it
     * arrives in onStatesObserve, then selected and cleared; it stays unchanged if a list does not
     * contain it.
     */
    var mPendingStateSelection: String? = null
    /**
     * Created once and shared, so this single instance is attached to every text field, including
     * company and VAT.
     */
    val mTextWatcher = onTextWatch()
    /**
     * Attached only to the zip code field, in initUI.
     */
    val mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
    /**
     * Attached only to the company field; it toggles the VAT field when VAT visibility is
     * OPTIONAL.
     */
    val mCompanyTextWatcher = onCompanyTextWatch()

    // A fieldId of -1 checks every field; only the first invalid one is flagged
    fun displayFieldError(fieldId: Int = -1) {
        // The checks run in a fixed order: names, company, VAT, address lines, zip, city, country,
        // state. getFieldViewWithError repeats this order, so the two methods must change
        // together.
        if (fieldId == R.id.view_edt_first_name || fieldId == -1) {
            if (!firstNameField.isFieldReadyToBeSent) {
                firstNameField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_edt_last_name || fieldId == -1) {
            if (!lastNameField.isFieldReadyToBeSent) {
                lastNameField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_tv_company_field || fieldId == -1) {
            if (!companyField.isFieldReadyToBeSent) {
                companyField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_tv_vat_number_field || fieldId == -1) {
            // A hidden VAT field is never reported, even if it is not ready to be sent.
            if (!vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == View.VISIBLE) {
                vatNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_tv_address_field || fieldId == -1) {
            if (!addressField.isFieldReadyToBeSent) {
                addressField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_tv_address2_field || fieldId == -1) {
            if (!address2Field.isFieldReadyToBeSent) {
                address2Field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_tv_zipcode_field || fieldId == -1) {
            if (!zipcodeField.isFieldReadyToBeSent) {
                zipcodeField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_tv_city_field || fieldId == -1) {
            if (!cityField.isFieldReadyToBeSent) {
                cityField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_dropdown_country_field || fieldId == -1) {
            // The country is judged by the code derived from the selected entry, not by the
            // displayed label.
            if (!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
                countryDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }

        if (fieldId == R.id.view_dropdown_state_field || fieldId == -1) {
            // The state counts as missing only when the spinner has entries. With no states for
            // the country, the dropdown cannot fail. This is the last check, so it needs no
            // return.
            if (stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.fieldData)) {
                stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
            }
        }
    }

    /**
     * Each constructor inflates the same layout into this view and calls init. The context must be
     * a LifecycleOwner, because init casts it.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_user_different_billing_form_layout, this, true)
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_user_different_billing_form_layout, this, true)
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_user_different_billing_form_layout, this, true)
        init()
    }

    /**
     * Binds the child views and registers the three observers with the context as lifecycle owner.
     * This happens in the constructor, before initUI has assigned the address and order LiveData.
     */
    private fun init() {
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_edt_first_name)
        lastNameField = findViewById(R.id.view_edt_last_name)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        billingDropDownsContainer = findViewById(R.id.fastcheckout_billing_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
    }

    /**
     * Must run once after construction. When sectionId is non-null, the FastCheckoutViewModel is
     * fetched with sectionId as its key, so forms using the same section share one view model, and
     * the context must be a FragmentActivity. The view model is assigned first because
     * initCompanyField and initVatField read its commerce infos.
     */
    fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLivedata: MutableLiveData<GBOrder>) {
        sectionId?.let {
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(sectionId, FastCheckoutViewModel::class.java)
        }

        billingDropDownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // One UIParams instance is shared by every field. Labels use the subtitle font, while the
        // label and border colors come from the text font's color.
        val uiParamsField = GBAbsField.UIParams()
        val labelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        uiParamsField.apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = labelFont
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }

        // Company and VAT get their own setup because how they behave depends on the commerce
        // infos' visibility settings rather than a fixed flag.
        initCompanyField(uiParamsField)
        initVatField(uiParamsField)

        firstNameField.run {
            initField(uiParamsField, true)
            setLabel(Languages.getShopFirstName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }

        lastNameField.run {
            initField(uiParamsField, true)
            setLabel(Languages.getShopLastName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }

        addressField.run {
            initField(uiParamsField, true)
            setLabel(Languages.getAddress())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }

        address2Field.run {
            initField(uiParamsField, false)
            setLabel(Languages.getAddressLine2())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }

        zipcodeField.run {
            initField(uiParamsField, true)
            setLabel(Languages.getPostalOrZipCode())
            // Zip codes capitalize every character, while the other address fields capitalize
            // words.
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            // Added directly as a listener, unlike mTextWatcher, which goes through the field's
            // textWatcherQueue.
            editText.addTextChangedListener(mAutoCompletionTextWatcher)
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        cityField.run {
            initField(uiParamsField, true)
            setLabel(Languages.getCity())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        countryDropdownField.run {
            initFieldMaterialStyle(uiParamsField, true)
            setLabel(Languages.getCountry())
            generateCountriesElements()
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    // States are requested on every selection, including programmatic ones from
                    // the countries observer. A server update follows only when the selected code
                    // differs from the stored one, which stops a reselection of the same country
                    // from looping back. That update is delayed.
                    requestStatesForSelectedDropdown()

                    val countryCodeFromSelectedDropdown = getCountryCodeFromSelectedDropdown()
                    val currentUserFormData = getCurrentUserFormData()

                    if (!mIsUpdatingContent && !countryCodeFromSelectedDropdown.equals(currentUserFormData.country)) {
                        currentUserFormData.country = getCountryCodeFromSelectedDropdown()
                        updateAddressServer(true, currentUserFormData)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            })
        }

        stateDropdownField.run {
            initFieldMaterialStyle(uiParamsField, true)
            setLabel(Languages.getStateOrRegion())
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                    val stateCodeFromSelectedDropdown = getStateCodeFromSelectedDropdown()
                    val currentUserFormData = getCurrentUserFormData()

                    // A user state change is sent without delay (withDelay false), unlike country
                    // and text changes.
                    if (!mIsUpdatingContent && !stateCodeFromSelectedDropdown.equals(currentUserFormData.state)) {
                        currentUserFormData.state = stateCodeFromSelectedDropdown
                        updateAddressServer(false, currentUserFormData)
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                    // When the spinner reports no selection, the stored state is cleared to an
                    // empty string and a delayed update is scheduled.
                    if (!mIsUpdatingContent && !stateDropdownField.fieldData.equals(getCurrentUserFormData().state)) {
                        val currentUserFormData = getCurrentUserFormData()
                        currentUserFormData.state = ""

                        updateAddressServer(true, currentUserFormData)
                    }
                }
            })
        }

        // Runs after all listeners are attached; the mIsUpdatingContent guard keeps this first
        // fill from being written back.
        updateViewContent(userFormDataLiveData.value)
    }

    /**
     * Returns the object held by the LiveData itself, so callers change it in place. When the
     * LiveData is empty, it returns a fresh default from the view model that is stored only once
     * updateAddressServer sets it. mViewModel must be a FastCheckoutViewModel.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        return if (mUserFormDataLiveData.value != null) {
            mUserFormDataLiveData.value!!
        } else {
            (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
        }
    }

    /**
     * A null address changes no views and only resets mIsUpdatingContent. The VAT field is only
     * ever made visible here, never hidden.
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        if (userFormData != null) {
            mIsUpdatingContent = true

            if (id == R.id.view_userform_billing) {
                // Applies only to the view whose id is view_userform_billing. If the commerce
                // infos are not loaded, the null visibility is not HIDDEN, so a non-empty company
                // still shows the VAT field.
                if (Utils.isStringValid(userFormData.company) && (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos?)?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    vatNumberField.visibility = View.VISIBLE
                }
            }

            firstNameField.setText(userFormData.firstName)
            lastNameField.setText(userFormData.lastName)
            companyField.setText(userFormData.company)
            vatNumberField.setText(userFormData.vatNumber)
            addressField.setText(userFormData.street)
            address2Field.setText(userFormData.extra)
            zipcodeField.setText(userFormData.zipcode)
            cityField.setText(userFormData.city)

            if (Utils.isStringNonNull(userFormData.country)) {
                selectCountry(userFormData.country)
            }

            // The state is not selected directly because the states for the selected country
            // arrive later through mStatesLiveData, where onStatesObserve applies the pending
            // code.
            if (Utils.isStringNonNull(userFormData.state)) {
                mPendingStateSelection = userFormData.state
            }
        }

        mIsUpdatingContent = false
    }

    /**
     * The local named vatNumberVisisbility actually holds company_visibility. It stays OPTIONAL
     * when commerce infos are not loaded yet. The company field gets both the shared watcher and
     * the VAT-toggling watcher.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        var vatNumberVisisbility: GBCommerceBaseInfos.FieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            vatNumberVisisbility = (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).company_visibility
        }

        companyField.run {
            initField(uiParamsField, vatNumberVisisbility)
            setLabel(Languages.getShopCompany())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editText.addTextChangedListener(mTextWatcher)
            editText.addTextChangedListener(mCompanyTextWatcher)
        }
    }

    /**
     * Only MANDATORY shows the VAT field up front. With OPTIONAL, onCompanyTextWatch shows or
     * hides it as the company text changes. Assigning filters replaces any filters already on the
     * EditText with the 50-character limit.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        var vatNumberVisisbility: GBCommerceBaseInfos.FieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            vatNumberVisisbility = (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility
        }

        if (vatNumberVisisbility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            vatNumberField.visibility = View.VISIBLE
        }

        vatNumberField.run {
            initField(uiParamsField, vatNumberVisisbility)
            setLabel(Languages.getShopVatNumber())
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editText.addTextChangedListener(mTextWatcher)
        }
    }

    /**
     * Maps the code to a country name through the loaded countries, then finds that name's
     * position in the name list. If the name is absent, indexOf yields -1 and that position is
     * passed to refreshSpinnerElements.
     */
    private fun selectCountry(countryCode: String) {
        val countryName = ShippingUtils.getCountryNameByCode(mCountriesLiveData.value as List<GBGeoRegion>?, countryCode)
        val countriesStringList = ShippingUtils.getCountriesNameList(mCountriesLiveData.value as List<GBGeoRegion>?)
        var indexOfCountry = countriesStringList.indexOf(countryName)
        countryDropdownField.refreshSpinnerElements(countriesStringList, indexOfCountry)
    }

    /**
     * The spinner may hold a leading empty choice (see refreshSpinnerElementsWithEmptyChoice), so
     * the offset is the spinner count minus the number of states, clamped at 0. Example: 3 states
     * plus an empty choice gives count 4 and offset 1, so position 2 maps to index 1, the second
     * state. Without the empty choice the offset is 0. Returns an empty string when nothing valid
     * is selected.
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        var stateCode = ""

        if (stateDropdownField.spinner.count > 0 && stateDropdownField.hasOptionSelected()) {
            val selectedState = stateDropdownField.spinner.selectedItemPosition
            mStatesLiveData.value.let {
                if (it != null && selectedState != -1) {
                    val stateIndex = selectedState - maxOf(0, stateDropdownField.spinner.count - it.size)
                    if (stateIndex >= 0 && stateIndex < it.size) {
                        stateCode = it[stateIndex].regionCode
                    }
                }
            }
        }

        return stateCode
    }

    /**
     * Builds parallel name and code lists from the received regions. Example: codes [A, B, C] with
     * pending B selects position 1 and clears the pending code. Otherwise the list is shown with
     * an empty first choice selected.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        return Observer {
            val statesNames = arrayListOf<String>()
            val statesCodes = arrayListOf<String>()
            it.forEach { region ->
                statesNames.add(region.regionName)
                statesCodes.add(region.regionCode)
            }

            var indexOfState = -1
            if (Utils.isStringNonNull(mPendingStateSelection) && statesCodes.contains(mPendingStateSelection)) {
                indexOfState = statesCodes.indexOf(mPendingStateSelection)
                mPendingStateSelection = null
            }

            if (indexOfState >= 0) {
                stateDropdownField.refreshSpinnerElements(statesNames, indexOfState)
            } else {
                stateDropdownField.refreshSpinnerElementsWithEmptyChoice(statesNames, 0)
            }

            // With no states, the dropdown is hidden and the state on the held address is cleared
            // in place, without emitting a new LiveData value.
            stateDropdownField.visibility = if (statesNames.isEmpty()) View.GONE else View.VISIBLE
            if (statesNames.isEmpty()) {
                (mUserFormDataLiveData.value as GBCustomerAddress?)?.state = ""
            }

            // When the country has states, the current zip code is passed to autoDetectState so a
            // matching state can be selected.
            if (zipcodeField != null && zipcodeField.fieldData != null && statesNames.isNotEmpty()) {
                autoDetectState(zipcodeField.fieldData)
            }
        }
    }

    /**
     * The default pick is the device locale's country name, as written in its own language. If the
     * commerce address has a country, its position replaces that pick even when it is -1, and a
     * negative result falls back to the first country. States are then requested for whichever
     * country ends up selected.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        return Observer {
            var countriesStringList = arrayListOf<String>()
            it.forEach { region ->
                countriesStringList.add(region.countryName)
            }

            var indexToSelect = countriesStringList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))
            (CommerceRepository.getInstance().getCommerceInfos().value as GBCommerceBaseInfos?)?.let { commerceBaseInfos ->
                val address = commerceBaseInfos.commerce_address
                if (address.country != null) {
                    indexToSelect = countriesStringList.indexOf(ShippingUtils.getCountryNameByCode(it, address.country))
                }
            }

            indexToSelect = if (indexToSelect < 0) 0 else indexToSelect
            countryDropdownField.refreshSpinnerElements(countriesStringList, indexToSelect)

            requestStatesForSelectedDropdown()
        }
    }

    /**
     * Maps an auto-detected state code to its position in the current states list. Nothing happens
     * if the code is null or no states are loaded.
     */
    private fun onAutoDetectedStateObserve(): Observer<String?> {
        return Observer {
            if (it != null) {
                (mStatesLiveData.value as List<GBGeoRegion>?)?.let { statesListValue ->
                    updateSelectedStateByIndex(ShippingUtils.getIndexOfStateCode(statesListValue, it))
                }
            }
        }
    }

    /**
     * Changes the selection only for a real index, and only when it differs from the current
     * position or nothing is selected yet. This avoids a redundant onItemSelected.
     */
    private fun updateSelectedStateByIndex(newState: Int) {
        if (newState != -1) {
            if (stateDropdownField.spinner.selectedItemPosition != newState || !stateDropdownField.hasOptionSelected()) {
                stateDropdownField.setSelection(newState)
            }
        }
    }

    /**
     * Marks the form as being edited on every change. Outside updateViewContent, it copies all
     * fields and both dropdowns into the held address, and updateAddressServer then sets the
     * editing state back to false in the same call. During updateViewContent the editing state
     * stays true.
     */
    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel.changeEditingFormState(true)

                if (!mIsUpdatingContent) {
                    val currentUserFormData = getCurrentUserFormData()
                    currentUserFormData.firstName = firstNameField.fieldData
                    currentUserFormData.lastName = lastNameField.fieldData
                    currentUserFormData.company = companyField.fieldData
                    currentUserFormData.vatNumber = vatNumberField.fieldData
                    currentUserFormData.street = addressField.fieldData
                    currentUserFormData.extra = address2Field.fieldData
                    currentUserFormData.zipcode = zipcodeField.fieldData
                    currentUserFormData.city = cityField.fieldData
                    // Country and state are read from the dropdowns again so a text edit never
                    // overwrites them with stale values.
                    currentUserFormData.country = getCountryCodeFromSelectedDropdown()
                    currentUserFormData.countryLabel = countryDropdownField.fieldData
                    currentUserFormData.stateLabel = stateDropdownField.fieldData
                    currentUserFormData.state = getStateCodeFromSelectedDropdown()

                    updateAddressServer(true, currentUserFormData)
                }
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        }
    }

    /**
     * Acts only when VAT visibility is OPTIONAL. Non-empty company text shows the VAT field with
     * an animated transition; empty text hides it and clears it so no leftover VAT number remains.
     * s is assumed non-null.
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (mViewModel.mCommerceBaseInfosLiveData.value != null && (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                    if (s!!.isNotEmpty() && vatNumberField.visibility != View.VISIBLE) {
                        TransitionManager.beginDelayedTransition(formContainer)
                        vatNumberField.visibility = View.VISIBLE
                    } else if (s.isEmpty()) {
                        TransitionManager.beginDelayedTransition(formContainer)
                        vatNumberField.visibility = View.GONE
                        vatNumberField.cleanField()
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        }
    }

    /**
     * Removes every pending callback on mUpdateDelayHandler, so a burst of edits ends in a single
     * flagged update. The value is set at once so observers see the local change first, and
     * toUpdateOnServer is set only later. The delayed path sets the flag after
     * TIME_TO_UPDATE_MULTIPLE; the immediate path uses postValue, which delivers on the main
     * thread afterwards.
     */
    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel.changeEditingFormState(false)
        mUserFormDataLiveData.value = currentUserFormData

        if (withDelay) {
            mUpdateDelayHandler.postDelayed({
                currentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData.value = currentUserFormData
            }, CommerceCheckoutBaseUserFormView.TIME_TO_UPDATE_MULTIPLE)
        } else {
            currentUserFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * Uses the same checks and order as displayFieldError but returns the first failing view
     * instead of animating it, or null when every checked field passes.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if (fieldId == R.id.view_edt_first_name || fieldId == -1) {
            if (!firstNameField.isFieldReadyToBeSent) {
                return firstNameField
            }
        }

        if (fieldId == R.id.view_edt_last_name || fieldId == -1) {
            if (!lastNameField.isFieldReadyToBeSent) {
                return lastNameField;
            }
        }

        if (fieldId == R.id.view_tv_company_field || fieldId == -1) {
            if (!companyField.isFieldReadyToBeSent) {
                return companyField;
            }
        }

        if (fieldId == R.id.view_tv_vat_number_field || fieldId == -1) {
            if (!vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == View.VISIBLE) {
                return vatNumberField;
            }
        }

        if (fieldId == R.id.view_tv_address_field || fieldId == -1) {
            if (!addressField.isFieldReadyToBeSent) {
                return addressField;
            }
        }

        if (fieldId == R.id.view_tv_address2_field || fieldId == -1) {
            if (!address2Field.isFieldReadyToBeSent) {
                return address2Field;
            }
        }

        if (fieldId == R.id.view_tv_zipcode_field || fieldId == -1) {
            if (!zipcodeField.isFieldReadyToBeSent) {
                return zipcodeField;
            }
        }

        if (fieldId == R.id.view_tv_city_field || fieldId == -1) {
            if (!cityField.isFieldReadyToBeSent) {
                return cityField;
            }
        }

        if (fieldId == R.id.view_dropdown_country_field || fieldId == -1) {
            if (!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
                return countryDropdownField;
            }
        }

        if (fieldId == R.id.view_dropdown_state_field || fieldId == -1) {
            // As in displayFieldError, the state is missing only when the spinner has entries and
            // its label is empty.
            if (stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.fieldData)) {
                return stateDropdownField
            }
        }

        return null
    }
}
