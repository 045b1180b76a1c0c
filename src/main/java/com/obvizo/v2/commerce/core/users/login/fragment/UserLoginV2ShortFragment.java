/*
 * Builds the short variant of the login landing screen, inflating the short login layout into the
 * base UserLoginFragment content view and styling it from Settings. Setup follows the same
 * sequence as the long variant: background, optional baseline, logo or title, skip, optional
 * sign-up, then terms, with login and sign-up opening LoginOrSignupV2Activity in its two modes.
 * The differences are that newInstance builds its own argument bundle and that the login and
 * sign-up buttons are put in the selected state. The navbar flag still decides how the skip button
 * clears the top edge, and onScreenStateChanged still tracks the bottom inset.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.GutterType;
import com.obvizo.v2.core.common.utils.ui.InsetPosition;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class UserLoginV2ShortFragment extends UserLoginFragment {

	public static UserLoginV2ShortFragment newInstance(final String sectionId, GBUserApiLoginListener listener, boolean showFragmentNavbar) {

		final UserLoginV2ShortFragment fragment = new UserLoginV2ShortFragment();
		// A two-entry bundle holding the section id under "sectionId" and the navbar flag; the
		// listener is kept only in the field, so the skip handler checks it for null.
		Bundle args = new Bundle(2);
		args.putString("sectionId", sectionId);
		args.putBoolean("showFragmentNavbar", showFragmentNavbar);
		fragment.setArguments(args);
		fragment.mShowFragmentNavbar = showFragmentNavbar;
		fragment.mGBUserApiLoginListener = listener;
		return fragment;
	}

	private static final int ID = R.layout.login_v2_view_short;

	@Override
	protected void recoverBundle(Bundle savedInstanceState) {
		super.recoverBundle(savedInstanceState);

		if(savedInstanceState != null) {
			// Only a non-null bundle overrides the field, and a missing key yields false.
			mShowFragmentNavbar = savedInstanceState.getBoolean("showFragmentNavbar", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// Attached to the base content view, so later lookups go through root.
		inflater.inflate(ID, getContentView(), true);

        GBButtonIcon loginButton = root.findViewById(R.id.login_login_button);
        loginButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));
        // Selected state is set on the login button here, and likewise on sign-up below, which the
        // long variant does not do.
        loginButton.setSelected(true);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOrSignupV2Activity.startActivity(UserLoginV2ShortFragment.this.getActivity(), false);
            }
        });

		// Background
		ImageView backgroundImageView = mRootView.findViewById(com.obvizo.v2.R.id.main_background);
		int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
		// A zero colour, which is fully transparent, becomes opaque white before it is handed to
		// the gradient-or-colour helper.
		if (backgroundColor == 0x0) {
			backgroundColor = Color.WHITE;
		}
		backgroundImageView.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
		backgroundImageView.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor));

		// Baseline
		String baseline = Settings.getGbsettingsLoginBaseline();
		// Only shown when the baseline text is valid; otherwise the layout's visibility stands.
		if(Utils.isStringValid(baseline)) {
		    GBTextView baselineView = root.findViewById(R.id.login_baseline);
		    baselineView.setVisibility(View.VISIBLE);
            baselineView.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
            baselineView.setText(baseline);
        }

		// Logo or title
        String imageUrl = Settings.getGbsettingsLoginLogoImageurl();
        String title = Settings.getGbsettingsLoginTitle();
        // The logo takes precedence; the title is used only when the logo URL is invalid.
        if (Utils.isStringValid(imageUrl)) {
			ImageView logoView = root.findViewById(R.id.login_logo);
			logoView.setVisibility(View.VISIBLE);
			logoView.setImageBitmap(DataManager.instance().getSettingsBitmap(imageUrl));
		} else if (Utils.isStringValid(title)) {
			GBTextView titleView = root.findViewById(R.id.login_title);
			titleView.setVisibility(View.VISIBLE);
			titleView.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

			GBSettingsGradient titleGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
			// A disabled gradient leaves the colour from the title font.
			if (titleGradient.isEnabled()) {
				titleView.setGBSettingsGradient(titleGradient);
			}

			titleView.setText(title);
		}

        // Skip
        SettingsConstants.ModuleType moduleType = Settings.getGbsettingsSectionsType(mSectionId);
        // Fetched outside the branch because the margin code below positions it whether or not it
        // is shown.
        final GBButtonIcon skipButton = root.findViewById(R.id.login_skip_button);
        if (showSkipButton(moduleType)) {
            skipButton.setVisibility(View.VISIBLE);

			skipButton.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
			skipButton.setText(Languages.getSkip());
			skipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Skipping is recorded first and then reported to the listener as a successful
					// login.
					GBApiUserManager.instance().setHasSkipped(true);
					if (mGBUserApiLoginListener != null) {
						mGBUserApiLoginListener.loginSuccessful();
					}
				}
			});
        }

		if (mShowFragmentNavbar) {
			// Margin is the navbar height plus the dynamic gutter, recomputed on each height
			// change while the view lifecycle is active.
			mNavbar.getNavbarHeightLiveData().observe(getViewLifecycleOwner(), (height) -> {
				int dynamicGutter = UiUtilsExtKt.getDynamicGutter(Settings.getGbsettingsGutter(), GutterType.NORMAL, true);
				UiUtilsExtKt.setTopMargin(skipButton, height + dynamicGutter);
			});
		} else {
			// The navbar is hidden and the top system inset is used as margin instead.
			mNavbar.setVisibility(View.GONE);
			UiUtilsExtKt.applySystemInsetAsMargin(skipButton, InsetPosition.TOP);
		}

		// Sign Up
        if (Settings.getGbsettingsLoginSignupenabled()) {
			GBButtonIcon signupButton = root.findViewById(R.id.login_signup_button);
			signupButton.setVisibility(View.VISIBLE);

			signupButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginSignUpButton());
			signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext(Languages.getShopLoginSignup()));
			signupButton.setSelected(true);
			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing true opens the activity for sign-up, against false from the login
					// button.
					LoginOrSignupV2Activity.startActivity(UserLoginV2ShortFragment.this.getActivity(), true);
				}
			});
		}

        // Text Font
        GBSettingsFont textFont = Settings.getGbsettingsLoginTextfont();

        // Terms Of Service
        GBTextView termsTextView = root.findViewById(R.id.login_terms_of_service);
        termsTextView.setVisibility(View.VISIBLE);
        termsTextView.setGBSettingsFont(textFont);
        // Pixel units match the pixel value from getDimensionPixelSize.
        termsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.login_terms_font_size));
        termsTextView.setLinkTextColor(textFont.getColor());
		// Needed for the clickable spans in the terms text to receive taps.
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		termsTextView.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);

		// Lets accessibility services reach the clickable spans.
		ViewCompat.enableAccessibleClickableSpanSupport(termsTextView);

		return root;
	}

	@Override
	protected void onScreenStateChanged(@NonNull InsetsManager.OnScreenState state) {
		// Ignores the state and reapplies the section's bottom inset as padding on each change.
		int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, false, false, true);
		UiUtilsExtKt.setPaddingBottom(getContentView(), bottomInset);
	}

    @Override
    protected boolean getForceNavigationBarToTransparent() {
        // Makes the base class force a transparent navigation bar.
        return true;
    }
}
