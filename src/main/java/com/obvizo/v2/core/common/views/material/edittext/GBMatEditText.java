/*
 * Builds an outlined text field from four child views in a RelativeLayout: a full-size background
 * view whose border color follows the field's state, an icon indicator at each end and an EditText
 * stretched between them. One internal TextWatcher on the EditText passes every callback on to the
 * public watcher queue, and first clears the error state when an edit makes the text valid again.
 * Losing focus runs the validators and may set the error state. setErrorEnabled redraws the border
 * and notifies a single listener, which GBTextField uses for its message line. Colors, fill, font
 * and direction can be changed at any time, and each such setter redraws the background.
 */
package com.obvizo.v2.core.common.views.material.edittext;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;
import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.R;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

import java.util.ArrayList;
import java.util.List;

/**
 * A single text field drawn as an outlined box: a background (its border in the normal, focused or
 * error color), an indicator at each end (an icon, e.g. a search or a clear button) and the edit
 * text between them. Text watchers are queued on the field, validators run on each edit and an
 * invalid input turns the border to the error color.
 */
public class GBMatEditText extends RelativeLayout {

    /**
     * Red used for the border in the error state; GBTextField also uses it for its helper text.
     */
    public static final int ERROR_COLOR = Color.parseColor("#E53935");

    private View mBackgroundView;
    private Indicator mLeftIndicator;
    private Indicator mRightIndicator;
    private EditText mBaseEditText;

    /**
     * Live list returned by getTextWatcherQueue; callers add or remove watchers directly, and each
     * is called, in list order, from the single watcher set up in init.
     */
    private final List<TextWatcher> mTextWatcherQueue = new ArrayList<>();
    /**
     * Filled by callers through getInputValidators and checked in list order; an empty list makes
     * every input valid.
     */
    private final InputValidators mInputValidators = new InputValidators();

    /**
     * Border color when unfocused, and the hint color; mTextColor is the text color and also the
     * border color while focused.
     */
    private GBUIColor mNormalColor = new GBUIColor(Color.GRAY);
    private GBUIColor mTextColor = new GBUIColor(Color.BLACK);
    /**
     * Changed only through setErrorEnabled, which keeps the border and the listener in step with
     * it.
     */
    private boolean mErrorEnabled;
    private boolean mIsRequired;
    private boolean mDisableIndicatorsAutoVisibilitySet;
    private CharSequence mHint;
    /**
     * Inside color of the rounded background; transparent unless setFillColor is called.
     */
    private int mFillColor = Color.TRANSPARENT;
    private Runnable mOnErrorChangeListener;
    /**
     * Last value given to setMaxLength; 0 until then.
     */
    private int mMaxLength;

    public GBMatEditText(Context context) {
        super(context);
        init();
    }

    public GBMatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GBMatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 8dp of inner padding for the text, e.g. 21 px at a density of 2.625.
        int padding = dp(8);

        mBackgroundView = new View(getContext());
        mBackgroundView.setId(View.generateViewId());
        // Added first, so it draws behind the indicators and the text, and it spans the whole
        // layout as the border.
        addView(mBackgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mLeftIndicator = new Indicator(getContext());
        // The indicators get their ids before the edit text's END_OF and START_OF rules refer to
        // them, which is what places the text between them.
        mLeftIndicator.setId(R.id.edittext_left_indicator);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mLeftIndicator, leftParams);

        mRightIndicator = new Indicator(getContext());
        mRightIndicator.setId(R.id.edittext_right_indicator);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mRightIndicator, rightParams);

        mBaseEditText = new EditText(getContext());
        mBaseEditText.setId(View.generateViewId());
        // No background of its own: the border comes from mBackgroundView.
        mBaseEditText.setBackground(null);
        mBaseEditText.setPadding(padding, padding, padding, padding);
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.END_OF, mLeftIndicator.getId());
        editParams.addRule(RelativeLayout.START_OF, mRightIndicator.getId());
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mBaseEditText, editParams);

        // Both indicators start hidden; Indicator.setIcon shows one once it gets an icon.
        mLeftIndicator.setVisibility(GONE);
        mRightIndicator.setVisibility(GONE);

        mBaseEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Iterates over a copy, so a watcher may add or remove watchers in its callback
                // without the loop throwing ConcurrentModificationException.
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A field in error is checked again on each edit, so the error goes once fixed.
                if (mErrorEnabled && !mInputValidators.hasError(s.toString())) {
                    setErrorEnabled(false);
                }
                // Forwarded after the error is cleared, so a watcher already sees
                // getErrorEnabled() return false once the input is fixed.
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.afterTextChanged(s);
                }
            }
        });
        mBaseEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // Leaving the field validates what was typed.
            if (!hasFocus && mInputValidators.hasError(getText())) {
                setErrorEnabled(true);
            }
            // Runs on both gaining and losing focus, so the border switches between the focused
            // and normal colors; an error keeps the error color either way.
            refreshBackground();
        });

        // Applies the default gray and black colors and draws the first background.
        refreshColors();
    }

    private int dp(float value) {
        // Truncates to whole pixels: at density 2.625, 1dp gives 2 px, not 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    //region Content

    public EditText getEditText() {
        // Same view as getBaseEditText.
        return mBaseEditText;
    }

    public EditText getBaseEditText() {
        return mBaseEditText;
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    public Indicator getLeftIndicator() {
        return mLeftIndicator;
    }

    public Indicator getRightIndicator() {
        return mRightIndicator;
    }

    public List<TextWatcher> getTextWatcherQueue() {
        // Returns the live list, not a copy.
        return mTextWatcherQueue;
    }

    public InputValidators getInputValidators() {
        return mInputValidators;
    }

    public String getText() {
        // Never returns null: a missing text gives an empty string.
        return mBaseEditText.getText() == null ? "" : mBaseEditText.getText().toString();
    }

    public void setText(String text) {
        mBaseEditText.setText(text);
        // Moves the cursor to the end of the new text; a null text skips moving the selection.
        if (text != null) {
            mBaseEditText.setSelection(mBaseEditText.length());
        }
    }

    public void clearText() {
        setText("");
    }

    /** The longest text the field takes; 0 or less means no limit. */
    public int getMaxLength() {
        return mMaxLength;
    }

    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        // Replaces every filter on the edit text: a positive limit installs one LengthFilter (e.g.
        // 20 lets in at most 20 characters), and 0 or less removes all filters.
        mBaseEditText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    /** Lets a multi-line field scroll its own text while it sits in a scrolling list. */
    public void enableNestedScroll() {
        mBaseEditText.setVerticalScrollBarEnabled(true);
        mBaseEditText.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            // While a finger is down, the parent chain is told not to intercept, so a surrounding
            // scroll view leaves the gesture to the text; UP or CANCEL hands it back. Returning
            // false lets the EditText still handle the touch.
            v.getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
            return false;
        });
    }

    /** The left and right margins of the text inside the field. */
    public int getLeftMargin() {
        return ((LayoutParams) mBaseEditText.getLayoutParams()).leftMargin;
    }

    public void setLeftMargin(int margin) {
        // The params are the RelativeLayout params set in init, so the cast holds; reassigning
        // them makes the layout run again with the new margin.
        LayoutParams params = (LayoutParams) mBaseEditText.getLayoutParams();
        params.leftMargin = margin;
        mBaseEditText.setLayoutParams(params);
    }

    public int getRightMargin() {
        return ((LayoutParams) mBaseEditText.getLayoutParams()).rightMargin;
    }

    public void setRightMargin(int margin) {
        LayoutParams params = (LayoutParams) mBaseEditText.getLayoutParams();
        params.rightMargin = margin;
        mBaseEditText.setLayoutParams(params);
    }

    public void setHint(String hint) {
        mHint = hint;
        refreshHint();
    }

    public void setIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
        refreshHint();
    }

    private void refreshHint() {
        if (mHint == null) {
            mBaseEditText.setHint(null);
        } else {
            // A required field shows " *" after its hint, e.g. "Email *"; setHint and
            // setIsRequired can be called in either order.
            mBaseEditText.setHint(mIsRequired ? mHint + " *" : mHint);
        }
    }

    /**
     * When set, the indicators keep the visibility their callers give them; otherwise an indicator
     * shows as soon as it gets an icon.
     */
    public void setDisableIndicatorsAutoVisibilitySet(boolean disable) {
        // Only read when setIcon runs, so indicators that already have an icon keep their current
        // visibility.
        mDisableIndicatorsAutoVisibilitySet = disable;
    }

    //endregion

    //region Style

    public void setColors(GBUIColor normalColor, GBUIColor textColor) {
        // A null color keeps the current one.
        if (normalColor != null) {
            mNormalColor = normalColor;
        }
        if (textColor != null) {
            mTextColor = textColor;
        }
        refreshColors();
    }

    public GBUIColor getNormalColor() {
        return mNormalColor;
    }

    public GBUIColor getTextColor() {
        return mTextColor;
    }

    private void refreshColors() {
        mBaseEditText.setTextColor(mTextColor.toInt());
        // The hint takes the normal color; GBTextField overrides it afterwards with its
        // placeholder color.
        mBaseEditText.setHintTextColor(mNormalColor.toInt());
        refreshBackground();
    }

    private void refreshBackground() {
        // Border priority: the error color first, then the text color while focused, otherwise the
        // normal color.
        int borderColor;
        if (mErrorEnabled) {
            borderColor = ERROR_COLOR;
        } else if (mBaseEditText.hasFocus()) {
            borderColor = mTextColor.toInt();
        } else {
            borderColor = mNormalColor.toInt();
        }
        // A new drawable on each call: the fill color, 4dp rounded corners and a 1dp stroke in the
        // chosen color.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(mFillColor);
        drawable.setCornerRadius(dp(4));
        drawable.setStroke(dp(1), borderColor);
        mBackgroundView.setBackground(drawable);
    }

    /**
     * The color inside the border (transparent by default).
     */
    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
        refreshBackground();
    }

    public void setSettingsFont(GBSettingsFont font) {
        if (font == null) {
            return;
        }
        // The size is in sp, so it scales with the user's font setting; a null typeface keeps the
        // current one.
        mBaseEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) font.getSize());
        Typeface typeface = font.getTypeFace();
        if (typeface != null) {
            mBaseEditText.setTypeface(typeface);
        }
        // The font's color replaces any text color given to setColors; refreshColors then also
        // updates the focused border.
        mTextColor = new GBUIColor(font.getColor());
        refreshColors();
    }

    public void setRTL(boolean isRtl) {
        // Layout direction mirrors the START and END rules, swapping the two indicators; text
        // direction and gravity keep the text on the matching side.
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        mBaseEditText.setTextDirection(isRtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        mBaseEditText.setGravity(Gravity.CENTER_VERTICAL | (isRtl ? Gravity.RIGHT : Gravity.LEFT));
    }

    //endregion

    //region Error

    public boolean getErrorEnabled() {
        return mErrorEnabled;
    }

    public void setErrorEnabled(boolean errorEnabled) {
        // The listener runs on every call, even when the state stays the same.
        mErrorEnabled = errorEnabled;
        refreshBackground();
        if (mOnErrorChangeListener != null) {
            mOnErrorChangeListener.run();
        }
    }

    /**
     * Told each time the error state is set, e.g. by a field that shows the error message.
     */
    public void setOnErrorChangeListener(Runnable listener) {
        mOnErrorChangeListener = listener;
    }

    /**
     * Shows the error state and shakes the field sideways.
     */
    public void animateFieldError() {
        setErrorEnabled(true);
        // Shakes on the x axis over 400 ms: 0, +8dp, -8dp, +6dp, -6dp, then back to 0.
        ObjectAnimator.ofFloat(this, "translationX", 0, dp(8), -dp(8), dp(6), -dp(6), 0)
                .setDuration(400)
                .start();
    }

    //endregion

    /**
     * Gives the focus to the edit text, with the cursor at the end, and asks for the keyboard.
     */
    public void askFocus() {
        mBaseEditText.requestFocus();
        // Puts the cursor at the end of the text; SHOW_IMPLICIT asks for the keyboard without
        // forcing it.
        mBaseEditText.setSelection(mBaseEditText.length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mBaseEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * An icon at one end of the field.
     */
    public class Indicator extends FrameLayout {

        private final ImageView mImageView;

        /**
         * A 24dp icon centered in a frame with 8dp of left and right padding, so a shown indicator
         * is 40dp wide. It is an inner class, so it uses the outer dp and the outer
         * auto-visibility flag.
         */
        public Indicator(Context context) {
            super(context);
            mImageView = new ImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int size = dp(24);
            LayoutParams params = new LayoutParams(size, size, Gravity.CENTER);
            addView(mImageView, params);
            setPadding(dp(8), 0, dp(8), 0);
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public void setIcon(Drawable icon) {
            mImageView.setImageDrawable(icon);
            // With auto visibility on, a null icon hides the indicator and any other icon shows
            // it.
            if (!mDisableIndicatorsAutoVisibilitySet) {
                setVisibility(icon != null ? VISIBLE : GONE);
            }
        }
    }

    /**
     * The validators of a field; the input is valid when every validator accepts it.
     */
    public static class InputValidators extends ArrayList<GBUIInputValidator> {

        public boolean hasError(String text) {
            // True when some validator refuses the text.
            return getErrorMessage(text) != null;
        }

        /**
         * @return the message of the first validator that refuses the text, or null.
         */
        public String getErrorMessage(String text) {
            // A null text is checked as an empty string. Validators run in list order and the
            // first refusal wins: with GBMandatoryFieldInputValidator before
            // GBEmailInputValidator, an empty input gives the mandatory message.
            String input = text == null ? "" : text;
            for (GBUIInputValidator validator : this) {
                if (!validator.isInputValid(input)) {
                    return validator.getErrorMessage();
                }
            }
            return null;
        }

        /**
         * @return the error of the first validator that refuses the text, or null.
         */
        public InputError getError(String text) {
            String message = getErrorMessage(text);
            // Wraps the message of the first refusal; null means the text is valid.
            return message == null ? null : new InputError(message);
        }
    }

    /** A refused input: the message of the validator that refused it. */
    public static class InputError {

        private final String message;

        public InputError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
