/*
 * A login screen that lays an email and password form over the parent login fragment's layout and
 * styles each piece from Settings and Languages. onCreateView inflates the form into the inherited
 * content view and wires the login button through validateLoginFields to the inherited doLogin.
 * Settings decide whether the baseline, the logo or title, the signup and terms block and the skip
 * button are shown. mLoginField and mPasswordField are set in onCreateView and read later by the
 * click handler and by validation, so both need the view to exist first. observableScrollView is
 * shared by onCreateView, the keyboard inset observer and onScreenStateChanged, which sets its
 * bottom padding.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.InsetPosition;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButton;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;

public class UserLoginV2SocialFragment extends UserLoginFragment {

	/**
	 * The screens style ID
	 */
	private static final int ID = R.layout.login_v2_view_social;

	/**
	 * The login input field
	 */
	private GBTextField mLoginField;
	
	/**
	 * The password input field
	 */
	private GBTextField mPasswordField;
	/**
	 * Scroll container of the form, kept as a field because the inset observer and
	 * onScreenStateChanged change its scroll and padding after onCreateView has returned; it stays
	 * null until then.
	 */
	private ObservableScrollView observableScrollView;


	/**
	 * Android recreates fragments through a public no-argument constructor, so one must exist;
	 * newInstance is the way to get a configured instance.
	 */
	public UserLoginV2SocialFragment() {}

	/**
	 * Instantiates a new login screen fragment for the specified parent
	 * section id and configuration.
	 *
	 * @param sectionId
	 *            The parent section id
	 * @param listener      The listener associated with the activity specifying
	 *                      callback functions for the login
	 * @param showFragmentNavbar Should the navbar be display for the fragment
	 *
	 * @return the user login v2 fragment
	 */
	public static UserLoginV2SocialFragment newInstance(final String sectionId,
			final GBUserApiLoginListener listener, final boolean showFragmentNavbar) {
		final UserLoginV2SocialFragment fragment = new UserLoginV2SocialFragment();
		// The navbar flag goes into the arguments so recoverBundle can read it back after
		// recreation. It is also written straight to the field, so it holds before any bundle is
		// read. The listener is kept only in the field.
		Bundle bundle = fragment.createBundle(sectionId, -1);
		bundle.putBoolean("showFragmentNavbar", showFragmentNavbar);
		fragment.setArguments(bundle);
		fragment.mShowFragmentNavbar = showFragmentNavbar;
		fragment.mGBUserApiLoginListener = listener;
		return fragment;
	}

	@Override
	protected void recoverBundle(final Bundle savedInstanceState) {
		super.recoverBundle(savedInstanceState);
		// With a null bundle the flag keeps the value it already had. A bundle without the key
		// yields false.
		if (savedInstanceState != null) {

			mShowFragmentNavbar = savedInstanceState.getBoolean("showFragmentNavbar", false);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View content = super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is true, so the form views become children of the inherited content view
		// and the findViewById calls on content below can find them.
		inflater.inflate(ID, getContentView(), true);

		// Configure the login button
		final GBButtonIcon button = (GBButtonIcon) content.findViewById(R.id.login_login_button);
		button.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
		button.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The fields are read and sent to doLogin only after validation passes. A failed
				// check marks the field and sends nothing.
				if (validateLoginFields()) {
					// If the login is valid we call the API with it 
					final String login = mLoginField.getText();
					final String password = mPasswordField.getText();
					doLogin(login, password);
				}
			}
		});

		// Defining Background color
		final ImageView ivBackground = (ImageView) mRootView.findViewById(com.obvizo.v2.R.id.main_background);
		final int settingsBackgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		// A settings color of 0 is treated as unset and becomes white. Any other value, e.g. an
		// opaque red, is used as is and serves as the fallback when no gradient applies.
		final int backgroundColor = settingsBackgroundColor == 0 ? Color.WHITE : settingsBackgroundColor;

		//Configure background image
		ivBackground.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
		// The settings image is drawn as the image content, with the gradient or color as the
		// background behind it.
		ivBackground.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor));

		// Configure the baseline
		final String baseline = Settings.getGbsettingsLoginBaseline();
		// Without a valid baseline string the view keeps the visibility it has in the layout.
		if (Utils.isStringValid(baseline)) {
			final GBTextView baselineText = (GBTextView) content.findViewById(R.id.login_baseline);
			baselineText.setVisibility(View.VISIBLE);
			baselineText.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
			baselineText.setText(baseline);
		}

		//Configure logo
		final String logoUrl = Settings.getGbsettingsLoginLogoImageurl();
		final String title = Settings.getGbsettingsLoginTitle();
		// A valid logo URL wins, and the title is shown only when there is no logo. The title
		// gradient is applied only when it is enabled, otherwise the font color stays.
		if (Utils.isStringValid(logoUrl)) {
			final ImageView logo = (ImageView) content.findViewById(R.id.login_logo);
			logo.setVisibility(View.VISIBLE);
			logo.setImageBitmap(DataManager.instance().getSettingsBitmap(logoUrl));
		} else if (Utils.isStringValid(title)) {
			final GBTextView titleView = (GBTextView) content.findViewById(R.id.login_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());
			final GBSettingsGradient textGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
			if(textGradient.isEnabled()) {
				titleView.setGBSettingsGradient(textGradient);
			}
			titleView.setText(title);
		}

		//Fonts
		final GBSettingsFont textfont = Settings
				.getGbsettingsLoginTextfont();


		// Login field
		mLoginField = (GBTextField) content.findViewById(R.id.login_login_edit);
		// The email input type sets the keyboard layout. The email validator added below is what
		// actually rejects bad addresses.
		mLoginField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		mLoginField.setGBSettingsField(Settings.getGbsettingsLoginLoginField(), Settings.getGbsettingsIsrtl());
		mLoginField.getInputValidators().add(new GBEmailInputValidator());
		mLoginField.setTitle(Languages.getShopLoginEmail());
		// When autofill is on, the field is prefilled with the last login that succeeded, as kept
		// by the user manager.
		if (Settings.getGbsettingsLoginAutofilllogin()) {
			mLoginField.setText(GBApiUserManager.instance().getLastValidLogin());
		}
		mLoginField.setSpacingEnabled(true);

		// Password field
		mPasswordField = (GBTextField) content.findViewById(R.id.login_password_edit);
		mPasswordField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
		mPasswordField.setGBSettingsField(Settings.getGbsettingsLoginLoginField(), Settings.getGbsettingsIsrtl());
		// The password gets two validators, mandatory and whitespace, while the login field has
		// only the email validator.
		mPasswordField.getInputValidators().add(new GBMandatoryFieldInputValidator());
		mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
		mPasswordField.setTitle(Languages.getShopLoginPassword());

		// Configure forgot password button
		final GBButton forgotPassordButton = (GBButton) content.findViewById(R.id.login_forgot_pass_button);
		// Clearing the background makes the button look like a text link. Italic is layered on the
		// current typeface so the font family from settings is kept.
		forgotPassordButton.setBackground(null);
		forgotPassordButton.setText(Languages.getShopForgotPassword());
		forgotPassordButton.setGBSettingsFont(textfont);
		forgotPassordButton.setTypeface(forgotPassordButton.getTypeface(), Typeface.ITALIC);
		forgotPassordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				GBApiUserManager.instance().showAndManageForgotPasswordDialog(v.getContext());
			}
		});

		// Configure "or" and the lines left and right of it
		content.findViewById(R.id.login_left_line).setBackgroundColor(textfont.getColor());
		content.findViewById(R.id.login_right_line).setBackgroundColor(textfont.getColor());
		final TextView orText = (TextView) content.findViewById(R.id.login_or_text);
		orText.setTextColor(textfont.getColor());
		orText.setText(Languages.getOr());

		// Configure the register or skip
		final LinearLayout breakContainer = (LinearLayout) content.findViewById(R.id.login_break_container);

		// If the signup buton is enable we set it
		if (Settings.getGbsettingsLoginSignupenabled()) {
			breakContainer.setVisibility(View.VISIBLE);
			final GBButton registerButton = (GBButton) content.findViewById(R.id.login_signup_button);
			registerButton.setVisibility(View.VISIBLE);
			registerButton.setGBSettingsFont(textfont);
			registerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, registerButton.getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.login_not_registered_font_size));
			registerButton.setText(Languages.getShopLoginNotYetRegistered() + " " + Languages.getShopLoginSignup());
			registerButton.setBackground(null);
			registerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						LoginOrSignupV2Activity.startActivity(getActivity(), true);
					}
			});
			final GBTextView termsOfService = (GBTextView) content.findViewById(R.id.login_terms_of_service);
			termsOfService.setVisibility(View.VISIBLE);
			termsOfService.setGBSettingsFont(textfont);
			termsOfService.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.login_terms_font_size));
			termsOfService.setLinkTextColor(textfont.getColor());
			// LinkMovementMethod makes the spans in the terms text clickable, and the ViewCompat
			// call exposes those spans to accessibility services.
			termsOfService.setMovementMethod(LinkMovementMethod.getInstance());
			termsOfService.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
			ViewCompat.enableAccessibleClickableSpanSupport(termsOfService);
		} else { // Otherwise we hide it
			breakContainer.setVisibility(View.GONE);
		}

		// Configure the skip button
		if (showSkipButton(Settings.getGbsettingsSectionsType(mSectionId))) {
			final GBButtonIcon skipButton = (GBButtonIcon) content.findViewById(R.id.login_skip_button);
			skipButton.setVisibility(View.VISIBLE);
			skipButton.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
			skipButton.setText(Languages.getSkip());
			skipButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The skip flag is recorded before the listener hears a successful login,
						// so a skip ends the screen the same way a login does. No listener means
						// only the flag is set.
						GBApiUserManager.instance().setHasSkipped(true);
						if (mGBUserApiLoginListener != null) {
							mGBUserApiLoginListener.loginSuccessful();
						}
					}
			});
		}

		//Set padding top
		observableScrollView = content.findViewById(R.id.login_scroll_view);
		// With clipping off, content can scroll beneath the top padding applied below instead of
		// being cut at it.
		observableScrollView.setClipToPadding(false);
		attachNavbarToScroll(observableScrollView);

		// With the fragment navbar shown, the padding equals its height. Otherwise the top system
		// inset is used and the navbar is hidden.
		if (mShowFragmentNavbar) {
			UiUtilsExtKt.applyNavbarHeightAsPaddingTop(observableScrollView, mNavbar);
		} else {
			UiUtilsExtKt.applySystemInsetAsPadding(observableScrollView, InsetPosition.TOP);
			mNavbar.setVisibility(View.GONE);
		}

		// The observer is bound to the view lifecycle, so it stops when the view is destroyed.
		// When the keyboard shows, the scroll moves by the offset that brings the focused view
		// above the visible window bottom.
		GBApplication.getSystemAndCutoutInsetsLiveData().observe(getViewLifecycleOwner(), gbSystemInsets -> {
			if (gbSystemInsets.isKeyboardVisible()) {
				observableScrollView.scrollBy(0, UiUtils.calculateOffsetToVisibleWindowBottom(requireActivity().getCurrentFocus()));
			}
		});

		// Hide the keyboard at first load
		UiUtils.hideSoftKeyboard(getActivity());

		return content;
	}

	/**
	 * Validates the user inputs for a login, return true if both email
	 * and password are valid
	 *
	 * @return true if both email and password are valid.
	 */
	private boolean validateLoginFields() {
		// The login is checked first and the password only if the login passes, so at most one
		// field is flagged per tap. Warning feedback fires only when the field is not yet in
		// error, so repeated taps on the same bad field give one warning.
		boolean result = true;
		final String login = mLoginField.getText();
		final String password = mPasswordField.getText();
		if (mLoginField.getInputValidators().hasError(login)) {
			if (!mLoginField.isError()) {
				// Trigger a warning feedback before forcing the input validation
				ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mLoginField);
			}
			mLoginField.forceInputValidation();
			result = false;
		} else if (mPasswordField.getInputValidators().hasError(password)) {
			if (!mPasswordField.isError()) {
				// Trigger a warning feedback before forcing the input validation
				ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mPasswordField);
			}
			mPasswordField.forceInputValidation();
			result = false;
		}
		return result;
	}

	@Override
	protected void onScreenStateChanged(InsetsManager.OnScreenState onScreenState) {
		// The bottom inset for this section becomes scroll padding so the last form views are not
		// covered by system bars or the keyboard.
		final int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, false, false, true);

		UiUtilsExtKt.setPaddingBottom(observableScrollView, bottomInset);
	}

	@Override
	protected boolean getForceNavigationBarToTransparent() {
		// Returning true forces the system navigation bar to be transparent on this screen.
		return true;
	}
}
