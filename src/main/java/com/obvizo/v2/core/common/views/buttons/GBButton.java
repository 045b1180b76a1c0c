/*
 * An AppCompatButton with the three standard constructors. setGBSettingsFont copies a settings
 * font's colour, size, typeface and letter spacing onto the button's text, and a null font leaves
 * it as it was.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * Button whose text follows a font of the settings.
 */
public class GBButton extends AppCompatButton {

    /**
     * Size of a button's icon.
     */
    public enum IconDim {
        /** The toolkit's icon size (dimen gbbutton_icon_h). */
        NORMAL
    }

    public GBButton(Context context) {
        super(context);
    }

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        if (font == null) {
            return;
        }
        setTextColor(font.getColor());
        // The size is read as sp, so it scales with the user's font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        setTypeface(font.getTypeFace());
        setLetterSpacing(font.getLetterSpacing());
    }
}
