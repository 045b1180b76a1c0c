package com.obvizo.v2.commerce.core.common.views;

import android.Manifest;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.GBListeningEditText;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.commerce.models.GBCard;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.stripe.android.stripecardscan.payment.card.ScannedCard;

public class GBCardInputView extends LinearLayout implements TextWatcher {

    private static final int LAYOUT_ID = R.layout.view_card_input;

    private GBCardNumberEditText mCardNumberEditText;
    private GBExpiryDateEditText mExpiryDateEditText;
    private GBListeningEditText mCvcEditText;
    private GBMatEditText mOwnerNameEditText;
    private int mTintColorInt;
    private boolean mIsEnabled;
    private boolean mIsRtl;

    @Nullable
    private OnCardInputListener mOnCardInputListener;

    public interface OnCardInputListener {
        void onCardGenerated(GBCard cardParams);
    }

    public GBCardInputView(Context context) {
        super(context);
        initView(null);
    }

    public GBCardInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public GBCardInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Method to verify all the fields of the form are valid filled with valid credit card details
     *
     * @return true if all field are valid, false if non of the fields are filed, one or more fields are in error.
     */
    public boolean validateAllFields() {
        boolean cardNumberIsValid;
        boolean expiryIsValid;
        boolean CVVIsValid;
        boolean ownerNameIsValid;
        // Card Number check
        cardNumberIsValid = StripeUtils.INSTANCE.isValidCardNumber(mCardNumberEditText.getCardNumber());
        // Expiration date check
        final int[] date = mExpiryDateEditText.getValidDateFields();
        // Both checks must hold: getValidDateFields has to yield parsed fields and isDateValid has
        // to accept the date.
        expiryIsValid = date != null && mExpiryDateEditText.isDateValid();
        // CVV check
        CVVIsValid = isCvcLengthValid();
        // Owner name check
        ownerNameIsValid = Utils.isStringValid(mOwnerNameEditText.getText());
        // Errors are only switched on here, never off, and only for a field that has content, so
        // an untouched empty field stays unmarked while still making the form invalid. Errors are
        // cleared by the completion listeners in initView.
        if (!mCardNumberEditText.getErrorEnabled() && !cardNumberIsValid &&
                mCardNumberEditText.isFieldFilled()) {
            mCardNumberEditText.setErrorEnabled(true);
        }
        if (!mExpiryDateEditText.getErrorEnabled() && !expiryIsValid &&
                mExpiryDateEditText.isFieldFilled()) {
            mExpiryDateEditText.setErrorEnabled(true);
        }
        // The CVV and owner name results feed only the return value; neither field gets an error
        // state from this method.
        return cardNumberIsValid && expiryIsValid && CVVIsValid && ownerNameIsValid;
    }

    /**
     * Refreshes the card icon and the CVV field for the current brand when the window
     * regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Reapplying the current brand restores the CVC filter and the icon after the window
            // regains focus.
            updateBrand(mCardNumberEditText.getCardBrand().getDisplayName());
        }
    }

    /**
     * Method to ask focus for the view and show the soft keyboard.
     */
    public void askFocus() {
        mCardNumberEditText.askFocus();
        // The keyboard is requested 500 ms after focus is asked for. If the input method manager
        // is unavailable, focus moves but no keyboard is forced open.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager)getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        },500);
    }

    /**
     * Method to set a textWatcher to the card number.
     * @param watcher to be set to the field
     */
    public void setCardNumberTextWatcher(TextWatcher watcher) {
        // Watchers are added to the field's queue, never replaced, so calling this again stacks
        // another watcher.
        mCardNumberEditText.getTextWatcherQueue().add(watcher);
    }

    /**
     * Method to set a textWatcher to the card expiry date.
     * @param watcher to be set to the field
     */
    public void setExpiryDateTextWatcher(TextWatcher watcher) {
        mExpiryDateEditText.getTextWatcherQueue().add(watcher);
    }

    /**
     * Method to set a textWatcher to the card CVV
     * @param watcher to be set to the field
     */
    public void setCvcNumberTextWatcher(TextWatcher watcher) {
        mCvcEditText.getTextWatcherQueue().add(watcher);
    }

    /**
     * Method to set a textWatcher to the owner's name field.
     * @param watcher to be set to the field
     */
    public void setOwnerNameTextWatcher(TextWatcher watcher) {
        mOwnerNameEditText.getTextWatcherQueue().add(watcher);
    }

    /**
     * Method to set a textWatcher to all the fields.
     * @param watcher to be set to the field
     */
    public void setTextWatcherOnAllFields(TextWatcher watcher) {
        setCardNumberTextWatcher(watcher);
        setExpiryDateTextWatcher(watcher);
        setCvcNumberTextWatcher(watcher);
        setOwnerNameTextWatcher(watcher);
    }

    /**
     * Only the flag tracked in this view is read and written here. The child fields' own enabled
     * state is not changed.
     */
    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    /**
     * Method to verify whether the CVC/CVV is of the right length.
     * @return true if the CVV has 3 digits, or 4 digits for an American Express card.
     */
    private boolean isCvcLengthValid() {
        int cvcLength = mCvcEditText.getText().trim().length();
        boolean isAmEx = TextUtils.equals("American Express",
                mCardNumberEditText.getCardBrand().getDisplayName());
        // A three-digit code passes for every brand, American Express included; four digits pass
        // only when the brand's display name is exactly "American Express".
        return (isAmEx && cvcLength == 4) || cvcLength == 3;
    }

    /**
     * The method called in the constructor to inflate and initialize the view.
     * @param attributeSets the custom attrs of the view called in the constructor of the class
     * that are setup by user through the xml.
     */
    private void initView(AttributeSet attributeSets) {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), LAYOUT_ID, this);

        mIsRtl = Settings.getGbsettingsIsrtl();

        mCardNumberEditText = findViewById(R.id.card_number);
        mExpiryDateEditText = findViewById(R.id.card_exp_date);
        mCvcEditText = findViewById(R.id.card_cvc);
        mOwnerNameEditText = findViewById(R.id.card_owner_name);

        // RTL init
        mCardNumberEditText.setRTL(mIsRtl);
        mExpiryDateEditText.setRTL(mIsRtl);
        mCvcEditText.setRTL(mIsRtl);
        mOwnerNameEditText.setRTL(mIsRtl);

        // The starting tint is the card number field's normal color; setTintColor overrides it
        // later.
        mTintColorInt = mCardNumberEditText.getNormalColor().toInt();
        // The scan indicator sits on the left in RTL layouts and on the right otherwise.
        // setTintColor and setScanButtonListener must use the same side.
        if (mIsRtl) {
            mCardNumberEditText.getLeftIndicator().getImageView()
                    .setColorFilter(mTintColorInt, PorterDuff.Mode.SRC_IN);
            // The scan indicator is shown only when the manifest declares the camera permission.
            mCardNumberEditText.getLeftIndicator().setVisibility(
                    PermissionsUtils.isPermissionDeclaredInManifest(Manifest.permission.CAMERA) ?
                    VISIBLE : GONE);
        } else {
            mCardNumberEditText.getRightIndicator().getImageView()
                    .setColorFilter(mTintColorInt, PorterDuff.Mode.SRC_IN);
            mCardNumberEditText.getRightIndicator().setVisibility(
                    PermissionsUtils.isPermissionDeclaredInManifest(Manifest.permission.CAMERA) ?
                    VISIBLE : GONE);
        }

        mOwnerNameEditText.getEditText().setSingleLine(true);
        mCvcEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mCvcEditText.getEditText().setSingleLine(true);

        setupNextFocus();

        // This has to come after the fields are looked up, and it makes this view a watcher of
        // every field. Each edit then rebuilds the card in afterTextChanged.
        setTextWatcherOnAllFields(this);

        mCardNumberEditText.setCardBrandChangeListener(new GBCardNumberEditText.CardBrandChangeListener() {
            @Override
            public void onCardBrandChanged(String brand) {
                updateBrand(brand);
            }
        });

        mCardNumberEditText.setCardNumberCompleteListener(new GBCardNumberEditText.CardNumberCompleteListener() {
            @Override
            public void onCardNumberComplete() {
                // A complete number clears any error shown earlier, and focus jumps to the owner
                // name field, which matches the focus order set in setupNextFocus.
                mCardNumberEditText.setErrorEnabled(false);
                mOwnerNameEditText.askFocus();
            }
        });

        mExpiryDateEditText.setExpiryDateEditListener(new GBExpiryDateEditText.ExpiryDateEditListener() {
            @Override
            public void onExpiryDateComplete() {
                // A complete expiry date clears its error and moves focus to the CVC field.
                mExpiryDateEditText.setErrorEnabled(false);
                mCvcEditText.askFocus();
            }
        });
        mCvcEditText.setAfterTextChangedListener(new GBListeningEditText.AfterTextChangedListener() {
            @Override
            public void onTextChanged(String cvv) {
                // The brand is reapplied once the code reaches the brand's maximal length, which
                // resets the CVC length filter and hint to match the current brand.
                if (StripeUtils.INSTANCE.isCvcMaximalLength(mCardNumberEditText.getCardBrand().getDisplayName(), cvv)) {
                    updateBrand(mCardNumberEditText.getCardBrand().getDisplayName());
                }
            }
        });

        // Init fields
        mCardNumberEditText.updateLengthFilter();
        // The view starts in the "Unknown" brand state, so the CVC field begins with a 3-character
        // limit and a tinted icon before any digits are typed.
        updateBrand("Unknown");
        setEnabled(true);

        mCardNumberEditText.setHint(Languages.getShopCardNumber());
        mExpiryDateEditText.setHint(Languages.getShopCardExpiry());
        mCvcEditText.setHint(Languages.getShopCardCVC());
        mOwnerNameEditText.setHint(Languages.getShopCardOwnerName());
    }

    /**
     * Method to move to the next input when the enter key is clicked.
     */
    private void setupNextFocus() {

        // Sets the IME actions of the fields and the order in which the focus moves between them.
        mCardNumberEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT); // 5 is the int for IME_ACTION_NEXT
        mOwnerNameEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mExpiryDateEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mCvcEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE); // 6 is the int for IME_ACTION_DONE

        // The focus order is card number, owner name, expiry date, then CVC. CVC ends the form
        // with IME_ACTION_DONE, so it has no next field.
        mCardNumberEditText.getEditText().setNextFocusDownId(mOwnerNameEditText.getId());
        mCardNumberEditText.getEditText().setNextFocusForwardId(mOwnerNameEditText.getId());
        mOwnerNameEditText.getEditText().setNextFocusDownId(mExpiryDateEditText.getId());
        mOwnerNameEditText.getEditText().setNextFocusForwardId(mExpiryDateEditText.getId());
        mExpiryDateEditText.getEditText().setNextFocusDownId(mCvcEditText.getId());
        mExpiryDateEditText.getEditText().setNextFocusForwardId(mCvcEditText.getId());
    }

    /**
     * Method to get the brand type to verify if the card should be tinted or not.
     * @param displayName the name of the brand
     * @return true if the brand name is equal to "Unknown", meaning the brand icon should be
     * tinted, false otherwise.
     */
    private boolean shouldTintBrandCard(String displayName) {
        // Tinting applies only to the "Unknown" brand; the co-branded clause only applies when the
        // name is already "Unknown", so it never changes the result.
        return "Unknown".contentEquals(displayName) || (mCardNumberEditText.isCoBranded() &&
                "Unknown".contentEquals(displayName));
    }

    /**
     * Method to update the CVV field and to set the right brand icon with the right colors
     * dependeing on what brand is filled in the credit card number field.
     * @param displayName the name of the brand which is used to get the right brand icon
     */
    private void updateBrand(String displayName) {
        updateCvc(displayName);
        updateDrawable(displayName, shouldTintBrandCard(displayName));
    }

    /**
     * Method to change the CVV/CVC information depending on the brand that is filled for the card.
     * @param displayName name of the brand selected 
     */
    private void updateCvc(String displayName) {
        // The length filter replaces any filters already on the CVC field. It must stay in step
        // with isCvcLengthValid: 4 characters for American Express, 3 for every other brand.
        if ("American Express".equals(displayName)) {
            mCvcEditText.getEditText().setFilters(new InputFilter[]
                    { new InputFilter.LengthFilter(4) });
            mCvcEditText.setHint("CVV");
        } else {
            mCvcEditText.getEditText().setFilters(new InputFilter[] 
                    { new InputFilter.LengthFilter(3) });
            mCvcEditText.setHint(Languages.getShopCardCVC());
        }

    }

    /**
     * Method to get the icon of the brand and set it to the cobranded view in the card number.
     * @param displayName name of the brand which is used to get the right brand icon
     * @param shouldTint boolean which determines if we should tint the card or not
     */
    private void updateDrawable(String displayName, boolean shouldTint) {
        Drawable brandIcon;
        // A co-branded number whose brand is still "Unknown" shows the co-branded icon instead of
        // the unknown one.
        if (mCardNumberEditText.isCoBranded() && displayName.contentEquals("Unknown")) {
            brandIcon = StripeUtils.INSTANCE.getSvgBrandIcon("Co-branded");
        } else {
            brandIcon = StripeUtils.INSTANCE.getSvgBrandIcon(displayName);
        }

        // If no icon exists for the name, the previous icon and tint stay in place.
        if (brandIcon == null) {
            return;
        }

        if (shouldTint) {
            brandIcon = UiUtils.createColoredDrawable(brandIcon, mTintColorInt);
        }

        mCardNumberEditText.getCoBrandedCardView().setBrandIcon(brandIcon, mTintColorInt,
                mCardNumberEditText.isCoBranded());
    }

    private void setGBSettingsFont(GBSettingsFont font) {
        if (font != null) {
            mCardNumberEditText.setSettingsFont(font);
            mExpiryDateEditText.setSettingsFont(font);
            mCvcEditText.setSettingsFont(font);
            mOwnerNameEditText.setSettingsFont(font);
        }
    }

    /**
     * Method to init the view with a UIParams object.
     * @param params carrying the information necessary to update the view of the component.
     */
    public void initUIWithParams(GBEditText.UIParams params) {
        setGBSettingsFont(params.mFieldTextFont);
        // Colors are applied only when a font is given, because the text color comes from the
        // font. With a null font, neither the font nor the colors change.
        if (params.mFieldTextFont != null) {
            setStateColors(params.mFieldHintColor, params.mFieldTextFont.getColor());
        }
    }

    /**
     * Method to set the colors for all the field depending on the state.
     * @param fieldHintColor the color for the hints
     * @param fieldTextColor the color for the text when the field is filled
     */
    private void setStateColors(int fieldHintColor, int fieldTextColor) {
        final GBUIColor normalColor = new GBUIColor(fieldHintColor);
        final GBUIColor textColor =  new GBUIColor(fieldTextColor);
        mCardNumberEditText.setColors(normalColor, textColor);
        mOwnerNameEditText.setColors(normalColor, textColor);
        mExpiryDateEditText.setColors(normalColor, textColor);
        mCvcEditText.setColors(normalColor, textColor);
    }

    /**
     * Method to tint the drawable Rtl or Ltr depending on the language.
     * @param tintColor the tint color
     */
    public void setTintColor(int tintColor) {
        // The new color is stored before the icon is redrawn, so updateDrawable tints with it.
        mTintColorInt = tintColor;
        if (mIsRtl) {
            mCardNumberEditText.getLeftIndicator().getImageView().setColorFilter(mTintColorInt);
        } else {
            mCardNumberEditText.getRightIndicator().getImageView().setColorFilter(mTintColorInt);
        }
        final String displayName = mCardNumberEditText.getCardBrand().getDisplayName();
        updateDrawable(displayName, shouldTintBrandCard(displayName));
    }

    /**
     * Method called to return a GBCard object of the card filled by the user.
     * @return a valid GBCard Object, or null if the fields are not valid
     */
    public GBCard getCardObject() {
        // Validation runs first, so calling this can switch error states on as a side effect even
        // when null is returned.
        if (validateAllFields()) {
            final int[] date = mExpiryDateEditText.getValidDateFields();
            // The date is read again here and only a two-element result is used; index 0 is passed
            // as the month argument and index 1 as the year.
            if (date != null && date.length == 2) {
                // Verify if there is a Card brand selected
                String cardBrand = null;
                // Without a preferred brand the code stays null and is passed on as null.
                if (mCardNumberEditText.getPreferredCardBrand() != null) {
                    cardBrand =  mCardNumberEditText.getPreferredCardBrand().getCode();
                }
                return StripeUtils.INSTANCE.createCardObjectIfValid(
                        mCardNumberEditText.getCardNumber(),
                        date[0],
                        date[1],
                        mCvcEditText.getText().trim(),
                        mOwnerNameEditText.getText(),
                        cardBrand);
            }
        }
        return null;
    }

    /**
     * Method to set the text for the card number using a string.
     * @param cardNumber the card number string to set.
     */
    public void setCardNumber(String cardNumber) {
        mCardNumberEditText.setText(cardNumber);
    }

    /**
     * Method to set the text for the owner's name using a string.
     * @param ownerName the owner's name string to set.
     */
    public void setCardOwnersName(String ownerName) {
        mOwnerNameEditText.setText(ownerName);
    }

    /**
     * Method to set the text for the card CVV using a string.
     * @param cvc the card CVV string to set.
     */
    public void setCardCVC(String cvc) {
        mCvcEditText.setText(cvc);
    }

    public void setCardExpiry(int month, int year) {
        // The month and year are turned into text, and setting it runs the expiry field's own
        // watchers as if the user had typed it.
        final String dateString = StripeUtils.INSTANCE.createDateStringFromIntegerInput(month, year);
        mExpiryDateEditText.setText(dateString);
    }

    public void setScanButtonListener(OnClickListener listener) {
        if (mIsRtl){
            mCardNumberEditText.getLeftIndicator().setOnClickListener(listener);
        }
        else{
            mCardNumberEditText.getRightIndicator().setOnClickListener(listener);
        }
    }

    public void setOnCardInputListener(OnCardInputListener onCardInput) {
        mOnCardInputListener = onCardInput;
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
    }

    /**
     * Every edit in any of the four fields reaches here, because initView registers this view as a
     * watcher on all of them. The listener therefore receives a fresh result on each keystroke,
     * null until the whole form validates, and validation may turn field errors on as the user
     * types.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
        if (mOnCardInputListener != null) {
            mOnCardInputListener.onCardGenerated(getCardObject());
        }
    }

    public void fillCreditCardFromScan(@Nullable ScannedCard scannedCard) {
        // A null scan result does nothing. Only the card number is taken from the scan; the
        // expiry, CVC and name fields are left as they are.
        if (scannedCard == null) {
            return;
        }
        setCardNumber(scannedCard.getPan());
    }

}
