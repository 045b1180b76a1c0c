/*
 * Builds and runs a change-password form: onCreateView inflates three password fields and a save
 * button, styles them from the section's design settings, pads the form below the collapsed navbar
 * and keeps the scroll view's bottom padding in step with inset changes. Tapping save runs
 * executeSavePassword, which checks the three entries in a fixed order and stops at the first
 * failure with a warning feedback and a toast. Otherwise it sends the current and new passwords to
 * the user API manager, then finishes the host activity on success or shows the returned message
 * on failure. mSectionId keys every design, RTL, navbar and inset lookup.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public class ProfileCustomerChangePasswordFragment extends ProfileCustomerDetailBaseFragment {

    private static final int LAYOUT_ID = R.layout.shop_profile_change_password_layout;

    private LinearLayout mPasswordContainer;
    private ObservableScrollView mScrollView;

    private GBProfileBasicField mViewCurrentPassword;
    private GBProfileBasicField mViewNewPassword;
    private GBProfileBasicField mViewRepeatPassword;

    private GBButtonIcon mViewBtnSave;

    /**
     * The section id goes into the fragment's argument bundle under "sectionId", so it is kept
     * when the system recreates the fragment.
     */
    public static ProfileCustomerChangePasswordFragment newInstance(String sectionId) {
        ProfileCustomerChangePasswordFragment fragment = new ProfileCustomerChangePasswordFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View content = inflater.inflate(LAYOUT_ID, container, false);

        mPasswordContainer = content.findViewById(R.id.change_password_container);
        mViewCurrentPassword = content.findViewById(R.id.profile_current_password_field);
        mViewNewPassword = content.findViewById(R.id.profile_new_password_field);
        mViewRepeatPassword = content.findViewById(R.id.profile_repeat_new_password_field);
        mViewBtnSave = content.findViewById(R.id.profile_save_button);

        mScrollView = content.findViewById(R.id.scrollView);
        // Lets content scroll through the padding area, so the bottom padding applied by the
        // insets observer adds room after the save button instead of clipping it.
        mScrollView.setClipToPadding(false);

        // Leave room for the collapsed navbar above the form
        int topOffset = NavbarUtils.getCollapsedNavbarHeight(mSectionId)
                + mPasswordContainer.getPaddingTop();

        // The layout's own top padding is kept and added to, e.g. a 56 px collapsed navbar plus 16
        // px of layout padding gives 72. Each onCreateView inflates a fresh layout, so the offset
        // is not added twice when the view is recreated.
        mPasswordContainer.setPadding(
                mPasswordContainer.getPaddingLeft(),
                topOffset,
                mPasswordContainer.getPaddingRight(),
                mPasswordContainer.getPaddingBottom());

        content.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

        GBSettingsFont fieldFont = DesignSettings.getGbsettingsSectionsDesignInfosInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        // One UIParams instance is shared by all three fields: transparent background, border and
        // label in the info font's color, input text in the text font, and direction from the
        // section's RTL flag.
        GBAbsField.UIParams fieldParams = new GBAbsField.UIParams();
        fieldParams.mFieldBackgroundColor = Color.TRANSPARENT;
        fieldParams.mFieldBorderColor = fieldFont.getColor();
        fieldParams.mFieldTextFont = textFont;
        fieldParams.mLabelColor = fieldFont.getColor();
        fieldParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        mViewCurrentPassword.initField(fieldParams, true);
        mViewCurrentPassword.setLabel(Languages.getOldPassword());
        // TYPE_TEXT_VARIATION_PASSWORD masks the typed characters and only applies when combined
        // with TYPE_CLASS_TEXT, as it is for all three fields.
        mViewCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewNewPassword.initField(fieldParams, true);
        mViewNewPassword.setLabel(Languages.getShopNewPassword());
        mViewNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewRepeatPassword.initField(fieldParams, true);
        mViewRepeatPassword.setLabel(Languages.getShopConfirmPassword());
        mViewRepeatPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mViewBtnSave.styleButtonWithLevel(1,
                DesignSettings.getGbsettingsSectionsDesignInfosSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        mViewBtnSave.setText(Languages.getShopProfileInfoSave());
        mViewBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeSavePassword();
            }
        });

        // Navbar scroll syncing is only wired when the host is a GBNavbarActivity, since only that
        // type exposes getNavbarView.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(mScrollView)
                    .build();
        }

        // Bound to the view lifecycle, so the observer is dropped when this view is destroyed, not
        // only when the fragment is. On each screen-state change only the bottom padding is
        // replaced with the current inset value, leaving the top, left and right padding as set
        // above.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {

                int targetOffset = InsetsManager.INSTANCE.getInsetValue(mSectionId);

                mScrollView.setPadding(mScrollView.getPaddingLeft(),
                        mScrollView.getPaddingTop(),
                        mScrollView.getPaddingRight(),
                        targetOffset);
            }
        });

        return content;
    }

    /**
     * Checks run in order and the first failure returns, so only one message is shown. Examples:
     * an empty current password is reported before anything else; "abc:defgh" fails the
     * space/colon check; "abcdefg" (7 characters) fails the 8-character minimum; a short pair that
     * also differs reports length, not mismatch.
     */
    private void executeSavePassword() {

        String currentPassword = mViewCurrentPassword.getEditText().getText().toString();
        String newPassword = mViewNewPassword.getEditText().getText().toString();
        String repeatPassword = mViewRepeatPassword.getEditText().getText().toString();

        if (!Utils.isStringValid(currentPassword)) {
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mViewCurrentPassword);
            Toast.makeText(getContext(),
                    Languages.getEnterCurrentPass(),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!Utils.isStringValid(newPassword) || !Utils.isStringValid(repeatPassword)) {
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mViewNewPassword);
            Toast.makeText(getContext(),
                    Languages.getEnterAndConfirmNewPass(),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (newPassword.contains(" ") || newPassword.contains(":")) {
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mViewNewPassword);
            Toast.makeText(getContext(),
                    Languages.getSpacesNotAllowed(),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (newPassword.length() < 8) {
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mViewNewPassword);
            Toast.makeText(getContext(),
                    Languages.getPasswordLengthError(8),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (!newPassword.contentEquals(repeatPassword)) {
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mViewNewPassword);
            Toast.makeText(getContext(),
                    Languages.getPassNotTheSame(),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (newPassword.contentEquals(currentPassword)) {
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, mViewNewPassword);
            Toast.makeText(getContext(),
                    Languages.getShopPasswordMustBeDifferent(),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Only reached after every local check has passed; the passwords are sent as typed,
            // with no trimming.
            GBApiUserManager.instance().doUpdatePassword(getContext(), currentPassword, newPassword, new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    // The application context is used because the activity is finished right
                    // after, so the toast does not depend on it.
                    Toast.makeText(GBApplication.getAppContext(),
                            Languages.getShopChangePasswordSuccess(),
                            Toast.LENGTH_SHORT).show();

                    // The callback may arrive after the fragment has been detached, in which case
                    // getActivity returns null and nothing is finished.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onRequestFailed(String message) {
                    // The failure message is shown as returned; the fields keep their contents, so
                    // the user can correct them and tap save again.
                    Toast.makeText(
                            GBApplication.getAppContext(),
                            message,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
