/*
 * Shows the signed-in customer's saved addresses as a radio list during checkout so one can be
 * picked for shipping or billing. Picking one hands ADDRESS_ID and IS_SHIPPING back to the host
 * activity as RESULT_OK and finishes it. onCreate restores the two state fields and builds the
 * style bundle once. onCreateView inflates the layout and wires the navbar scroll helper and
 * insets padding. onStart then rebuilds the list through refreshUI, or shows an empty state when
 * the customer has no address. Both add-address buttons open the add-address screen and disable
 * themselves until onResume turns them back on.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.commerce.core.users.profile.views.AbsShopRadioView;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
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
import com.obvizo.v2.core.users.data.AddressFormatter;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

public class CommerceCheckoutAddressesFragment extends CommerceCheckoutModalBaseFragment {

    /**
     * Sent back with the chosen address so the caller knows which role the pick fills. It is kept
     * across re-creation through the saved instance state.
     */
    private boolean isShipping;
    /**
     * Id of the address to show first and selected. It may be null or empty, in which case
     * refreshUI replaces it with the customer's default address.
     */
    private String currentSelectedAddressId;

    /**
     * Used when the framework re-creates the fragment. The two fields then get their values only
     * from the saved state read in onCreate.
     */
    public CommerceCheckoutAddressesFragment() {
        super();
    }

    /**
     * The values are kept in plain fields, not in an arguments bundle, so after re-creation they
     * survive only through onSaveInstanceState.
     */
    public CommerceCheckoutAddressesFragment(String sectionId, String addressId, boolean isShipping) {
        super(sectionId);
        this.currentSelectedAddressId = addressId;
        this.isShipping = isShipping;
    }

    private View mEmptyContainerView;
    private GBLinearLayout mAddressesContainer;
    private ObservableScrollView mScrollView;
    private ShopRadioGroupHandler mAddressesHandler;
    private GBButtonIcon mAddAddressButton;

    /**
     * Layout inflated in onCreateView; it holds the empty container, the scroll view and the
     * addresses container.
     */
    private static final int ID = R.layout.shop_profile_address_fragment;

    private UIParams mUIParams;

    /**
     * Style values read from the section's checkout design settings by generateUIParams.
     * formUIParams is passed on to the add-address screen so the form matches this list.
     */
    public static class UIParams {
        public int backgroundColor;
        public AbsShopRadioView.UIParams radioButtonUIParams;
        public ProfileCustomerAddAddressFragment.UIParams formUIParams;

        //Empty screen configs
        public String addAddressLabel;
        public GBSettingsFont emptyScreenTextFont;
        public int emptyScreenIconColor;

        public GBSettingsFont titleFont;
        public GBSettingsButton newAddressButton;
        /**
         * Filled from the same new-address button setting as newAddressButton, so the empty-state
         * button and the list-end button look alike.
         */
        public GBSettingsButton noAddressAddButton;
    }

    /**
     * Add address button click listener
     */
    private View.OnClickListener mAddAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity is null while the fragment is detached, and the add-address screen
            // needs it to start.
            if (getActivity() != null) {
                // Keeps repeated taps from starting the add-address screen more than once;
                // onResume enables the button again on return.
                v.setEnabled(false);
                ProfileActionScreenActivity
                        .startActivityAddAddress(getActivity(), mSectionId, mUIParams.formUIParams);
            }
        }
    };

    /////////////////////////////////////////////////////////////////////
    /////////////////////// LifeCycle methods ///////////////////////////
    /////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field values act as defaults, so a bundle without these keys keeps what
            // the constructor set.
            isShipping = savedInstanceState.getBoolean("CHECKOUT_ADDRESSES_IS_SHIPPING", isShipping);
            currentSelectedAddressId = savedInstanceState.getString("CHECKOUT_ADDRESSES_ADDRESS_ID", currentSelectedAddressId);
        }
        // Must run before onCreateView, which reads mUIParams for the background color and the
        // empty view. The null check inside makes repeat calls harmless.
        generateUIParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("CHECKOUT_ADDRESSES_IS_SHIPPING", isShipping);
        outState.putString("CHECKOUT_ADDRESSES_ADDRESS_ID", currentSelectedAddressId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mEmptyContainerView is set in onCreateView, so this relies on the view existing by
        // resume. The list button may never have been built when the customer has no addresses,
        // hence its null check.
        mEmptyContainerView.findViewById(R.id.empty_action_button).setEnabled(true);
        if (mAddAddressButton != null) {
            mAddAddressButton.setEnabled(true);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        // The top padding added below is the collapsed navbar height for this section, so content
        // starts below the bar.
        View rootView = inflater.inflate(ID, container, false);

        // Add collapsed navbar top padding
        rootView.setPadding(
                rootView.getPaddingLeft(),
                rootView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                rootView.getPaddingRight(),
                rootView.getPaddingBottom());
        rootView.setBackgroundColor(mUIParams.backgroundColor);

        mEmptyContainerView = rootView.findViewById(R.id.empty_container);

        mAddressesContainer = (GBLinearLayout) rootView.findViewById(R.id.profile_addresses_container);
        // The container follows the section's right-to-left setting when laying out its children.
        mAddressesContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

        mScrollView = (ObservableScrollView) rootView.findViewById(R.id.profile_addresses_scrollview);
        // With clipping off, the list can draw into the bottom padding set from the insets below
        // instead of being cut at it.
        mScrollView.setClipToPadding(false);

        // The navbar scroll helper is attached only when the host activity has a navbar; the
        // instanceof test also rules out a null activity.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            NavbarScrollHelper.Builder builder = new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView());
            builder
                    .setAnimThreshold(0)
                    .setScrollView(mScrollView)
                    .build();
        }

        initEmptyViewUI();

        // The observer is bound to the view lifecycle, so it stops with the view. Each insets
        // change recomputes the bottom inset and applies it as the scroll view's bottom padding.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), insetsInfoState -> {
            int navbarBottom = InsetsManager.INSTANCE.getInsetValue(mSectionId, false, false, false, false);
            mScrollView.setPadding(
                    mScrollView.getPaddingLeft(),
                    mScrollView.getPaddingTop(),
                    mScrollView.getPaddingRight(),
                    navbarBottom
            );
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so an address added in the add-address screen appears when the user
        // comes back.
        refreshUI();
    }

    private void generateUIParams() {
        // Builds the params only once per fragment instance.
        if (mUIParams == null) {
            mUIParams = new UIParams();

            /* Empty states */
            mUIParams.emptyScreenTextFont =
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The empty-state icon reuses the title font's color instead of a separate icon color
            // setting.
            mUIParams.emptyScreenIconColor =
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();

            mUIParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            //Main UI Params
            mUIParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));

            //Buttons configs
            mUIParams.newAddressButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // Same setting as newAddressButton just above.
            mUIParams.noAddressAddButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            //Labels
            mUIParams.addAddressLabel = Languages.getCommerceCheckoutAddAddress();

            //Radio creation UI Params
            mUIParams.radioButtonUIParams = new AbsShopRadioView.UIParams();
            // Colors, fonts and shape for each address radio; the delete icon color also comes
            // from the title font color.
            mUIParams.radioButtonUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.radioButtonUIParams.deleteIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
            mUIParams.radioButtonUIParams.shape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            //Form UI Params
            mUIParams.formUIParams = new ProfileCustomerAddAddressFragment.UIParams();
            // The form screen shares this list's background color, already combined with its
            // opacity.
            mUIParams.formUIParams.backgroundColor = mUIParams.backgroundColor;
            mUIParams.formUIParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mUIParams.formUIParams.crossButtonColor = mUIParams.titleFont.getColor();
            mUIParams.formUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The form's page title keeps the checkout title font but takes its size from the
            // global navbar title font.
            mUIParams.formUIParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());
            GBSettingsFont inputsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            GBSettingsFont labelsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // Form fields have no fill of their own. Label and border colors both come from the
            // checkout text font color.
            mUIParams.formUIParams.fieldBackgroundColor = Color.TRANSPARENT;
            mUIParams.formUIParams.fieldTextFont = inputsFont;
            mUIParams.formUIParams.fieldLabelColor = labelsFont.getColor();
            mUIParams.formUIParams.fieldBoderColor = labelsFont.getColor();
            mUIParams.formUIParams.isRTL = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        }
    }

    /**
     * Inits the empty view
     */
    private void initEmptyViewUI() {
        // Styles the empty state once per view creation: message text, tinted address icon, and an
        // add button that uses the same click listener as the list button.
        GBTextView emptyView = (GBTextView) mEmptyContainerView.findViewById(R.id.empty_textview);
        emptyView.setGBSettingsFont(mUIParams.emptyScreenTextFont);
        emptyView.setText(Languages.getShopProfileNoAddress());
        ImageView emptyIcon = (ImageView) mEmptyContainerView.findViewById(R.id.empty_icon_imageview);
        emptyIcon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_addresses_icon));
        emptyIcon.setColorFilter(mUIParams.emptyScreenIconColor);
        GBButtonIcon emptyAddBtn = (GBButtonIcon) mEmptyContainerView.findViewById(R.id.empty_action_button);
        emptyAddBtn.styleButtonWithLevel(1, mUIParams.noAddressAddButton);
        emptyAddBtn.setText(Languages.getCommerceCheckoutAddAddress());
        emptyAddBtn.setOnClickListener(mAddAddressClickListener);
    }

    /////////////////////////////////////////////////////////////////////
    /////////////////////// Refresh methods /////////////////////////////
    /////////////////////////////////////////////////////////////////////

    private void refreshUI() {
        // Null until onCreateView has run; refreshUI is called from onStart, which comes after
        // view creation.
        if (mAddressesContainer != null) {
            // Clears the old radios and button first, so repeated starts never stack duplicates.
            mAddressesContainer.removeAllViews();
            GBCustomer customer = GBAppUser.instance().getCustomer();
            // With no address only the empty view is shown, and no handler or list button is
            // built.
            if (!customer.hasAddress()) {
                showEmptyView();
            } else {
                // If no valid id was passed in or restored, the customer's default address becomes
                // the selected one.
                if (!Utils.isStringValid(currentSelectedAddressId)) {
                    currentSelectedAddressId = customer.getDefaultAddress();
                }
                // Order matters here. Radios are added first, then the selection is applied to the
                // handler that was just created, and the add button is appended last so it sits
                // below every address.
                refreshAddressUI(mUIParams.radioButtonUIParams);
                refreshSelectedAddresses();
                addAddAddressButton();
                hideEmptyView();
            }
        }
    }

    /**
     * Handles taps on address radios built in refreshAddressUI.
     */
    private ShopRadioGroupHandler.OnRadioClickListener addressClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {

        @Override
        public void onRadioClick(String addressId, View view) {
            // The caller receives the chosen address id and the shipping flag in the activity
            // result and then returns from this screen.
            Intent result = new Intent();
            result.putExtra("ADDRESS_ID", addressId);
            result.putExtra("IS_SHIPPING", isShipping);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }

        // Deletion is not handled in this screen; the callback does nothing.
        @Override
        public void onRadioDelete(String addressId, View view) {}
    };

    /**
     * Re-creates the handler and adds a radio view for each of the user addresses
     */
    private void refreshAddressUI(AbsShopRadioView.UIParams params) {
        // A new handler is made on each refresh, so it listens only to the radios built in this
        // pass.
        mAddressesHandler = new ShopRadioGroupHandler(addressClickListener, false);

        //Get addresses list
        GBCustomer customer = GBAppUser.instance().getCustomer();
        List<GBCustomerAddress> addresses = customer.getAllAddresses();

        //Sort addresses to display selected first
        List<GBCustomerAddress> sortedAddresses = new ArrayList<>();
        // Moves the selected address to the front and keeps the rest in their original order. For
        // example, with A, B, C and B selected, the result is B, A, C. If no id matches, or the id
        // is null, the order is unchanged. If several ids match, the last match ends up first.
        for (GBCustomerAddress address : addresses) {
            if (address.getId().equalsIgnoreCase(currentSelectedAddressId)) {
                sortedAddresses.add(0, address);
            } else {
                sortedAddresses.add(address);
            }
        }

        // Only the first radio gets a zero top margin; every later one is spaced from the one
        // above it.
        boolean isFirstRadio = true;
        for (GBCustomerAddress address : sortedAddresses) {
            addRadioView(params, mAddressesContainer, address, mAddressesHandler, isFirstRadio);
            isFirstRadio = false;
        }
    }

    /**
     * Utility for creating and adding a single radio view
     */
    private void addRadioView(AbsShopRadioView.UIParams params, ViewGroup addressesContainer, GBCustomerAddress address, ShopRadioGroupHandler handler, boolean isFirstRadio) {
        // A zero margin for the first row keeps the list flush with the top padding, and later
        // rows use the address margin dimension.
        int topMargin = isFirstRadio ? 0 : GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);
        //Add radio buttons for each address
        ShopRadioButtonContainer addressRadio = new ShopRadioButtonContainer(getContext());
        addressRadio.initUI(params);
        // The row shows the address text produced by AddressFormatter. The handler maps the row to
        // the address id that onRadioClick later receives.
        addressRadio.setContent(AddressFormatter.getFormattedAddress(address), null);
        handler.listenTo(addressRadio, address.getId());
        // The view is added before its params are read because adding it without params makes the
        // LinearLayout attach its own LinearLayout.LayoutParams. The cast below relies on that.
        addressesContainer.addView(addressRadio);
        //Set margin
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) addressRadio.getLayoutParams();
        lp.topMargin = topMargin;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        addressRadio.setLayoutParams(lp);
    }

    /**
     * Adds the button for adding an address and listens to the click
     */
    private void addAddAddressButton() {
        // A new button is built on each refresh; the field always points to the latest one so
        // onResume can re-enable it.
        mAddAddressButton = new GBButtonIcon(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button gets its own top margin dimension, separate from the margin between address
        // rows.
        int buttonTopMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_button_margin);
        lp.topMargin = buttonTopMargin;
        mAddAddressButton.setLayoutParams(lp);
        mAddAddressButton.styleButtonWithLevel(1, mUIParams.newAddressButton);
        mAddAddressButton.setText(Languages.getCommerceCheckoutAddAddress());
        mAddAddressButton.setOnClickListener(mAddAddressClickListener);
        mAddressesContainer.addView(mAddAddressButton);
    }

    /**
     * Relevant UI manipulation to show the empty view
     */
    private void showEmptyView() {
        // Filling the viewport lets the empty container stretch to the full screen height instead
        // of wrapping its content.
        mScrollView.setFillViewport(true);
        mEmptyContainerView.setVisibility(View.VISIBLE);
        mAddressesContainer.setVisibility(View.GONE);
    }

    /**
     * Relevant UI manipulation to hide the empty view
     */
    private void hideEmptyView() {
        // Turns viewport filling off again so the address list keeps its natural height and
        // scrolls.
        mScrollView.setFillViewport(false);
        mEmptyContainerView.setVisibility(View.GONE);
        mAddressesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Selects the radio of the current address
     */
    private void refreshSelectedAddresses() {
        // The handler is null until refreshAddressUI has run at least once.
        if (mAddressesHandler != null) {
            // Marks the radio whose id equals currentSelectedAddressId, which sorting has already
            // placed at the top.
            mAddressesHandler.setSelectedRadio(currentSelectedAddressId);
        }
    }
}
