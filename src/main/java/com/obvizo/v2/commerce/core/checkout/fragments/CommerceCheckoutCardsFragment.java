/*
 * Shows the customer's saved payment cards as a radio list during checkout and hands the chosen
 * card's source id back to the hosting activity. onCreateView requests the card list from the
 * commerce user manager and rebuilds the list when it succeeds; onStart rebuilds it again from the
 * customer data held by GBAppUser. refreshUI builds either one radio per source plus an add-card
 * button, or the empty view. Picking a card sets RESULT_OK with a SOURCE_ID extra and finishes the
 * activity. Either add-card button disables itself and opens the add-card screen, and onResume
 * turns it back on.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddCardFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerCardsFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;
import com.obvizo.v2.commerce.core.users.profile.views.AbsShopRadioView;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonCardContainer;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.obvizo.v2.core.users.data.GBCustomerStripeData;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.List;

public class CommerceCheckoutCardsFragment extends ProfileCustomerDetailBaseFragment
{
	private static final String TAG = ProfileCustomerCardsFragment.class.getSimpleName();
	private static final int ID = R.layout.shop_profile_cards_fragment;

	private GBLinearLayout cardsContainer;
	private View emptyContainerView;
	private ObservableScrollView scrollView;
	private GBButtonIcon addCardButton;

	private ShopRadioGroupHandler cardsGroupHandler;

	private UIParams uiParams;

	/**
	 * Source id shown as selected; it comes from the arguments or saved state, and refreshUI sets
	 * it to the customer's default source when it is not a valid string.
	 */
	private String currentSelectedSourceId;

	public CommerceCheckoutCardsFragment()
	{
	}

	/**
	 * The selected id is stored under the same key that recoverBundle and onSaveInstanceState use;
	 * createOrGetBundle reuses any existing arguments, so keys already set are kept.
	 */
	public static CommerceCheckoutCardsFragment newInstance(String sectionId,String currentSelectedSourceId)
	{
		CommerceCheckoutCardsFragment frag = new CommerceCheckoutCardsFragment();

		Bundle bundle = frag.createOrGetBundle();
		bundle.putString("sectionId", sectionId);

		bundle.putString("currentSelectedSourceId", currentSelectedSourceId);


		frag.setArguments(bundle);

		return frag;
	}

	@Override
	protected void recoverBundle(Bundle b) {
		// The base class handles its own keys first; a null bundle leaves the selection unchanged.
		super.recoverBundle(b);
		if(b != null) {

			currentSelectedSourceId = b.getString("currentSelectedSourceId");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// On first creation savedInstanceState is null, so this leaves the field as it is; after
		// recreation it restores the selection written in onSaveInstanceState.
		recoverBundle(savedInstanceState);
		super.onCreate(savedInstanceState);

		// Must run before onCreateView, which reads uiParams for the background colour and the
		// empty view; the null check inside builds it only once.
		generateDefaultUIParams();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current selection, including a default filled in by refreshUI, so a recreated
		// fragment marks the same card.
		outState.putString("currentSelectedSourceId", currentSelectedSourceId);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		//on reactive le bouton du empty layout
		emptyContainerView.findViewById(R.id.empty_action_button).setEnabled(true);
		// addCardButton stays null until refreshUI finds at least one card, hence the check; both
		// buttons were disabled by addCardClickListener before the add-card screen opened.
		if(addCardButton != null) {
			addCardButton.setEnabled(true);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(ID, container, false);

		//background
		v.setBackgroundColor(uiParams.backgroundColor);

		emptyContainerView = v.findViewById(R.id.empty_container);
		cardsContainer = (GBLinearLayout)v.findViewById(R.id.profile_cards_container);
		cardsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));
		scrollView = (ObservableScrollView)v.findViewById(R.id.profile_cards_scrollview);
		scrollView.setClipToPadding(false);
		// Adds the collapsed navbar height to the top padding, and clipToPadding(false) above lets
		// content scroll under the navbar while the first card starts below it.
		scrollView.setPadding(scrollView.getPaddingLeft(),
				scrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
				scrollView.getPaddingRight(),
				scrollView.getPaddingBottom());

		if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
			new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
					.setAnimThreshold(0)
					.setScrollView(scrollView)
					.build();
		}
		initEmptyViewUI();

		// The bottom padding follows the inset for this section each time the screen state
		// changes; observing with the view lifecycle owner stops updates when the view is
		// destroyed.
		InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), screenState -> {
			int inset = InsetsManager.INSTANCE.getInsetValue(mSectionId, false, false, false, false);
			scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), inset);
		});
		// Success only triggers refreshUI, which reads the sources from GBAppUser; failure shows
		// the message only while the fragment is attached to an activity.
		GBApiCommerceUserManager.instance().getCardsList(cardsContainer.getContext(), new GBApiUserManager.GBApiUserListener()
		{
			@Override
			public void onRequestSuccess()
			{
				refreshUI();
			}

			@Override
			public void onRequestFailed(String msg)
			{
				if(getActivity()!= null)
				{
					Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
				}
			}
		},true);

		return v;
	}

	/**
	 * The empty state uses level 2 button styling with noCardButtonSettings and shares
	 * addCardClickListener with the button shown under the card list.
	 */
	private void initEmptyViewUI()
	{
		GBTextView textview = ((GBTextView)emptyContainerView.findViewById(R.id.empty_textview));
		textview.setGBSettingsFont(uiParams.emptyScreenTextFont);
		textview.setText(Languages.getProfileNoCard());

		ImageView iconview = ((ImageView)emptyContainerView.findViewById(R.id.empty_icon_imageview));
		iconview.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_cards_icon));
		iconview.setColorFilter(uiParams.emptyScreenIconColor);

		GBButtonIcon button = (GBButtonIcon)emptyContainerView.findViewById(R.id.empty_action_button);
		button.styleButtonWithLevel(2, uiParams.noCardButtonSettings);
		button.setText(Languages.getCommerceCheckoutAddCard());
		button.setOnClickListener(addCardClickListener);
	}

	@Override
	public void onStart()
	{
		// Rebuilding on every start means a card added on the add-card screen appears when the
		// user returns, even before the network request completes.
		refreshUI();
		super.onStart();
	}

	/**
	 * The new-card, save, add and no-card button settings all read the same new-card button design
	 * setting.
	 */
	private void generateDefaultUIParams()
	{

		if(uiParams == null)
		{
			uiParams = new UIParams();

			uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
			uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
					DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));

			uiParams.newCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.saveCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.addCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.noCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);


			uiParams.addCardLabel = Languages.getCommerceCheckoutAddCard();

			uiParams.radioButtonUIParams = new AbsShopRadioView.UIParams();
			uiParams.radioButtonUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.radioButtonUIParams.deleteIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
			uiParams.radioButtonUIParams.shape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

			uiParams.formUIParams = new ProfileCustomerAddCardFragment.UIParams();
			uiParams.formUIParams.backgroundColor = uiParams.backgroundColor;
			uiParams.formUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			// Sets the size on the font object returned above, so the add-card page title matches
			// the navbar title size.
			uiParams.formUIParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());
			uiParams.formUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
			uiParams.formUIParams.infosFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).resetLineHeight();
			uiParams.formUIParams.saveButtonSettings = uiParams.saveCardButtonSettings;
		}
	}

	/**
	 * Skips work when the view is not created yet or the activity is gone or finishing. Example:
	 * sources [A, B] with no selection and default B give radio A with no top margin, radio B with
	 * a margin, then the add button, with B selected; null or empty sources show the empty view
	 * instead.
	 */
	private void refreshUI()
	{
		if(cardsContainer != null && getActivity() != null && !getActivity().isFinishing())
		{
			// Clearing first keeps repeated calls from onStart and from the request callback from
			// adding duplicate rows.
			cardsContainer.removeAllViews();

			final GBCustomerStripeData customerStripeData = GBAppUser.instance().getCustomer().getStripeData();

			if(customerStripeData != null && customerStripeData.getSources() != null && !customerStripeData.getSources().isEmpty())
			{
				// A selection passed in by the caller wins; the default source is used only when
				// no valid id is held.
				if(!Utils.isStringValid(currentSelectedSourceId)) {
					currentSelectedSourceId = customerStripeData.getDefaultSource();
				}
				addCardInfosViews(uiParams.radioButtonUIParams);
				// Runs after addCardInfosViews because the group handler and its registered radios
				// must exist before a selection can be set.
				refreshSelectedCard();
				addAddCardButton();
				hideEmptyView();
			}
			else
			{
				showEmptyView();
			}
		}
	}

	/**
	 * Creates a new group handler on each rebuild, replacing the previous one. Inside this method
	 * uiParams is the radio parameter, which hides the field of the same name.
	 */
	private void addCardInfosViews(AbsShopRadioView.UIParams uiParams)
	{
		boolean first = true;
		cardsGroupHandler = new ShopRadioGroupHandler(cardRadioClickListener, false);

		List<GBCustomerSource> cards = GBAppUser.instance().getCustomer().getStripeData().getSources();

		if(cards != null && cards.size() > 0)
		{
			for(GBCustomerSource card : cards)
			{
				addRadioView(uiParams, cardsContainer, card, cardsGroupHandler, first);

				first = false;
			}
		}
	}

	private void addRadioView(AbsShopRadioView.UIParams uiParams, ViewGroup parent, GBCustomerSource card, ShopRadioGroupHandler groupHandler, boolean isFirst)
	{
		// Only the first row has no top margin, so spacing appears only between cards.
		int topMargin = isFirst ? 0 : GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);

		ShopRadioButtonCardContainer radioView = new ShopRadioButtonCardContainer(getContext());
		radioView.initUI(uiParams);
		radioView.setAllowCoBrandedCardsChange(false);
		// A source without card details still gets a radio registered under its id, just without
		// content.
		if(card.getCard() != null) {
			radioView.setContent(card.getCard(), card.getId());
		}
		groupHandler.listenTo(radioView, card.getId());

		parent.addView(radioView);

		// The layout params are read after addView, because the parent supplies them when the view
		// is added.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)radioView.getLayoutParams();
		params.topMargin = topMargin;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		radioView.setLayoutParams(params);
	}

	/**
	 * The button goes at the end of the container, after the radios; keeping it in a field lets
	 * onResume re-enable it.
	 */
	private void addAddCardButton()
	{
		addCardButton = new GBButtonIcon(getActivity());

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Resources resources = GBApplication.getAppResources();

		buttonParams.topMargin = resources.getDimensionPixelOffset(R.dimen.profile_shop_cards_button_margin);

		addCardButton.setLayoutParams(buttonParams);
		addCardButton.setMinimumHeight(resources.getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_lvl1_min_height));
		addCardButton.setMinimumWidth(resources.getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_lvl1_min_width));
		addCardButton.styleButtonWithLevel(1, uiParams.addCardButtonSettings);
		addCardButton.setText(Languages.getCommerceCheckoutAddCard());
		addCardButton.setOnClickListener(addCardClickListener);

		cardsContainer.addView(addCardButton);
	}


	private void showEmptyView()
	{
		// Fill-viewport makes the empty view take the full scroll height; hideEmptyView turns it
		// off again for the card list.
		scrollView.setFillViewport(true);
		emptyContainerView.setVisibility(View.VISIBLE);
		cardsContainer.setVisibility(View.GONE);
	}

	private void hideEmptyView()
	{
		scrollView.setFillViewport(false);
		emptyContainerView.setVisibility(View.GONE);
		cardsContainer.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener addCardClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Disabling the clicked button blocks a second launch until onResume re-enables it;
			// the add-card screen gets the form styling built in generateDefaultUIParams.
			if(getActivity() != null)
			{
				//on desactive le bouton
				v.setEnabled(false);

				ProfileActionScreenActivity.startActivity(getActivity(), ProfileActionScreenActivity.ProfileActionScreenType.ADD_CARD, mSectionId, uiParams.formUIParams);
			}
		}
	};

	private ShopRadioGroupHandler.OnRadioClickListener cardRadioClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {
		@Override
		public void onRadioClick(String sourceId, View clickedView)
		{
			// Choosing a card ends this screen straight away, returning the source id under
			// SOURCE_ID with RESULT_OK.
			Intent i = new Intent();
			i.putExtra("SOURCE_ID", sourceId);
			getActivity().setResult(Activity.RESULT_OK, i);
			getActivity().finish();
		}

		@Override
		public void onRadioDelete(String sourceId, View clickedView)
		{
			//nothing
		}
	};

	private void refreshSelectedCard()
	{
		if(cardsGroupHandler != null)
		{
			cardsGroupHandler.setSelectedRadio(currentSelectedSourceId);
		}
	}

	/**
	 * Style values resolved once per fragment from the section's design settings; formUIParams is
	 * passed on to the add-card screen.
	 */
	public static class UIParams
	{
		public int backgroundColor;
		public int emptyScreenIconColor;
		public GBSettingsFont emptyScreenTextFont;
		public GBSettingsFont titleFont;
		public AbsShopRadioView.UIParams radioButtonUIParams;
		public GBSettingsButton newCardButtonSettings;
		public GBSettingsButton noCardButtonSettings;
		public GBSettingsButton addCardButtonSettings;
		public GBSettingsButton saveCardButtonSettings;
		public ProfileCustomerAddCardFragment.UIParams formUIParams;
		public String addCardLabel;
	}
}
