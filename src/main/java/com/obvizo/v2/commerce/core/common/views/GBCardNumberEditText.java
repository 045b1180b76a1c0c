/*
 * A card-number input field that regroups the digits with spaces as the user types, asks Stripe
 * which brands the number could belong to, and offers a brand selector when more than one brand
 * matches. A TextWatcher registered in every constructor drives the work: beforeTextChanged
 * records the edit span, onTextChanged refreshes the brand and rewrites the formatted text, and
 * afterTextChanged rechecks validity and fires the completion listener. The brand state (candidate
 * list, current brand, preferred brand) is shared by the Stripe callback, the selector listener
 * and the formatter. The formatter reads the current brand to choose the grouping and the maximum
 * length.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBListeningEditText;
import com.obvizo.v2.core.data.commerce.models.GBCardBrand;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardBrand;
import com.stripe.android.model.PossibleBrands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GBCardNumberEditText extends GBListeningEditText {
    private CardNumberCompleteListener mCardNumberCompleteListener;
    private CardBrandChangeListener mCardBrandChangeListener;
    private Stripe mStripe;
    private GBCoBrandedCardView mCoBrandedCardView;

    /**
     * Brand that drives grouping and maximum length; it is "Unknown" when there are zero or
     * several candidates, until the user picks one in the selector.
     */
    private GBCardBrand mCardBrand = new GBCardBrand("Unknown");
    /**
     * Set only by a selector pick and reset to null whenever the candidate list changes, so
     * getPreferredCardBrand can return null.
     */
    private GBCardBrand mPreferredCardBrand = new GBCardBrand("Unknown");
    /**
     * Candidates from the latest brand lookup; more than one entry means the card is co-branded.
     */
    private final ArrayList<GBCardBrand> mCardBrands = new ArrayList<>();

    /**
     * Maximum formatted length including spaces: 16 digits plus 3 spaces gives 19. It serves as
     * the input length filter and as the length at which completion is checked.
     */
    private int mLengthMax = 19;
    /**
     * True while the watcher writes its own reformatted text back, so the nested change callbacks
     * neither record the span nor reformat again.
     */
    private boolean mIgnoreChanges = false;
    private boolean mIsCardNumberValid = false;

    /**
     * Space positions in the formatted text for 4-4-4-4 grouping, for example "1234 5678 9012
     * 3456" has spaces at indices 4, 9 and 14.
     */
    private static final Integer[] SPACES_ARRAY_COMMON = new Integer[]{4,9,14};
    private static final Set<Integer> SPACE_SET_COMMON = new HashSet<>(Arrays.asList(SPACES_ARRAY_COMMON));

    /**
     * Space positions for 4-6-5 grouping: a 15-digit number formats as 4 digits, a space at 4, 6
     * digits, a space at 11 and 5 digits, 17 characters in all.
     */
    private static final Integer[] SPACES_ARRAY_AMEX = new Integer[]{4,11};
    private static final Set<Integer> SPACE_SET_AMEX = new HashSet<>(Arrays.asList(SPACES_ARRAY_AMEX));

    public GBCardNumberEditText(Context context) {
        super(context);
        // Each constructor registers the watcher first and then builds the brand selector and
        // rearranges the layout.
        listenForTextChanges();
        initField();
    }

    public GBCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenForTextChanges();
        initField();
    }

    public GBCardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listenForTextChanges();
        initField();
    }

    /**
     * Builds the Stripe client lazily; while the payment services value is still null it returns
     * null and tries again on the next call.
     */
    private Stripe getStripe() {
        if(mStripe == null) {
            GBPaymentServicesInfo gbPaymentServicesInfo = CommerceRepository.getInstance().getPaymentServices().getValue();
            if (gbPaymentServicesInfo != null) {
                mStripe = new Stripe(GBApplication.getAppContext(), gbPaymentServicesInfo.getPlatformPublicKey(), gbPaymentServicesInfo.getStripeAccountId());
            }
        }
        return mStripe;
    }

    private void initField() {
        mCoBrandedCardView = new GBCoBrandedCardView(getContext());
        mCoBrandedCardView.setId(View.generateViewId());

        mCoBrandedCardView.setOnItemSelectedEventListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) { // Skip the first entry
                    // The picked entry is matched to a candidate by display name. If none matches,
                    // both brands stay as they were, but the listener is still told the current
                    // brand.
                    String cardBrand = mCoBrandedCardView.getBrands().get(i).getCardBrand();

                    for (GBCardBrand item : mCardBrands) {
                        if (cardBrand.contentEquals(item.getDisplayName())) {
                            mCardBrand = item;
                            mPreferredCardBrand = item;
                            break;
                        }
                    }

                    if (mCardBrandChangeListener != null) {
                        mCardBrandChangeListener.onCardBrandChanged(mCardBrand.getDisplayName());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The selector joins the same RelativeLayout as the base edit text, and the text field is
        // then re-anchored beside it.
        getMatEditTextView().addView(mCoBrandedCardView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMarginStart(UiUtils.convertDpToPixel(8));
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        Drawable icon = DataManager.getVectorDrawableFromResource(R.drawable.ic_camera);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)getMatEditTextView().getBaseEditText().getLayoutParams();
        // In RTL the selector is pinned to the right and the text placed START_OF it, with the
        // camera icon on the left indicator; otherwise it mirrors this. The old anchor rule is
        // removed before the new one is added.
        if(Settings.getGbsettingsIsrtl()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            layoutParams2.removeRule(RelativeLayout.START_OF);
            layoutParams2.addRule(RelativeLayout.START_OF, mCoBrandedCardView.getId());

            if(icon != null) {

                getLeftIndicator().setIcon(icon);
            }
        }
        else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            layoutParams2.removeRule(RelativeLayout.END_OF);
            layoutParams2.addRule(RelativeLayout.END_OF, mCoBrandedCardView.getId());

            if(icon != null) {
                getRightIndicator().setIcon(icon);
            }
        }
        mCoBrandedCardView.setLayoutParams(layoutParams);
        getMatEditTextView().getBaseEditText().setLayoutParams(layoutParams2);
    }

    public GBCoBrandedCardView getCoBrandedCardView() {
        return mCoBrandedCardView;
    }

    public GBCardBrand getCardBrand() {
        return mCardBrand;
    }

    public GBCardBrand getPreferredCardBrand() {
        return mPreferredCardBrand;
    }

    public String getCardNumber() {
        // Returns the digits without spaces or hyphens, or null when the last validity check
        // failed.
        return (mIsCardNumberValid ? StripeUtils.INSTANCE.removeSpacesAndHyphens(getText()) : null);
    }

    public int getLengthMax() {
        return mLengthMax;
    }

    void setCardNumberCompleteListener(CardNumberCompleteListener completeListener) {
        mCardNumberCompleteListener = completeListener;
    }

    void setCardBrandChangeListener(CardBrandChangeListener cardBrandChangeListener) {
        mCardBrandChangeListener = cardBrandChangeListener;
        // The listener must be non-null, because it is called at once with the current brand name.
        mCardBrandChangeListener.onCardBrandChanged(mCardBrand.getDisplayName());
    }

    public boolean isCoBranded() {
        return mCardBrands.size() > 1;
    }

    void updateLengthFilter() {
        // Replaces every existing input filter with a single length filter at the current maximum.
        getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(mLengthMax)
        });
    }

    /**
     * Works out the cursor position after reformatting. Each space index covered by the inserted
     * range pushes the cursor one place right, and a deletion just after a space moves it back
     * one. Example: typing "5" after "1234" gives start 4, insertion 1; the space at 4 is covered,
     * so 4+1+1=6, the end of "1234 5". Pasting 16 digits at start 0 covers all three spaces,
     * giving 19.
     */
    int updateSelectionIndex(int textLength, int latestChangeStart, int latestInsertionSize) {
        int offset = 0;
        boolean stepBack = false;

        final Set<Integer> spaceSet =
                "American Express".equals(mCardBrand.getDisplayName()) ? SPACE_SET_AMEX : SPACE_SET_COMMON;

        for (Integer space : spaceSet) {
            if (latestChangeStart <= space && (latestChangeStart + latestInsertionSize) > space) {
                offset++;
            }

            // Deletion right after a space: move the cursor before it
            if (latestInsertionSize == 0 && latestChangeStart == (space + 1)) {
                stepBack = true;
            }
        }

        int selectionIndex = latestChangeStart + latestInsertionSize + offset;

        // Deleting "5" from "1234 5" gives start 5, insertion 0. That is the index just after the
        // space at 4, so the result is 5-1=4.
        if (stepBack && selectionIndex > 0) {
            selectionIndex--;
        }

        // Keeps the cursor inside the formatted text, whose length can shrink after a deletion.
        if (selectionIndex > textLength) {
            selectionIndex = textLength;
        }

        return selectionIndex;
    }

    private void listenForTextChanges() {
        getTextWatcherQueue().add(new TextWatcher() {
            // Carry the edit span from beforeTextChanged to onTextChanged; self-triggered changes
            // leave them untouched.
            int latestChangeStart;
            int latestInsertionSize;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!mIgnoreChanges) {
                    latestChangeStart = start;
                    latestInsertionSize = after;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mIgnoreChanges) {
                    return;
                }

                // Six characters or fewer reset the brand to unknown without a lookup. Longer
                // input asks Stripe, whose answer comes through a callback, so this pass groups
                // with the brand already held.
                if(s.length() <= 6) {
                    updateCardBrandAsUnknown();
                }
                else {
                    updateCardBrandFromNumber(s.toString());
                }

                // Edits that start past index 16 are left unformatted.
                if (start > 16) {
                    return;
                }

                String cardNumber = StripeUtils.INSTANCE.removeSpacesAndHyphens(s.toString());

                if (cardNumber == null) {
                    return;
                }

                // Groups not yet reached come back as null, and the loop stops at the first one,
                // so no trailing space is added.
                final String[] groupedNumber =
                        StripeUtils.INSTANCE.separateCardNumberGroups(cardNumber, mCardBrand.getDisplayName());
                final StringBuilder sb = new StringBuilder();
                for (int i = 0; i < groupedNumber.length; i++) {
                    final String group = groupedNumber[i];
                    if (group == null) {
                        break;
                    }

                    if (i != 0) {
                        sb.append(' ');
                    }

                    sb.append(group);
                }

                final String formattedString = sb.toString();

                int selectionIndex =
                        updateSelectionIndex(formattedString.length(), latestChangeStart, latestInsertionSize);

                // The cursor may not go past the maximum length, even when the offsets point
                // further.
                if(selectionIndex > mLengthMax) {
                    selectionIndex = mLengthMax;
                }

                // The flag makes setText's own callbacks return early; it is cleared only after
                // the cursor is placed.
                mIgnoreChanges = true;
                setText(formattedString);
                getEditText().setSelection(selectionIndex);
                mIgnoreChanges = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At full length the completion listener fires only on a change from invalid to
                // valid, so further edits at full length do not fire it again.
                if(s.length() == mLengthMax) {
                    boolean previouslyValid = mIsCardNumberValid;
                    mIsCardNumberValid = StripeUtils.INSTANCE.isValidCardNumber(s.toString());
                    if (!previouslyValid && mIsCardNumberValid) {
                        if (mCardNumberCompleteListener != null) {
                            mCardNumberCompleteListener.onCardNumberComplete();
                        }
                    }
                }
                else {
                    // Below full length, validity is recomputed quietly so that getCardNumber
                    // stays in step.
                    mIsCardNumberValid = (getText() != null && StripeUtils.INSTANCE.isValidCardNumber(getText()));
                }
            }
        });
    }

    private void updateCardBrandAsUnknown() {
        // An empty candidate list stands for an unknown brand.
        updateCardBrands(new ArrayList<GBCardBrand>());
    }

    private void updateCardBrands(GBCardBrand cardBrand) {
        updateCardBrands(Collections.singletonList(cardBrand));
    }

    private void updateCardBrands(List<GBCardBrand> cardBrands) {
        // Lists are compared as sets, so order and duplicates are ignored. An unchanged set
        // returns early, which keeps the user's selector pick across repeated lookups that find
        // the same brands.
        if(new HashSet<>(cardBrands).equals(new HashSet<>(mCardBrands))) {
            return;
        }
        mCardBrands.clear();
        mCardBrands.addAll(cardBrands);

        mCoBrandedCardView.notifyCoBrandedCardsChanged(mCardBrands);

        // A co-branded card stays "Unknown" until the user chooses a brand in the selector.
        if(mCardBrands.isEmpty() || isCoBranded()) {
            mCardBrand = new GBCardBrand("Unknown");
        }
        else if(mCardBrands.size() == 1) {
            mCardBrand = cardBrands.get(0);
        }
        mPreferredCardBrand = null;

        if(mCardBrandChangeListener != null) {
            mCardBrandChangeListener.onCardBrandChanged(mCardBrand.getDisplayName());
        }

        // The length filter is replaced only when the brand's length differs; for example,
        // switching to American Express lowers it from 19 to 17.
        final int lengthMax = getLengthForBrand(mCardBrand.getDisplayName());
        if (mLengthMax != lengthMax) {
            mLengthMax = lengthMax;
            updateLengthFilter();
        }

    }

    @Override
    public void setColors(GBUIColor textColor, GBUIColor hintColor) {
        super.setColors(textColor, hintColor);

        // Gives the selector rows the same text color as the field.
        mCoBrandedCardView.setRowsTextColor(textColor.toInt());
    }

    private void updateCardBrandFromNumber(String number) {
        Stripe stripe = getStripe();

        if(stripe != null) {
            // Zero brands means unknown, one brand becomes the single candidate, and several
            // become a co-branded list. A failed lookup also resets to unknown.
            stripe.retrievePossibleBrands(number, new ApiResultCallback<PossibleBrands>() {
                @Override
                public void onSuccess(PossibleBrands cardBrands) {
                    List<CardBrand> brands = cardBrands.getBrands();

                    switch (brands.size()) {
                        case 0:
                            updateCardBrandAsUnknown();
                            break;
                        case 1:
                            updateCardBrands(new GBCardBrand(brands.get(0).getDisplayName(), brands.get(0).getCode()));
                            break;
                        default:
                            ArrayList<GBCardBrand> cardBrands_ = new ArrayList<>();
                            for (CardBrand cardBrand : brands) {
                                cardBrands_.add(new GBCardBrand(cardBrand.getDisplayName(), cardBrand.getCode()));
                            }
                            updateCardBrands(cardBrands_);
                            break;
                    }
                }

                @Override
                public void onError(Exception e) {
                    updateCardBrandAsUnknown();
                }
            });
        }
        else {
            // Without a Stripe client the brand cannot be looked up, so it is treated as unknown.
            updateCardBrandAsUnknown();
        }
    }

    /**
     * American Express and Diners Club allow 17 formatted characters; every other name, "Unknown"
     * included, allows 19.
     */
    private static int getLengthForBrand(String brandName) {
        final int lengthCommon = 19;
        final int lengthAmericanExpress = 17;
        final int lengthDinersClub = 17;

        if ("American Express".equals(brandName)) {
            return lengthAmericanExpress;
        }
        if ("Diners Club".equals(brandName)) {
            return lengthDinersClub;
        }
        return lengthCommon;
    }

    public boolean isFieldFilled() {
        String cardNumber = getText();

        // The length is checked against the brand StripeUtils guesses from the text itself, not
        // against the brand held by the field.
        return (Utils.isStringValid(cardNumber)
                && cardNumber.length() == getLengthForBrand(StripeUtils.INSTANCE.getPossibleCardType(cardNumber)));
    }

    /**
     * Called from afterTextChanged when a full-length number turns valid.
     */
    interface CardNumberCompleteListener {

        void onCardNumberComplete();
    }

    /**
     * Receives the display name of the brand after each candidate update, after each selector pick
     * and once when the listener is set.
     */
    interface CardBrandChangeListener {
        void onCardBrandChanged(String newBrand);
    }
}
