/*
 * A text field built on AppCompatEditText that adds nothing beyond the base constructors. Its
 * nested UIParams is a plain holder for a field's look, with public fields that the empty
 * constructor leaves unset.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * The app's text field.
 */
public class GBEditText extends AppCompatEditText {

    /**
     * The look of a field: background, border, text font and hint colour.
     */
    public static class UIParams {
        /**
         * Colours are ints that stay 0 until assigned; the font stays null.
         */
        public int mFieldBackgroundColor;
        public int mFieldBorderColor;
        public GBSettingsFont mFieldTextFont;
        public int mFieldHintColor;

        public UIParams() {
        }
    }

    public GBEditText(Context context) {
        super(context);
    }

    public GBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
