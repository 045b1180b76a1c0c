/*
 * Applies a settings font to the text view and keeps a gradient shader on its paint in step with
 * its size. setGBSettingsFont sets colour, size in sp, typeface and letter spacing, turns the
 * font's line height into extra line spacing unless that is disabled, and finishes by installing
 * the font's gradient. The gradient is rebuilt in onSizeChanged because its end points come from
 * the view's width and height.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

/**
 * TextView styled by a font of the settings: its colour (or colour gradient), size, typeface,
 * line height and letter spacing.
 */
public class GBTextView extends AppCompatTextView {

    /**
     * Kept so useSelectedColor can switch between the font's normal and selected colours.
     */
    private GBSettingsFont mGBSettingsFont;

    /**
     * Null when there is no enabled gradient; applyGradient then clears the paint's shader.
     */
    private GBSettingsGradient mGradient;

    private boolean mDisableLineHeightManagement;

    public GBTextView(Context context) {
        super(context);
    }

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GBSettingsFont getGBSettingsFont() {
        return mGBSettingsFont;
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        mGBSettingsFont = font;
        if (font == null) {
            // A null font is stored but leaves the current styling as it is.
            return;
        }
        setTextColor(font.getColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        setTypeface(font.getTypeFace());
        setLetterSpacing(font.getLetterSpacing());
        if (mDisableLineHeightManagement) {
            // The view keeps its own line spacing.
        } else if (font.getLineHeight() > 0) {
            float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, font.getLineHeight(), getResources().getDisplayMetrics());
            // Read after setTextSize, so the metrics match the new size.
            int fontHeight = getPaint().getFontMetricsInt(null);
            // Only the part beyond the font's natural height is added. For example, 24sp at
            // density 2 gives 48px, and with metrics of 38px that adds 10px. A font taller than
            // the line height clamps to 0 rather than squeezing lines.
            setLineSpacing(Math.max(0, lineHeight - fontHeight), 1f);
        } else {
            setLineSpacing(0, 1f);
        }
        // Runs last, so an enabled gradient draws over the colour just set, and a missing or
        // disabled one clears any earlier shader.
        setGBSettingsGradient(font.getGradient());
    }

    /** True when the font's line height is not applied (the view keeps its line spacing). */
    public boolean isDisableLineHeightManagement() {
        return mDisableLineHeightManagement;
    }

    public boolean getDisableLineHeightManagement() {
        return mDisableLineHeightManagement;
    }

    /**
     * Takes effect only at the next setGBSettingsFont call.
     */
    public void setDisableLineHeightManagement(boolean disable) {
        mDisableLineHeightManagement = disable;
    }

    /**
     * Draws the text in the gradient's colours when it is enabled, else in the text colour.
     */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        mGradient = gradient != null && gradient.isEnabled() ? gradient : null;
        applyGradient();
    }

    /**
     * Shows the text in the font's selected colour, or back in its colour.
     */
    public void useSelectedColor(boolean selected) {
        if (mGBSettingsFont != null) {
            setTextColor(selected ? mGBSettingsFont.getSelectedColor() : mGBSettingsFont.getColor());
        }
    }

    public void setIsRtl(boolean isRtl) {
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        // Text direction is forced along with layout, so alignment follows the flag instead of the
        // content.
        setTextDirection(isRtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient();
    }

    private void applyGradient() {
        // Fewer than two colours cannot form a gradient, so the text falls back to its plain
        // colour.
        if (mGradient == null || mGradient.getColors() == null || mGradient.getColors().length < 2) {
            getPaint().setShader(null);
            invalidate();
            return;
        }
        double angle = Math.toRadians(mGradient.getAngle());
        // Before layout the size is 0, so the text width and text size stand in for it.
        float w = getWidth() > 0 ? getWidth() : getPaint().measureText(String.valueOf(getText()));
        float h = getHeight() > 0 ? getHeight() : getTextSize();
        float cx = w / 2f, cy = h / 2f;
        // The angle sets a line through the centre whose ends reach the edges. At 0° on 200×40 it
        // runs from (0,20) to (200,20); at 90° it runs from (100,0) to (100,40). CLAMP holds the
        // end colours beyond the ends.
        float dx = (float) Math.cos(angle) * w / 2f, dy = (float) Math.sin(angle) * h / 2f;
        getPaint().setShader(new LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy, mGradient.getColors(), null, Shader.TileMode.CLAMP));
        invalidate();
    }
}
