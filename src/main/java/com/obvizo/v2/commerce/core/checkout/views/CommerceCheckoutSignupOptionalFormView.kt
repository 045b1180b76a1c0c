/*
 * A checkout form section with a create-account toggle and a password field that writes the typed
 * password into signup data shared through the view model's LiveData. Each constructor inflates
 * the layout and binds the child views. `initUI` must run before any typing or validation, because
 * it sets the lateinit LiveData reference those paths read. Keystrokes are debounced through one
 * Handler: each change cancels the pending publish and schedules a new one. `validateInputData`
 * checks the password only while account creation is switched on.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutSignupOptionalFormView : CommerceCheckoutBaseView {

    /**
     * All three constructors inflate the same layout and look up the same four children, so a
     * layout change must be mirrored in each of them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)

        // The no-argument Handler uses the looper of the thread that builds the view, so the
        // delayed publishes run on that thread.
        mUpdateDelayHandler = Handler()
        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)
        passwordField = findViewById(R.id.view_edt_password_input)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)

        mUpdateDelayHandler = Handler()
        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)
        passwordField = findViewById(R.id.view_edt_password_input)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)

        mUpdateDelayHandler = Handler()
        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)
        passwordField = findViewById(R.id.view_edt_password_input)
    }

    /*************************************************** Methods start **************************************************/

    val mUpdateDelayHandler: Handler
    /**
     * Assigned only in initUI; any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData>

    var passwordToggle: CommerceCheckoutToggleLineView

    var passwordBaseContainer: FrameLayout
    var passwordContainer: LinearLayout

    var passwordField: GBProfileBasicField

    fun initUI(uiParams: UIParams) {
        super.initUI(uiParams.sectionId)

        setBackgroundColor(uiParams.backgroundColor)

        // The base initUI runs first with the section id, then the signup LiveData is taken from
        // mViewModel; the `!!` throws if the view model or its LiveData is null.
        mSignupDataLiveData = mViewModel?.getSignupLiveData()!!


        this.passwordToggle.initUI(Languages.getCommerceCheckoutCreateAccount(), uiParams.labelFont, uiParams.toggleColor,
                uiParams.selectedToggleColor, uiParams.isRtl)

        // Both fonts are read for this section under the COMMERCE_BAG design type; the subtitle
        // font styles the field text, and the text font's color drives the label and border.
        val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val fieldUIParams = GBAbsField.UIParams().apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = subtitleFont
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = uiParams.isRtl
        }

        this.passwordField.initField(fieldUIParams, true)
        this.passwordField.editText.setTextColor(uiParams.editTextColor)
        this.passwordField.editText.setHintTextColor(uiParams.editTextHintColor)
        this.passwordField.setLabel(Languages.getPassword())
        // Every edit goes through the debounced watcher below rather than updating the shared data
        // directly.
        this.passwordField.editText.addTextChangedListener(onTextWatch(this.passwordField))
        this.passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        this.passwordField.editText.typeface = null
        // The 8 given to this validator matches the 8 in the error text of validateInputData, so
        // change both together.
        this.passwordField.editTextContainer.inputValidators.add(GBPasswordLengthInputValidator(8))
    }

    /**
     * Delegates to the stored data's own check; the `!!` throws if the LiveData holds no value
     * yet.
     */
    fun isPasswordValid() = if (mSignupDataLiveData != null) mSignupDataLiveData.value?.isPasswordValid()!! else false


    /**
     * Returns the password field when it fails, otherwise null. A null view checks the password,
     * the password field itself checks it, and any other view skips it. Example: with creation
     * active, an invalid password and view = null, the error animation plays and passwordField is
     * returned.
     */
    fun validateInputData(view: View?): View? {
        // Nothing is checked while account creation is inactive; the `!!` throws if that flag has
        // no value.
        if (mViewModel?.mIsCreateAccountActive?.value!!) {
            if (!mSignupDataLiveData.value!!.isPasswordValid() && (view == null || view == passwordField)) {
                passwordField.animateFieldError(Languages.getPasswordLengthError(8))
                return passwordField
            }
        }
        return null
    }

    fun onTextWatch(view: View?): TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Cancelling pending posts makes rapid typing publish once, 1000 ms after the last
            // keystroke: keystrokes at 0, 300 and 600 ms publish a single time, at 1600 ms.
            mUpdateDelayHandler.removeCallbacksAndMessages(null)
            // The password is written into the current value object at once, but observers are
            // told only when the delayed set runs; if the value is null, nothing is written and
            // null is published later.
            var data = mSignupDataLiveData.value

            data?.password = passwordField.getFieldData()

            // Publish the new data after a delay, keeping the focus on the password field
            mUpdateDelayHandler.postDelayed(Runnable {
                // Focus is read before publishing and requested again afterwards if the field had
                // it, so the field keeps focus across observer updates.
                val asFocus = this@CommerceCheckoutSignupOptionalFormView.passwordField.hasFocus()

                this@CommerceCheckoutSignupOptionalFormView.mSignupDataLiveData.value = data

                if (asFocus) {
                    this@CommerceCheckoutSignupOptionalFormView.passwordField.editTextContainer.askFocus()
                }
            }, TIME_TO_UPDATE_MULTIPLE)
        }

    }


    /**
     * Carries the section id, colors, label font and text direction that initUI applies to the
     * toggle and password field.
     */
    data class UIParams(val sectionId: String,
                   val backgroundColor: Int,
                   val toggleColor: Int,
                   val selectedToggleColor: Int,
                   val labelFont: GBSettingsFont,

                   val editTextColor: Int, val editTextHintColor: Int,

                   val isRtl: Boolean): BaseUIParameters()
    /**************************************************** Methods end ***************************************************/

    /*************************************************** Static start ***************************************************/
    companion object {
        /**
         * Debounce delay in milliseconds between the last keystroke and publishing the signup
         * data.
         */
        private const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }
    /**************************************************** Static end ****************************************************/
}
