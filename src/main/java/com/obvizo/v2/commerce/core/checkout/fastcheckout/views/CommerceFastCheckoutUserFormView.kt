/*
 * Address form view for fast checkout, covering company, VAT number, two street lines, postal
 * code, city, and country and state dropdowns. Each constructor inflates the layout, binds the
 * field views and subscribes to the countries, states and auto-detected-state live data, using the
 * context as lifecycle owner. initUI must then be called to bind the view model and the shared
 * address live data, style and wire every field, and fill them from the current address. Text
 * watchers and dropdown listeners copy user edits into that address object and hand it to
 * updateAddressServer, which publishes it and marks it for a server update. mIsUpdatingContent
 * stops those writes while code fills the fields, and mPendingStateSelection keeps a state code
 * until the matching states list arrives.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import java.util.ArrayList
import java.util.Locale

/**
 * Any state this view reads or writes through the m-prefixed live data, view model and handler
 * lives in CommerceCheckoutBaseUserFormView; this class only fills and reads the widgets.
 */
class CommerceFastCheckoutUserFormView : CommerceCheckoutBaseUserFormView {
    /**
     * Field views are bound with findViewById in each constructor, so their ids must exist in
     * commerce_fast_checkout_user_form_layout.
     */
    var formContainer: LinearLayout
    var vatNumberField: GBProfileBasicField
    var companyField: GBProfileBasicField
    var addressField: GBProfileBasicField
    var address2Field: GBProfileBasicField
    var zipcodeField: GBProfileBasicField
    var cityField: GBProfileBasicField
    var dropdownsContainer: GBLinearLayout
    var countryDropdownField: GBProfileDropdown
    var stateDropdownField: GBProfileDropdown

    /**
     * Created once per view and reused for every field, so each listener is attached in initUI
     * rather than here.
     */
    val mTextWatcher: TextWatcher
    val mAutoCompletionTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher

    /**
     * State code waiting for its states list; it is cleared only when a later states list contains
     * it, so an unknown code stays pending across lists.
     */
    var mPendingStateSelection: String? = null
    /**
     * Flag used to lock [onItemSelected] method to be executed while updating view programmatically.
     * Works like blocking the event while updating view through code.
     */
    var mIsUpdatingContent: Boolean = false

    /**
     * The three constructors do the same setup, so a change to one must be copied to the other
     * two.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
                .inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
        formContainer = findViewById(R.id.view_form_container)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        companyField = findViewById(R.id.view_tv_company_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.fastcheckout_userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)
        // The context is cast to LifecycleOwner, so the view only works inside a lifecycle-aware
        // host, and the observers are removed with that owner rather than with the view.
        mStatesLiveData.observe(context as LifecycleOwner, this.onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, this.onCountriesObserve())
        // No cast is needed here because the cast on the line above has already smart-cast context
        // to LifecycleOwner.
        mAutoDetectedStateLiveData.observe(context, this.onAutoDetectedStateObserve())
        mTextWatcher = this.onTextWatch()
        mAutoCompletionTextWatcher = this.onTextWatchForAutocompletion()
        mCompanyTextWatcher = this.onCompanyTextWatch()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context)
                .inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
        formContainer = findViewById(R.id.view_form_container)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        companyField = findViewById(R.id.view_tv_company_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.fastcheckout_userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)
        mStatesLiveData.observe(context as LifecycleOwner, this.onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, this.onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context, this.onAutoDetectedStateObserve())
        mTextWatcher = this.onTextWatch()
        mAutoCompletionTextWatcher = this.onTextWatchForAutocompletion()
        mCompanyTextWatcher = this.onCompanyTextWatch()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
                .inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
        formContainer = findViewById(R.id.view_form_container)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        companyField = findViewById(R.id.view_tv_company_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.fastcheckout_userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)
        mStatesLiveData.observe(context as LifecycleOwner, this.onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, this.onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context, this.onAutoDetectedStateObserve())
        mTextWatcher = this.onTextWatch()
        mAutoCompletionTextWatcher = this.onTextWatchForAutocompletion()
        mCompanyTextWatcher = this.onCompanyTextWatch()
    }

    /**
     * Must run before any user input, because every watcher and listener dereferences mViewModel
     * and the form live data that are assigned here.
     */
    fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLivedata: MutableLiveData<GBOrder>) {
        sectionId?.let {
            // The view model is keyed by sectionId inside the activity scope, so forms of the same
            // section share one FastCheckoutViewModel instance; the context must be a
            // FragmentActivity.
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(it, FastCheckoutViewModel::class.java)
        }
        dropdownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // The subtitle font styles the field text, while the text font only supplies the colour
        // for labels and borders.
        val uiParams = GBAbsField.UIParams()
        val checkoutDesignType = DesignSettings.DesignType.COMMERCE_BAG
        val uiFontTitle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, checkoutDesignType)
        val uiFontText = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, checkoutDesignType)
        val uiBackgroundColor = 0

        uiParams.mFieldBackgroundColor = uiBackgroundColor
        uiParams.mFieldTextFont = uiFontTitle
        uiParams.mLabelColor = uiFontText.color
        uiParams.mFieldBorderColor = uiFontText.color
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        // The company field is initialised before the VAT field and the address field, because its
        // watcher drives VAT visibility and its visibility decides the address margin below.
        initCompanyField(uiParams)
        initVatField(uiParams)

        addressField.initField(uiParams, true)
        addressField.setLabel(Languages.getAddress())
        addressField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        // Shared watcher, so typing in this field rebuilds and publishes the whole address.
        addressField.editTextContainer.textWatcherQueue.add(mTextWatcher)

        // When the company field is hidden, the address field becomes the first visible field, so
        // its top margin is removed.
        if (companyField.visibility == View.GONE) {
            (addressField.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }

        // The second street line is initialised with false, whereas the other text fields pass
        // true.
        address2Field.initField(uiParams, false)
        address2Field.setLabel(Languages.getAddressLine2())
        address2Field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        address2Field.editTextContainer.textWatcherQueue.add(mTextWatcher)

        zipcodeField.initField(uiParams, true)
        zipcodeField.setLabel(Languages.getPostalOrZipCode())
        zipcodeField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        zipcodeField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // The postal code also gets the auto-completion watcher, attached straight on the EditText
        // in addition to the shared queue watcher.
        zipcodeField.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        zipcodeField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        cityField.initField(uiParams, true)
        cityField.setLabel(Languages.getCity())
        cityField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        cityField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        cityField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        countryDropdownField.initFieldMaterialStyle(uiParams, true)
        countryDropdownField.setLabel(Languages.getCountry())
        // The country choices are generated before the listener is attached, and the selection
        // made afterwards by onCountriesObserve or selectCountry triggers it.
        generateCountriesElements()
        countryDropdownField.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // States are requested on every country selection, including programmatic ones, so the
            // state list always follows the shown country; only a real change made by the user is
            // written back, after the usual delay.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, row: Long) {
                requestStatesForSelectedDropdown()
                val selectedCountryCode: String = getCountryCodeFromSelectedDropdown()
                val formData = getCurrentUserFormData()
                if (!mIsUpdatingContent && !selectedCountryCode.equals(formData.country)) {
                    formData.country = getCountryCodeFromSelectedDropdown()
                    updateAddressServer(true, formData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        })

        stateDropdownField.initFieldMaterialStyle(uiParams, true)
        stateDropdownField.setLabel(Languages.getStateOrRegion())
        stateDropdownField.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // A state change is sent without delay, because a selection is a single deliberate
            // action rather than a stream of keystrokes.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, row: Long) {
                val selectedRegionCode: String = getStateCodeFromSelectedDropdown()
                val formData = getCurrentUserFormData()
                if (!mIsUpdatingContent && !selectedRegionCode.equals(formData.state)) {
                    formData.state = selectedRegionCode
                    updateAddressServer(false, formData)
                }
            }

            // Clearing the selection empties the state code and sends it with the delayed update.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                val formData = getCurrentUserFormData()
                if (!mIsUpdatingContent && !stateDropdownField.getFieldData().equals(formData.state)) {
                    formData.state = ""
                    updateAddressServer(true, formData)
                }
            }

        })

        // A null address leaves all fields empty, but the call still resets mIsUpdatingContent.
        updateViewContent(userFormDataLiveData.value)
    }

    /**
     * Returns the live data's own instance, so callers edit it in place; only when the live data
     * is empty does it build a fresh default address through the view model, which must be a
     * FastCheckoutViewModel.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        return if (mUserFormDataLiveData.value != null) mUserFormDataLiveData.value!!
        else (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
    }

    /**
     * The flag is raised for the whole fill, so the setText calls and the country selection below
     * do not echo back into updateAddressServer.
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        userFormData?.let {
            mIsUpdatingContent = true

            // The VAT field is only forced visible on the shipping form when a company is already
            // filled and the shop does not hide VAT numbers. Until the commerce infos are loaded,
            // the visibility defaults to OPTIONAL.
            if (id == R.id.view_userform_shipping && Utils.isStringValid(it.company) && (mViewModel!!.mCommerceBaseInfosLiveData.value?.vat_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL) != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                vatNumberField.visibility = View.VISIBLE
            }

            companyField.setText(it.company)
            vatNumberField.setText(it.vatNumber)
            addressField.setText(it.street)
            address2Field.setText(it.extra)
            zipcodeField.setText(it.zipcode)
            cityField.setText(it.city)

            // Only a non-null country is applied; selecting it also fires the country listener,
            // which requests that country's states.
            if (Utils.isStringNonNull(it.country)) {
                selectCountry(it.country)
            }

            // The state cannot be selected yet because its list only arrives after the country's
            // states have been requested, so onStatesObserve applies it.
            if (Utils.isStringNonNull(it.state)) {
                mPendingStateSelection = it.state // Selecting the state after all data has been set
            }
        }
        // Reset outside the let, so it also runs when userFormData is null.
        mIsUpdatingContent = false
    }

    /**
     * Until the commerce infos are loaded, the company field is treated as OPTIONAL; the chosen
     * visibility is passed to initField.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        val companyVisibility = if (mViewModel!!.mCommerceBaseInfosLiveData.value != null) mViewModel!!.mCommerceBaseInfosLiveData.value!!.company_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        companyField.initField(uiParamsField, companyVisibility)
        companyField.setLabel(Languages.getShopCompany())
        companyField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        // The company field gets both the shared watcher that publishes the address and the
        // watcher that shows or hides the VAT field.
        companyField.editText!!.addTextChangedListener(mTextWatcher)
        companyField.editText!!.addTextChangedListener(mCompanyTextWatcher)
    }

    /**
     * A MANDATORY VAT field is shown at once; an OPTIONAL one only appears later through the
     * company watcher or updateViewContent.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        val vatVisibility = if (mViewModel!!.mCommerceBaseInfosLiveData.value != null) mViewModel!!.mCommerceBaseInfosLiveData.value!!.vat_number_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        if (vatVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            vatNumberField.visibility = View.VISIBLE
        }

        vatNumberField.initField(uiParamsField, vatVisibility)
        vatNumberField.setLabel(Languages.getShopVatNumber())
        // Assigning the array replaces any filters already on the EditText, leaving only the
        // 50-character limit.
        vatNumberField.editText!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        vatNumberField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        vatNumberField.editText!!.addTextChangedListener(mTextWatcher)
    }

    /**
     * The variable named statesResponse holds the countries list. The country code is mapped to
     * its display name, then to that name's index; with no match indexOf gives -1, which is passed
     * on unchanged.
     */
    private fun selectCountry(countryCode: String) {
        var statesResponse: List<GBGeoRegion>? = mCountriesLiveData.value
        val countryName = ShippingUtils.getCountryNameByCode(statesResponse, countryCode)
        val stringList = ShippingUtils.getCountriesNameList(statesResponse)
        val index = stringList.indexOf(countryName)
        countryDropdownField.refreshSpinnerElements(stringList, index)
    }

    /**
     * Example: five regions shown with a leading empty choice give a spinner count of 6 and an
     * offset of 1, so position 3 maps to region index 2 and position 0 maps to -1, which is
     * rejected.
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        var regionCode = ""
        // Returns an empty string when nothing is selected, the position is out of range, or the
        // states are not loaded. The position maps onto mStatesLiveData after skipping any leading
        // empty choice, so the spinner order must match that list.
        if (stateDropdownField.getSpinner().count > 0 && stateDropdownField.hasOptionSelected()) {
            val selectedPosition = stateDropdownField.getSpinner().selectedItemPosition
            val geoRegions = mStatesLiveData.value
            geoRegions?.let {
                val regionIndex = selectedPosition - (stateDropdownField.getSpinner().count - it.size)
                if (selectedPosition != -1 && regionIndex >= 0 && regionIndex < it.size) {
                    regionCode = it[regionIndex].regionCode
                }
            }
        }
        return regionCode
    }

    /**
     * Builds region names and codes as parallel lists, so an index found in the codes list also
     * selects the matching name.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        return Observer<List<GBGeoRegion>> { geoRegions: List<GBGeoRegion> ->
            var stringList = ArrayList<String>()
            var stringCodesList = ArrayList<String>()
            geoRegions.forEach {
                stringList.add(it.regionName)
                stringCodesList.add(it.regionCode)
            }
            var index = -1
            // Example: with codes A, B and C and a pending code of B, index becomes 1, the list is
            // shown without an empty choice, and the pending code is cleared.
            if (Utils.isStringNonNull(mPendingStateSelection)) {
                if (stringCodesList.contains(mPendingStateSelection!!)) {
                    index = stringCodesList.indexOf(mPendingStateSelection!!)
                    mPendingStateSelection = null
                }
            }
            if (index >= 0) {
                stateDropdownField.refreshSpinnerElements(stringList, index)
            } else {
                // Without a pending match a leading empty choice is inserted and selected; this is
                // the extra entry that getStateCodeFromSelectedDropdown subtracts.
                stateDropdownField.refreshSpinnerElementsWithEmptyChoice(stringList, 0)
            }
            // A country without regions hides the dropdown and blanks the stored state on the
            // current address, without sending it.
            stateDropdownField.visibility = if ((stringList.isEmpty())) View.GONE else View.VISIBLE
            if (stringList.isEmpty()) (mUserFormDataLiveData?.value as GBCustomerAddress?)?.state =
                    ""
            // When regions exist, the state is guessed from the current postal code; the answer
            // comes back through mAutoDetectedStateLiveData and may change the selection made
            // above.
            if (zipcodeField != null && zipcodeField.fieldData != null && !stringList.isEmpty()) {
                autoDetectState(zipcodeField.fieldData)
            }
        }
    }

    /**
     * Picks the device locale's country name first, then overrides it with the shop's own country
     * whenever commerce infos carry one, even if that name is not in the list.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        return Observer<List<GBGeoRegion>> { geoRegions: List<GBGeoRegion> ->
            val stringList = ArrayList<String>()
            geoRegions.forEach {
                stringList.add(it.countryName)
            }
            var index = stringList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))

            CommerceRepository.getInstance().commerceInfos.value?.let { commerceInfos ->
                commerceInfos.commerce_address.country?.let {
                    // Example: if the locale country is at index 4 and the shop country is at
                    // index 2, index 2 is chosen; if the shop country is not found, index becomes
                    // -1 and the first entry is selected.
                    index = stringList.indexOf(ShippingUtils.getCountryNameByCode(geoRegions, it))
                }
            }

            countryDropdownField.refreshSpinnerElements(stringList, if (index < 0) 0 else index)
            // States are requested right away, so the state dropdown always matches the country
            // just selected.
            requestStatesForSelectedDropdown()
        }
    }

    /**
     * Maps the detected state code to a position in the loaded states list; nothing happens until
     * that list exists.
     */
    private fun onAutoDetectedStateObserve(): Observer<String> {
        return Observer<String> { result ->
            result?.let {
                mStatesLiveData.value?.let {
                    updateSelectedStateByIndex(ShippingUtils.getIndexOfStateCode(it, result))
                }
            }
        }
    }

    /**
     * Selects only a valid index that differs from the current position, or when nothing is
     * selected yet, so an unchanged state does not fire the listener; a real change reaches the
     * state listener and is sent at once.
     */
    private fun updateSelectedStateByIndex(newState: Int) {
        if (newState != -1 && (stateDropdownField.getSpinner().selectedItemPosition != newState || !stateDropdownField.hasOptionSelected())) {
            stateDropdownField.setSelection(newState)
        }
    }

    /**
     * One watcher shared by every text field, so a change in any field rebuilds the full address
     * from all widgets, recording country and state both as codes and as labels.
     */
    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs before the mIsUpdatingContent check, so programmatic fills also report an
                // editing state; the updateAddressServer call below then reports false.
                mViewModel!!.changeEditingFormState(true)
                if (!mIsUpdatingContent) {
                    val newData = getCurrentUserFormData()
                    newData.company = companyField.fieldData
                    newData.vatNumber = vatNumberField.fieldData
                    newData.street = addressField.fieldData
                    newData.extra = address2Field.fieldData
                    newData.zipcode = zipcodeField.fieldData
                    newData.city = cityField.fieldData
                    newData.country = getCountryCodeFromSelectedDropdown()
                    newData.countryLabel = countryDropdownField.fieldData
                    newData.stateLabel = stateDropdownField.fieldData
                    newData.state = getStateCodeFromSelectedDropdown()
                    updateAddressServer(true, newData)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        }
    }

    /**
     * Acts only when the commerce infos are loaded and the VAT number is OPTIONAL. Typing a
     * company shows the VAT field with an animated transition, and emptying the company hides the
     * VAT field and clears it.
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (mViewModel!!.mCommerceBaseInfosLiveData.value != null && mViewModel!!.mCommerceBaseInfosLiveData.value!!.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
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

            override fun afterTextChanged(s: Editable?) {

            }
        }
    }

    /**
     * Each call cancels every pending message on mUpdateDelayHandler, so a burst of edits produces
     * one flagged write. Example: three keystrokes less than TIME_TO_UPDATE_MULTIPLE apart give
     * one toUpdateOnServer write, TIME_TO_UPDATE_MULTIPLE after the last keystroke.
     */
    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel!!.changeEditingFormState(false)
        // The address is published at once without setting the flag, so observers see the edit
        // before any server update is asked for.
        mUserFormDataLiveData?.value = currentUserFormData
        if (withDelay) {
            mUpdateDelayHandler.postDelayed({
                currentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData?.value = currentUserFormData
            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            currentUserFormData.toUpdateOnServer = true
            // postValue delivers on the main thread later instead of synchronously like setValue.
            mUserFormDataLiveData?.postValue(currentUserFormData)
        }
    }

    /**
     * With the default -1 every field is checked in form order and the first invalid one is
     * returned; a specific id checks only that field. The VAT field counts only while visible, and
     * the state only when its spinner has entries.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        return when {
            ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent()) -> companyField
            ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE) -> vatNumberField
            ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent()) -> addressField
            ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent()) -> address2Field
            ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent()) -> zipcodeField
            ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent()) -> cityField
            ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) -> countryDropdownField
            ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.getSpinner().count > 0 && !Utils.isStringValid(stateDropdownField.getFieldData())) -> stateDropdownField
            else -> null
        }
    }

    /**
     * Uses the same order and conditions as getFieldViewWithError, so both must change together;
     * with -1 only the first failing field shows its error animation.
     */
    fun displayFieldError(fieldId: Int = -1) {
        when {
            ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent()) -> companyField.animateFieldError(Languages.getShopErrorFieldRequired())
            ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE) -> vatNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
            ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent()) -> addressField.animateFieldError(Languages.getShopErrorFieldRequired())
            ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent()) -> address2Field.animateFieldError(Languages.getShopErrorFieldRequired())
            ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent()) -> zipcodeField.animateFieldError(Languages.getShopErrorFieldRequired())
            ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent()) -> cityField.animateFieldError(Languages.getShopErrorFieldRequired())
            ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) -> countryDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
            ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.getSpinner().count > 0 && !Utils.isStringValid(stateDropdownField.getFieldData())) -> stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
            else -> {}
        }
    }
}
