/*
 * Shows the company and VAT number inputs for fast checkout and keeps them in step with the order
 * held by the view model. `initUI` takes the view model's order `LiveData` and styles both fields.
 * `updateOrder` copies an order into the visible fields and keeps that order object. While a field
 * has focus, its text watcher writes each change into that same object and calls
 * `updateOrderOnServer`. That method debounces the pushes through one handler, so the order
 * `LiveData` receives only the last edit. `initUI` must run before any edit, because the
 * `LiveData` property is `lateinit`.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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
import android.widget.LinearLayout

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

open class CommerceFastCheckoutMandatoryFormView : CommerceFastCheckoutBaseView {

    /**
     * UI
     */
    var mMandatoryContainer: LinearLayout
    var mCompanyMandatoryTextField: GBProfileBasicField
    var mVatMandatoryTextField: GBProfileBasicField
    /**
     * Each watcher is created once per view and added to its field's watcher queue by the matching
     * init method.
     */
    val mVatTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher

    /**
     * DATA
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    /**
     * The watchers edit this object in place before it is pushed to `mOrderLiveData`.
     * `updateOrder` replaces it, and it may be null.
     */
    open var mCurrentOrder: GBOrder? = null
    /**
     * `Handler()` binds to the looper of the thread that builds the view, so delayed pushes run on
     * that thread.
     */
    val mUpdateOrderDelayHandler: Handler

    companion object {
        /**
         * Debounce delay in milliseconds. For example, three keystrokes 300 ms apart produce one
         * push, 1000 ms after the last keystroke.
         */
        val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    /**
     * All three constructors repeat the same inflation and lookups, because each must assign every
     * non-lateinit property. A change to one constructor has to be copied into the other two.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mUpdateOrderDelayHandler = Handler()
    }

    /**
     * Call this before the user can edit, since `updateOrderOnServer` reads `mOrderLiveData`.
     */
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        mViewModel?.let {
            if (it.mOrderLiveData != null) {
                // When the view model has no order `LiveData`, the property stays uninitialized
                // and any later access to it throws.
                mOrderLiveData = mViewModel?.mOrderLiveData!!
            }
        }

        //parent settings
        setPadding(0, 0, 0, 0)

        //fields settings
        val mUIParams = GBAbsField.UIParams()
        val designType = DesignSettings.DesignType.COMMERCE_BAG

        // The subtitle font is used as the field text font, while the text font only supplies the
        // color for labels and borders.
        val fontLabel = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, designType)
        val fontText = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)

        mUIParams.apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = fontLabel
            mLabelColor = fontText.getColor()
            mFieldBorderColor = fontText.getColor()
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }

        //Init company field
        initCompanyField(mUIParams)

        //Init vat field
        initVatField(mUIParams)

    }

    /**
     * Starts hidden whatever the configured visibility; only other code can make it VISIBLE.
     * Falls back to OPTIONAL when base infos are not loaded yet.
     */
    private fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        mCompanyMandatoryTextField.apply {
            visibility = View.GONE
            initField(uiParamsField, mViewModel?.mCommerceBaseInfosLiveData?.value?.company_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)

            setLabel(Languages.getShopCompany())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            // The watcher reacts only while this field has focus. Text filled in from code on an
            // unfocused field is therefore not written back into the order.
            editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)
            // Clears the horizontal padding and keeps the vertical padding, so the field lines up
            // with the container edges.
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0, editTextContainer.backgroundView.paddingBottom)

        }
    }

    private fun initVatField(uiParamsField: GBAbsField.UIParams) {
        // Falls back to OPTIONAL when base infos are not loaded yet.
        var visibilityVatField = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            visibilityVatField = mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility

        mVatMandatoryTextField.apply {
            initField(uiParamsField, visibilityVatField)
            setLabel(Languages.getShopVatNumber())

            // The 50-character cap is applied only to the VAT field.
            this.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mVatTextWatcher)
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0, editTextContainer.backgroundView.paddingBottom)

        }
    }


    /**
     * Only visible fields are changed. A valid string is copied in and an invalid one clears the
     * field. For example, a visible company field with an empty `company` gets cleared, while a
     * hidden field keeps its text.
     */
    fun updateOrder(order: GBOrder?) {
        order?.let {
            if (Utils.isStringValid(it.company) && mCompanyMandatoryTextField.visibility == View.VISIBLE) {
                mCompanyMandatoryTextField.setText(it.company)
            } else if (!Utils.isStringValid(order.company) && mCompanyMandatoryTextField.visibility == View.VISIBLE) {
                mCompanyMandatoryTextField.editTextContainer.clearText()
            }

            if (Utils.isStringValid(it.vatNumber) && mVatMandatoryTextField.visibility == View.VISIBLE) {
                mVatMandatoryTextField.setText(it.vatNumber)
            } else if (!Utils.isStringValid(order.vatNumber) && mVatMandatoryTextField.visibility == View.VISIBLE) {
                mVatMandatoryTextField.editTextContainer.clearText()
            }
        }

        // The order is stored even when it is null. The watchers then return right after flagging
        // the editing state, so no push happens.
        mCurrentOrder = order
    }

    private fun onVatTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            /**
             * Uses the field's `fieldData`, not the raw characters, and pushes only when that
             * value differs from the order's. For example, typing "FR1" over a stored "FR" sets
             * `vatNumber` to "FR1" and schedules a delayed push.
             */
            override fun onTextChanged(st: CharSequence?, start: Int, before: Int, count: Int) {
                if (mVatMandatoryTextField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)

                    if (mCurrentOrder == null)
                        return

                    if (mCurrentOrder!!.vatNumber != mVatMandatoryTextField.fieldData) {
                        mCurrentOrder!!.vatNumber = mVatMandatoryTextField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    private fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            /**
             * Follows the same steps as the VAT watcher, applied to `company`.
             */
            override fun onTextChanged(st: CharSequence?, start: Int, before: Int, count: Int) {
                if (mCompanyMandatoryTextField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)

                    if (mCurrentOrder == null)
                        return

                    if (mCurrentOrder!!.company != mCompanyMandatoryTextField.fieldData) {
                        mCurrentOrder!!.company = mCompanyMandatoryTextField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    /**
     * Each call cancels any pending push first, so of several calls within 1000 ms only the last
     * one fires. Nothing is scheduled while this view itself is not `VISIBLE`. The editing state
     * is flagged false here, right after a watcher has set it to true.
     */
    open fun updateOrderOnServer(withDelay: Boolean) {
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        if (visibility == View.VISIBLE) {
            mViewModel?.changeEditingFormState(false)
            if (withDelay) {
                mUpdateOrderDelayHandler.postDelayed({
                    // Field visibility is checked again when the delay ends, so a push is dropped
                    // if both fields have been hidden in the meantime.
                    if ((mCompanyMandatoryTextField.visibility == View.VISIBLE) || (mVatMandatoryTextField.visibility == View.VISIBLE)) {
                        mCurrentOrder?.toUpdateOnServer = true
                        // This assigns synchronously on the handler's thread. The immediate branch
                        // below uses `postValue`, which delivers later on the main thread.
                        mOrderLiveData.value = mCurrentOrder
                    }
                }, TIME_TO_UPDATE_MULTIPLE)
            } else {
                mCurrentOrder?.toUpdateOnServer = true
                mOrderLiveData.postValue(mCurrentOrder)
            }
        }
    }

    /**
     * With the default -1, the company field is checked before the VAT field and the first visible
     * field that is not ready is returned. A specific field id limits the check to that field, and
     * any other id yields null.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if (((fieldId == R.id.view_tv_company_mandatory_field) || (fieldId == -1)) && (mCompanyMandatoryTextField.visibility == View.VISIBLE) && !mCompanyMandatoryTextField.isFieldReadyToBeSent())
            return mCompanyMandatoryTextField
        else if (((fieldId == R.id.view_tv_vat_number_mandatory_field) || (fieldId == -1)) && (mVatMandatoryTextField.visibility == View.VISIBLE) && !mVatMandatoryTextField.isFieldReadyToBeSent())
            return mVatMandatoryTextField
        else
            return null

    }

    /**
     * Uses the same selection as `getFieldViewWithError`, so when both fields fail, only the
     * company field shows the error.
     */
    fun displayFieldError(fieldId: Int = -1) {
        if (((fieldId == R.id.view_tv_company_mandatory_field) || (fieldId == -1)) && (mCompanyMandatoryTextField.visibility == View.VISIBLE) && !mCompanyMandatoryTextField.isFieldReadyToBeSent())
            mCompanyMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())
        else if (((fieldId == R.id.view_tv_vat_number_mandatory_field) || (fieldId == -1)) && (mVatMandatoryTextField.visibility == View.VISIBLE) && !mVatMandatoryTextField.isFieldReadyToBeSent())
            mVatMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())
    }

}
