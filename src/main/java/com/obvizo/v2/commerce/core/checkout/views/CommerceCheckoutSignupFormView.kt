/*
 * Builds the checkout signup block: an email field, a password field, and a button that opens the
 * login-or-signup screen, all styled from the section's design settings. Each constructor inflates
 * the layout and binds the child views, and initUI must run next, because it styles them and
 * connects them to the view model's signup LiveData. From then on, every edit copies both fields
 * into that LiveData value, and observers are told once typing pauses. validateInputData reads
 * that same value to report the first invalid field.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutSignupFormView : CommerceCheckoutBaseView {

    /**
     * Created with the no-argument Handler, so it uses the Looper of the thread that builds the
     * view. The delayed LiveData posts run there.
     */
    val mUpdateDelayHandler = Handler()
    /**
     * Set only in initUI. Any text change or validateInputData call before initUI throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData>

    var viewContainer: LinearLayout
    var loginButton: GBButtonIcon
    var formContainer: LinearLayout
    var titleContainer: GBLinearLayout
    var titleTextView: GBTextView
    var loginField: GBProfileBasicField
    var passwordField: GBProfileBasicField

    /**
     * All three constructors inflate the same layout and bind the same seven views, so a new child
     * view has to be bound in each of them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_signup_layout, this, true)

        viewContainer = findViewById(R.id.view_container)
        loginButton = findViewById(R.id.view_btn_login)
        formContainer = findViewById(R.id.view_form_container)
        titleContainer = findViewById(R.id.signup_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        loginField = findViewById(R.id.view_et_login)
        passwordField = findViewById(R.id.view_et_password)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_signup_layout, this, true)

        viewContainer = findViewById(R.id.view_container)
        loginButton = findViewById(R.id.view_btn_login)
        formContainer = findViewById(R.id.view_form_container)
        titleContainer = findViewById(R.id.signup_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        loginField = findViewById(R.id.view_et_login)
        passwordField = findViewById(R.id.view_et_password)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_signup_layout, this, true)

        viewContainer = findViewById(R.id.view_container)
        loginButton = findViewById(R.id.view_btn_login)
        formContainer = findViewById(R.id.view_form_container)
        titleContainer = findViewById(R.id.signup_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        loginField = findViewById(R.id.view_et_login)
        passwordField = findViewById(R.id.view_et_password)
    }

    /**
     * Styles every child from the design settings for sectionUID, always using the COMMERCE_BAG
     * design type. The shared view model must already exist and return a signup LiveData, or the
     * !! below throws.
     */
    override fun initUI(sectionUID: String?) {
        super.initUI(sectionUID)
        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionUID))
        val designType = DesignSettings.DesignType.COMMERCE_BAG

        setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionUID, designType),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionUID, designType)
        ))

        // Both text watchers and validateInputData write to or read this object, so it has to be
        // assigned before the fields get their watchers further down.
        mSignupDataLiveData = mViewModel?.getSignupLiveData()!!

        loginButton.apply {
            styleButtonWithLevel(1,
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(sectionUID, designType))
            setText(Languages.getCommerceCheckoutAccountQuestion())
            setOnClickListener {
                // The context must be an Activity, or this cast throws when the button is clicked.
                LoginOrSignupV2Activity.startActivity(context as Activity, false)
            }
        }

        // The signup form is hidden when guest orders are enabled
        formContainer.apply {
            // When the base infos have not loaded yet (value null), the form stays visible. It is
            // hidden only when they are loaded and guest_order_enabled is true.
            visibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null
                    && mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled!!)
                View.GONE
            else
                View.VISIBLE
        }

        titleTextView.apply {
            setGBSettingsFont(
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionUID, designType)
            )
            text = Languages.getSignup()
        }

        // One UIParams instance is shared by both fields. The border and label take the text
        // font's color, and the field text uses the subtitle font.
        val uiParams = GBAbsField.UIParams().apply {
            val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionUID, designType)
            val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionUID, designType)
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = subtitleFont
            mFieldBorderColor = textFont.color
            mLabelColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionUID)
        }

        loginField.apply {
            initField(uiParams, true)
            editTextContainer.inputValidators.add(GBEmailInputValidator())
            setLabel(Languages.getEmail())
            setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
            editText.addTextChangedListener(onTextWatch(this))
        }

        passwordField.apply {
            initField(uiParams, true)
            setLabel(Languages.getPassword())
            setInputType(InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD)
            editText.typeface = null
            editText.addTextChangedListener(onTextWatch(this))
            // Two validators run on the password: the minimum-length check (8 characters) and the
            // whitespace check.
            editTextContainer.inputValidators.add(InputValidatorPassword())
            editTextContainer.inputValidators.add(GBPasswordWhiteSpaceInputValidator())
        }
    }

    /**
     * Returns the field that was given an error animation, or null. The email is checked first,
     * and the password only when the email is valid. A non-null focusedView limits the check to
     * that one field. For example, with an invalid email and focusedView == passwordField, the
     * method returns null without looking at the password.
     */
    fun validateInputData(focusedView: View?): View? {

        if (!mSignupDataLiveData.value!!.isEmailValid()) {
            if (focusedView == null || focusedView == loginField) {
                loginField.animateFieldError(Languages.getYourEmailIsInvalid())
                return loginField
            }
        } else if (!mSignupDataLiveData.value!!.isPasswordValid()) {
            if (focusedView == null || focusedView == passwordField) {
                passwordField.animateFieldError(Languages.getPasswordLengthError(SIGNUP_MINIMUM_PASSWORD_COUNT))
                return passwordField
            }
        }
        return null
    }

    fun onTextWatch(view: View): TextWatcher = object: TextWatcher {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Clears every pending callback on this handler, so a new keystroke cancels the update
            // scheduled by the previous one.
            mUpdateDelayHandler.removeCallbacksAndMessages(null)

            // Changes the current LiveData object in place with both fields' text, whichever field
            // fired. If the LiveData holds null, data is null and null is what gets posted.
            val data = mSignupDataLiveData.value?.apply {
                email = loginField.getFieldData()
            }?.apply {
                password = passwordField.getFieldData()
            }

            // Post the update only once typing has paused
            val runnable = Runnable {
                mSignupDataLiveData.postValue(data)
            }
            // With keys typed 300 ms apart, each one cancels the previous post. Only one postValue
            // happens, 1000 ms after the last key.
            mUpdateDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)
        }

        override fun afterTextChanged(s: Editable?) { }

        override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
    }

    /**
     * Uses the same minimum length as the error shown by validateInputData, so the inline message
     * and the validation message match.
     */
    class InputValidatorPassword: GBUIMinimumCountInputValidator(SIGNUP_MINIMUM_PASSWORD_COUNT) {
        override val errorMessage: String get() {
            return Languages.getPasswordLengthError(SIGNUP_MINIMUM_PASSWORD_COUNT)
        }
    }

    companion object {
        private const val SIGNUP_MINIMUM_PASSWORD_COUNT = 8
        /**
         * Delay in milliseconds between the last text change and the LiveData post.
         */
        private const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }
}
