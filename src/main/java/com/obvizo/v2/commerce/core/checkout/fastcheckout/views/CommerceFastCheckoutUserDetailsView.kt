/*
 * Builds the fast-checkout block that shows the buyer's name, email and phone, with editable name
 * and phone fields for details the order lacks. initUI must run first: it takes the order LiveData
 * from the view model, styles the views, sets up the fields and fills the summary texts. Each
 * keystroke in a focused field goes through the shared text watcher, which copies the field values
 * into the order and calls updateOrderOnServer. That method publishes the order at once and flags
 * it for the server about a second after the last change. getFieldViewWithError and
 * displayFieldError check the same three fields in the same order.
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
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsView : CommerceFastCheckoutBaseView {

    constructor(context: Context?) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the layout is
     * inflated before the findViewById calls below; moving those properties above this block would
     * make the lookups fail.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)
    }

    var userDetailsContainer: GBLinearLayout = findViewById(R.id.fastcheckout_user_details_container)
    var userName: GBTextView = findViewById(R.id.view_tv_user_name)
    var userEmail: GBTextView = findViewById(R.id.view_tv_user_email)
    var userPhoneNumber: GBTextView = findViewById(R.id.view_tv_user_phone_number)
    var firstNameField: GBProfileBasicField = findViewById(R.id.view_tv_firstname_field)
    var lastNameField: GBProfileBasicField = findViewById(R.id.view_tv_lastname_field)
    var phoneNumberField: GBProfileBasicField = findViewById(R.id.view_tv_phone_number_field)
    /**
     * Assigned only in initUI and only when the view model exposes a non-null order LiveData;
     * every reader below throws UninitializedPropertyAccessException if it is read before then.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // The cast is nullable, so a missing or unset view model leaves the order LiveData
        // unassigned instead of failing here.
        if ((mViewModel as FastCheckoutViewModel?)?.mOrderLiveData != null) {
            mOrderLiveData = (mViewModel as FastCheckoutViewModel?)?.mOrderLiveData!!
        }

        userDetailsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val settingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // The three input fields share one set of parameters, and the label and border take the
        // text font's color.
        val uiParams = GBAbsField.UIParams().apply {
            mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mLabelColor = settingsFont.color
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldBorderColor = settingsFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        }
        userName.setGBSettingsFont(subtitleFont)
        userEmail.setGBSettingsFont(subtitleFont)
        userPhoneNumber.setGBSettingsFont(subtitleFont)


        // The fields must be set up before fillViews, and all three steps read the order LiveData
        // assigned above.
        initNameFields(uiParams)

        initPhoneNumberField(uiParams)
        fillViews()
    }

    /**
     * Example: firstName "Ana" with a null lastName fails the check, so both fields become
     * MANDATORY and visible; two valid names give HIDDEN. This method only ever sets VISIBLE and
     * never hides the fields itself.
     */
    private fun initNameFields(uiParamsField: GBAbsField.UIParams) {
        val isFirstAndlastNameCorrectlySet =
                Utils.isStringValid((mOrderLiveData.value as GBOrder?)?.firstName) && Utils.isStringValid((mOrderLiveData.value as GBOrder?)?.lastName)
        val fieldVisibility = if (isFirstAndlastNameCorrectlySet) GBCommerceBaseInfos.FieldVisibility.HIDDEN else GBCommerceBaseInfos.FieldVisibility.MANDATORY
        if (fieldVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            firstNameField.visibility = View.VISIBLE
            lastNameField.visibility = View.VISIBLE
        }
        firstNameField.apply {
            initField(uiParamsField, fieldVisibility)
            setLabel(Languages.getShopFirstName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            // The same watcher instance is added to all three fields, so one handler serves every
            // edit.
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            // Removes the left and right padding and keeps the current top and bottom padding.
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0,
                    editTextContainer.backgroundView.paddingBottom)
        }
        lastNameField.apply {
            initField(uiParamsField, fieldVisibility)
            setLabel(Languages.getShopLastName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0,
                    editTextContainer.backgroundView.paddingBottom)
        }
    }

    private fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        phoneNumberField.apply {
            // Until the base infos are loaded, the visibility defaults to OPTIONAL.
            initField(uiParamsField, (mViewModel as FastCheckoutViewModel?)?.mCommerceBaseInfosLiveData?.value?.phone_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
            // Fields of fewer than four characters fail this validator; getFieldViewWithError and
            // displayFieldError read it through hasError.
            editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
            setLabel(Languages.getShopPhoneNumber())
            setInputType(InputType.TYPE_CLASS_PHONE)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            // Prefills the field with the order's stored phone, or with null when the order has
            // none.
            setText((mOrderLiveData.value as GBOrder?)?.phone)
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0,
                    editTextContainer.backgroundView.paddingBottom)
        }
    }

    /**
     * Example: firstName "Ana" with a null lastName gives "Ana ", which is shown. This method only
     * sets views to GONE and never makes them visible again.
     */
    fun fillViews() {
        val currentOrder = mOrderLiveData.value as GBOrder?
        val nameToDisplay = "${currentOrder?.firstName ?: ""} ${currentOrder?.lastName ?: ""}"
        // A missing part is printed as empty, so a null order or two missing or empty names give
        // the single space that hides the view.
        if (Utils.isStringNonNull(nameToDisplay) && nameToDisplay != " ") userName.text = nameToDisplay else userName.visibility = View.GONE
        val emailToDisplay = currentOrder?.email
        if (Utils.isStringNonNull(emailToDisplay)) userEmail.text = emailToDisplay else userEmail.visibility = View.GONE
        val phoneToDisplay = currentOrder?.phone
        if (Utils.isStringNonNull(phoneToDisplay)) userPhoneNumber.text = phoneToDisplay else userPhoneNumber.visibility = View.GONE
    }

    /**
     * Declared after the init block, but first read in initUI, which runs after construction, so
     * it is set by then.
     */
    val mTextWatcher: TextWatcher = onTextWatch()
    private fun onTextWatch(): TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Only edits made while one of the three fields has focus are handled, so text set
            // from code on unfocused fields is not copied into the order.
            if (phoneNumberField.hasFocus() || firstNameField.hasFocus() || lastNameField.hasFocus()) {
                (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(true)
                (mViewModel as FastCheckoutViewModel?)?.mOrderLiveData!!.value ?: return
                // Every shown watched field is copied back on each keystroke, so a shown field whose
                // fieldData is empty overwrites the stored name or phone with that value.
                val currentOrder = mOrderLiveData.value as GBOrder
                // The name fields are copied only while visible, but the phone is copied whatever
                // its visibility.
                with(currentOrder) {
                    if (firstNameField.visibility == View.VISIBLE) firstName = firstNameField.fieldData
                    if (lastNameField.visibility == View.VISIBLE) lastName = lastNameField.fieldData
                    phone = phoneNumberField.fieldData
                }
                updateOrderOnServer(true, currentOrder)
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view.
     */
    val mUpdateOrderDelayHandler = Handler()

    /**
     * Any pending delayed update is cancelled, so only the latest change within the delay is flagged for the server.
     */
    fun updateOrderOnServer(withDelay: Boolean, currentOrder: GBOrder) {
        // Example: keystrokes at 0, 300 and 700 ms cancel each earlier runnable, so only the last
        // one runs, at 1700 ms.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        // The order is published at once so observers see every edit, while the server flag waits
        // for the delay.
        mOrderLiveData.value = currentOrder
        if (visibility == View.VISIBLE) {
            (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(false)
            if (withDelay) {
                mUpdateOrderDelayHandler.postDelayed({
                    // Visibility is checked when the runnable runs, not when it was posted.
                    if (phoneNumberField.visibility == View.VISIBLE || firstNameField.visibility == View.VISIBLE || lastNameField.visibility == View.VISIBLE) {
                        currentOrder.toUpdateOnServer = true
                        mOrderLiveData.value = currentOrder
                    }
                }, TIME_TO_UPDATE_MULTIPLE)
            } else {
                // postValue delivers the value asynchronously on the main thread, unlike the
                // direct assignments above.
                currentOrder.toUpdateOnServer = true
                mOrderLiveData.postValue(currentOrder)
            }

        }
    }

    /**
     *
     * @param fieldId : the fieldId to check : by default (-1) -> check all
     * @return the erroneous field or null if valid
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {

        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) return firstNameField
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) return lastNameField
        return if ((fieldId == R.id.view_tv_phone_number_field || fieldId == -1) &&
                (!phoneNumberField.isFieldReadyToBeSent() || phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData))) phoneNumberField else null
    }

    /**
     * Unlike getFieldViewWithError, this marks every failing field that is selected, not only the
     * first one.
     */
    fun displayFieldError(fieldId: Int = -1) {

        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) {
            firstNameField.animateFieldError(Languages.getShopErrorFieldRequired())

        }
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) {
            lastNameField.animateFieldError(Languages.getShopErrorFieldRequired())

        }
        if ((fieldId == R.id.view_tv_phone_number_field || fieldId == -1)) {
            // A missing required phone shows the generic required message; only a present value
            // that fails a validator shows that validator's message.
            if (!phoneNumberField.isFieldReadyToBeSent()) phoneNumberField.animateFieldError(Languages.getShopErrorFieldRequired()) else if (phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData))
                phoneNumberField.animateFieldError(phoneNumberField.editTextContainer.inputValidators.getError(phoneNumberField.fieldData).message)
        }
    }

    companion object {
        /**
         * The delay in milliseconds before a changed order is flagged for the server.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }
}
