/*
 * Provides a navbar button: a horizontal layout holding one TextView, padded horizontally, with
 * 15sp text in the colour of the app's navbar title font (black by default). The static factories
 * build back, close and text variants on that base, and each sets its layout direction from the
 * section's RTL setting. initUI and setEnabled restyle a button after it is created.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

/**
 * A button of the navbar: a title in the navbar's title colour.
 */
public class CommonNavbarButton extends LinearLayout {

    private final TextView titleTextView;

    public CommonNavbarButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp is converted with the screen density; at density 3 this gives 36 pixels on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setClickable(true);
        setFocusable(true);
        titleTextView = new TextView(context);
        titleTextView.setId(R.id.navbar_button_title);
        // Same lookup as the navbar title's colour in CommonNavbar, so button text matches the
        // title.
        titleTextView.setTextColor(Settings.getColor(Settings.getObject(Settings.getObject(Settings.getGbsettings(), "navbar"), "titleFont"), "color", Color.BLACK));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    /** The back button of a screen of the given section. */
    public static CommonNavbarButton createBackButton(Context context, String sectionId) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.setId(R.id.navbar_back_button);
        button.getTitleTextView().setText("\u2039");
        button.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // The button shows only a single glyph, so this gives screen readers a spoken label.
        button.setContentDescription("Back");
        // In an RTL section the button is laid out right to left, which also puts a relative start
        // icon on its right.
        button.setLayoutDirection(Settings.getGbsettingsSectionsIsrtl(sectionId) ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        return button;
    }

    /** The close button of a modal screen of the given section. */
    public static CommonNavbarButton createCloseButton(Context context, String sectionId) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.getTitleTextView().setText("\u00D7");
        button.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        button.setContentDescription("Close");
        button.setLayoutDirection(Settings.getGbsettingsSectionsIsrtl(sectionId) ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        return button;
    }

    /** A button showing a title in the given font. */
    public static CommonNavbarButton createTextButton(Context context, String sectionId, String title, GBSettingsFont font) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.getTitleTextView().setText(title);
        // With a null font, the constructor's default colour and 15sp size stay in place.
        if (font != null) {
            button.getTitleTextView().setTextColor(font.getColor());
            // The font's size is applied as sp, like the default size.
            button.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
            button.getTitleTextView().setTypeface(font.getTypeFace());
        }
        button.setLayoutDirection(Settings.getGbsettingsSectionsIsrtl(sectionId) ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        return button;
    }

    /** Shows the title in the colour, with the icon (if any) before it, tinted the same. */
    public void initUI(String title, int color, Drawable icon) {
        titleTextView.setText(title);
        titleTextView.setTextColor(color);
        if (icon != null) {
            // mutate() keeps the tint from spreading to other drawables that share the same state.
            icon = icon.mutate();
            icon.setTint(color);
        }
        // A null icon clears any start drawable set earlier.
        titleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleTextView.setEnabled(enabled);
        // A disabled button's title is dimmed to 40% opacity; enabling it again restores full
        // opacity.
        titleTextView.setAlpha(enabled ? 1f : 0.4f);
    }
}
