/*
 * A horizontal, centred row built in the constructor: an icon view, a text view and a progress
 * wheel, in that order. styleButtonWithLevel paints the background from a settings button (a
 * gradient, or a colour at its opacity, an optional 1dp border, corners from its style), applies
 * the title font and sets a minimum size by level; the icon variants then set and size the icon.
 * setText, setIcon, setButtonState and performClick all read mButtonState: while LOADING the text
 * and icon stay hidden, the wheel shows and clicks are refused. styleButtonWithLevel and both
 * styleButtonWithLevelAndIcon return the button, so calls can chain.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Button made of an optional icon and a text, styled by a button of the settings (background,
 * border, corner style, title font), at a level: 1 the main action, 2 a secondary one, 3 a minor
 * one (smaller).
 */
public class GBButtonIcon extends GBLinearLayout {

    public enum ButtonState {
        NORMAL,
        /** A progress wheel in place of the text and icon, clicks ignored. */
        LOADING
    }

    /**
     * Starts GONE and is shown only once setIcon gives it a drawable.
     */
    private final AppCompatImageView mIconView;
    private final GBTextView mTextView;
    /**
     * Sized by gbbutton_small_icon_h and shown only in LOADING.
     */
    private final ProgressBar mProgressBar;
    private ButtonState mButtonState = ButtonState.NORMAL;

    public GBButtonIcon(Context context) {
        this(context, null);
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Clickable and focusable so the row itself takes the taps and performClick runs on it.
        setClickable(true);
        setFocusable(true);

        mIconView = new AppCompatImageView(context);
        mIconView.setAdjustViewBounds(true);
        mIconView.setVisibility(GONE);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new GBTextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(GONE);
        int progressSize = getResources().getDimensionPixelSize(R.dimen.gbbutton_small_icon_h);
        addView(mProgressBar, new LayoutParams(progressSize, progressSize));

        // Padding is horizontal only; the height comes from the minimum height set by level.
        int padding = dp(12);
        setPadding(padding, 0, padding, 0);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public AppCompatImageView getIconView() {
        return mIconView;
    }

    public GBTextView getTextView() {
        return mTextView;
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
        // Empty or null text is hidden, and so is any text while loading.
        mTextView.setVisibility(text != null && text.length() > 0 && mButtonState == ButtonState.NORMAL ? VISIBLE : GONE);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        mTextView.setGBSettingsFont(font);
    }

    @Override
    public void setIsRtl(boolean isRtl) {
        super.setIsRtl(isRtl);
        mTextView.setIsRtl(isRtl);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the state on so the text and icon can draw their own disabled looks.
        super.setEnabled(enabled);
        mTextView.setEnabled(enabled);
        mIconView.setEnabled(enabled);
    }

    /**
     * Styles the button after the settings' button at the given level.
     */
    public GBButtonIcon styleButtonWithLevel(int level, GBSettingsButton settingsButton) {
        // With null settings nothing changes, but the button is still returned so a chain goes on.
        if (settingsButton == null) {
            return this;
        }
        GBSettingsBackground background = settingsButton.getBackground();
        float radius = getCornerRadius(settingsButton.getStyle());
        GradientDrawable drawable;
        // The gradient is used only when it is present and enabled; its drawable is built with the
        // same corner radius.
        if (background != null && background.getGradient() != null && background.getGradient().isEnabled()) {
            drawable = background.getGradient().generateDrawable(radius);
        } else {
            drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            // Without a background the fill is transparent, while the radius and any border below
            // still apply.
            drawable.setColor(background != null ? withOpacity(background.getColor(), background.getOpacity()) : Color.TRANSPARENT);
        }
        // A border colour of 0 means no border.
        if (settingsButton.getBorderColor() != 0) {
            drawable.setStroke(dp(1), settingsButton.getBorderColor());
        }
        setBackground(drawable);
        setGBSettingsFont(settingsButton.getTitleFont());

        int minHeight;
        // Level 1 takes both minimum height and width from dimens; level 2 gets 40dp; any other
        // value, e.g. 3 or 0, gets 32dp. Levels other than 1 set no minimum width, so one set by
        // an earlier level-1 call stays.
        switch (level) {
            case 1:
                minHeight = getResources().getDimensionPixelSize(R.dimen.gbbutton_lvl1_min_height);
                setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.gbbutton_lvl1_min_width));
                break;
            case 2:
                minHeight = dp(40);
                break;
            default:
                minHeight = dp(32);
                break;
        }
        setMinimumHeight(minHeight);
        return this;
    }

    /**
     * Styles the button at the given level and puts an icon (a drawable resource) of the given
     * size before the text, in the title's colour when tinted.
     */
    public GBButtonIcon styleButtonWithLevelAndIcon(int level, GBSettingsButton settingsButton, int iconRes, int iconSize, boolean tintIcon) {
        styleButtonWithLevel(level, settingsButton);
        Drawable icon = ContextCompat.getDrawable(getContext(), iconRes);
        // Tints only when asked and a title font exists; otherwise the -1 below is passed but not
        // applied, as hasTint is false.
        boolean hasTint = tintIcon && settingsButton != null && settingsButton.getTitleFont() != null;
        int tint = hasTint ? settingsButton.getTitleFont().getColor() : -1;
        setIcon(icon, tint, hasTint);
        setIconSize(iconSize, iconSize);
        return this;
    }

    /**
     * Styles the button at the given level and puts the icon before the text, in the title's
     * colour.
     */
    public GBButtonIcon styleButtonWithLevelAndIcon(int level, GBSettingsButton settingsButton, Drawable icon, int iconSize) {
        styleButtonWithLevel(level, settingsButton);
        // This variant has no tint flag: it tints whenever a title font exists.
        boolean hasTint = settingsButton != null && settingsButton.getTitleFont() != null;
        setIcon(icon, hasTint ? settingsButton.getTitleFont().getColor() : -1, hasTint);
        setIconSize(iconSize, iconSize);
        return this;
    }

    /**
     * A plain button: background colour (or gradient when given and enabled), an icon (drawable
     * resource) in the icon colour, square corners.
     */
    public void styleButtonWithIconSVG(int backgroundColor, GBSettingsGradient backgroundGradient, int iconRes, int iconColor, GBButton.IconDim iconDim, SettingsConstants.ButtonStyle buttonStyle) {
        if (backgroundGradient != null && backgroundGradient.isEnabled()) {
            setBackground(backgroundGradient.generateDrawable(0f));
        } else {
            // setBackgroundColor replaces any drawable background, leaving square corners.
            setBackgroundColor(backgroundColor);
        }
        // The tint is forced here, so an iconColor of -1 tints the icon opaque white rather than
        // leaving it untinted.
        setIcon(ContextCompat.getDrawable(getContext(), iconRes), iconColor, true);
        // The icon size comes from gbbutton_small_icon_h whatever iconDim is.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.gbbutton_small_icon_h);
        setIconSize(iconSize, iconSize);
    }

    /**
     * Puts an icon (drawable resource) in the button, tinted with the colour unless it is -1; at
     * the end of the button when iconAtEnd, alone when hideText.
     */
    public void setButtonIcon(int iconRes, int tintColor, boolean iconAtEnd, boolean hideText) {
        setIcon(ContextCompat.getDrawable(getContext(), iconRes), tintColor);
        // Removing and re-adding the view moves the icon. At the end it goes after the progress
        // wheel too: with [text, wheel] left, it goes in at index 2.
        removeView(mIconView);
        addView(mIconView, iconAtEnd ? getChildCount() : 0);
        // The text is hidden only for now; a later setText with text, or setButtonState, shows it
        // again.
        if (hideText) {
            mTextView.setVisibility(GONE);
        }
    }

    private void setIcon(Drawable icon, int tintColor) {
        // -1 means no tint, so opaque white (0xFFFFFFFF, which is -1) can't be chosen as a tint
        // here.
        setIcon(icon, tintColor, tintColor != -1);
    }

    private void setIcon(Drawable icon, int tintColor, boolean tint) {
        if (icon != null && tint) {
            // mutate keeps the tint off other users of the same resource drawable, and wrap lets
            // tinting work on older APIs.
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTintList(icon, ColorStateList.valueOf(tintColor));
        }
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(icon != null && mButtonState == ButtonState.NORMAL ? VISIBLE : GONE);
    }

    public void setIconSize(int width, int height) {
        // The cast holds because the icon was added with LinearLayout params.
        LayoutParams params = (LayoutParams) mIconView.getLayoutParams();
        params.width = width;
        params.height = height;
        mIconView.setLayoutParams(params);
    }

    /**
     * Space in pixels between the icon and the text.
     */
    public void setInterPadding(int padding) {
        LayoutParams params = (LayoutParams) mIconView.getLayoutParams();
        // The margin sits at the icon's end, so it falls between icon and text only while the icon
        // comes first.
        params.setMarginEnd(padding);
        mIconView.setLayoutParams(params);
    }

    public void setButtonState(ButtonState state) {
        mButtonState = state;
        boolean loading = state == ButtonState.LOADING;
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        // Leaving LOADING restores visibility from content: text if it isn't empty, icon if it has
        // a drawable, which also undoes hideText from setButtonIcon.
        mTextView.setVisibility(!loading && mTextView.getText().length() > 0 ? VISIBLE : GONE);
        mIconView.setVisibility(!loading && mIconView.getDrawable() != null ? VISIBLE : GONE);
        // The wheel takes the text colour unless that colour is 0, fully transparent.
        if (mTextView.getCurrentTextColor() != 0) {
            mProgressBar.setIndeterminateTintList(ColorStateList.valueOf(mTextView.getCurrentTextColor()));
        }
    }

    public ButtonState getButtonState() {
        return mButtonState;
    }

    @Override
    public boolean performClick() {
        // While loading, the click listener never runs and false is returned.
        if (mButtonState == ButtonState.LOADING) {
            return false;
        }
        return super.performClick();
    }

    private float getCornerRadius(SettingsConstants.ButtonStyleV2 style) {
        if (style == null) {
            return 0;
        }
        switch (style) {
            case ROUNDED:
                // Clamped by the drawable to half the height: a pill.
                return dp(1000);
            case SQUARE_ROUNDED:
                // SQUARE_ROUNDED gets a fixed 8dp corner at any height.
                return dp(8);
            default:
                return 0;
        }
    }

    private static int withOpacity(int color, float opacity) {
        // The alpha is scaled by the opacity clamped to 0..1, e.g. an opaque colour at 0.5 gives
        // Math.round(127.5) = 128, 0x80.
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity)));
        // Keeps the RGB bits and replaces only the top alpha byte.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
