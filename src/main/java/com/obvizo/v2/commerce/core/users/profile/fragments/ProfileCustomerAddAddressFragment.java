/*
 * Collects a new customer address in a form, checks it, and sends it through
 * GBApiCommerceUserManager. The country and state dropdowns fill asynchronously: GeoAPIManager
 * answers through onRequestResponse, which posts lists into LiveData, and the observers then
 * rebuild the spinners. Choosing a country requests its states. Typing a zip code schedules a
 * delayed state guess that is posted into a third LiveData, whose observer selects the matching
 * state. On save, fields are checked in a fixed order and the first invalid one is scrolled to. On
 * success the host activity finishes, and it returns the default address id when it is the
 * checkout activity.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.AddressStateGuesser;
import com.obvizo.v2.commerce.core.data.requests.GeoAPIManager;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.commerce.core.utils.ShippingUtils;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProfileCustomerAddAddressFragment extends ProfileCustomerDetailBaseFragment
		implements GeoAPIManager.GeoAPIManagerListener, GBApiUserManager.GBApiUserListener {
	private final static String TAG = ProfileCustomerCardsFragment.class.getSimpleName();

	/**
	 * Layout inflated in onCreateView.
	 */
	private final static int ID = R.layout.shop_profile_add_address_fragment;



	//UI pArams
	public static class UIParams implements Serializable {
		/**
		 * Applied to the root view in onCreateView; the default comes from the address list
		 * background design setting.
		 */
		public int backgroundColor;
		public GBSettingsButton saveButtonSettings;
		/**
		 * In the defaults this takes the color of the page title font.
		 */
		public int crossButtonColor;
		public GBSettingsFont pageTitleFont;
		public int fieldBackgroundColor;
		/**
		 * Copied into GBAbsField.UIParams.mFieldBorderColor; the default is the color of the infos
		 * font.
		 */
		public int fieldBoderColor;
		/**
		 * The default is the address text font, and it is passed to every field as its text font.
		 */
		public GBSettingsFont fieldTextFont;
		public int fieldLabelColor;
		/**
		 * Sets the layout direction of the spinner container and of every field.
		 */
		public boolean isRTL;
	}
	/**
	 * Set directly by the two-argument newInstance, otherwise read from the "ui_params" argument
	 * in onCreate, or built from design settings if neither supplies it.
	 */
	private UIParams mUIParams;




	// Data
	private MutableLiveData<List<GBGeoRegion>> mStatesLiveData = new MutableLiveData<>();
	/**
	 * Countries exactly as returned by GeoAPIManager; this list is used to translate between
	 * dropdown names and country codes.
	 */
	private MutableLiveData<List<GBGeoRegion>> mCountriesLiveData = new MutableLiveData<>();
	/**
	 * State code guessed from the zip code, posted by autoDetectState and consumed by
	 * mAutoDetectedStateObserver.
	 */
	private MutableLiveData<String> mAutoDetectedStateLiveData = new MutableLiveData<>();

	/**
	 * The state spinner is rebuilt from region names in list order, so spinner position i matches
	 * list index i. getStateCodeFromSelectedDropdown and the auto-detect observer both depend on
	 * that match. A null or empty list hides the dropdown.
	 */
	private Observer<List<GBGeoRegion>> mStatesObserver = new Observer<List<GBGeoRegion>>() {
		@Override
		public void onChanged(List<GBGeoRegion> statesList) {
			List<String> statesNameList = new ArrayList<String>();
			if(statesList != null) {
				for (GBGeoRegion currentState : statesList) {
					statesNameList.add(currentState.getRegionName());
				}
			}

			mStateField.refreshSpinnerElements(statesNameList, 0);
			mStateField.setVisibility(statesNameList.isEmpty() ? View.GONE : View.VISIBLE);


			// Check the possible selection when the states are loaded
			if (mZipcodeField != null && mZipcodeField.getFieldData() != null && !statesNameList.isEmpty()){
				// Detection runs again here because a zip code typed before the states arrived had
				// no list to be matched against.
				autoDetectState(mZipcodeField.getFieldData());
			}

		}
	};

	/**
	 * Picks a default country and then loads its states. The shop's country wins over the device
	 * locale when commerce infos and a country code are available.
	 */
	private Observer<List<GBGeoRegion>> mCountriesObserver = new Observer<List<GBGeoRegion>>() {
		@Override
		public void onChanged(List<GBGeoRegion> countriesList) {

			List<String> countriesNameList = ShippingUtils.INSTANCE.getCountriesNameList(countriesList);

			// The first guess is the device locale's country name in its own language; indexOf
			// gives -1 when that name is not in the list.
			int selectedCountryIndex = countriesNameList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()));


			// Select the shop's country by default
			GBCommerceBaseInfos commerceInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();
			if(commerceInfos != null ){
				String shopCountryCode = commerceInfos.commerce_address.country;
				if(shopCountryCode != null) {
					String shopCountry = ShippingUtils.INSTANCE.getCountryNameByCode(countriesList, shopCountryCode);
					selectedCountryIndex = countriesNameList.indexOf(shopCountry);
				}
			}

			// Falls back to the first entry when neither name matched. For example, a locale
			// country missing from the list and no shop infos gives -1, which becomes 0.
			selectedCountryIndex = selectedCountryIndex < 0 ? 0 : selectedCountryIndex;
			mCountryField.refreshSpinnerElements(countriesNameList, selectedCountryIndex);
			// States are fetched for whichever country ended up selected, without waiting for the
			// user to pick one.
			requestStatesForSelectedDropdown();
		}
	};

	/**
	 * Maps the guessed code to an index in the current states list. A -1 result (code not found)
	 * is ignored by updateSelectedStateByIndex. A null guess or a states list not yet loaded
	 * leaves the selection unchanged.
	 */
	private Observer<String> mAutoDetectedStateObserver = new Observer<String>() {
		@Override
		public void onChanged(String autoDetectedState) {

			if(autoDetectedState != null){
				List<GBGeoRegion> mStatesList = mStatesLiveData.getValue();
				if(mStatesList != null){
					int index = ShippingUtils.INSTANCE.getIndexOfStateCode(mStatesList, autoDetectedState);
					updateSelectedStateByIndex(index);
				}
			}
		}
	};

    /**
     * Bound in inflateViews and configured in initUI; both must run before any observer fires.
     */
    private GBProfileBasicField mFirstnameField;
    private GBProfileBasicField mLastnameField;
    private GBProfileBasicField mCompanyField;
    private GBProfileBasicField mVatnumberField;
    private GBProfileBasicField mAddressField;
    private GBProfileBasicField mAddress2Field;
    private GBProfileBasicField mZipcodeField;
    private GBProfileBasicField mCityField;
    private GBProfileDropdown mCountryField;
    private GBProfileDropdown mStateField;


	// Views
	private LinearLayout mAddAddressContainer;
	private ObservableScrollView mScrollView;
	private GBLinearLayout mSpinnerContainer;
	//Handler
	private Handler mHandler;

	/**
	 * No UIParams are passed, so onCreate builds them from the design settings of the section.
	 */
	public static ProfileCustomerAddAddressFragment newInstance(String _sectionId) {
        ProfileCustomerAddAddressFragment fragment = new ProfileCustomerAddAddressFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", _sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The params are also stored in the arguments, so they can be read back when the fragment is
     * recreated from its arguments.
     */
    public static ProfileCustomerAddAddressFragment newInstance(String _sectionId, UIParams _params) {
        ProfileCustomerAddAddressFragment fragment = new ProfileCustomerAddAddressFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", _sectionId);
        args.putSerializable("ui_params", _params);
        fragment.setArguments(args);

        // Set directly so onCreate does not need to deserialize them for this instance.
        fragment.mUIParams = _params;
        return fragment;
    }


	@Override
	public void onCreate(Bundle _savedInstanceState) {
		recoverBundle(_savedInstanceState);
		super.onCreate(_savedInstanceState);

		// Arguments are read only when the field is still empty, which is the case after
		// recreation.
		if(getArguments() != null && mUIParams == null){
			mUIParams = (UIParams) getArguments().getSerializable("ui_params");
		}
		if (mUIParams == null) {
			generateDefaultUIParams();
		}
	}

    /**
     * Reads the address design settings for mSectionId, so it must run after the section id has
     * been restored. The field background is transparent. The border and label colors share the
     * infos font color, while the text uses the address text font.
     */
    private void generateDefaultUIParams() {
        UIParams params = new UIParams();

        int bgColor 			= DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        int textColor 			= DesignSettings.getGbsettingsSectionsDesignAddressPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE).getColor();
        GBSettingsFont pageTitleFont= DesignSettings.getGbsettingsSectionsDesignAddressPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsButton saveBtn = DesignSettings.getGbsettingsSectionsDesignAddressSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont labelFont = DesignSettings.getGbsettingsSectionsDesignAddressTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignAddressInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        params.backgroundColor = bgColor;
        params.crossButtonColor = textColor;
        params.pageTitleFont = pageTitleFont;
        params.saveButtonSettings = saveBtn;
        
		params.fieldBackgroundColor = Color.TRANSPARENT;
		params.fieldBoderColor = textFont.getColor();
		params.fieldTextFont = labelFont;
		params.fieldLabelColor = textFont.getColor();
		params.isRTL = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		mUIParams = params;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ID, container, false);

		// Style the background
		view.setBackgroundColor(mUIParams.backgroundColor);

		mAddAddressContainer = view.findViewById(R.id.addAddressContainer);
		// The top padding is pushed down by the collapsed navbar height so the first field starts
		// below the navbar. For example, a navbar of 56 plus an existing padding of 16 gives 72.
		int navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId) + mAddAddressContainer.getPaddingTop();
		mAddAddressContainer.setPadding(mAddAddressContainer.getPaddingLeft(),
										navbarHeight,
										mAddAddressContainer.getPaddingRight(),
										mAddAddressContainer.getPaddingBottom());

		GBButtonIcon mSaveButton = (GBButtonIcon) view.findViewById(R.id.profile_add_address_save_button);
		mSaveButton.styleButtonWithLevel(1, mUIParams.saveButtonSettings);
		mSaveButton.setText(Languages.getShopProfileAddressSave());

		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Validation also animates the error on the first failing field; null means every
				// check passed.
				View invalidView = getInvalidField();
				if (invalidView == null) {
					if(getActivity() != null){
						UiUtils.hideSoftKeyboard(getActivity());
					}

					// An offline device gets a two-second error banner instead of a request. The
					// "addAddress" id targets the banner view set up further down.
					if(!GBNetworkManager.isNetworkAvailable()){
						BannerMessageManager.getInstance().displayMessage(
								"addAddress",
								new BannerMessageManager.BannerMessageData(Languages.getNoConnectionError())
										.setType(BannerMessageManager.InfoBannerType.ERROR)
										.setTimeout(2000L));
						return;
					}


					// The result comes back through onRequestSuccess or onRequestFailed.
					addAddress();
				} else {
					showIncorrectField(invalidView);
				}
			}
		});

        // Must come before initUI and the observers, since both dereference the bound fields.
        inflateViews(view);

        initUI();

		// Initialize the live data observers
		mStatesLiveData.observe(getActivity(), mStatesObserver);
		// These observers use the activity as lifecycle owner rather than the view's lifecycle
		// owner.
		mCountriesLiveData.observe(getActivity(), mCountriesObserver);
		mAutoDetectedStateLiveData.observe(getActivity(), mAutoDetectedStateObserver);


		// Lets content scroll into the bottom padding that the insets observer sets below.
		mScrollView.setClipToPadding(false);

		BannerMessageView banner = view.findViewById(R.id.view_top_banner);
		banner.setBannerId("addAddress");

		if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {

			// Ties navbar collapsing to this scroll view, with an animation threshold of zero.
			new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
					.setAnimThreshold(0)
					.setScrollView(mScrollView)
					.build();
		}

		// On every screen state change, the scroll view's bottom padding is reset to the current
		// inset value. While the keyboard is showing, the view scrolls by the offset needed to
		// keep the focused view above the visible window bottom.
		InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), onScreenState -> {
			int componentsLength = InsetsManager.INSTANCE.getInsetValue(mSectionId);
			mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), componentsLength);
			if(GBApplication.getCurrentSystemAndCutoutInsetsValue().isKeyboardVisible()) {
				mScrollView.scrollBy(0,UiUtils.calculateOffsetToVisibleWindowBottom(requireActivity().getCurrentFocus()));
			}
		});

		return view;
	}










    private void inflateViews(View view) {
		mScrollView 			= view.findViewById(R.id.profile_add_address_scrollview);

        mFirstnameField         = view.findViewById(R.id.profile_add_address_firstname_field);
		// The first name field gets focus, and the keyboard is asked to appear as soon as the
		// screen opens.
		mFirstnameField.getEditTextContainer().askFocus();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mLastnameField          = view.findViewById(R.id.profile_add_address_lastname_field);
        mCompanyField           = view.findViewById(R.id.profile_add_address_company_field);
        mVatnumberField         = view.findViewById(R.id.profile_add_address_vat_number_field);
        mAddressField           = view.findViewById(R.id.profile_add_address_address_field);
        mAddress2Field          = view.findViewById(R.id.profile_add_address_address2_field);
        mZipcodeField           = view.findViewById(R.id.profile_add_address_zipcode_field);
        mCityField              = view.findViewById(R.id.profile_add_address_city_field);
        mCountryField           = view.findViewById(R.id.profile_add_address_country_field);
        mStateField             = view.findViewById(R.id.profile_add_address_state_field);
        mSpinnerContainer       = view.findViewById(R.id.spinner_container);

    }

    private void initUI() {
    	mSpinnerContainer.setIsRtl(mUIParams.isRTL);

    	GBAbsField.UIParams params = new GBAbsField.UIParams();

    	params.mFieldBackgroundColor = mUIParams.fieldBackgroundColor;
    	params.mFieldBorderColor = mUIParams.fieldBoderColor;
    	params.mFieldTextFont = mUIParams.fieldTextFont;
    	params.mLabelColor = mUIParams.fieldLabelColor;
    	params.mIsRtl = mUIParams.isRTL;

    	mLastnameField.initField(params, true);
        mLastnameField.setLabel(Languages.getShopLastName());
        mLastnameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | 
        		InputType.TYPE_TEXT_VARIATION_PERSON_NAME | 
        		InputType.TYPE_CLASS_TEXT);

        mFirstnameField.initField(params, true);
        mFirstnameField.setLabel(Languages.getShopFirstName());
        mFirstnameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | 
        		InputType.TYPE_TEXT_VARIATION_PERSON_NAME | 
        		InputType.TYPE_CLASS_TEXT);

        initCompanyField(params);
        initVatNumberField(params);

        mAddressField.initField(params, true);
        mAddressField.setLabel(Languages.getAddress());
        mAddressField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | 
        		InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | 
        		InputType.TYPE_CLASS_TEXT);

        mAddress2Field.initField(params, false);
        mAddress2Field.setLabel(Languages.getAddressLine2());
        mAddress2Field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | 
        		InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | 
        		InputType.TYPE_CLASS_TEXT);

        mZipcodeField.initField(params, true);
        mZipcodeField.setLabel(Languages.getPostalOrZipCode());
        // Zip codes capitalize every character, unlike the word capitalization used for the other
        // fields.
        mZipcodeField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
        		InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS |
        		InputType.TYPE_CLASS_TEXT);

		// Every change in the text triggers detection; autoDetectState delays it so only the last
		// change counts.
		mZipcodeField.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				autoDetectState(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

        mCityField.initField(params, true);
        mCityField.setLabel(Languages.getCity());
        mCityField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | 
        		InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | 
        		InputType.TYPE_CLASS_TEXT);

        mCountryField.initFieldMaterialStyle(params, true);
        mCountryField.setLabel(Languages.getCountry());

        // Starts the asynchronous countries request; the spinner stays empty until
        // mCountriesObserver runs.
        generateCountriesElements();
        // Every country selection fetches that country's states, which replaces the state list and
        // resets its spinner.
        mCountryField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				requestStatesForSelectedDropdown();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		mStateField.initFieldMaterialStyle(params, true);
        mStateField.setLabel(Languages.getStateOrRegion());

		// Pre-fills the first and last names of a logged-in customer.
		autoFillFields();
    }

	/**
	 * Company visibility comes from the commerce infos and defaults to OPTIONAL when they are not
	 * loaded.
	 */
	private void initCompanyField(GBAbsField.UIParams params) {
		CommerceFormValidator commerceValidator = CommerceFormValidator.INSTANCE;
		GBCommerceBaseInfos.FieldVisibility shouldShowCompanyField = GBCommerceBaseInfos.FieldVisibility.OPTIONAL;
		if(commerceValidator.getMCommerceBaseInfosLiveData().getValue() != null){
			shouldShowCompanyField = commerceValidator.getMCommerceBaseInfosLiveData().getValue().company_visibility;
		}

		mCompanyField.initField(params,shouldShowCompanyField);
		mCompanyField.setLabel(Languages.getShopCompany());
		mCompanyField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS |
				InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
				InputType.TYPE_CLASS_TEXT);

		// Only applies when VAT visibility is OPTIONAL. The VAT field appears once the company has
		// text, and it is hidden again and has cleanField called when the company text becomes
		// empty. A hidden VAT field is skipped by validation.
		mCompanyField.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(commerceValidator.getMCommerceBaseInfosLiveData().getValue() != null && commerceValidator.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL){ //Optional field
					if (s.length() > 0) {
						if (mVatnumberField.getVisibility() != View.VISIBLE) {
							if (commerceValidator.getMCommerceBaseInfosLiveData().getValue() != null && commerceValidator.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
								TransitionManager.beginDelayedTransition(mScrollView);
								mVatnumberField.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (s.length() == 0) {
							TransitionManager.beginDelayedTransition(mScrollView);
							mVatnumberField.setVisibility(View.GONE);
							mVatnumberField.cleanField();
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * A MANDATORY VAT field is shown right away; an OPTIONAL one appears only through the company
	 * watcher.
	 */
	private void initVatNumberField(GBAbsField.UIParams params) {
		CommerceFormValidator commerceValidator = CommerceFormValidator.INSTANCE;
		GBCommerceBaseInfos.FieldVisibility shouldShowVatNumberField = GBCommerceBaseInfos.FieldVisibility.OPTIONAL;
		if(commerceValidator.getMCommerceBaseInfosLiveData().getValue() != null){
			shouldShowVatNumberField = commerceValidator.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility;
		}

		if(shouldShowVatNumberField == GBCommerceBaseInfos.FieldVisibility.MANDATORY){
			mVatnumberField.setVisibility(View.VISIBLE);
		}

		mVatnumberField.initField(params,shouldShowVatNumberField);
		mVatnumberField.setLabel(Languages.getShopVatNumber());
		// Limits VAT input to 50 characters.
		mVatnumberField.getEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
		mVatnumberField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS |
				InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
				InputType.TYPE_CLASS_TEXT);
	}




	/**
	 * Only fills names the customer has valid values for; nothing happens when logged out.
	 */
	private void autoFillFields() {
		if (GBApiUserManager.instance().isLoggedIn()) {
			GBCustomer customer = GBAppUser.instance().getCustomer();
			if (Utils.isStringValid(customer.getFirstName())) {
				mFirstnameField.setText(customer.getFirstName());
			}
			if (Utils.isStringValid(customer.getLastName())) {
				mLastnameField.setText(customer.getLastName());
			}
		}
	}


	/**
	 * The response arrives in onRequestResponse with areCountries set to true.
	 */
	private void generateCountriesElements() {
		GeoAPIManager.instance().getShippingCountries(this);
	}




	/**
	 * Converts the selected display name back to a code using the loaded countries list.
	 */
	private String getCountryCodeFromSelectedDropdown() {
		List<GBGeoRegion> list = mCountriesLiveData.getValue();
		String selectedCountry = mCountryField.getFieldData();
		return ShippingUtils.INSTANCE.getCountryCodeByName(list, selectedCountry);
	}

	/**
	 * The spinner position is used directly as an index into mStatesLiveData. An empty string is
	 * returned when there are no states, nothing is selected, or the position falls outside the
	 * list.
	 */
	private String getStateCodeFromSelectedDropdown() {
		if (mStateField.getSpinner().getCount() > 0) {
			int selectedStateIndex = mStateField.getSpinner().getSelectedItemPosition();
			List<GBGeoRegion> mStatesList = mStatesLiveData.getValue();
			if (mStatesList != null && selectedStateIndex != -1 && selectedStateIndex < mStatesList.size()) {
				return mStatesList.get(selectedStateIndex).getRegionCode();
			}
		}
		return "";
	}


	private void addAddress() {
		if (getActivity() != null) {
			GBApiCommerceUserManager.instance().doAddAddress(getActivity(),
					this,
					mFirstnameField.getFieldData(),
					mLastnameField.getFieldData(),
					mCompanyField.getFieldData(),
					mVatnumberField.getFieldData(),
					mAddressField.getFieldData(),
					mAddress2Field.getFieldData(),
					mZipcodeField.getFieldData(),
					mCityField.getFieldData(),
					getCountryCodeFromSelectedDropdown(),
					getStateCodeFromSelectedDropdown());
		}
	}

    /**
     * Checks run in form order and stop at the first failure, so only one field is animated per
     * tap. VAT is checked only while visible. The state check applies only when the state spinner
     * has entries, and in that case the country dropdown is the view returned.
     */
    private View getInvalidField() {
        View result = null;
		if (!mFirstnameField.isFieldReadyToBeSent()) {
			mFirstnameField.animateFieldError(Languages.getShopErrorFirstnameRequired());
			result = mFirstnameField;
		} else if (!mLastnameField.isFieldReadyToBeSent()) {
            mLastnameField.animateFieldError(Languages.getShopErrorLastnameRequired());
            result = mLastnameField;
       	} else if (!mCompanyField.isFieldReadyToBeSent()){
            mCompanyField.animateFieldError(Languages.getShopErrorFieldRequired());
            result = mCompanyField;
        } else if (mVatnumberField.getVisibility()==View.VISIBLE && !mVatnumberField.isFieldReadyToBeSent()){
            mVatnumberField.animateFieldError(Languages.getShopErrorFieldRequired());
            result = mVatnumberField;
        } else if (!mAddressField.isFieldReadyToBeSent()) {
            mAddressField.animateFieldError(Languages.getShopErrorFieldRequired());
            result = mAddressField;
        } else if (!mAddress2Field.isFieldReadyToBeSent()) {
            mAddress2Field.animateFieldError(Languages.getShopErrorFieldRequired());
            result = mAddress2Field;
        } else if (!mZipcodeField.isFieldReadyToBeSent()) {
            mZipcodeField.animateFieldError(Languages.getShopErrorFieldRequired());
            result = mZipcodeField;
        } else if (!mCityField.isFieldReadyToBeSent()) {
            mCityField.animateFieldError(Languages.getShopErrorFieldRequired());
            result = mCityField;
        } else if (! Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
			mCountryField.animateFieldError(Languages.getShopErrorFieldRequired());
			result = mCountryField;
		} else if (mStateField.getSpinner().getCount() > 0 && ! Utils.isStringValid(mStateField.getFieldData())) {
			mCountryField.animateFieldError(Languages.getShopErrorFieldRequired());
			result = mCountryField;
		}

        if (result != null) {
            // Gives warning feedback on the field that failed.
            ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.FIELDWARNING, result);
        }
        
        return result;
    }

	/**
	 * The answer comes back through onRequestResponse with areCountries set to false.
	 */
	private void requestStatesForSelectedDropdown() {
		GeoAPIManager.instance().getStates(this, getCountryCodeFromSelectedDropdown());
	}

	/**
	 * Values are posted rather than set, so the observers run on the main thread. A null response
	 * posts an empty list, which still runs the observer: the state dropdown is hidden, or the
	 * country spinner is emptied.
	 */
	@Override
	public void onRequestResponse(List<GBGeoRegion> _response, boolean areCountries) {
		if(_response != null){
			if (areCountries) {
				mCountriesLiveData.postValue(_response);
			} else {
				// States are sorted by name on a copy, so the spinner order and the list order
				// stay identical.
				ArrayList<GBGeoRegion> states = new ArrayList<>(_response);
				Collections.sort(states, new GBGeoRegion.RegionNameComparator());
				mStatesLiveData.postValue(states);
			}
		}else{
			if (areCountries) {
				mCountriesLiveData.postValue(new ArrayList<>());
			} else {
				mStatesLiveData.postValue(new ArrayList<>());
			}
		}
	}

	/**
	 * Inside the checkout flow, the customer's default address is returned as ADDRESS_ID, flagged
	 * as shipping. The activity finishes in every case where it is still attached.
	 */
	@Override
	public void onRequestSuccess() {
		if (getActivity() != null) {
			if (getActivity() instanceof CommerceCheckoutCustomerActivity) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("ADDRESS_ID", GBAppUser.instance().getCustomer().getDefaultAddress());
				returnIntent.putExtra("IS_SHIPPING", true);
				getActivity().setResult(Activity.RESULT_OK, returnIntent);
			}

			getActivity().finish();
		}
	}

	@Override
	public void onRequestFailed(String _error) {
		Toast.makeText(getActivity(), _error, Toast.LENGTH_SHORT).show();
	}


	private void showIncorrectField(View incorrectField) {
		// Scrolls the field's top edge into view.
		mScrollView.smoothScrollTo(0, incorrectField.getTop());

		// Only text fields are given focus; dropdowns are only scrolled to.
		if (incorrectField instanceof GBProfileBasicField) {
			((GBProfileBasicField) incorrectField).getEditTextContainer().askFocus();
		}
	}

	/**
	 * The state guess is delayed. Clearing all pending callbacks means only the last call made
	 * within 500 ms runs. For example, typing five digits quickly causes one lookup 500 ms after
	 * the final keystroke. Some countries are guessed locally. The others are looked up remotely,
	 * but only when the country has regions. Both paths post their result to
	 * mAutoDetectedStateLiveData.
	 */
	private void autoDetectState(String zipcode) {

		// Created lazily on the main looper, so the delayed work runs on the UI thread.
		if(mHandler == null){
			mHandler = new Handler(Looper.getMainLooper());
		}
		
		// Remove every pending detection
		mHandler.removeCallbacksAndMessages(null);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String currentSelectedCountry = getCountryCodeFromSelectedDropdown();
				if (AddressStateGuesser.isLocallyDetected(currentSelectedCountry)) {
					String state = AddressStateGuesser.getState(getCountryCodeFromSelectedDropdown(), zipcode);
					mAutoDetectedStateLiveData.postValue(state);
				} else {
					GBGeoRegion correspondingCountry = ShippingUtils.INSTANCE.getGeoRegionFromCountryCode(mCountriesLiveData.getValue(),currentSelectedCountry);
					if(correspondingCountry != null && correspondingCountry.getNbRegions() > 0) {
						AddressStateGuesser.getShippingStateFromCountryZipcode(currentSelectedCountry, zipcode, new AddressStateGuesser.ShippingStateListener() {
							@Override
							public void onStateFound(String stateCode) {
								mAutoDetectedStateLiveData.postValue(stateCode);
							}
						});
					}
				}
			}
		}, 500L);
	}

	/**
	 * Ignores -1, and only changes the selection when it differs or nothing is selected yet, which
	 * avoids a needless re-selection.
	 */
	private void updateSelectedStateByIndex(int index){
		if(index != -1
				&& (mStateField.getSpinner().getSelectedItemPosition() != index || !mStateField.hasOptionSelected())){
			mStateField.getSpinner().setSelection(index);
		}
	}
}
