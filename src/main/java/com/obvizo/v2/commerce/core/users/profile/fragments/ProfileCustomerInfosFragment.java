/*
 * Profile screen where a signed-in customer edits their first name, last name, email, birthday and
 * phone number. onCreateView styles every field from the section's design settings, wires the
 * password, delete-account and save buttons, then fills the fields from the cached customer and
 * starts a fresh user fetch whose success fills them again. Save runs checkIncorrectField first;
 * the first failing field gets feedback, focus and a scroll, otherwise doSaveRequest sends the
 * values and apiUserListener toasts the outcome. The birthday exists only as display-format text:
 * the picker writes it through setSelectedDate and getDisplayedDate parses it back, both with
 * getDisplayDateFormat. A logout event closes the host activity.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.dialogs.GBDatePickerFragment;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ProfileCustomerInfosFragment extends ProfileCustomerDetailBaseFragment
{
	private static final String TAG = ProfileCustomerInfosFragment.class.getSimpleName();
	/**
	 * Layout inflated in onCreateView.
	 */
	private static final int ID = R.layout.shop_profile_infos_fragment;

	/**
	 * Bound in onCreateView before anything touches them; addBirthdayIcon and refreshUI both
	 * dereference these, so they must run after the findViewById calls.
	 */
	private GBProfileBasicField mFirstnameField, mLastnameField, mEmailField, mBirthdayField, mPhoneNumberField;
	private ObservableScrollView mScrollView;
	/**
	 * Snapshot of the customer last written into the fields; null until the first refreshUI, after
	 * which shouldUpdateUI compares the cached customer against it.
	 */
	private GBCustomer currentUser;

	/**
	 * The section id goes into the fragment arguments, so it is restored with them when the system
	 * recreates the fragment.
	 */
	public static ProfileCustomerInfosFragment newInstance(final String sectionId)
	{
		ProfileCustomerInfosFragment fragment = new ProfileCustomerInfosFragment();
		Bundle bundle = fragment.createOrGetBundle();
		bundle.putString("sectionId", sectionId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Observed with the fragment as lifecycle owner, so events arrive only while it is started
		// and the observer is removed when it is destroyed.
		GBApiUserManager.instance().getUserEventLiveData().observe(this, new Observer<GBApiUserHelper.UserEventType>()
		{
			@Override
			public void onChanged(GBApiUserHelper.UserEventType userEventType)
			{
				if (userEventType == GBApiUserHelper.UserEventType.LOGGEDOUT)
				{
					// Guard so a logout event arriving while the activity is already closing does
					// not call finish a second time.
					if (!getActivity().isFinishing())
					{
						getActivity().finish();
					}
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(ID, container, false);
		// Background colour and its opacity both come from the commerce-profile design of this
		// section.
		view.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE), DesignSettings.getGbsettingsSectionsDesignInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

		mFirstnameField = view.findViewById(R.id.profile_infos_firstname_field);
		mLastnameField = view.findViewById(R.id.profile_infos_lastname_field);
		mEmailField = view.findViewById(R.id.profile_infos_email_field);
		mBirthdayField = view.findViewById(R.id.profile_infos_birthday_field);
		mPhoneNumberField = view.findViewById(R.id.profile_infos_phone_field);
		mScrollView = view.findViewById(R.id.profile_infos_scrollview);

		GBSettingsFont infosFont = DesignSettings.getGbsettingsSectionsDesignInfosInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
		GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
		GBAbsField.UIParams mUiParams = new GBAbsField.UIParams();
		// A colour int of 0 is fully transparent, so fields show the screen background; border and
		// label share the infos font colour while typed text uses the text font.
		mUiParams.mFieldBackgroundColor = 0;
		mUiParams.mFieldBorderColor = infosFont.getColor();
		mUiParams.mFieldTextFont = textFont;
		mUiParams.mLabelColor = infosFont.getColor();

		// The same RTL flag drives the fields, the side the birthday icon goes on, and both row
		// containers below.
		mUiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		// Needs mBirthdayField, which is bound a few lines above.
		addBirthdayIcon(mUiParams.mIsRtl);
		GBLinearLayout passLayout = view.findViewById(R.id.password_container);
		passLayout.setIsRtl(mUiParams.mIsRtl);
		GBLinearLayout confLayout = view.findViewById(R.id.confidentiality_container);
		confLayout.setIsRtl(mUiParams.mIsRtl);

		mFirstnameField.initField(mUiParams, true);
		mFirstnameField.setLabel(Languages.getShopFirstName());
		mFirstnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		mLastnameField.initField(mUiParams, true);
		mLastnameField.setLabel(Languages.getShopLastName());
		mLastnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

		mEmailField.initField(mUiParams, true);
		mEmailField.setLabel(Languages.getEmail());
		mEmailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		mBirthdayField.initField(mUiParams, false);
		mBirthdayField.setLabel(Languages.getShopBirthday());

		mPhoneNumberField.initField(mUiParams, GBCommerceBaseInfos.FieldVisibility.OPTIONAL);
		mPhoneNumberField.setLabel(Languages.getShopPhoneNumber());
		mPhoneNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
		// Phone check used by checkPhoneInput; it is applied only when the phone field is not
		// empty.
		mPhoneNumberField.getEditTextContainer().getInputValidators().add(new GBMinimumLengthInputValidator(4));

		// The birthday is set only through the date picker opened here.
		mBirthdayField.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBirthdayFieldClicked();
			}
		});

		GBTextView gbPasswordTextView = view.findViewById(R.id.profile_infos_password_textview);
		gbPasswordTextView.setGBSettingsFont(textFont);
		gbPasswordTextView.setText(Languages.getShopLoginPassword());
		GBButtonIcon changePasswordButton = view.findViewById(R.id.profile_infos_password_button);
		changePasswordButton.setText(Languages.getShopChangePassword());
		changePasswordButton.styleButtonWithLevel(3, DesignSettings.getGbsettingsSectionsDesignInfosPasswordbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
		changePasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Password change happens on a separate action screen opened in CHANGE_PASSWORD
				// mode for the same section.
				ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.CHANGE_PASSWORD, mSectionId);
			}
		});

		// Deleter button
		GBTextView gbConfidentialityTextView = view.findViewById(R.id.profile_infos_confidentiality_textview);
		gbConfidentialityTextView.setGBSettingsFont(textFont);
		gbConfidentialityTextView.setText(Languages.getCommerceProfileInfosConfidentiality());
		GBButtonIcon deleterButton = view.findViewById(R.id.profile_infos_confidentiality_button);
		deleterButton.setText(Languages.getCommerceProfileInfosDeleteAccount());
		// Styled through the global style helper, reusing the password button's design at level 3.
		GBButtonGlobalStyleHelper.startHelperButton(deleterButton)
				.styleButtonWithLevel(3, DesignSettings.getGbsettingsSectionsDesignInfosPasswordbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
		deleterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Create the dialog asking for confirmation
				final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle(Languages.getCommerceProfileInfosDeleteAccountConfirmTitle());
				builder.setMessage(Languages.getCommerceProfileInfosDeleteAccountConfirmSubtitle());
				builder.setPositiveButton(Languages.getCommerceProfileInfosDeleteAccountConfirmOk(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// No result listener is passed, so this screen shows nothing itself for
						// the deletion outcome.
						GBApiUserManager.instance().doDelete(requireContext(), null);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(Languages.getCommerceProfileInfosDeleteAccountConfirmCancel(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});

		// Save button
		GBButtonIcon saveButton = view.findViewById(R.id.profile_infos_save_button);
		saveButton.setText(Languages.getShopProfileInfoSave());
		saveButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignInfosSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// checkIncorrectField has already animated the error on the field it returns; null
				// means every check passed.
				View view = checkIncorrectField();
				if (view != null)
				{
					// Feedback, focus and scrolling all target the first invalid field only.
					ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, view);
					view.requestFocus();
					showIncorrectField(view);
				}
				else
				{
					doSaveRequest();
				}
			}
		});

		// The top padding grows by the collapsed navbar height so the first field starts below the
		// navbar; with clipToPadding off, content still scrolls through that padded area.
		mScrollView.setClipToPadding(false);
		mScrollView.setPadding(mScrollView.getPaddingLeft(),
				mScrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
				mScrollView.getPaddingRight(),
				mScrollView.getPaddingBottom());

		if (getActivity() != null && getActivity() instanceof GBNavbarActivity)
		{
			// Threshold 0 makes the navbar react from the first scrolled pixel.
			new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
					.setAnimThreshold(0) // Animate immediately
					.setScrollView(mScrollView)
					.build();
		}

		// The fetch runs asynchronously, so refreshUI right after it shows the cached customer
		// straight away and the success callback refreshes again with the fetched data.
		getUserInformation();
		refreshUI();

		InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>()
		{
			@Override
			public void onChanged(InsetsManager.OnScreenState onScreenState)
			{
				// The bottom padding is replaced with the current inset rather than added to, so
				// repeated state changes do not pile up; the navbar top padding set earlier is
				// kept.
				int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId);

				mScrollView.setPadding(mScrollView.getPaddingLeft(),
						mScrollView.getPaddingTop(),
						mScrollView.getPaddingRight(),
						bottomInset);
			}
		});

		return view;
	}

	private void getUserInformation()
	{
		// A failed fetch is ignored and the fields keep the cached values.
		GBApiUserManager.instance().doGetuserAsync(new GBApiUserManager.GBApiUserResponseListener()
		{

			@Override
			public void onRequestSuccess(GBApiUserManager.GBUserAPIResponse response)
			{
				refreshUI();
			}

			@Override
			public void onRequestFailed(GBApiUserManager.GBUserAPIResponse apiUserResponse)
			{

			}
		});
	}

	/**
	 * Result of the save request: success shows a toast and closes the screen, failure shows the
	 * returned message and leaves the form open for another try. Both check getActivity because
	 * the reply can arrive after the fragment is detached.
	 */
	private GBApiUserManager.GBApiUserListener apiUserListener = new GBApiUserManager.GBApiUserListener()
	{

		@Override
		public void onRequestSuccess()
		{
			if (getActivity() != null)
			{
				Toast.makeText(getContext(), Languages.getProfileInfosUpdated(), Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
		}

		@Override
		public void onRequestFailed(String errorMsg)
		{
			if (getActivity() != null)
			{
				Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void onBirthdayFieldClicked()
	{
		// The picker opens on the date currently in the field, or null when it is empty or
		// unparseable; the chosen day is written back as formatted text.
		GBDatePickerFragment fragment = new GBDatePickerFragment(new GBDatePickerFragment.OnDateListener() {
			@Override
			public void onDateSet(Calendar day) {
				setSelectedDate(day);
			}
		}, getDisplayedDate());
		// Today is the latest selectable day, so a future birthday cannot be picked.
		fragment.setMaxCalendar(Calendar.getInstance());
		fragment.show(getChildFragmentManager(), "datePicker");
	}

	/**
	 * Tints the date icon with the text font colour, sizes it to the small icon dimensions and
	 * puts it on the left indicator in RTL and the right one otherwise.
	 */
	private void addBirthdayIcon(boolean isRtl)
	{
		Resources resources = getResources();
		int iconWidth = resources.getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_small_icon_w);
		int iconHeight = resources.getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_small_icon_h);
		Drawable drawableIcon = DataManager.getVectorDrawableFromResource(com.obvizo.v2.R.drawable.ic_profile_infos_date_icon);
		GBSettingsFont gbsettingsSectionsDesignInfosTextfont = DesignSettings.getGbsettingsSectionsDesignInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
		drawableIcon = UiUtils.createColoredDrawable(drawableIcon, gbsettingsSectionsDesignInfosTextfont.getColor());
		drawableIcon.setBounds(0,0, iconWidth, iconHeight);

		if (isRtl)
		{
			mBirthdayField.getEditTextContainer().getLeftIndicator().setVisibility(View.VISIBLE);
			mBirthdayField.getEditTextContainer().getLeftIndicator().setIcon(drawableIcon);
		}
		else
		{
			mBirthdayField.getEditTextContainer().getRightIndicator().setVisibility(View.VISIBLE);
			mBirthdayField.getEditTextContainer().getRightIndicator().setIcon(drawableIcon);
		}

	}

	private void refreshUI()
	{
		// The first call always fills the fields; later calls do so only when the cached customer
		// differs from the snapshot. The comparison uses the snapshot, not the field text: if the
		// user has typed a new first name and the fetch returns the same stored data, nothing
		// changes and the typing is kept.
		if (currentUser == null || shouldUpdateUI())
		{
			currentUser = GBAppUser.instance().getCustomer();
			mBirthdayField.setText(currentUser.getFormattedBday(getDisplayDateFormat()));
			// Values rejected by Utils.isStringNonNull are written as null instead of the raw
			// value.
			mFirstnameField.setText((Utils.isStringNonNull(currentUser.getFirstName())) ? currentUser.getFirstName() : null);
			mLastnameField.setText((Utils.isStringNonNull(currentUser.getLastName())) ? currentUser.getLastName() : null);
			mEmailField.setText((Utils.isStringNonNull(currentUser.getEmail())) ? currentUser.getEmail() : null);
			mPhoneNumberField.setText((Utils.isStringNonNull(currentUser.getPhone())) ? currentUser.getPhone() : null);
		}
	}

	/**
	 * Compares first name, email, phone and the birthday, which is compared as display-format
	 * text.
	 */
	private Boolean shouldUpdateUI()
	{
		GBCustomer user = GBAppUser.instance().getCustomer();
		if (!currentUser.getFirstName().equals(user.getFirstName()) ||
				!currentUser.getEmail().equals(user.getEmail()) ||
				!currentUser.getPhone().equals(user.getPhone()) ||
				!currentUser.getFormattedBday(getDisplayDateFormat()).equals(user.getFormattedBday(getDisplayDateFormat())))
		{
			return true;
		}

		return false;
	}


	/**
	 * Email and phone are trimmed before sending while names go as typed; the birthday goes as the
	 * Calendar parsed from the field, or null.
	 */
	private void doSaveRequest()
	{
		if (getActivity() != null)
		{
			GBApiCommerceUserManager.instance().doUpdateUserInfos(getActivity(), apiUserListener,
					mFirstnameField.getFieldData(),
					mLastnameField.getFieldData(),
					mEmailField.getFieldData().trim(),
					mPhoneNumberField.getFieldData().trim(),
					getDisplayedDate());
		}
	}

	/**
	 * Checks run in order: first name, last name, email present, email pattern, then phone. The
	 * first failure animates its error and returns that field, so only one error shows per save.
	 */
	private View checkIncorrectField()
	{
		if (!Utils.isStringValid(mFirstnameField.getFieldData()))
		{
			mFirstnameField.animateFieldError(Languages.getShopErrorFirstnameRequired());
			return mFirstnameField;
		}
		if (!Utils.isStringValid(mLastnameField.getFieldData()))
		{
			mLastnameField.animateFieldError(Languages.getShopErrorLastnameRequired());
			return mLastnameField;
		}
		if (!Utils.isStringValid(mEmailField.getFieldData()))
		{
			mEmailField.animateFieldError(Languages.getShopErrorEmailRequired());
			return mEmailField;
		}
		// The pattern is applied to the trimmed email, the same text doSaveRequest sends.
		if (!Utils.isRegexValid(mEmailField.getFieldData().trim(), "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}$"))
		{
			mEmailField.animateFieldError(Languages.getShopInvalidEmailError());
			return mEmailField;
		}

		if (checkPhoneInput())
		{
			return mPhoneNumberField;
		}

		return null;
	}

	/**
	 * An empty phone passes because the phone is optional. Otherwise the field's validators
	 * decide: for example "123" fails the minimum length of 4, its message is animated and true is
	 * returned.
	 */
	private boolean checkPhoneInput()
	{
		if (Utils.isStringValid(mPhoneNumberField.getFieldData())
				&& mPhoneNumberField.getEditTextContainer().getInputValidators().hasError(mPhoneNumberField.getFieldData()))
		{
			mPhoneNumberField.animateFieldError(mPhoneNumberField.getEditTextContainer().getInputValidators().getError(mPhoneNumberField.getFieldData()).getMessage());
			return true;
		}
		return false;
	}

	private void setSelectedDate(Calendar calendar)
	{
		// Same format and default locale as getDisplayedDate, so the text written here parses back
		// to the same day.
		SimpleDateFormat sdf = new SimpleDateFormat(getDisplayDateFormat(), Locale.getDefault());
		mBirthdayField.setText(sdf.format(calendar.getTime()));
	}

	/**
	 * Parses the birthday text back with the display format. When the field is empty or parsing
	 * fails, it gives null: save then sends no birthday, and the picker opens on today.
	 */
	private Calendar getDisplayedDate()
	{
		String format = getDisplayDateFormat();
		String fieldData = mBirthdayField.getFieldData();

		Calendar calendar = null;

		if (Utils.isStringValid(fieldData))
		{
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
				Date date = sdf.parse(fieldData);
				calendar = Calendar.getInstance();
				calendar.setTime(date);
			}
			catch (Exception e)
			{
				GBLog.e(TAG, "Impossible to parse displayed birthday", e);
			}
		}

		return calendar;
	}

	private String getDisplayDateFormat()
	{
		// The one source of the birthday format, used for display, picker output, parsing and the
		// change check; changing it affects all four.
		return Settings.getGbsettingsDatelocalisationFormattxt2();
	}

	private void showIncorrectField(View view)
	{
		// Scrolls vertically to the field's top offset, with x kept at 0.
		mScrollView.smoothScrollTo(0, view.getTop());
	}
}
