/*
 * Builds a login landing screen on top of UserLoginFragment by inflating the long login layout
 * into the base content view and styling each element from Settings. onCreateView lets the base
 * class build the root first, then fills in the background, an optional baseline, either a logo or
 * a title, a skip button, an optional sign-up button and the terms text. The login and sign-up
 * buttons both open LoginOrSignupV2Activity and differ only in the boolean they pass, while skip
 * marks the user as having skipped and reports success to the listener. The navbar flag chosen in
 * newInstance decides how the skip button clears the top edge, and onScreenStateChanged keeps the
 * bottom padding in step with the insets.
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

public class UserLoginV2LongFragment extends UserLoginFragment {

    /**
     * The flag goes both into the arguments and straight into the field, so it is set before any
     * bundle is read; the listener is kept only in the field, which is why the skip handler checks
     * it for null.
     */
    public static UserLoginV2LongFragment newInstance(final String sectionId, GBUserApiLoginListener listener, boolean showFragmentNavbar) {
        final UserLoginV2LongFragment fragment = new UserLoginV2LongFragment();
        Bundle args = fragment.createBundle(sectionId, -1);
        args.putBoolean("showFragmentNavbar", showFragmentNavbar);
        fragment.setArguments(args);

        fragment.mShowFragmentNavbar = showFragmentNavbar;
        fragment.mGBUserApiLoginListener = listener;
        return fragment;
    }

    private static final int ID = R.layout.login_v2_view_long;

    @Override
    protected void recoverBundle(Bundle savedInstanceState) {
        super.recoverBundle(savedInstanceState);

        // With a null bundle the field keeps the value newInstance set; with a bundle that lacks
        // the key the flag falls back to false.
        if(savedInstanceState != null) {
            mShowFragmentNavbar = savedInstanceState.getBoolean("showFragmentNavbar", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Attaching with true makes the layout children of the base content view, so the lookups
        // below go through root rather than the inflate result.
        inflater.inflate(ID, getContentView(), true);

        GBButtonIcon loginButton = root.findViewById(R.id.login_login_button);
        loginButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOrSignupV2Activity.startActivity(UserLoginV2LongFragment.this.getActivity(), false);
            }
        });

        // Background
        ImageView backgroundImageView = mRootView.findViewById(com.obvizo.v2.R.id.main_background);
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A setting of 0 (0x00000000, fully transparent) is replaced by opaque Color.WHITE, and
        // that colour is what the gradient-or-colour helper falls back to.
        if (backgroundColor == 0x0) {
            backgroundColor = Color.WHITE;
        }
        backgroundImageView.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        // The effect image is the drawable and the gradient or colour is set as the background
        // behind it, so both can show at once.
        backgroundImageView.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor));

        // Baseline
        String baseline = Settings.getGbsettingsLoginBaseline();
        // The view is only ever made visible here, so with an invalid baseline it keeps the
        // visibility the layout gives it.
        if(Utils.isStringValid(baseline)) {
            GBTextView baselineView = root.findViewById(R.id.login_baseline);
            baselineView.setVisibility(View.VISIBLE);
            baselineView.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
            baselineView.setText(baseline);
        }

        // Logo or title
        String imageUrl = Settings.getGbsettingsLoginLogoImageurl();
        String title = Settings.getGbsettingsLoginTitle();
        // A valid logo URL wins over a title; the title is shown only when no logo URL is valid,
        // and neither is shown when both are invalid.
        if (Utils.isStringValid(imageUrl)) {
            ImageView logoView = root.findViewById(R.id.login_logo);
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageBitmap(DataManager.instance().getSettingsBitmap(imageUrl));
        } else if (Utils.isStringValid(title)) {
            GBTextView titleView = root.findViewById(R.id.login_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

            GBSettingsGradient titleGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
            // The gradient is applied only when enabled, otherwise the title keeps the colour from
            // its font settings.
            if (titleGradient.isEnabled()) {
                titleView.setGBSettingsGradient(titleGradient);
            }

            titleView.setText(title);
        }

        // Skip
        SettingsConstants.ModuleType moduleType = Settings.getGbsettingsSectionsType(mSectionId);
        final GBButtonIcon skipButton = root.findViewById(R.id.login_skip_button);
        // The button is looked up outside this branch because the margin code below adjusts it
        // even when it stays hidden.
        if (showSkipButton(moduleType)) {
            skipButton.setVisibility(View.VISIBLE);

            skipButton.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
            skipButton.setText(Languages.getSkip());
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The skipped flag is set before the listener runs, so the listener already
                    // sees the skipped state when it treats skipping as a successful login.
                    GBApiUserManager.instance().setHasSkipped(true);
                    if (mGBUserApiLoginListener != null) {
                        mGBUserApiLoginListener.loginSuccessful();
                    }
                }
            });
        }

        if (mShowFragmentNavbar) {
            // Observing with the view lifecycle owner stops updates once the view is destroyed;
            // for example a navbar height of 120 and a gutter of 32 give a top margin of 152.
            mNavbar.getNavbarHeightLiveData().observe(getViewLifecycleOwner(), (height) -> {
                int dynamicGutter = UiUtilsExtKt.getDynamicGutter(Settings.getGbsettingsGutter(), GutterType.NORMAL, true);
                UiUtilsExtKt.setTopMargin(skipButton, height + dynamicGutter);
            });
        } else {
            // Without the fragment navbar, the skip button is pushed below the system bar by the
            // top system inset instead.
            mNavbar.setVisibility(View.GONE);
            UiUtilsExtKt.applySystemInsetAsMargin(skipButton, InsetPosition.TOP);
        }

        // Sign Up
        if (Settings.getGbsettingsLoginSignupenabled()) {
            GBButtonIcon signupButton = root.findViewById(R.id.login_signup_button);
            signupButton.setVisibility(View.VISIBLE);

            signupButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginSignUpButton());
            signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext(Languages.getShopLoginSignup()));
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True here versus false on the login button is the only difference between
                    // the two entry points into LoginOrSignupV2Activity.
                    LoginOrSignupV2Activity.startActivity(UserLoginV2LongFragment.this.getActivity(), true);
                }
            });
        }

        // Text Font
        GBSettingsFont textFont = Settings.getGbsettingsLoginTextfont();

        // Terms Of Service
        GBTextView termsTextView = root.findViewById(R.id.login_terms_of_service);
        termsTextView.setVisibility(View.VISIBLE);
        termsTextView.setGBSettingsFont(textFont);
        // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        termsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.login_terms_font_size));
        termsTextView.setLinkTextColor(textFont.getColor());
        // The movement method is needed for taps on the clickable spans in the terms text to be
        // delivered to them.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);

        // Exposes the clickable spans to accessibility services so the links can be activated
        // there too.
        ViewCompat.enableAccessibleClickableSpanSupport(termsTextView);

        return root;
    }

    @Override
    protected void onScreenStateChanged(@NonNull InsetsManager.OnScreenState state) {
        // The state argument is not read; the bottom inset is recomputed for this section on each
        // change and applied as padding on the content view.
        int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, false, false, true);
        UiUtilsExtKt.setPaddingBottom(getContentView(), bottomInset);
    }

    @Override
    protected boolean getForceNavigationBarToTransparent() {
        // Tells the base class to force the navigation bar transparent for this screen.
        return true;
    }
}
