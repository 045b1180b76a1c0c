/*
 * Checkout form view holding company, VAT number and phone fields that are read from and written
 * back to the current order. initUI must run once the view model is available: it captures the
 * order LiveData, builds shared field styling and sets up each field with a FieldVisibility from
 * the view model's commerce base infos. updateOrder fills the fields and keeps the order as
 * mCurrentOrder. The text watchers then copy focused edits into that same object and call
 * updateOrderOnServer, which pushes the order to the LiveData with toUpdateOnServer set, after a
 * one second delay on a shared Handler. displayFieldError and getFieldViewWithError check visible
 * fields in company, VAT, phone order and act only on the first one that fails.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutMandatoryFormView : CommerceCheckoutBaseView {

    /**
     * Order last passed to updateOrder with a non-null value; the watchers change its fields in
     * place. While it is null, edits are not recorded and no update is published.
     */
    private var mCurrentOrder: GBOrder? = null
    /**
     * Assigned only in initUI, and only when the view model exposes a LiveData.
     * updateOrderOnServer writes to it without an isInitialized check, so initUI must have set it
     * before any edit triggers an update.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>

    lateinit var mandatoryContainer: LinearLayout
    lateinit var companyMandatoryField: GBProfileBasicField
    lateinit var vatNumberMandatoryField: GBProfileBasicField
    lateinit var phoneNumberMandatoryField: GBProfileBasicField

    /**
     * Created while the view is constructed, but each only reads the field views when text
     * changes; the init methods add them to their field's textWatcherQueue.
     */
    val mVatTextWatcher: TextWatcher = onVatTextWatch()
    val mCompanyTextWatcher: TextWatcher = onCompanyTextWatch()
    val mPhoneNumberTextWatcher: TextWatcher = onPhoneNumberTextWatch()

    companion object {
        // Delay before pushing edited values to the order
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs the view. All three fields share it, so the removeCallbacksAndMessages(null) call
     * in updateOrderOnServer cancels a pending push started by any field.
     */
    val mUpdateOrderDelayHandler: Handler = Handler()

    /**
     * Every constructor inflates the same layout into this view and binds all four lateinit views;
     * a constructor that skipped one would make later access throw.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)
    }

    //default constructor for layouts
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)
    }

    //default constructor for layouts
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // If the view model or its LiveData is null, mOrderLiveData stays uninitialized and the
        // phone prefill in initPhoneNumberField is skipped.
        if (mViewModel?.mOrderLiveData != null)
            mOrderLiveData = mViewModel?.mOrderLiveData!!

        setPadding(0, 0, 0, 0)
        val params: GBAbsField.UIParams = GBAbsField.UIParams()
        val type: DesignSettings.DesignType = DesignSettings.DesignType.COMMERCE_BAG
        val subTitleFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, type)
        val textFont: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, type)

        // The same params object is passed to all three fields: a transparent background, the
        // subtitle font for field text, the text font's color for label and border, and the
        // section's RTL flag.
        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = subTitleFont
        params.mLabelColor = textFont.getColor()
        params.mFieldBorderColor = textFont.getColor()
        params.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        initCompanyField(params)
        initVatField(params)
        initPhoneNumberField(params)
    }

    private fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        // Company and phone are set to GONE before initField; VAT is not.
        companyMandatoryField.visibility = View.GONE

        // Falls back to OPTIONAL when the base infos have not been loaded yet; VAT and phone use
        // the same fallback.
        val fieldVisibility: GBCommerceBaseInfos.FieldVisibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            mViewModel?.mCommerceBaseInfosLiveData?.value!!.company_visibility
        else
            GBCommerceBaseInfos.FieldVisibility.OPTIONAL

        companyMandatoryField.initField(uiParamsField, fieldVisibility)
        companyMandatoryField.setLabel(Languages.getShopCompany())
        companyMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        companyMandatoryField.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)
        // Keeps the background's top and bottom padding but sets left and right to zero; the VAT
        // and phone fields repeat this.
        companyMandatoryField.editTextContainer.backgroundView.setPadding(0, companyMandatoryField.editTextContainer.backgroundView.paddingTop, 0, companyMandatoryField.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initVatField(uiParamsField: GBAbsField.UIParams) {
        var fieldVisibility: GBCommerceBaseInfos.FieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            fieldVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility

        vatNumberMandatoryField.initField(uiParamsField, fieldVisibility)
        vatNumberMandatoryField.setLabel(Languages.getShopVatNumber())
        // Assigning filters replaces any filters already on the EditText, leaving only the
        // 50-character cap.
        vatNumberMandatoryField.getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        vatNumberMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        vatNumberMandatoryField.getEditTextContainer().textWatcherQueue.add(mVatTextWatcher)
        vatNumberMandatoryField.getEditTextContainer().backgroundView.setPadding(0, vatNumberMandatoryField.getEditTextContainer().backgroundView.paddingTop, 0, vatNumberMandatoryField.getEditTextContainer().backgroundView.paddingBottom)
    }

    private fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        var fieldVisibility: GBCommerceBaseInfos.FieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        phoneNumberMandatoryField.visibility = View.GONE
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            fieldVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value!!.phone_number_visibility

        phoneNumberMandatoryField.initField(uiParamsField, fieldVisibility)
        // Adds a minimum length validator with a value of 4, for example "123" would fail and
        // "1234" would pass. The two error methods below check it through hasError.
        phoneNumberMandatoryField.getEditTextContainer().getInputValidators().add(GBMinimumLengthInputValidator(4))
        phoneNumberMandatoryField.setLabel(Languages.getShopPhoneNumber())
        phoneNumberMandatoryField.setInputType(InputType.TYPE_CLASS_PHONE)
        phoneNumberMandatoryField.getEditTextContainer().getTextWatcherQueue().add(mPhoneNumberTextWatcher)
        // Shows a Done action on the keyboard for the phone field.
        phoneNumberMandatoryField.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE)

        // Prefills the phone only when mOrderLiveData was set in initUI and holds an order.
        if (::mOrderLiveData.isInitialized && mOrderLiveData.value != null && Utils.isStringValid(mOrderLiveData.value!!.phone))
            phoneNumberMandatoryField.setText(mOrderLiveData.value!!.phone)

        phoneNumberMandatoryField.getEditTextContainer().backgroundView.setPadding(0, phoneNumberMandatoryField.getEditTextContainer().backgroundView.paddingTop, 0, phoneNumberMandatoryField.getEditTextContainer().backgroundView.paddingBottom)
    }

    fun updateOrder(order: GBOrder?) {
        if (order != null) {
            // Company and VAT are changed only while visible: a valid value is written, and an
            // invalid one clears the field.
            if (Utils.isStringValid(order.company) && companyMandatoryField.visibility == VISIBLE) {
                companyMandatoryField.setText(order.company)
            } else if (!Utils.isStringValid(order.company) && companyMandatoryField.visibility == VISIBLE) {
                companyMandatoryField.getEditTextContainer().clearText()
            }

            if (Utils.isStringValid(order.vatNumber) && vatNumberMandatoryField.visibility == VISIBLE) {
                vatNumberMandatoryField.setText(order.vatNumber)
            } else if (!Utils.isStringValid(order.vatNumber) && vatNumberMandatoryField.visibility == VISIBLE) {
                vatNumberMandatoryField.getEditTextContainer().clearText()
            }

            // The phone is written whatever its visibility and is left unchanged when the order's
            // phone is not a valid string.
            if (Utils.isStringValid(order.phone)) {
                phoneNumberMandatoryField.setText(order.phone)
            }
            // Keeps a reference to the order, not a copy, so the watchers' assignments change the
            // caller's object.
            mCurrentOrder = order
        }
    }

    private fun onVatTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only edits made while the field has focus count, so updateOrder's setText calls
                // on unfocused fields do not start an update.
                if (vatNumberMandatoryField.hasFocus()) {
                    // updateOrderOnServer sets this back to false straight away when the view is
                    // visible.
                    mViewModel?.changeEditingFormState(true)
                    // Skips the update when the field already matches the order, for example when
                    // setText writes back the same value.
                    if (mCurrentOrder != null && mCurrentOrder?.vatNumber != vatNumberMandatoryField.getFieldData()) {
                        mCurrentOrder!!.vatNumber = vatNumberMandatoryField.getFieldData()
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    private fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (companyMandatoryField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)
                    if (mCurrentOrder != null && mCurrentOrder?.company != companyMandatoryField.getFieldData()) {
                        mCurrentOrder!!.company = companyMandatoryField.getFieldData()
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    /**
     * The default of -1 checks every field. Because of the else-if chain, at most one field shows
     * an error. For a visible phone field that passes isFieldReadyToBeSent but holds "12", the
     * validator's own message is shown instead of the required-field text.
     */
    fun displayFieldError(@IdRes fieldId: Int = -1) {
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && companyMandatoryField.visibility == VISIBLE && !companyMandatoryField.isFieldReadyToBeSent) {
            companyMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && vatNumberMandatoryField.visibility == VISIBLE && !vatNumberMandatoryField.isFieldReadyToBeSent) {
            vatNumberMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1) && phoneNumberMandatoryField.visibility == VISIBLE) {
            if (!phoneNumberMandatoryField.isFieldReadyToBeSent) {
                phoneNumberMandatoryField.animateFieldError(Languages.getShopErrorFieldRequired())
            } else if (phoneNumberMandatoryField.getEditTextContainer().getInputValidators().hasError(phoneNumberMandatoryField.getFieldData())) {
                phoneNumberMandatoryField.animateFieldError(phoneNumberMandatoryField.getEditTextContainer().getInputValidators().getError(phoneNumberMandatoryField.getFieldData()).message)
            }
        }
    }

    /** @param fieldId the Mandatory field we want to retrieve if having an error. If no ID is provided, it will check all fields of this view
     * @return the specific field having an error if there is (the gone fields don't count). If no view found, returns null
     */
    fun getFieldViewWithError(@IdRes fieldId: Int = -1): View? {
        // Uses the same order and conditions as displayFieldError, so the view returned is the one
        // that method animates.
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && companyMandatoryField.visibility == VISIBLE && !companyMandatoryField.isFieldReadyToBeSent) {
            return companyMandatoryField
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && vatNumberMandatoryField.visibility == VISIBLE && !vatNumberMandatoryField.isFieldReadyToBeSent) {
            return vatNumberMandatoryField
        } else if ((fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1) && phoneNumberMandatoryField.visibility == VISIBLE) {
            if (!phoneNumberMandatoryField.isFieldReadyToBeSent || phoneNumberMandatoryField.getEditTextContainer().getInputValidators().hasError(phoneNumberMandatoryField.getFieldData())) {
                return phoneNumberMandatoryField
            }
        }

        return null
    }

    fun updateOrderOnServer(withDelay: Boolean) {
        // Cancels any push still pending, so typing quickly produces one publish one second after
        // the last keystroke.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        // When the view is not VISIBLE nothing is published, but the pending push has still been
        // cancelled above.
        if (visibility == VISIBLE) {
            mViewModel?.changeEditingFormState(false)
            if (withDelay) {
                mUpdateOrderDelayHandler.postDelayed({
                    // Visibility is checked again when the delay runs, not when the update was
                    // requested.
                    if (companyMandatoryField.visibility == VISIBLE || vatNumberMandatoryField.visibility == VISIBLE || phoneNumberMandatoryField.visibility == VISIBLE) {
                        mCurrentOrder?.toUpdateOnServer = true
                        // setValue is called from the Handler's Looper thread, and LiveData
                        // requires that thread to be the main thread.
                        mOrderLiveData.value = mCurrentOrder
                    }
                }, TIME_TO_UPDATE_MULTIPLE)
            } else {
                mCurrentOrder?.toUpdateOnServer = true
                // postValue can be called from any thread and delivers on the main thread. If
                // several posts come before delivery, only the last value is delivered.
                mOrderLiveData.postValue(mCurrentOrder)
            }
        }
    }

    private fun onPhoneNumberTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun afterTextChanged(s: Editable?) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (phoneNumberMandatoryField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)
                    // Unlike the company and VAT watchers, this has no equality check. Each
                    // focused change, including a setText while the field is focused, overwrites
                    // the phone and schedules an update.
                    if (mCurrentOrder != null) {
                        mCurrentOrder!!.phone = phoneNumberMandatoryField.getFieldData()
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }
}
