/*
 * Stacks a title, a GBMatEditText and a red helper line vertically, and passes most calls on to
 * the inner field. The inner field's error listener drives the helper line: each time the error
 * state is set, the listener asks the validators for the first refusal message and shows it, or
 * hides the line when there is none. setGBSettingsField styles the title, the field and the icons
 * from one settings object, and setInputType connects a search key to a callback.
 */
package com.obvizo.v2.core.common.views.textfield;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A form field: a title above, the outlined text field (GBMatEditText) and a helper line below
 * that shows the message of the first validator refusing the input. The style comes from a
 * settings field (font, colors, icons).
 */
public class GBTextField extends LinearLayout {

    /**
     * setInputType acts only on SEARCH; null does nothing.
     */
    public enum InputType {
        SEARCH
    }

    private TextView mTitleView;
    private GBMatEditText mMatEditText;
    private TextView mHelperView;
    /**
     * When true, the helper line stays hidden, though mIsError still follows the errors.
     */
    private boolean mHideHelperView;
    /**
     * Set only by showError: true while a refusal message is shown, or would be shown if the
     * helper were not hidden.
     */
    private boolean mIsError;

    public GBTextField(Context context) {
        super(context);
        init();
    }

    public GBTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GBTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        mTitleView = new TextView(getContext());
        // The title stays hidden until setTitle gets a non-empty text.
        mTitleView.setVisibility(GONE);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mMatEditText = new GBMatEditText(getContext());
        addView(mMatEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mHelperView = new TextView(getContext());
        mHelperView.setTextColor(GBMatEditText.ERROR_COLOR);
        mHelperView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHelperView.setVisibility(GONE);
        addView(mHelperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The field checks its input when it loses the focus; the helper line follows its state.
        mMatEditText.setOnErrorChangeListener(() -> {
            if (mMatEditText.getErrorEnabled()) {
                // The message is read from the validators again at the moment of the change. If
                // none refuses the text (e.g. after animateFieldError on a valid input), the
                // message is null and the helper is hidden.
                showError(getInputValidators().getErrorMessage(getText()));
            } else {
                showError(null);
            }
        });
    }

    //region Content

    public GBMatEditText getEditText() {
        return mMatEditText;
    }

    public EditText getSimpleEditText() {
        // The EditText inside the GBMatEditText.
        return mMatEditText.getEditText();
    }

    public GBMatEditText.Indicator getLeftIndicator() {
        return mMatEditText.getLeftIndicator();
    }

    public GBMatEditText.Indicator getRightIndicator() {
        return mMatEditText.getRightIndicator();
    }

    public List<TextWatcher> getTextWatcherQueue() {
        return mMatEditText.getTextWatcherQueue();
    }

    public GBMatEditText.InputValidators getInputValidators() {
        return mMatEditText.getInputValidators();
    }

    public String getText() {
        return mMatEditText.getText();
    }

    public void setText(String text) {
        mMatEditText.setText(text);
    }

    public void setHint(String hint) {
        mMatEditText.setHint(hint);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        // A null or empty title hides the title row.
        mTitleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public void setMaxLength(int maxLength) {
        // Replaces the edit text's filters directly, so GBMatEditText.getMaxLength does not report
        // this limit.
        getSimpleEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setSingleLine(boolean singleLine) {
        getSimpleEditText().setSingleLine(singleLine);
    }

    //endregion

    //region Style

    public void setGBSettingsField(GBSettingsField field, boolean isRtl) {
        setGBSettingsField(field, isRtl, false);
    }

    /**
     * @param withIcons whether the icons named by the settings field are shown at its ends
     */
    public void setGBSettingsField(GBSettingsField field, boolean isRtl, boolean withIcons) {
        if (field == null) {
            return;
        }
        mMatEditText.setSettingsFont(field.getTextFont());
        // Order matters: setColors redraws the hint in the border color, so the placeholder color
        // has to be applied after it; setColors also sets the font's color as the text color
        // again.
        mMatEditText.setColors(new GBUIColor(field.getBorderColor()), new GBUIColor(field.getTextFont().getColor()));
        mMatEditText.getEditText().setHintTextColor(field.getPlaceholderColor());
        mMatEditText.setFillColor(field.getBackgroundColor());
        mMatEditText.setRTL(isRtl);
        mTitleView.setTextColor(field.getTextFont().getColor());
        mTitleView.setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        mHelperView.setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        if (withIcons) {
            // Runs only with withIcons. A null or unknown key gives a null icon, which hides that
            // indicator unless auto visibility is disabled.
            getLeftIndicator().setIcon(getIcon(field.getLeftIconKey(), field.getIconColor()));
            getRightIndicator().setIcon(getIcon(field.getRightIconKey(), field.getIconColor()));
        }
    }

    /**
     * The settings icon of that key (drawable "gbicongeneric_" + key), tinted; null if none.
     */
    private Drawable getIcon(String key, int color) {
        if (key == null) {
            return null;
        }
        // getIdentifier returns 0 when the package has no drawable with that name.
        int resId = getResources().getIdentifier("gbicongeneric_" + key, "drawable", getContext().getPackageName());
        if (resId == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not change other users of
            // the same resource.
            drawable = drawable.mutate();
            // SRC_IN keeps the icon's shape and paints it in the given color.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public void setHideHelperView(boolean hide) {
        mHideHelperView = hide;
        // Only hiding takes effect at once; after hide is turned off, the line shows again at the
        // next error change.
        if (hide) {
            mHelperView.setVisibility(GONE);
        }
    }

    /**
     * Leaves room under the field (for a title-less list of fields).
     */
    public void setSpacingEnabled(boolean enabled) {
        // 12dp of bottom padding when enabled and 0 otherwise; the other paddings are kept.
        int spacing = enabled ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()) : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), spacing);
    }

    /**
     * With SEARCH, the keyboard shows a search key, and it (or Enter) runs the action.
     */
    public void setInputType(InputType inputType, Function0<Unit> onAction) {
        if (inputType == InputType.SEARCH) {
            EditText editText = getSimpleEditText();
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
            editText.setOnEditorActionListener((v, actionId, event) -> {
                // IME_NULL covers the Enter key. Both actions are consumed even when there is no
                // callback.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (onAction != null) {
                        onAction.invoke();
                    }
                    return true;
                }
                return false;
            });
        }
    }

    //endregion

    //region Validation

    public boolean isError() {
        return mIsError;
    }

    /**
     * Checks the input now and shows the error, if any, as when the field loses the focus.
     */
    public void forceInputValidation() {
        // Also clears an error once the text is valid; either way, the error listener then updates
        // the helper line and mIsError.
        mMatEditText.setErrorEnabled(getInputValidators().hasError(getText()));
    }

    private void showError(String message) {
        mIsError = message != null;
        // The helper shows only when there is a message and the helper is not hidden.
        if (mIsError && !mHideHelperView) {
            mHelperView.setText(message);
            mHelperView.setVisibility(VISIBLE);
        } else {
            mHelperView.setVisibility(GONE);
        }
    }

    //endregion
}
