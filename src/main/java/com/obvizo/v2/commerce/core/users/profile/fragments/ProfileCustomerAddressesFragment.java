/*
 * Shows the signed-in customer's saved addresses as a radio list with the default address first,
 * and lets the user pick a new default, delete entries or open the add-address screen. onCreate
 * builds the section's style values once and a Boolean LiveData for delete mode. onCreateView
 * inflates the layout, wires the navbar and insets, and adds a navbar button that flips that
 * LiveData, which is handed to every row. onStart calls refreshUI, which rebuilds the rows from
 * the current customer or shows the empty state. Radio taps and deletes go through
 * GBApiCommerceUserManager: success updates the selection or rebuilds the list, and failure shows
 * a toast.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.AbsShopRadioView;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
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
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

public class ProfileCustomerAddressesFragment extends ProfileCustomerDetailBaseFragment implements GBApiUserManager.GBApiUserListener {

    /**
     * Layout resource inflated in onCreateView.
     */
    private static final int ID = R.layout.shop_profile_address_fragment;
    private GBLinearLayout addressesContainer;
    private View emptyContainerView;
    private ObservableScrollView scrollView;
    private UIParams uiParams;
    /**
     * Recreated on every list rebuild and null until the first non-empty list is drawn;
     * refreshSelectedAddresses and the delete callbacks act on whichever instance is current.
     */
    private ShopRadioGroupHandler addressesHandler;
    /**
     * Delete-mode flag, false from onCreate on; the navbar button toggles it and each row receives
     * it through setDeleteModeOn.
     */
    private MutableLiveData<Boolean> isDeleteEnabledLiveData;
    /**
     * Created only when the host activity is a GBNavbarActivity; showEmptyView and hideEmptyView
     * switch its visibility with the list state.
     */
    private CommonNavbarButton mNavbarModifyButton;

    /**
     * Style values read once per section from the design settings and reused on every rebuild.
     */
    public static class UIParams {
        public AbsShopRadioView.UIParams radioButtonUIParams;
        public GBSettingsFont emptyScreenTextFont;
        public GBSettingsFont titleFont;
        public GBSettingsButton newAddressButton;
        public GBSettingsButton saveAddressButton;
        public GBSettingsButton noAddressAddButton;
        public int backgroundColor;
        public String addAddressLabel;
        public ProfileCustomerAddAddressFragment.UIParams formUIParams;
        public int emptyScreenIconColor;
    }

    /**
     * Stores the section id in the arguments bundle under "sectionId", reusing any bundle
     * createOrGetBundle already holds.
     */
    public static ProfileCustomerAddressesFragment newInstance(String sectionId) {
        final ProfileCustomerAddressesFragment fragment = new ProfileCustomerAddressesFragment();
        final Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to false before any view exists, because the navbar click handler unboxes getValue()
        // into a boolean.
        isDeleteEnabledLiveData = new MutableLiveData<>();
        isDeleteEnabledLiveData.setValue(false);
        // Runs before onCreateView, which reads uiParams.backgroundColor and the empty-state
        // fonts.
        generateUIParams();
    }

    @Override
    public void onResume() {
        // The add-address click listener disables the tapped button before opening the add screen,
        // so coming back re-enables the empty-state button. The list's own button is rebuilt in
        // onStart instead.
        super.onResume();
        ((GBButtonIcon) emptyContainerView.findViewById(R.id.empty_action_button)).setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(ID, container, false);

        //Add empty space for navbar
        view.setPadding(view.getPaddingLeft(),
                view.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                view.getPaddingRight(),
                view.getPaddingBottom());

        view.setBackgroundColor(uiParams.backgroundColor);
        emptyContainerView = view.findViewById(R.id.empty_container);

        addressesContainer = view.findViewById(R.id.profile_addresses_container);
        addressesContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));
        scrollView = view.findViewById(R.id.profile_addresses_scrollview);
        // Padding is kept as is here. The insets observer below replaces only the bottom value,
        // and clipToPadding false lets rows scroll under that padding.
        scrollView.setPadding(scrollView.getPaddingLeft(),
                scrollView.getPaddingTop(),
                scrollView.getPaddingRight(),
                scrollView.getPaddingBottom());
        scrollView.setClipToPadding(false);

        // Links navbar collapsing to this scroll view with an animation threshold of 0.
        if(getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder((((GBNavbarActivity)getActivity()).getNavbarView()))
                    .setAnimThreshold(0)
                    .setScrollView(scrollView)
                    .build();
        }

        if(getActivity() instanceof GBNavbarActivity) {
            String modifyTitle = Languages.getModify();
            GBSettingsFont navbarButtonsFont = NavbarSettings.getGbsettingsNavbarActionbuttonTitlefont();
            navbarButtonsFont.setColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId));
            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(), mSectionId, modifyTitle, navbarButtonsFont);
            mNavbarModifyButton.setPadding(0, 0, UiUtils.convertDpToPixel(5), 0);
            ((GBNavbarActivity) getActivity()).getNavbarView().addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current mode and stores its opposite. For example, false becomes
                    // true and the label changes to the Ok text; the next tap restores Modify.
                    final boolean isDeleteEnabled = isDeleteEnabledLiveData.getValue();
                    isDeleteEnabledLiveData.setValue(!isDeleteEnabled);
                    mNavbarModifyButton.getTitleTextView().setText(!isDeleteEnabled ? Languages.getOk() : Languages.getModify());
                }
            });
        }

        initEmptyViewUI();

        // Bound to the view lifecycle, so updates stop once the view is destroyed. Each
        // screen-state change sets the scroll view's bottom padding to the section's current inset
        // value.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                final int padding = InsetsManager.INSTANCE.getInsetValue(mSectionId);
                scrollView.setPadding(scrollView.getPaddingLeft(),
                        scrollView.getPaddingTop(),
                        scrollView.getPaddingRight(),
                        padding);
            }
        });

        return view;
    }

    /**
     * Repeat calls keep the first params, so styles are read from settings only once per fragment
     * instance.
     */
    private void generateUIParams() {
        if(uiParams != null) {
            return;
        }

        uiParams = new UIParams();

        //RadioViewUIParams
        AbsShopRadioView.UIParams addressRadioViewUIParams = new AbsShopRadioView.UIParams();
        addressRadioViewUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignAddressTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptionselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptioncolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionselectedradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        addressRadioViewUIParams.shape = DesignSettings.getGbsettingsSectionsDesignAddressShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

        uiParams.radioButtonUIParams = addressRadioViewUIParams;
        uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignAddressNoaddresstitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignAddressNoaddressiconcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignAddressSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.newAddressButton = DesignSettings.getGbsettingsSectionsDesignAddressAddbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.saveAddressButton = DesignSettings.getGbsettingsSectionsDesignAddressSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.noAddressAddButton = DesignSettings.getGbsettingsSectionsDesignAddressNoaddressaddbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.addAddressLabel = Languages.getProfileAddAdress();
        // List background is the configured color with the configured opacity applied through
        // addOpacity.
        uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE), DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
    }

    /**
     * Needs emptyContainerView and uiParams to be set, so it must run after both onCreate and the
     * findViewById calls in onCreateView.
     */
    private void initEmptyViewUI() {
        final GBTextView emptyTextView = emptyContainerView.findViewById(R.id.empty_textview);
        emptyTextView.setGBSettingsFont(uiParams.emptyScreenTextFont);
        emptyTextView.setText(Languages.getShopProfileNoAddress());

        final ImageView emptyImageView = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        emptyImageView.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_addresses_icon));
        emptyImageView.setColorFilter(uiParams.emptyScreenIconColor);

        final GBButtonIcon addAddressButtonEmpty = emptyContainerView.findViewById(R.id.empty_action_button);
        addAddressButtonEmpty.styleButtonWithLevel(1, uiParams.noAddressAddButton);
        addAddressButtonEmpty.setText(Languages.getProfileAddAdress());
        addAddressButtonEmpty.setOnClickListener(addAddressClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilding on every start shows addresses added in the add-address activity as soon as
        // the user returns.
        refreshUI();
    }

    /**
     * Disabling the tapped button blocks a second launch while the add screen opens; this is
     * shared by the empty-state button and the list's button.
     */
    private View.OnClickListener addAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(getActivity() != null) {
                ((GBButtonIcon) v).setEnabled(false);
                // Only starts when the fragment is attached to an activity.
                ProfileActionScreenActivity.startActivityAddAddress(getActivity(), mSectionId, uiParams.formUIParams);
            }
        }
    };

    /**
     * Returns early until onCreateView has found the container. It clears every row each time and
     * then draws either the empty state or the rows plus a trailing add button.
     */
    private void refreshUI() {
        if (addressesContainer == null) {
            return;
        }

        addressesContainer.removeAllViews();

        if (!GBAppUser.instance().getCustomer().hasAddress()) {
            showEmptyView();
        } else {
            // Rows must exist before refreshSelectedAddresses, because selection goes through the
            // handler that refreshAddressUI creates.
            refreshAddressUI(uiParams.radioButtonUIParams);
            refreshSelectedAddresses();
            // Appended after the rows so the add button sits at the bottom of the list.
            addAddAddressButton();
            hideEmptyView();
        }
    }

    private void refreshAddressUI(AbsShopRadioView.UIParams addressRadioViewUIParams) {

        // A fresh handler drops the registrations of rows removed by removeAllViews.
        addressesHandler = new ShopRadioGroupHandler(addressClickListener, true);

        List<GBCustomerAddress> copyList = new ArrayList<>();

        boolean isFirstItem = true;

        // The default address is listed first
        for(GBCustomerAddress address : GBAppUser.instance().getCustomer().getAllAddresses()) {
            // Ids are compared without case, and a match is moved to index 0. For example, with
            // [A, B, C] and default B, the copy becomes [B, A, C]; if several ids match, the last
            // one ends up first.
            if(address.getId().equalsIgnoreCase(GBAppUser.instance().getCustomer().getDefaultAddress())) {
                copyList.add(0, address);
                continue;
            }

            copyList.add(address);
        }

        for(GBCustomerAddress address : copyList) {
            // Only the first row drawn gets no top margin.
            addRadioView(addressRadioViewUIParams, addressesContainer, address, addressesHandler, isFirstItem);
            isFirstItem = false;
        }
    }

    /**
     * Builds one styled row showing the formatted address text and registers it with the handler
     * under the address id.
     */
    private void addRadioView(AbsShopRadioView.UIParams radioViewUIParams, ViewGroup viewGroup, GBCustomerAddress customerAddress, ShopRadioGroupHandler radioGroupHandler, boolean isFirstItem) {

        // Spacing goes between rows only: 0 for the first row and the profile_shop_address_margin
        // dimension for every later one.
        final int topMargin;
        if (isFirstItem) {
            topMargin = 0;
        } else {
            topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);
        }

        final ShopRadioButtonContainer radioView = new ShopRadioButtonContainer(getContext());
        radioView.initUI(radioViewUIParams);
        radioView.setContent(AddressFormatter.getFormattedAddress(customerAddress), null);
        // The handler reports this id to addressClickListener when the row is tapped or deleted.
        radioGroupHandler.listenTo(radioView, customerAddress.getId());

        // Layout params are read after addView, and the cast expects the container to supply
        // LinearLayout.LayoutParams. Changing them before the row is added would find none.
        viewGroup.addView(radioView);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        radioView.setLayoutParams(layoutParams);
        // Rows share the one LiveData, so a single navbar tap switches delete mode on every row at
        // once.
        radioView.setDeleteModeOn(isDeleteEnabledLiveData);
    }

    private void addAddAddressButton() {
        GBButtonIcon addAddressButton = new GBButtonIcon(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_button_margin);
        addAddressButton.setLayoutParams(layoutParams);
        addAddressButton.styleButtonWithLevel(1, uiParams.newAddressButton);
        // Falls back to the language string when the configured label is not a valid string.
        addAddressButton.setText(Utils.isStringValid(uiParams.addAddressLabel) ? uiParams.addAddressLabel : Languages.getProfileAddAdress());
        addAddressButton.setOnClickListener(addAddressClickListener);
        addressesContainer.addView(addAddressButton);
    }

    private void showEmptyView() {
        // fillViewport true lets the empty-state view stretch to the full scroll view height, and
        // the modify button is hidden since there is nothing to delete.
        scrollView.setFillViewport(true);
        mNavbarModifyButton.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.VISIBLE);
        addressesContainer.setVisibility(View.GONE);
    }

    private void hideEmptyView() {
        scrollView.setFillViewport(false);
        mNavbarModifyButton.setVisibility(View.VISIBLE);
        emptyContainerView.setVisibility(View.GONE);
        addressesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by every handler created in refreshAddressUI.
     */
    private ShopRadioGroupHandler.OnRadioClickListener addressClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {
        @Override
        public void onRadioClick(final String addressId, View view) {
            // The fragment itself is the listener, so success runs onRequestSuccess (reselect the
            // default) and failure shows a toast.
            GBApiCommerceUserManager.instance().doUpdateDefaultShippingAddress(view.getContext(), addressId, ProfileCustomerAddressesFragment.this);
        }

        @Override
        public void onRadioDelete(final String addressId, View view) {
            GBApiCommerceUserManager.instance().doDeleteAddress(view.getContext(), new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    // The row is removed first, then the whole list is rebuilt. If the last
                    // address was deleted, the rebuild shows the empty view.
                    addressesHandler.deleteRadioView(addressId);
                    refreshUI();
                }

                @Override
                public void onRequestFailed(String errorMessage) {
                    // The handler is told the delete failed for this id; the toast is shown only
                    // while the fragment is attached.
                    addressesHandler.failedDeleting(addressId);
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }, addressId, true);
        }
    };

    @Override
    public void onRequestSuccess() {
        // Selection follows the customer's stored default address rather than the tapped row.
        refreshSelectedAddresses();
    }

    @Override
    public void onRequestFailed(String error) {
        if(getActivity() != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing before the first non-empty list build creates a handler.
     */
    private void refreshSelectedAddresses() {
        if (addressesHandler != null) {
            addressesHandler.setSelectedRadio(GBAppUser.instance().getCustomer().getDefaultAddress());
        }
    }
}
