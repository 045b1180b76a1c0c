/*
 * Shows the signed-in customer's saved payment cards as a radio list in which the customer picks a
 * default card, deletes cards, or opens an add-card screen. onCreate resolves all styling into a
 * UIParams object and starts delete mode off. onCreateView then builds the view, wires the navbar
 * and insets, and asks GBApiCommerceUserManager to fetch the card list. refreshUI rebuilds the
 * list from the card sources on GBAppUser's customer data each time the fragment starts and after
 * a fetch or delete succeeds. A single LiveData flag, flipped by the navbar modify button, is
 * handed to every card view so they all switch delete mode together.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.AbsShopRadioView;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonCardContainer;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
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

public class ProfileCustomerCardsFragment extends ProfileCustomerDetailBaseFragment {

    /**
     * Layout inflated in onCreateView; it must contain the empty container, the cards container
     * and the observable scroll view looked up there.
     */
    private static final int ID = R.layout.shop_profile_cards_fragment;

    private GBLinearLayout cardsContainer;
    private View emptyContainerView;

    private UIParams uiParams;
    private ObservableScrollView scrollView;

    private ShopRadioGroupHandler cardsGroupHandler;
    /**
     * Shared by every card view through setDeleteModeOn, so one setValue flips all of them; it
     * starts at false in onCreate.
     */
    private MutableLiveData<Boolean> isDeleteEnabledLiveData;

    private CommonNavbarButton mNavbarModifyButton;

    /**
     * The section id rides in the arguments bundle, which the framework restores along with the
     * fragment.
     */
    public static ProfileCustomerCardsFragment newInstance(String sectionId) {
        ProfileCustomerCardsFragment frag = new ProfileCustomerCardsFragment();
        Bundle args = frag.createOrGetBundle();
        args.putString("sectionId", sectionId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The LiveData and uiParams are built here, before onCreateView, because onCreateView
        // reads uiParams.backgroundColor and the empty-view styling.
        super.onCreate(savedInstanceState);

        isDeleteEnabledLiveData = new MutableLiveData<>();
        isDeleteEnabledLiveData.setValue(false);

        generateDefaultUIParams();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The add-card listener disables the clicked button to block repeat taps, so the
        // empty-state button is turned back on when the screen returns; the list's own add button
        // is instead recreated by refreshUI in onStart.
        emptyContainerView.findViewById(R.id.empty_action_button).setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(ID, container, false);

        fragmentView.setBackgroundColor(uiParams.backgroundColor);

        emptyContainerView = fragmentView.findViewById(R.id.empty_container);

        cardsContainer = fragmentView.findViewById(R.id.profile_cards_container);
        cardsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

        scrollView = fragmentView.findViewById(R.id.profile_cards_scrollview);
        // With clipToPadding off, cards can scroll up under the navbar while the first card still
        // starts below it.
        scrollView.setClipToPadding(false);
        // Adds the collapsed navbar height to the existing top padding so the first card is not
        // hidden behind the navbar.
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), scrollView.getPaddingRight(), scrollView.getPaddingBottom());

        // The scroll helper links scroll movement to the navbar with a threshold of 0, and is
        // attached only when the host activity has a navbar.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder(((GBNavbarActivity)getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(scrollView)
                    .build();
        }

        initEmptyViewUI();

        // On success the list is rebuilt from the refreshed customer data; on failure the error
        // text is shown, but only if the fragment still has an activity.
        GBApiCommerceUserManager.instance().getCardsList(cardsContainer.getContext(), new GBApiUserManager.GBApiUserListener() {
            @Override
            public void onRequestSuccess() {
                refreshUI();
            }

            @Override
            public void onRequestFailed(String error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }
        }, true);

        if (getActivity() instanceof GBNavbarActivity) {
            String modifyLabel = Languages.getModify();

            GBSettingsFont navbarFont = NavbarSettings.getGbsettingsNavbarActionbuttonTitlefont();
            navbarFont.setColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId));

            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(),  mSectionId, modifyLabel, navbarFont);
            mNavbarModifyButton.setPadding(0, 0, UiUtils.convertDpToPixel(5.0f), 0);

            ((GBNavbarActivity) getActivity()).getNavbarView().addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles delete mode and the label together: when the flag is false it
                    // becomes true and the label reads Ok; tapping again sets it back to false and
                    // shows Modify.
                    Boolean deleteActive = isDeleteEnabledLiveData.getValue();

                    isDeleteEnabledLiveData.setValue(!deleteActive);

                    mNavbarModifyButton.getTitleTextView().setText(deleteActive ? Languages.getModify() : Languages.getOk());
                }
            });
        }

        // Keep the bottom of the list clear of the screen insets
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState state) {
                // Replaces only the bottom padding with the current inset value, leaving the
                // navbar-adjusted top padding set earlier intact.
                int insetsValue = InsetsManager.INSTANCE.getInsetValue(mSectionId);

                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(),
                        scrollView.getPaddingRight(), insetsValue);
            }
        });

        return fragmentView;
    }

    /**
     * Styles the state shown when there are no cards: message text, tinted icon, and a level-2
     * button that opens the same add-card screen as the list's button.
     */
    private void initEmptyViewUI() {
        final GBTextView tv = emptyContainerView.findViewById(R.id.empty_textview);
        tv.setGBSettingsFont(uiParams.emptyScreenTextFont);
        tv.setText(Languages.getProfileNoCard());

        final ImageView iv = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        iv.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_cards_icon));
        iv.setColorFilter(uiParams.emptyScreenIconColor);

        final GBButtonIcon addCardButton = emptyContainerView.findViewById(R.id.empty_action_button);
        addCardButton.styleButtonWithLevel(2, uiParams.noCardButtonSettings);
        addCardButton.setText(Languages.getProfileAddCard());
        addCardButton.setOnClickListener(addCardClickListener);
    }

    @Override
    public void onStart() {
        // Rebuilds the list on every start, so cards added or removed on another screen show up
        // when the user comes back.
        refreshUI();

        super.onStart();
    }

    private void generateDefaultUIParams() {
        // Runs once per fragment instance; later calls keep the already resolved values.
        if (uiParams == null) {
            uiParams = new UIParams();

            DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE_PROFILE;

            AbsShopRadioView.UIParams radioUIParams = new AbsShopRadioView.UIParams();
            radioUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCardsTextfont(mSectionId, designType);
            radioUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCardsTextoptionselectedcolor(mSectionId, designType);
            radioUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptioncolor(mSectionId, designType);
            // The list background color is mixed with the configured opacity; the same value is
            // reused as the fragment background further down.
            radioUIParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, designType), DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundopacity(mSectionId, designType));
            radioUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionselectedbackgroundcolor(mSectionId, designType);
            radioUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionbordercolor(mSectionId, designType);
            radioUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionradiocolor(mSectionId, designType);
            radioUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCardsOptionselectedradiocolor(mSectionId, designType);

            radioUIParams.shape = DesignSettings.getGbsettingsSectionsDesignCardsShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            uiParams.radioButtonUIParams = radioUIParams;

            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCardsNocardtitlefont(mSectionId, designType);
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCardsNocardiconcolor(mSectionId, designType);
            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCardsSubtitlefont(mSectionId, designType);

            uiParams.addCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsAddbutton(mSectionId, designType);
            uiParams.saveCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsSavebutton(mSectionId, designType);
            uiParams.noCardButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsNocardsaddbutton(mSectionId, designType);

            uiParams.addCardLabel = Languages.getProfileAddCard();

            uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, designType), DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundopacity(mSectionId, designType));
        }
    }

    /**
     * Skips the rebuild when the view is not created yet or the activity is gone or finishing,
     * since callbacks from network requests can arrive after that.
     */
    private void refreshUI() {
        if (cardsContainer == null || getActivity() == null || getActivity().isFinishing())
            return;

        // Clears all child views first, so each call rebuilds the cards and the trailing add
        // button from scratch instead of appending duplicates.
        cardsContainer.removeAllViews();

        GBCustomerStripeData customerStripeData = GBAppUser.instance().getCustomer().getStripeData();
        // A missing customer data object, a null source list and an empty list all lead to the
        // empty state.
        if (customerStripeData == null || customerStripeData.getSources() == null || customerStripeData.getSources().isEmpty()) {
            showEmptyView();
        } else {
            // Order matters: the card views must exist in the group handler before the default
            // card can be selected, and the add button goes last so it sits below the cards.
            addCardInfosViews(uiParams.radioButtonUIParams);
            refreshSelectedCard();
            addAddCardButton();

            hideEmptyView();
        }
    }

    private void addCardInfosViews(AbsShopRadioView.UIParams radioUIParams) {
        // A new handler is made on every rebuild, replacing the one tied to views that
        // removeAllViews just detached.
        cardsGroupHandler = new ShopRadioGroupHandler(cardRadioClickListener, true);

        List<GBCustomerSource> sources = GBAppUser.instance().getCustomer().getStripeData().getSources();

        if (sources == null || sources.size() <= 0) {
            mNavbarModifyButton.setVisibility(View.GONE);

            return;
        }

        // The first card gets no top margin
        boolean isFirst = true;

        for (GBCustomerSource source : sources) {
            // The flag makes the first card flush with the top while later ones get a gap; for
            // three cards the top margins are 0, m, m, where m is profile_shop_address_margin.
            addRadioView(radioUIParams, cardsContainer, source, cardsGroupHandler, isFirst);

            isFirst = false;
        }

        mNavbarModifyButton.setVisibility(View.VISIBLE);
    }

    private void addRadioView(AbsShopRadioView.UIParams radioUIParams, ViewGroup container, GBCustomerSource source, ShopRadioGroupHandler radioGroupHandler, boolean isFirst) {
        int margin = isFirst ? 0 : GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);

        // A source without card details still gets a view and joins the radio group under its id,
        // but setContent is skipped.
        ShopRadioButtonCardContainer radioSourceView = new ShopRadioButtonCardContainer(getContext());
        radioSourceView.initUI(radioUIParams);
        if (source.getCard() != null) {
            radioSourceView.setContent(source.getCard(), source.getId());
        }

        // Registering the view under the source id lets the handler select and delete it by that
        // same id.
        radioGroupHandler.listenTo(radioSourceView, source.getId());

        container.addView(radioSourceView);

        // The layout params are read after addView, since the container assigns its LinearLayout
        // params at that point; they are then adjusted and set back.
        LinearLayout.LayoutParams radioLayoutParams = (LinearLayout.LayoutParams) radioSourceView.getLayoutParams();
        radioLayoutParams.topMargin = margin;
        radioLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        radioLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        radioSourceView.setLayoutParams(radioLayoutParams);

        radioSourceView.setDeleteModeOn(isDeleteEnabledLiveData);
    }

    /**
     * Level-1 styled button added as the last child of the cards container, spaced from the cards
     * by profile_shop_cards_button_margin.
     */
    private void addAddCardButton() {
        GBButtonIcon addCardButton = new GBButtonIcon(getActivity());

        LinearLayout.LayoutParams addAddressButtonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addAddressButtonLayoutParams.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_cards_button_margin);

        addCardButton.setLayoutParams(addAddressButtonLayoutParams);
        addCardButton.styleButtonWithLevel(1, uiParams.addCardButtonSettings);
        addCardButton.setText(Languages.getProfileAddCard());
        addCardButton.setOnClickListener(addCardClickListener);

        cardsContainer.addView(addCardButton);
    }

    private void showEmptyView() {
        // Fill-viewport is on only for the empty state, so the empty layout can stretch to the
        // full scroll height; with cards shown the content keeps its natural height.
        scrollView.setFillViewport(true);

        // The modify button is hidden while there are no cards, because there is nothing to
        // delete.
        mNavbarModifyButton.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.VISIBLE);
        cardsContainer.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        scrollView.setFillViewport(false);

        mNavbarModifyButton.setVisibility(View.VISIBLE);
        emptyContainerView.setVisibility(View.GONE);
        cardsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Marks as checked the card whose id matches the customer's default source; it is called right
     * after the card views are built.
     */
    private void refreshSelectedCard() {
        if (cardsGroupHandler != null) {
            GBCustomerStripeData customerStripeData = GBAppUser.instance().getCustomer().getStripeData();

            String selectedRadioViewId = customerStripeData.getDefaultSource();
            cardsGroupHandler.setSelectedRadio(selectedRadioViewId);
        }
    }

    /**
     * Styling and label values resolved once per fragment by generateDefaultUIParams and read
     * while building the empty state, the card views and the add buttons.
     */
    public static class UIParams {
        public GBSettingsFont emptyScreenTextFont;
        public int emptyScreenIconColor;

        public GBSettingsFont titleFont;

        public GBSettingsButton addCardButtonSettings;
        public GBSettingsButton saveCardButtonSettings;
        public GBSettingsButton noCardButtonSettings;

        public AbsShopRadioView.UIParams radioButtonUIParams;
        /**
         * Passed unchanged to the add-card screen when it is opened.
         */
        public ProfileCustomerAddCardFragment.UIParams formUIParams;

        public String addCardLabel;

        public int backgroundColor;
    }

    private View.OnClickListener addCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                // Disabling the tapped view stops a second tap from launching another add-card
                // screen.
                v.setEnabled(false);
                FragmentActivity activity = getActivity();
                ProfileActionScreenActivity.startActivity(activity, ProfileActionScreenActivity.ProfileActionScreenType.ADD_CARD, mSectionId, uiParams.formUIParams);
            }
        }
    };


    private ShopRadioGroupHandler.OnRadioClickListener cardRadioClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {
        @Override
        public void onRadioClick(final String id, final View v) {
            // The checked card changes only after the server confirms the new default; on failure
            // the error text is shown.
            GBApiCommerceUserManager.instance().doSetDefaultCard(v.getContext(), new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    cardsGroupHandler.setSelectedRadio(id);
                }

                @Override
                public void onRequestFailed(String error) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, id);
        }

        @Override
        public void onRadioDelete(final String id, final View v) {
            GBApiCommerceUserManager.instance().doDeleteCard(v.getContext(), new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    // On success the handler drops its view for that id and the list is rebuilt
                    // from customer data, which switches to the empty state if that was the last
                    // card.
                    cardsGroupHandler.deleteRadioView(id);
                    refreshUI();
                }

                @Override
                public void onRequestFailed(String error) {
                    // Lets the handler bring the card view back from its pending-delete state
                    // before the error text is shown.
                    cardsGroupHandler.failedDeleting(id);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, id);
        }
    };

}
