/*
 * Lets a shopper type or camera-scan a payment card and register it with Stripe through a setup
 * intent. The save button is enabled only while every card field validates. Tapping it shows a
 * blocking progress dialog, stores the card and asks the commerce user API for a setup intent,
 * whose client secret lands in a LiveData. The API's success callback on this fragment then passes
 * card and secret to StripeUtils. onActivityResult hands the returned result to Stripe: a
 * succeeded setup refreshes the card list and closes the hosting activity, while any other status
 * only dismisses the dialog.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.common.views.GBCardInputView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBCard;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.stripecardscan.cardscan.CardScanSheet;
import com.stripe.android.stripecardscan.cardscan.CardScanSheetResult;
import com.stripe.android.stripecardscan.payment.card.ScannedCard;

import org.jetbrains.annotations.NotNull;

import java.io.Serializable;

/**
 * Acts as its own GBApiUserListener, so the setup-intent request started in generateSource reports
 * back into onRequestSuccess or onRequestFailed below.
 */
public class ProfileCustomerAddCardFragment extends ProfileCustomerDetailBaseFragment implements GBApiUserManager.GBApiUserListener {

    private static final String TAG = "ProfileCustomerAddCardFragment";

    private static final int ID = R.layout.shop_profile_add_card_fragment;

    /**
     * Card captured when save is tapped; it is kept here because it is only sent to Stripe later,
     * once the setup intent request succeeds.
     */
    private GBCard mCard;
    private GBCardInputView mCardInputView;
    private ProgressDialog mProgressDialog;
    private LinearLayout mCardContainer;
    private GBButtonIcon mSaveButton;

    /**
     * Never null once onCreate has run: it comes either from the arguments or from
     * generateDefaultUIParams.
     */
    private ProfileCustomerAddCardFragment.UIParams uiParams;

    /**
     * Serializable so a caller can place it in the argument Bundle under "ui_params", which
     * onCreate reads back.
     */
    public static class UIParams implements Serializable {
        public int backgroundColor;

        public GBSettingsFont pageTitleFont;
        public GBSettingsButton saveButtonSettings;
        public GBSettingsFont textFont;
        public GBSettingsFont infosFont;

        @Deprecated
        public int actionButtoncolor;
        @Deprecated
        public int actionButtonBackgroundcolor;
    }

    /**
     * Filled by generateSetupIntentAPI and read in onRequestSuccess; if no value has been posted
     * by then, null is what reaches StripeUtils.addCard.
     */
    private MutableLiveData<String> mClientSecretId = new MutableLiveData<>();
    private CardScanSheet mCardScanSheet;

    /**
     * Only "sectionId" is put in the arguments, so a fragment built here has no "ui_params" and
     * takes its styling from design settings.
     */
    public static ProfileCustomerAddCardFragment newInstance(String sectionId) {
        ProfileCustomerAddCardFragment fragment = new ProfileCustomerAddCardFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            uiParams = (ProfileCustomerAddCardFragment.UIParams) getArguments().getSerializable("ui_params");
        }

        // Covers both a missing arguments Bundle and arguments without "ui_params".
        if (uiParams == null) {
            generateDefaultUIParams();
        }

        // cardScanResultCallBack is a field initializer, so it already exists when this runs
        // during onCreate.
        mCardScanSheet = CardScanSheet.create(this, cardScanResultCallBack, null);
    }

    /**
     * Every value is looked up in the COMMERCE_PROFILE design settings for mSectionId, so that id
     * must already be set when onCreate calls this.
     */
    private void generateDefaultUIParams() {
        uiParams = new ProfileCustomerAddCardFragment.UIParams();
        uiParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCardsPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.textFont = DesignSettings.getGbsettingsSectionsDesignCardsTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.infosFont = DesignSettings.getGbsettingsSectionsDesignCardsInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ID, container, false);
        view.setBackgroundColor(uiParams.backgroundColor);

        inflateViews(view);
        // initUI uses mCardContainer, mSaveButton, mProgressDialog and mCardInputView, so it must
        // run after inflateViews has assigned them.
        initUI();

        mCardInputView.setScanButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanning();
            }
        });

        // The button starts disabled; the text watcher set in initUI re-enables it once every
        // field validates.
        setSaveButtonEnabled(false);

        BannerMessageView bannerView = view.findViewById(R.id.view_top_banner);
        // This id must match the "addCard" key the no-connection branch passes to
        // BannerMessageManager, or that message has no view to show in.
        bannerView.setBannerId("addCard");

        return view;
    }

    private void inflateViews(View view) {
        mCardContainer = view.findViewById(R.id.add_card_container);
        mCardInputView = view.findViewById(R.id.card_input_view);
        mSaveButton = view.findViewById(R.id.profile_add_card_save_button);
        mProgressDialog = new ProgressDialog(view.getContext());
    }

    private void initUI() {
        // Pushes the content below the collapsed navbar. For example, a navbar height of 56 and an
        // existing top padding of 16 give a top padding of 72. The view is freshly inflated on
        // each onCreateView, so the padding does not build up across calls.
        int padding = NavbarUtils.getCollapsedNavbarHeight(mSectionId) + mCardContainer.getPaddingTop();
        mCardContainer.setPadding(mCardContainer.getPaddingLeft(), padding, mCardContainer.getPaddingRight(), mCardContainer.getPaddingBottom());

        mSaveButton.styleButtonWithLevel(1, uiParams.saveButtonSettings);
        mSaveButton.setText(Languages.getProfileAddCard());
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null card means the input did not form a usable card, which leads to the
                // invalid-card toast instead of a request.
                GBCard card = mCardInputView.getCardObject();
                if (card != null) {
                    if (getActivity() != null) {
                        UiUtils.hideSoftKeyboard(getActivity());
                    }
                    // Without a connection the request is never sent and no progress dialog is
                    // shown; only a banner appears, with a 2000 ms timeout.
                    if (GBNetworkManager.isNetworkAvailable()) {
                        generateSource(card);
                    } else {
                        BannerMessageManager.getInstance().displayMessage("addCard", new BannerMessageManager.BannerMessageData(Languages.getNoConnectionError()).setType(BannerMessageManager.InfoBannerType.ERROR).setTimeout(2000L));
                    }

                } else {
                    Toast.makeText(view.getContext(), Languages.getShopErrorCardInvalid(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
        mProgressDialog.setCancelable(false);

        GBSettingsFont textFont = uiParams.textFont;
        GBSettingsFont infosFont = uiParams.infosFont;

        GBEditText.UIParams gbEditTextUIParams = new GBEditText.UIParams();
        gbEditTextUIParams.mFieldBackgroundColor = Color.TRANSPARENT;
        // The field borders and the tint of the card view both use the colour of the infos font.
        gbEditTextUIParams.mFieldBorderColor = infosFont.getColor();
        gbEditTextUIParams.mFieldTextFont = textFont;

        mCardInputView.initUIWithParams(gbEditTextUIParams);
        mCardInputView.setTintColor(gbEditTextUIParams.mFieldBorderColor);

        mCardInputView.setTextWatcherOnAllFields(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after each edit to any field, so the button state always reflects the
                // latest validation.
                setSaveButtonEnabled(mCardInputView.validateAllFields());
            }
        });

        mCardInputView.askFocus();
    }

    private void setSaveButtonEnabled(boolean enabled) {
        mSaveButton.setEnabled(enabled);
        // A disabled button is dimmed to 0.2 opacity as well as made non-clickable.
        mSaveButton.setAlpha(enabled ? 1.0f : 0.2f);
    }

    private void generateSource(GBCard card) {
        // The card is stored before the request starts because onRequestSuccess reads mCard when
        // it hands the card to StripeUtils.
        mProgressDialog.show();
        mCard = card;
        GBApiCommerceUserManager.instance().generateSetupIntentAPI(this, mClientSecretId);
    }

    CardScanSheet.CardScanResultCallback cardScanResultCallBack = new CardScanSheet.CardScanResultCallback() {
        @Override
        public void onCardScanSheetResult(@NotNull CardScanSheetResult result) {
            onScanResult(result);
        }
    };

    @Override
    public void onRequestSuccess() {
        // Stats tracking is skipped when no commerce stats manager exists.
        if (StatsManager.getInstance().getCommerceStatsManager() != null) {
            StatsManager.getInstance().getCommerceStatsManager().trackAddPaymentInfo();
        }
        // Passing this fragment lets the Stripe flow come back to it; its outcome is handled in
        // onActivityResult.
        StripeUtils.INSTANCE.addCard(mCard, mClientSecretId.getValue(), this);
    }

    @Override
    public void onRequestFailed(String errorMsg) {
        // Dismissing comes first. The null check then skips the toast after onDestroy has cleared
        // the dialog, because the dialog's context is what the toast uses.
        dismissProgressDialog();
        if (mProgressDialog == null) {
            return;
        }
        Toast.makeText(mProgressDialog.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    private void startScanning() {
        // With permission granted, the keyboard is hidden and the scanner opens only while the
        // fragment is attached. Without it, permission is requested and onRequestPermissionsResult
        // retries this method.
        if (PermissionsUtils.isCameraPermissionGranted()) {
            if (getActivity() != null) {
                UiUtils.hideSoftKeyboard(getActivity());
                mCardScanSheet.present();
            }
        } else {
            PermissionsUtils.requestCameraPermissionFromFragment(this);
        }
    }

    private void onScanResult(@NotNull CardScanSheetResult result) {
        if (result instanceof CardScanSheetResult.Completed) {
            CardScanSheetResult.Completed completedScan = (CardScanSheetResult.Completed) result;
            // Only the card number from the scan is passed on; the other card fields stay as the
            // user entered them.
            mCardInputView.fillCreditCardFromScan(new ScannedCard(completedScan.getScannedCard().getPan()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {
        // Request code 0 is handled here as the camera request; any other code goes to the
        // superclass.
        if (i == 0) {
            if (PermissionsUtils.isCameraPermissionGranted()) {
                startScanning();
            } else {
                PermissionsUtils.showToastForCameraPermission();
            }
        } else {
            super.onRequestPermissionsResult(i, strings, ints);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without cached payment services info the result is not passed to Stripe at all.
        GBPaymentServicesInfo paymentServices = CommerceRepository.getInstance().getPaymentServices().getValue();
        if (paymentServices != null) {
            // Builds a Stripe client and global PaymentConfiguration from the same platform public
            // key and connected account id, so the setup result is read against that account.
            Stripe stripe = new Stripe(GBApplication.getAppContext(), paymentServices.getPlatformPublicKey(), paymentServices.getStripeAccountId());
            PaymentConfiguration.Companion.init(GBApplication.getAppContext(), paymentServices.getPlatformPublicKey(), paymentServices.getStripeAccountId());

            stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(SetupIntentResult setupIntentResult) {
                    SetupIntent intent = setupIntentResult.getIntent();
                    SetupIntent.Status status = intent.getStatus();
                    // Only Succeeded keeps the progress dialog up, since the activity is about to
                    // close; every other status dismisses it so the user can retry.
                    switch (status) {
                        case Succeeded:
                            // The stored card list is refreshed before leaving, and the activity
                            // is finished whether or not that refresh succeeds; a failed refresh
                            // is only logged.
                            GBApiCommerceUserManager.instance().getCardsList(getContext(), new GBApiUserManager.GBApiUserListener() {
                                @Override
                                public void onRequestSuccess() {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onRequestFailed(String errorMsg) {
                                    GBLog.e(TAG, errorMsg);

                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }, false);
                            break;
                        default:
                            dismissProgressDialog();
                    }
                    // Runs for every status, so a non-empty failure message is shown as a toast.
                    if (Utils.isStringValid(setupIntentResult.getFailureMessage()) && mProgressDialog != null) {
                        Toast.makeText(mProgressDialog.getContext(), setupIntentResult.getFailureMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(@NotNull Exception e) {
                    // Any error from reading the setup result dismisses the dialog and shows a
                    // generic error title; the exception itself is only logged.
                    dismissProgressDialog();
                    GBLog.e(TAG, e.getMessage(), e);
                    if (mProgressDialog != null) {
                        Toast.makeText(mProgressDialog.getContext(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Safe to call repeatedly or after onDestroy, because it checks for null and whether the
     * dialog is showing.
     */
    void dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the fragment goes away. Setting the field to null
        // afterwards makes any late callback skip its dialog and toast steps.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }
}
