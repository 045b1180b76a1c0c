/*
 * Builds two pieces of the login screens: clickable terms text and a two-state checkbox
 * background. getSpannableTerms swaps the [TOS] and [PRIVACY] placeholders of a localized string
 * for localized titles, then makes those titles open the matching policy screen when tapped. A
 * TextView only passes taps to these spans when it uses a link movement method, as the
 * forgot-password screen does. createCheckboxDrawable shows a scaled bitmap when checked and a
 * stroked white rounded square otherwise, inside a state list that tints its checked state with a
 * color filter.
 */
package com.obvizo.v2.commerce.core.users.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;

public class LoginV2Utils {

    /** Returns true if the user is forced to check the TOS. */
    public static boolean mustAcceptTerms() {
        // No setting or argument is read, so the answer is the same on every call.
        return true;
    }

    public static SpannableStringBuilder getLoginSpannableTerms() {
        // The placeholders, and so the links, come from the translated string; a translation
        // without them yields plain text.
        return getSpannableTerms(Languages.getShopLoginTerms());
    }

    public static SpannableStringBuilder getSpannableTerms(@NonNull String terms) {
        final String TOS_FLAG = "[TOS]";
        final String PRIVACY_FLAG = "[PRIVACY]";
        final String tosTitle = Languages.getShopLoginTos();
        final String privacyTitle = Languages.getShopLoginPrivacy();

        // The flags are checked on the raw text because the replacement below removes the
        // placeholders.
        boolean hasTosFlag = terms.contains(TOS_FLAG),
                hasPrivacyFlag = terms.contains(PRIVACY_FLAG);

        // replace swaps every occurrence, but only the first match of each title gets a span. For
        // "Read [TOS] and [PRIVACY]" with titles "Terms" and "Privacy", the text becomes "Read
        // Terms and Privacy", with spans at 5..10 and 15..22.
        String processedBaseText =
                terms
                        .replace(TOS_FLAG, tosTitle)
                        .replace(PRIVACY_FLAG, privacyTitle);

        SpannableStringBuilder spannable = new SpannableStringBuilder(processedBaseText);

        if (hasTosFlag) {
            // indexOf scans the whole processed text, so if the title also appears in the
            // surrounding wording before the placeholder, the span lands on that earlier match.
            int tosStart = processedBaseText.indexOf(tosTitle);
            // The guard keeps a -1 index from reaching setSpan, which rejects negative bounds.
            if (tosStart >= 0){
                spannable.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                // The view's own context starts the activity, so no activity
                                // reference is held by the span.
                                RootingPrivacyActivity.startActivity(
                                        view.getContext(),
                                        RootingPrivacyActivity.PolicyFragmentType.TOS);
                            }
                        },
                        tosStart,
                        tosStart + tosTitle.length(), 0);
            }
        }

        if (hasPrivacyFlag) {
            int pptStart = processedBaseText.indexOf(privacyTitle);
            if (pptStart >= 0){
                spannable.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View view) {
                                RootingPrivacyActivity.startActivity(
                                        view.getContext(),
                                        RootingPrivacyActivity.PolicyFragmentType.PRIVACY);
                            }
                        },
                        pptStart,
                        pptStart + privacyTitle.length(), 0);
            }
        }

        return spannable;
    }

    /**
     * The checked state is added first because a StateListDrawable uses the first matching entry,
     * and the empty state set matches everything. bgColor becomes the checked tint, strokeColor
     * outlines the unchecked box, and size (in pixels) sizes both.
     */
    public static StateListDrawable createCheckboxDrawable(
            Context context, int bgColor, int strokeColor, int size) {
        StateListDrawable background =
                new CheckBoxStateDrawable(bgColor);
        background.addState(
                new int[] {android.R.attr.state_checked},
                createFieldCheckboxOnStateDrawable(
                        context, size));
        background.addState(
                new int[] {},
                createFieldCheckboxOffStateDrawable(
                        context, strokeColor, size));
        return background;
    }

    /**
     * Creates the checkbox on state drawable
     *
     * @param context the context
     * @return the drawable for the checkbox on state
     */
    private static Drawable createFieldCheckboxOnStateDrawable(Context context, int size) {
        // The form_checkbox_on resource must decode to a BitmapDrawable for this cast to work.
        Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.form_checkbox_on)).getBitmap();
        // The bitmap is scaled to a size-by-size square with filtering, whatever the source's
        // aspect ratio.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        resizedBitmap.setDensity(Bitmap.DENSITY_NONE); // force the bitmap to keep its actual size
        return new BitmapDrawable(context.getResources(), resizedBitmap);
    }

    /**
     * Creates the checkbox off state drawable
     *
     * @param context the context
     * @return the drawable for the checkbox off state
     */
    private static GradientDrawable createFieldCheckboxOffStateDrawable(
            Context context, int color, int size) {
        GradientDrawable offDrawable = new GradientDrawable();
        offDrawable.setShape(GradientDrawable.RECTANGLE);
        // Corner radius (2dp) and stroke width (1dp) are converted to pixels for the current
        // screen density.
        offDrawable.setCornerRadius(UiUtils.convertDpToPixel(2.0F, context));
        offDrawable.setStroke(
                UiUtils.convertDpToPixel(1.0F, context), color);
        offDrawable.setColor(Color.WHITE);
        // The intrinsic size matches the checked bitmap, so both states measure the same.
        offDrawable.setSize(size, size);
        return offDrawable;
    }

    /** The drawable for a checkbox displaying the button if it's checked. */
    private static class CheckBoxStateDrawable extends StateListDrawable {
        /**
         * Applied as an SRC_ATOP color filter while the checked state is present.
         */
        private int mOnColor;

        public CheckBoxStateDrawable(final int onColor) {
            super();
            mOnColor = onColor;
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            // A null or empty state array leaves the current filter as it is; super still picks
            // the child drawable.
            if (stateSet != null) {
                for (int state : stateSet) {
                    if (state == android.R.attr.state_checked) {
                        super.setColorFilter(mOnColor, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        super.clearColorFilter();
                    }
                }
            }
            return super.onStateChange(stateSet);
        }

        @Override
        public boolean isStateful() {
            // Reporting stateful makes the view forward state changes to onStateChange, which
            // drives the tint.
            return true;
        }
    }
}
