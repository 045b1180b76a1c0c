/*
 * Builds the customer profile screen of a commerce section: a header banner followed by a vertical
 * list of action buttons, placed inside the content area of the navbar base fragment. onCreateView
 * picks one of two banners from the loyalty_program_enabled flag of the current commerce infos:
 * name and avatar, or loyalty greeting and points. It then caches design colours and fonts in
 * fields, builds the buttons from them and hooks the scroll view to the navbar. A ProfileViewModel
 * scoped to the activity pushes loyalty state into the banner. onResume refreshes the customer
 * name or greeting and asks for fresh points. Each button carries its ButtonType as a view tag,
 * and one shared click listener dispatches on it to detail activities, a mail intent or a logout
 * confirmation.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.viewmodel.ProfileViewModel;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButton;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.v1.profile.fragments.ProfileListClassicFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

/**
 * Profile fragment for commerce sections; every design lookup below is keyed on mSectionId, which
 * the base class recovers from the arguments bundle.
 */
public class ProfileListCustomerFragment extends SimpleNavbarFragment {

    /**
     * Views of the name and avatar banner, styled only by initProfile and filled only by the
     * non-loyalty branch of refreshUI.
     */
    private GBTextView nameView;
    private GBTextView helloView;
    private GBTextView avatarView;

    /**
     * Views of the loyalty banner, styled by initLoyaltyProfile and filled by refreshUI and the
     * ProfileUiState observer.
     */
    private GBTextView helloLoyaltyView;
    private GBTextView loyaltyPoints;
    private GBTextView loyaltyPointsInfo;
    private GBLinearLayout loayltyBannerContainer;

    /**
     * Button styling read once in onCreateView; createButton reads these fields, so they must be
     * set before addButtons runs.
     */
    private GBSettingsFont mButtonFont;
    private int mActionButtonColor;
    private int mActionButtonBackgroundColor;
    private GBSettingsGradient mActionButtonBackgroundGradient;
    /**
     * List background colour with the list opacity already applied, used behind every button
     * except LOGOUT.
     */
    private int mButtonBackgroundColor;

    private ObservableScrollView mObservableScrollView;
    private LinearLayout mProfileContainer;
    private ProfileViewModel profileViewModel;

    private static final String TAG = ProfileListClassicFragment.class.getSimpleName();
    private static final int ID = R.layout.profile_list_customer;
    /**
     * Kept so refreshCardsButtonVisibility can show or hide the cards button once payment services
     * are known; assigned only when addButtons builds the CARDS button.
     */
    private GBButtonIcon mCardsButton;

    public ProfileListCustomerFragment() {
        recoverBundle(this.getArguments());
    }

    /**
     * Factory method
     *
     * @return A new instance of fragment.
     */
    @NotNull
    public static ProfileListCustomerFragment newInstance(@NotNull String sectionId) {
        ProfileListCustomerFragment fragment = new ProfileListCustomerFragment();
        // Stores the section id that mSectionId is later recovered from; every Settings and
        // DesignSettings call in this fragment depends on it.
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class builds the navbar wrapper and v is what gets returned. Because
        // attachToRoot is true, inflate returns getContentView() itself rather than the layout
        // root, so the lookups below search the whole content view.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View profileView = inflater.inflate(ID, getContentView(), true);

        // Reference the fragment views
        nameView = profileView.findViewById(R.id.profile_name);
        helloView = profileView.findViewById(R.id.profile_hello);
        avatarView = profileView.findViewById(R.id.profile_avatar);
        //Loyalty header
        helloLoyaltyView = profileView.findViewById(R.id.profile_loyalty_hello);
        loyaltyPoints = profileView.findViewById(R.id.profile_loyalty_points);
        loyaltyPointsInfo = profileView.findViewById(R.id.profile_loyalty_points_info);
        loayltyBannerContainer = profileView.findViewById(R.id.profile_loyalty_banner_container);
        //Handle banner layout directionality for right to left languages
        loayltyBannerContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));
        // Exactly one banner is initialised. The commerce infos LiveData value is dereferenced
        // directly, so it must already be loaded when the view is created.
        if (CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
            initLoyaltyProfile();
        }
        else {
            initProfile(profileView);
        }

        DesignSettings.DesignType designElt = DesignSettings.DesignType.COMMERCE_PROFILE;
        //Retrieve and store style  attributes
        mActionButtonColor = DesignSettings.getGbsettingsSectionsDesignActionbuttoncolor(mSectionId, designElt);
        mActionButtonBackgroundColor = DesignSettings.getGbsettingsSectionsDesignActionButtonbackgroundcolor(mSectionId, designElt);
        mActionButtonBackgroundGradient = DesignSettings.getGbsettingsSectionsDesignActionbuttonbackgroundcolorgradient(mSectionId, designElt);
        // addOpacity merges the list background colour with the separate list opacity setting into
        // the single colour used behind ordinary buttons.
        mButtonBackgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, designElt), DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId, designElt));
        mButtonFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, designElt);

        //Add buttons to the fragment container
        addButtons((LinearLayout) profileView.findViewById(R.id.profile_buttons_container));
        // Runs after addButtons because the payment observer touches mCardsButton, which
        // addButtons assigns.
        refreshCardsButtonVisibility();

        mObservableScrollView = profileView.findViewById(R.id.profile_scroll_view);
        // Lets scrolled content draw inside the scroll view's padding area instead of being
        // clipped at its edge.
        mObservableScrollView.setClipToPadding(false);

        attachNavbarToScroll(mObservableScrollView);

        // Get the content view
        mProfileContainer = profileView.findViewById(R.id.profile_container);

        // Scoped to the activity, so the same ViewModel instance outlives this fragment's view.
        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // which avoids stale views being updated.
        profileViewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        profileViewModel.getProfileUiState().observe(getViewLifecycleOwner(), new Observer<ProfileViewModel.ProfileUiState>() {
            @Override
            public void onChanged(ProfileViewModel.ProfileUiState profileUiState) {
                if (profileUiState != null) {
                    if (CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
                        // The points line is written only when the loyalty program is enabled; the
                        // info line below is written for any non-null state.
                        int currentPoints = profileUiState.getLoyaltyPoints();
                        loyaltyPoints.setText(Languages.getCommerceProfileLoyaltyPoints(Integer.toString(currentPoints), profileUiState.getLoyaltyInfo().getPointsLabel()));
                    }
                    // Example: 100 required points and 70 current give 30 missing, shown as the
                    // points-needed text; with 100 or more current points, the
                    // coupon-on-next-order text is shown instead.
                    if (profileUiState.getLoyaltyPoints() < profileUiState.getLoyaltyInfo().getRequiredPoints()) {
                        int requiredPoints = profileUiState.getLoyaltyInfo().getRequiredPoints();
                        int currentPoints = profileUiState.getLoyaltyPoints();
                        int missingPoints = requiredPoints - currentPoints;
                        loyaltyPointsInfo.setText(Languages.getCommerceProfileLoyaltyPointsNeeded(Integer.toString(missingPoints), profileUiState.getLoyaltyInfo().getPointsLabel()));
                    } else {
                        loyaltyPointsInfo.setText(Languages.getCommerceProfileLoyaltyCouponNextOrder());
                    }
                }
            }
        });
        return v;
    }

    /**
     * Styles the plain banner: banner font for the name, greeting and avatar, the banner
     * background colour and an avatar with its own colour and background.
     */
    private void initProfile(View profileView) {
        DesignSettings.DesignType designElt = DesignSettings.DesignType.COMMERCE_PROFILE;
        //Initialize UI elements using style attributes
        GBSettingsFont bannerFont = DesignSettings.getGbsettingsSectionsDesignBannerfont(mSectionId, designElt);
        nameView.setGBSettingsFont(bannerFont);
        helloView.setGBSettingsFont(bannerFont);
        helloView.setTextSize(22);

        LinearLayout bannerContainer = profileView.findViewById(R.id.profile_banner_container);
        int backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, designElt);
        bannerContainer.setBackgroundColor(backgroundColor);
        // Adds the collapsed navbar height to the existing top padding so the banner content
        // starts below the navbar. Each call adds the height again, so this must run only once per
        // view.
        bannerContainer.setPadding(bannerContainer.getPaddingLeft(), bannerContainer.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), bannerContainer.getPaddingRight(), bannerContainer.getPaddingBottom());
        bannerContainer.setVisibility(View.VISIBLE);

        avatarView.setGBSettingsFont(bannerFont);
        // The size comes from a pixel dimension, so the unit is given as pixels to avoid scaling
        // it a second time.
        avatarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.profile_shop_avatar_text_size));
        avatarView.setTextColor(DesignSettings.getGbsettingsSectionsDesignAvatarcolor(mSectionId, designElt));
        // Uses the avatar gradient when one is configured, otherwise the plain avatar colour,
        // drawn as an oval.
        Drawable avatarBackground = UiUtils.generateOvalGradientOrPlainBackground(DesignSettings.getGbsettingsSectionsDesignAvatarbackgroundcolorgradient(mSectionId, designElt), DesignSettings.getGbsettingsSectionsDesignAvatarbackgroundcolor(mSectionId, designElt));
        avatarView.setBackground(avatarBackground);
        helloView.setText(Languages.getProfileHello());
    }

    /**
     * Loyalty counterpart of initProfile. It sets only fonts, sizes, visibility, colour and
     * padding; the texts come later from refreshUI and the ProfileUiState observer.
     */
    private void initLoyaltyProfile() {
        DesignSettings.DesignType designElt = DesignSettings.DesignType.COMMERCE_PROFILE;
        //Initialize UI elements using style attributes
        GBSettingsFont bannerFont = DesignSettings.getGbsettingsSectionsDesignBannerfont(mSectionId, designElt);
        helloLoyaltyView.setGBSettingsFont(bannerFont);
        loyaltyPoints.setGBSettingsFont(bannerFont);
        loyaltyPointsInfo.setGBSettingsFont(bannerFont);
        helloLoyaltyView.setTextSize(22);
        loyaltyPointsInfo.setTextSize(22);
        loayltyBannerContainer.setVisibility(View.VISIBLE);
        int backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, designElt);
        loayltyBannerContainer.setBackgroundColor(backgroundColor);
        // Same top offset by the collapsed navbar height as in initProfile, with the same run-once
        // requirement.
        loayltyBannerContainer.setPadding(loayltyBannerContainer.getPaddingLeft(), loayltyBannerContainer.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), loayltyBannerContainer.getPaddingRight(), loayltyBannerContainer.getPaddingBottom());
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // The navbar is reported as always collapsed, which matches the collapsed-height padding
        // added to both banners.
        return true;
    }

    @Override
    protected void onScreenStateChanged(@NotNull InsetsManager.OnScreenState onScreenState) {
        // Uses the section's current bottom inset as the container's bottom padding and keeps the
        // other three paddings, so the last button is not hidden behind the bottom inset.
        int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId);
        mProfileContainer.setPadding(mProfileContainer.getPaddingLeft(), mProfileContainer.getPaddingTop(), mProfileContainer.getPaddingRight(), bottomInset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the customer on every resume rather than only when the view is created.
        refreshUI();
        if (CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
            if (profileViewModel != null) {
                // Requests fresh loyalty points from the shared view model. The points text itself
                // is set only by the ProfileUiState observer registered in onCreateView.
                profileViewModel.getUserLoyaltyPoints();
            }
        }
    }

    /**
     * Declaration order is the on-screen order, because addButtons iterates values().
     */
    private enum ButtonType {
        LOYALTY_REWARDS,
        ORDERS,
        WISHLIST,
        INFOS,
        ADDRESSES,
        CARDS,
        PUSH,
        CONTACT,
        LOGOUT
    }

    //Generates each button and inserts it into the button container
    private void addButtons(ViewGroup container) {
        // Button types preceded by a separator
        List<ButtonType> separatorTypes = Arrays.asList(
                ButtonType.WISHLIST,
                ButtonType.INFOS,
                ButtonType.PUSH,
                ButtonType.CONTACT,
                ButtonType.LOGOUT
        );

        //The push section stays hidden
        SharedPreferences stats = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        // Device token from the sandbox-prefixed stats preferences, with an empty string when no
        // token is stored.
        String deviceToken = stats.getString("deviceToken", "");
        // The PUSH button is left out whenever this flag is true.
        boolean hidePushSection = true;
        if (DesignSettings.getGbsettingsSectionsDesignDisplaypushhistory(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)
                && ! Utils.isStringValid(deviceToken) && GBApplication.isSandboxApp()) {
            hidePushSection = true;
        }

        // Trace: LOYALTY_REWARDS (if enabled), ORDERS, then a separator and INFOS, ADDRESSES,
        // CARDS, then separators before PUSH, CONTACT and LOGOUT when those are added. WISHLIST is
        // in separatorTypes, but it is skipped before the separator check, so it adds nothing.
        for (ButtonType type : ButtonType.values()) {

            //Case where button is disabled and therefore not added
            if (type == ButtonType.WISHLIST) {
                // WISHLIST is never built, even though text and an icon exist for it.
                continue;
            }

            if (hidePushSection && type == ButtonType.PUSH) {
                continue;
            }

            // CONTACT appears only when the section's design enables the contact entry.
            if (type == ButtonType.CONTACT && ! DesignSettings.getGbsettingsSectionsDesignDisplaycontact(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)) {
                continue;
            }

            // Reads the same loyalty flag as the banner choice, so the rewards button and the
            // loyalty banner appear together.
            if (type == ButtonType.LOYALTY_REWARDS && ! CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
                continue;
            }

            //Add separator where required
            if (separatorTypes.contains(type)) {
                // The separator is added before its button, so it sits above it.
                container.addView(createSeparator());
            }

            //Create button
            GBButtonIcon buttonIcon = createButton(type);
            if (type == ButtonType.CARDS)
                mCardsButton = buttonIcon;

            //Insert button into container
            container.addView(buttonIcon);
        }
    }

    /**
     * Observes payment services with the activity as owner. Null values are ignored and
     * observation continues. The first non-null value sets the cards button to visible only when
     * Stripe is available, then the observer removes itself, so visibility is not updated again
     * afterwards.
     */
    private void refreshCardsButtonVisibility() {
        if (getActivity() != null) {
            // Load Payment services information
            CommerceRepository.getInstance().getPaymentServices().observe(getActivity(), new Observer<GBPaymentServicesInfo>() {
                @Override
                public void onChanged(GBPaymentServicesInfo gbPaymentServicesInfo) {
                    if (gbPaymentServicesInfo != null) {
                        // Update cards button visibility
                        mCardsButton.setVisibility(gbPaymentServicesInfo.isStripeAvailable()?View.VISIBLE:View.GONE);
                        CommerceRepository.getInstance().getPaymentServices().removeObserver(this);
                    }
                }
            });
        }
    }

    //Refreshes the profile fragment UI
    private void refreshUI() {
        // Same loyalty flag as in onCreateView, so the branch fills the banner that was
        // initialised there.
        if (!CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
            // Name and initials are shown only when both first and last names are valid; otherwise
            // both views are hidden rather than showing partial data.
            if (Utils.areStringValid(GBAppUser.instance().getCustomer().getFirstName(), GBAppUser.instance().getCustomer().getLastName())) {
                nameView.setText(GBAppUser.instance().getCustomer().getFullName());
                // The leading empty string forces string concatenation; adding the two chars
                // directly would produce their numeric sum. A first name starting with M and a
                // last name starting with K give "MK".
                avatarView.setText("" + GBAppUser.instance().getCustomer().getFirstName().charAt(0) + GBAppUser.instance().getCustomer().getLastName().charAt(0));
                nameView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
            }
        } else {
            // Greets by first name when it is valid, otherwise uses the generic loyalty greeting.
            if (Utils.isStringValid(GBAppUser.instance().getCustomer().getFirstName())) {
                helloLoyaltyView.setText(Languages.getCommerceProfileLoyaltyHelloUser(GBAppUser.instance().getCustomer().getFirstName()));
            } else {
                helloLoyaltyView.setText(Languages.getCommerceProfileLoyaltyHello());
            }
            helloLoyaltyView.setVisibility(View.VISIBLE);
        }
    }

    //Creates a button of the given type
    private GBButtonIcon createButton(ButtonType type) {
        // Builds one full-width row button for the type. The type is also stored as the view tag
        // so the shared click listener can dispatch on it.
        GBButtonIcon buttonIcon = new GBButtonIcon(getActivity());
        buttonIcon.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));
        // LOGOUT uses its own height dimension; every other type shares the standard button
        // height.
        buttonIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(type == ButtonType.LOGOUT ? R.dimen.profile_shop_logout_button_height : R.dimen.profile_shop_buttons_height)));
        buttonIcon.setGBSettingsFont(mButtonFont);
        buttonIcon.setText(getButtonText(type));
        // Long labels stay on one line and are cut with an ellipsis at the end.
        buttonIcon.getTextView().setEllipsize(TextUtils.TruncateAt.END);
        buttonIcon.getTextView().setMaxLines(1);
        // LOGOUT takes the action button colours and optional gradient. Other buttons get the
        // translucent list background, no gradient, and the title font colour for text and icon.
        buttonIcon.styleButtonWithIconSVG(
                type == ButtonType.LOGOUT ? mActionButtonBackgroundColor : mButtonBackgroundColor,
                type == ButtonType.LOGOUT ? mActionButtonBackgroundGradient : null,
                getIconSvgResource(type),
                type == ButtonType.LOGOUT ? mActionButtonColor : mButtonFont.getColor(),
                GBButton.IconDim.NORMAL,
                SettingsConstants.ButtonStyle.SQUARE_NORMAL
        );
        int horizontalPadding = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_button_horizontal_padding);
        int verticalPadding = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_button_vertical_padding);
        buttonIcon.setInterPadding(horizontalPadding);
        // The same horizontal padding is used for the outer edges and for the gap between icon and
        // text.
        buttonIcon.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        buttonIcon.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        int iconSize = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_button_icon_size);
        buttonIcon.setIconSize(iconSize, iconSize);
        // Bounds adjustment is turned off so the icon keeps the fixed square size set just above.
        buttonIcon.getIconView().setAdjustViewBounds(false);
        buttonIcon.setTag(type);
        buttonIcon.setOnClickListener(buttonClickListener);
        return buttonIcon;
    }

    //Creates a separator
    private View createSeparator() {
        // Only a full-width view of the separator height; no background is set, so it shows
        // whatever is behind it.
        View separator = new View(getActivity());
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_separator_height)));

        return separator;
    }

    //Generates a button onClick listener
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ButtonType type = (ButtonType) view.getTag();
            switch (type) {
                case LOYALTY_REWARDS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.MYREWARDS);
                    break;
                case ORDERS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.ORDERS);
                    break;
                case INFOS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.INFOS);
                    break;
                case ADDRESSES:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.ADDRESSES);
                    break;
                case CARDS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.MYCARDS);
                    break;
                case PUSH:
                    showPushDetail();
                    break;
                case CONTACT:
                    // Both the LiveData and its value are checked, so a click before commerce
                    // infos load does nothing. Otherwise it passes two empty strings and the
                    // shop's contact_mail address to sendMail.
                    if (CommerceRepository.getInstance().getCommerceInfos() != null &&
                            CommerceRepository.getInstance().getCommerceInfos().getValue() != null) {
                        String to = CommerceRepository.getInstance().getCommerceInfos().getValue().contact_mail;
                        IntentUtils.sendMail(view.getContext(), "", "", to);
                    }

                    break;
                case LOGOUT:
                    // Logout requires confirmation through a Yes/No dialog built with the button's
                    // context.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());

                    alertDialogBuilder.setMessage(Languages.getLogout());

                    // Yes button
                    alertDialogBuilder.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Success and failure both call refreshLoginState when the context is
                            // a RootActivity, so the screen resyncs with the login state whatever
                            // the request outcome.
                            GBApiCommerceUserManager.instance().doLogout(view.getContext(), new GBApiUserManager.GBApiUserListener() {
                                @Override
                                public void onRequestSuccess() {
                                    if (view.getContext() instanceof RootActivity) {
                                        ((RootActivity) view.getContext()).refreshLoginState();
                                    }
                                }

                                @Override
                                public void onRequestFailed(String statusError) {
                                    if (view.getContext() instanceof RootActivity) {
                                        ((RootActivity) view.getContext()).refreshLoginState();
                                    }
                                }
                            });

                            // The dialog is dismissed as soon as the logout request starts; it
                            // does not wait for the callback.
                            dialog.dismiss();
                        }
                    });

                    // No button
                    alertDialogBuilder.setNegativeButton(Languages.getNo(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.dismiss();
                        }
                    });

                    // show alert
                    alertDialogBuilder.show();
                    break;
                default:
                    break;
            }
        }
    };

    //Returns the text shown for the given button type
    private String getButtonText(ButtonType type) {
        // Every ButtonType has a case, so the empty default is reached only if a new type is added
        // without text.
        switch (type) {
            case INFOS:
                return Languages.getProfileMyInfo();
            case LOYALTY_REWARDS:
                return Languages.getCommerceProfileLoyaltyMyRewards();
            case ORDERS:
                return Languages.getProfileMyOrders();
            case WISHLIST:
                return Languages.getProfileMyWishlist();
            case ADDRESSES:
                return Languages.getProfileMyAddresses();
            case CARDS:
                return Languages.getProfileMyCards();
            case CONTACT:
                return Languages.getProfileContactUs();
            case PUSH:
                return Languages.getPushNotifications();
            case LOGOUT:
                return Languages.getLogout();
            default:
                return "";
        }
    }

    //Returns the icon resource used for the given button type
    private int getIconSvgResource(ButtonType type) {
        // PUSH takes its bell icon from the core module's resources; the other icons come from
        // this module. The -1 default is reached only for a type with no case here.
        switch (type) {
            case INFOS:
                return R.drawable.ic_profile_shop_info_icon;
            case LOYALTY_REWARDS:
                return R.drawable.ic_profile_shop_my_rewards_icon;
            case ORDERS:
                return R.drawable.ic_profile_shop_order_icon;
            case WISHLIST:
                return R.drawable.ic_shop_wishlist_icon;
            case ADDRESSES:
                return R.drawable.ic_profile_shop_addresses_icon;
            case CARDS:
                return R.drawable.ic_profile_shop_cards_icon;
            case CONTACT:
                return R.drawable.ic_profile_shop_contact_icon;
            case PUSH:
                return com.obvizo.v2.R.drawable.ic_account_bell;
            case LOGOUT:
                return R.drawable.ic_profile_shop_logout_icon;
            default:
                return -1;
        }
    }

    private void showDetail(ProfileCustomerActivity.ProfileScreenType screenType) {

        // Clicks can arrive after the fragment is detached, when getActivity() returns null; the
        // click is then ignored.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ProfileCustomerActivity.startActivity(activity, screenType, mSectionId);
    }

    private void showPushDetail() {

        // Same detached-fragment guard as showDetail before opening the push history screen for
        // this section.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ProfileCustomerPushActivity.startActivity(getActivity(), mSectionId, false);
    }
}
