/*
 * Lets a user request a password-reset email. onCreate inflates the layout into the navbar
 * activity's content container and looks up the views, then initUI styles them from Settings and
 * localized strings and wires the buttons. Send runs the field's validators. If the email passes,
 * it calls GBApiUserManager.doForgotPassword and closes the screen only when the request succeeds;
 * otherwise it shows the field error and stays open. Cancel and the navbar close button both just
 * finish, and a terms line below the form carries the links from LoginV2Utils.
 */
package com.obvizo.v2.commerce.core.users.login.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class LoginForgotPasswordV2Activity extends GBNavbarActivity {

    /*****************************************************/
    /** STATIC                      				    **/
    /**************************************************/

    private static final int ID = R.layout.login_forgot_password_activity;

    /**
     * No extras are passed; the screen reads everything it needs from Settings and Languages.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LoginForgotPasswordV2Activity.class));
    }

    /*****************************************************/
    /** MEMBERS                      				    **/
    /**************************************************/

    private ImageView mIVBackground;
    private GBTextView mTVTitle;
    private GBTextView mTVSubtitle;
    private GBTextField mEdtEmail;
    private GBButtonIcon mBtnCancel;
    private GBButtonIcon mBtnSend;
    private GBTextView mTVtos;

    /*****************************************************/
    /** INTERFACES                   				    **/
    /**************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content
        LayoutInflater.from(this).inflate(ID, mContent, true);

        // These lookups work because the layout was attached to the content container with
        // attachToRoot true just above.
        mIVBackground = findViewById(R.id.view_background);
        mTVTitle = findViewById(R.id.view_title);
        mTVSubtitle = findViewById(R.id.view_subtitle);
        mEdtEmail = findViewById(R.id.login_login_edit);
        mBtnCancel = findViewById(R.id.view_btn_cancel);
        mBtnSend = findViewById(R.id.view_btn_send);
        mTVtos = findViewById(R.id.login_terms_of_service);

        // initUI dereferences the view fields assigned above, so it must run after them.
        initUI();
    }

    @Override
    public String getScreenTitleForAccessibility(){
        return Languages.getShopForgotPassword();
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }

    /*****************************************************/
    /** PRIVATE METHODS				                    **/
    /**************************************************/
    private void initUI() {
        GBSettingsFont titleFont = Settings.getGbsettingsLoginTitlefont();
        GBSettingsFont textFont = Settings.getGbsettingsLoginTextfont();

        ImageView background = findViewById(R.id.view_background);
        int eff_backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A transparent configured color is replaced by white, so the color given to
        // getGradientOrColorDrawable is never fully transparent.
        if (eff_backgroundColor == Color.TRANSPARENT) eff_backgroundColor = Color.WHITE;
        // The settings image is the view's image content, and the gradient or color is set as its
        // background, drawn behind that image.
        background.setImageDrawable(
                DataManager.instance()
                        .getSettingsDrawable(
                                Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        background.setBackground(
                UiUtils.getGradientOrColorDrawable(
                        Settings.getGbsettingsLoginBackgroundcolorgradient(),
                        eff_backgroundColor));

        // Set NavBar elements
        mNavBar.addLeftButton(
                CommonNavbarButton.createCloseButton(
                        getBaseContext(), mSectionId),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Set title
        mTVTitle.setGBSettingsFont(titleFont);
        mTVTitle.setText(Languages.getShopForgotPassword());

        // Set description
        mTVSubtitle.setGBSettingsFont(textFont);
        mTVSubtitle.setText(Languages.getShopForgotPasswordDescription());

        mEdtEmail = findViewById(R.id.login_login_edit);
        // The web-email variation asks the keyboard for an email layout.
        mEdtEmail.getSimpleEditText()
                .setInputType(
                        InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mEdtEmail.setGBSettingsField(
                Settings.getGbsettingsLoginForgotPasswordField(), Settings.getGbsettingsIsrtl());
        // This validator is what hasError consults when Send is tapped.
        mEdtEmail.getInputValidators().add(new GBEmailInputValidator());
        mEdtEmail.setTitle(Languages.getShopLoginEmail());

        mBtnCancel.styleButtonWithLevel(
                1,
                Settings.getGbsettingsLoginPasswordcancelbutton());
        mBtnCancel.setText(Languages.getCancel());
        mBtnCancel.setOnClickListener(
                (view) -> {
                    finish();
                });

        mBtnSend.styleButtonWithLevel(
                1,
                Settings.getGbsettingsLoginPasswordsavebutton());
        mBtnSend.setText(Languages.getEnvoyer());
        mBtnSend.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String email = mEdtEmail.getText();
                        // Validation runs on the current text at tap time, so the request only
                        // starts for an address that passes every validator in the list.
                        if (!mEdtEmail.getInputValidators().hasError(email)) {
                            doSendForgotPasswordEmail(email);
                        } else {
                            // Warning feedback fires only when the field is not already showing an
                            // error, so repeated taps on an invalid address don't repeat it;
                            // forceInputValidation then displays the error.
                            if (!mEdtEmail.isError())
                                ImmersiveFeedbackManager.INSTANCE.performFeedback(
                                    FeedbackConstants.FeedbackName.FIELDWARNING, mEdtEmail);
                            mEdtEmail.forceInputValidation();
                        }
                    }
                });

        // The same font color is used for plain text and link text, so the links do not take the
        // theme's default link color.
        int tintColor = Settings.getGbsettingsLoginTextfont().getColor();
        mTVtos.setVisibility(View.VISIBLE);
        mTVtos.setTextColor(tintColor);
        mTVtos.setLinkTextColor(tintColor);
        // Without LinkMovementMethod the ClickableSpans in the terms text would not receive taps.
        mTVtos.setMovementMethod(LinkMovementMethod.getInstance());
        mTVtos.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
    }

    private void doSendForgotPasswordEmail(String email) {

        // The activity is passed as the context for the request, and the listener decides whether
        // the screen closes.
        GBApiUserManager.instance()
                .doForgotPassword(
                        this,
                        email,
                        new GBApiUserManager.GBApiUserListener() {
                            // On failure the screen stays open with the entered email, so the user
                            // can retry.
                            @Override
                            public void onRequestFailed(String error) {
                                // do nothing
                            }
                            @Override
                            public void onRequestSuccess() {
                                // Success is the only path that closes the screen after Send.
                                finish();
                            }
                        });
    }





}
