/*
 * Builds one form that serves for both logging in and signing up, with the mode chosen by the
 * isSignup flag kept in the fragment's arguments. onCreateView styles the fields from Settings and
 * attaches their validators, and it hides the confirmation field and the terms block when they do
 * not apply. A button click runs submit, which validates the fields in order and hands the e-mail
 * and password to GBApiUserManager. The fragment does not handle the outcome: it passes the
 * hosting activity as the listener when that activity implements GBApiUserListener, and null
 * otherwise.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

/**
 * The form of the login / sign-up modal: e-mail and password (with its confirmation and the terms
 * to accept when signing up). The hosting activity, a GBApiUserListener, is told the result.
 */
public class LoginOrSignupV2Fragment extends Fragment {

    /**
     * Key in the arguments Bundle that isSignup reads back.
     */
    private static final String ARG_IS_SIGNUP = "isSignup";
    /** Minimal length of a new password. */
    private static final int PASSWORD_MIN_LENGTH = 8;

    /**
     * Found in onCreateView and read again in submit, which the button can only trigger once the
     * view exists.
     */
    private GBTextField mLoginField;
    private GBTextField mPasswordField;
    private GBTextField mConfirmPasswordField;
    private CheckBox mTermsCheckbox;

    /**
     * Used when the framework recreates the fragment; the mode then comes from the restored
     * arguments.
     */
    public LoginOrSignupV2Fragment() {
    }

    /**
     * The flag goes into the arguments Bundle rather than a field, so it survives recreation
     * through the no-argument constructor.
     */
    public LoginOrSignupV2Fragment(boolean isSignup) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_SIGNUP, isSignup);
        setArguments(args);
    }

    private boolean isSignup() {
        // Without arguments, as when built with the no-argument constructor and never given any,
        // the form is a login form.
        return getArguments() != null && getArguments().getBoolean(ARG_IS_SIGNUP, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.login_or_signup_v2_fragment, container, false);
        final boolean isSignup = isSignup();
        // Read once and passed to every field styled below.
        boolean isRtl = Settings.getGbsettingsIsrtl();

        ImageView logoView = root.findViewById(R.id.login_logo);
        String logoUrl = Settings.getGbsettingsLoginLogoImageurl();
        // Without a valid logo URL, the image view is removed from the layout rather than left
        // empty.
        if (Utils.isStringValid(logoUrl)) {
            logoView.setImageBitmap(DataManager.instance().getSettingsBitmap(logoUrl));
        } else {
            logoView.setVisibility(View.GONE);
        }

        GBTextView titleView = root.findViewById(R.id.login_title);
        titleView.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());
        titleView.setText(isSignup ? Languages.getShopLoginSignup() : Languages.getShopLogin());

        mLoginField = root.findViewById(R.id.login_login_edit);
        mLoginField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mLoginField.setGBSettingsField(Settings.getGbsettingsLoginLoginField(), isRtl);
        mLoginField.getInputValidators().add(new GBEmailInputValidator());
        mLoginField.setTitle(Languages.getShopLoginEmail());
        // Prefill happens only on login, so a sign-up form starts blank even when a previous login
        // is known.
        if (!isSignup && Settings.getGbsettingsLoginAutofilllogin()) {
            mLoginField.setText(GBApiUserManager.instance().getLastValidLogin());
        }

        mPasswordField = root.findViewById(R.id.login_password_edit);
        mPasswordField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        mPasswordField.setGBSettingsField(Settings.getGbsettingsLoginLoginField(), isRtl);
        // The mandatory and whitespace checks apply in both modes; the PASSWORD_MIN_LENGTH check
        // is added only on sign-up, so a login does not test the length of an existing password.
        mPasswordField.getInputValidators().add(new GBMandatoryFieldInputValidator());
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
        if (isSignup) {
            mPasswordField.getInputValidators().add(new GBPasswordLengthInputValidator(PASSWORD_MIN_LENGTH));
        }
        mPasswordField.setTitle(Languages.getShopLoginPassword());

        mConfirmPasswordField = root.findViewById(R.id.login_confirm_password_edit);
        View termsContainer = root.findViewById(R.id.signup_terms_container);
        mTermsCheckbox = root.findViewById(R.id.signup_terms_checkbox);
        if (isSignup) {
            mConfirmPasswordField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
            mConfirmPasswordField.setGBSettingsField(Settings.getGbsettingsLoginLoginField(), isRtl);
            mConfirmPasswordField.getInputValidators().add(new GBMandatoryFieldInputValidator());
            // Compares with the password field's text when validation runs, not when this
            // validator is attached, so a password edited after the confirmation is caught on
            // submit.
            mConfirmPasswordField.getInputValidators().add(new GBUIInputValidator() {
                @NonNull
                @Override
                public String getErrorMessage() {
                    return Languages.getEnterAndConfirmNewPass();
                }

                @Override
                public boolean isInputValid(@NonNull String text) {
                    return text.equals(mPasswordField.getText());
                }
            });
            mConfirmPasswordField.setTitle(Languages.getShopConfirmPassword());

            // submit asks mustAcceptTerms again. When it returns false, the checkbox stays hidden
            // and submit does not require it, so both places must agree.
            if (LoginV2Utils.mustAcceptTerms()) {
                GBTextView termsText = root.findViewById(R.id.signup_terms_text);
                termsText.setGBSettingsFont(Settings.getGbsettingsLoginTextfont());
                termsText.setMovementMethod(LinkMovementMethod.getInstance());
                termsText.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
            } else {
                termsContainer.setVisibility(View.GONE);
            }
        } else {
            // In login mode these views are hidden but still held in the fields; submit reads them
            // only when isSignup is true.
            mConfirmPasswordField.setVisibility(View.GONE);
            termsContainer.setVisibility(View.GONE);
        }

        GBButtonIcon button = root.findViewById(R.id.login_login_or_register_button);
        button.styleButtonWithLevel(1, isSignup ? Settings.getGbsettingsLoginSignUpButton() : Settings.getGbsettingsLoginLoginbutton());
        button.setText(isSignup ? Languages.getShopLoginSignup() : Languages.getShopConnect());
        // isSignup is captured from this creation of the view, so a click submits in the mode the
        // form was built with.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(isSignup);
            }
        });
        return root;
    }

    /**
     * Checks the fields (the first wrong one shows its error), then logs in or signs up.
     */
    private void submit(boolean isSignup) {
        // Short-circuits: if the e-mail is wrong, the password is not checked and only the e-mail
        // shows its error.
        if (!isValid(mLoginField) || !isValid(mPasswordField)) return;
        if (isSignup) {
            if (!isValid(mConfirmPasswordField)) return;
            // Shown as a Toast because the checkbox has no validator to display an error.
            if (LoginV2Utils.mustAcceptTerms() && !mTermsCheckbox.isChecked()) {
                Toast.makeText(getContext(), Languages.getLanguageByKey("shop_login_accept_terms", "Please accept the terms to sign up"), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Null when the activity does not implement the listener; the request is sent all the
        // same.
        GBApiUserManager.GBApiUserListener listener = getActivity() instanceof GBApiUserManager.GBApiUserListener
                ? (GBApiUserManager.GBApiUserListener) getActivity() : null;
        // Only the e-mail is trimmed; the password is sent exactly as typed.
        String email = mLoginField.getText().trim();
        String password = mPasswordField.getText();
        if (isSignup) {
            // The trimmed e-mail is passed as both of the first two string arguments.
            GBApiUserManager.instance().doInternCreate(getActivity(), email, email, password, listener);
        } else {
            GBApiUserManager.instance().doInternLogin(getActivity(), email, password, listener);
        }
    }

    private static boolean isValid(GBTextField field) {
        // hasError checks without showing anything; forceInputValidation runs only on failure, so
        // that the field displays its message.
        if (field.getInputValidators().hasError(field.getText())) {
            field.forceInputValidation();
            return false;
        }
        return true;
    }
}
