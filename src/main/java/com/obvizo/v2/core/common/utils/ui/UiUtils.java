package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Screen sizes, unit conversions, colours, and the drawables and bitmaps the views are styled
 * with.
 */
public class UiUtils {

    private static final int FIELD_ERROR_COLOR = 0xFFE53935;

    private static DisplayMetrics metrics() {
        // These are the system resources' metrics, not the app's. Both follow the device display,
        // but app-level configuration overrides do not apply here.
        return Resources.getSystem().getDisplayMetrics();
    }

    // region Units

    public static int convertDpToPixel(int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25, so 26.
        return Math.round(dp * metrics().density);
    }

    public static int convertDpToPixel(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int convertDpToPixel(float dp, Context context) {
        // With no context, the system metrics are used instead.
        DisplayMetrics displayMetrics = context != null ? context.getResources().getDisplayMetrics() : metrics();
        return Math.round(dp * displayMetrics.density);
    }

    public static float convertPixelsToDp(float px) {
        return px / metrics().density;
    }

    // endregion

    // region Colours

    /**
     * The colour with its alpha multiplied by the opacity (0..1).
     */
    public static int addOpacity(int color, float opacity) {
        // Opacity is clamped to 0..1 and scales the existing alpha. For example, 0xFF222222 at 0.5
        // gives alpha round(127.5) = 128, so 0x80222222.
        float clamped = Math.max(0f, Math.min(1f, opacity));
        int alpha = Math.round(Color.alpha(color) * clamped);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * The colour as a CSS value, e.g. rgba(34,34,34,1.00).
     */
    public static String colorForCss(int color) {
        // Locale.US keeps the decimal point a dot whatever the device language; alpha 128 prints
        // as 0.50.
        return String.format(java.util.Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
    }

    // endregion

    // region Screen

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = context != null ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        if (windowManager != null) {
            // getRealMetrics covers the whole display, system bar areas included.
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics;
        }
        // Without a window manager, the resource metrics are used. These may leave out the areas
        // of the system decorations.
        return context != null ? context.getResources().getDisplayMetrics() : metrics();
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    private static int getDimensionByName(Context context, String name) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        int id = resources.getIdentifier(name, "dimen", "android");
        // 0 when the platform defines no dimension of that name.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** The screen's height less the status bar and the system navigation bar. */
    public static int getScreenHeightMinusSystemBars(Context context) {
        // Both bar heights are subtracted whenever the platform defines them, whether or not the
        // bars show.
        return getScreenHeight(context) - getDimensionByName(context, "status_bar_height") - getDimensionByName(context, "navigation_bar_height");
    }

    /**
     * The screen's height less the system bars, and less the navbar (the screen's top bar) when
     * withoutNavbar; collapsed takes the navbar's collapsed height (none).
     */
    public static int getScreenHeightWithoutSystemBarsAndNavbar(Context context, boolean withoutNavbar, boolean collapsed, String sectionId) {
        int height = getScreenHeightMinusSystemBars(context);
        // A collapsed navbar takes no height, so only an expanded one is subtracted.
        if (withoutNavbar && !collapsed) {
            height -= getActionBarSize(context);
        }
        return height;
    }

    private static int getActionBarSize(Context context) {
        if (context != null) {
            TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int size = attributes.getDimensionPixelSize(0, 0);
            // A TypedArray must be recycled after use.
            attributes.recycle();
            if (size > 0) {
                return size;
            }
        }
        // 56 dp when there is no context or the theme gives no positive action bar size.
        return convertDpToPixel(56);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With nothing focused, the decor view's window token still lets the keyboard be
            // hidden.
            View view = focused != null ? focused : activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (focused != null) {
            focused.clearFocus();
        }
    }

    /**
     * How far a scroll must go down for the view to show above the bottom of the visible window
     * (e.g. above the keyboard); 0 when it already shows.
     */
    public static int calculateOffsetToVisibleWindowBottom(View view) {
        if (view == null) {
            return 0;
        }
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewBottom = location[1] + view.getHeight();
        // For example, a view ending at y = 1800 on screen with the visible frame ending at 1500
        // needs 300 px.
        return Math.max(0, viewBottom - visible.bottom);
    }

    /**
     * The distance from the parent's top to the child's top, the child being anywhere inside the
     * parent.
     */
    public static int calculateTopOffsetChildToParent(View child, View parent) {
        int offset = 0;
        View current = child;
        // Sums getTop of each level, so the scroll offsets of the levels in between are not
        // counted. If parent is not an ancestor, the sum runs to the root.
        while (current != null && current != parent) {
            offset += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return offset;
    }

    /** Drops the list's adapter and views, e.g. before it gets a new adapter. */
    public static void reinitListView(ListView listView) {
        if (listView != null) {
            listView.setAdapter(null);
            // Removes the children without requesting a new layout.
            listView.removeAllViewsInLayout();
        }
    }

    /**
     * Readies the list for its rows: a vertical linear layout manager when it has none. Its adapter,
     * set before or after (callers do both), is kept.
     */
    public static void reinitRecyclerView(GBRecyclerView recyclerView) {
        // An existing layout manager is left as it is.
        if (recyclerView != null && recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(recyclerView.getContext()));
        }
    }

    // endregion

    // region Drawables

    public static Drawable createRectangleBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The radius is in pixels.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A rectangle of the colour, corner radius (pixels) and a 1dp border of the border colour. */
    public static Drawable createRectangleBackground(int color, int radius, int borderColor) {
        GradientDrawable drawable = (GradientDrawable) createRectangleBackground(color, radius);
        drawable.setStroke(convertDpToPixel(1), borderColor);
        return drawable;
    }

    public static Drawable createOvalBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createOvalBackground(int color, int borderColor) {
        GradientDrawable drawable = (GradientDrawable) createOvalBackground(color);
        drawable.setStroke(convertDpToPixel(1), borderColor);
        return drawable;
    }

    /**
     * A rectangle with a border, its corners rounded to a pill when fullyRounded, else by 8dp.
     */
    public static Drawable createRoundedBackground(int color, int borderColor, boolean fullyRounded) {
        // The 1000 dp radius is clamped by the drawable to half the shorter side, which gives a
        // pill.
        return createRectangleBackground(color, fullyRounded ? convertDpToPixel(1000) : convertDpToPixel(GBUIShape.ROUNDED_RADIUS), borderColor);
    }

    /** The background of a form field: its colour and border, rounded corners when rounded. */
    public static Drawable createFieldBackground(Context context, int color, int borderColor, boolean rounded) {
        return createRectangleBackground(color, rounded ? convertDpToPixel(GBUIShape.ROUNDED_RADIUS, context) : 0, borderColor);
    }

    /** The background of a form field in error: a red border. */
    public static Drawable createFieldErrorBackground(Context context, int color, boolean rounded) {
        return createRectangleBackground(color, rounded ? convertDpToPixel(GBUIShape.ROUNDED_RADIUS, context) : 0, FIELD_ERROR_COLOR);
    }

    /** The drawable tinted with the colour. */
    public static Drawable createColoredDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable generateGradientBackground(GBSettingsGradient gradient) {
        // A missing gradient gives a transparent drawable; an existing one is used even when
        // disabled.
        return gradient != null ? gradient.generateDrawable() : new ColorDrawable(Color.TRANSPARENT);
    }

    /** The gradient when it is enabled, else the plain colour. */
    public static Drawable getGradientOrColorDrawable(GBSettingsGradient gradient, int color) {
        if (gradient != null && gradient.isEnabled()) {
            return gradient.generateDrawable();
        }
        return new ColorDrawable(color);
    }

    /** An oval of the gradient when it is enabled, else of the plain colour. */
    public static Drawable generateOvalGradientOrPlainBackground(GBSettingsGradient gradient, int color) {
        GradientDrawable drawable = gradient != null && gradient.isEnabled() ? gradient.generateDrawable() : new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // The colour is set only without a gradient, since setColor would replace the gradient's
        // colours.
        if (gradient == null || !gradient.isEnabled()) {
            drawable.setColor(color);
        }
        return drawable;
    }

    /**
     * A drawable like the background of the settings' button: its colour or gradient, border and
     * corner style.
     */
    public static Drawable generateButtonShapeClone(Context context, GBSettingsButton settingsButton) {
        // Must be kept in step with GBButtonIcon.styleButtonWithLevel, which builds the same
        // background. settingsButton must not be null.
        float radius = 0;
        if (settingsButton.getStyle() == SettingsConstants.ButtonStyleV2.ROUNDED) {
            radius = convertDpToPixel(1000f, context);
        } else if (settingsButton.getStyle() == SettingsConstants.ButtonStyleV2.SQUARE_ROUNDED) {
            radius = convertDpToPixel(8f, context);
        }
        GBSettingsBackground background = settingsButton.getBackground();
        GradientDrawable drawable;
        if (background != null && background.getGradient() != null && background.getGradient().isEnabled()) {
            drawable = background.getGradient().generateDrawable(radius);
        } else {
            drawable = new GradientDrawable();
            drawable.setCornerRadius(radius);
            drawable.setColor(background != null ? addOpacity(background.getColor(), background.getOpacity()) : Color.TRANSPARENT);
        }
        // A border colour of 0 means no border is drawn.
        if (settingsButton.getBorderColor() != 0) {
            drawable.setStroke(convertDpToPixel(1f, context), settingsButton.getBorderColor());
        }
        return drawable;
    }

    /**
     * A radio button's look: a ring of the border colour, filled with the selected colour around a
     * white dot when selected, with the colour otherwise.
     */
    public static StateListDrawable generateRadioButtonStyle(int color, int selectedColor, int borderColor) {
        int size = convertDpToPixel(20);
        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.OVAL);
        selected.setColor(selectedColor);
        selected.setSize(size, size);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        // The dot is inset by 30% of the size on each side. For example, 60 px gives an 18 px
        // inset and a 24 px dot.
        int inset = size * 3 / 10;
        LayerDrawable selectedLayers = new LayerDrawable(new Drawable[]{selected, new InsetDrawable(dot, inset)});

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setColor(color);
        normal.setStroke(convertDpToPixel(1), borderColor);
        normal.setSize(size, size);

        // The first matching state wins, so the empty state set must come last as the fallback.
        // Checked and selected both show the selected look.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, selectedLayers);
        states.addState(new int[]{android.R.attr.state_selected}, selectedLayers);
        states.addState(new int[]{}, normal);
        return states;
    }

    /**
     * A list separator of the type, in the colour: a 1px line, inset at the start when INSET, none
     * when NONE.
     */
    public static Drawable getListSeparator(Context context, SettingsConstants.SeparatorType separatorType, int color) {
        if (separatorType == null || separatorType == SettingsConstants.SeparatorType.NONE) {
            // A null type draws nothing, as NONE does.
            return new ColorDrawable(Color.TRANSPARENT);
        }
        GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        // At least 1 px high: at density 0.75, 0.5 dp rounds to 0. The 1 px width is only
        // intrinsic; the bounds stretch it.
        line.setSize(1, Math.max(1, convertDpToPixel(0.5f, context)));
        if (separatorType == SettingsConstants.SeparatorType.INSET) {
            return new InsetDrawable(line, convertDpToPixel(16f, context), 0, 0, 0);
        }
        return line;
    }

    /**
     * Lays the image effect of the settings over a picture: the effect's gradient over the picture
     * when the effect is 1 (gradient) and the gradient is enabled, else a dimming of the opacity.
     */
    public static void generateEffectImageOverlay(int effectImage, ViewGroup container, GBImageView imageView, float opacity, GBSettingsGradient gradient) {
        if (effectImage == 1 && gradient != null && gradient.isEnabled()) {
            Drawable overlay = gradient.generateDrawable();
            // An opacity of 0 or less gives the gradient full alpha, while 0.4 gives round(102) =
            // 102.
            overlay.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, opacity > 0 ? opacity : 1f))));
            container.setBackground(overlay);
        } else {
            generateEffectImageOverlay(effectImage, container, false, opacity);
        }
    }

    /**
     * Lays a plain overlay of the opacity (0..1) over a picture: black, or white when light; none
     * when the effect is 0 (none).
     */
    public static void generateEffectImageOverlay(int effectImage, ViewGroup container, boolean light, float opacity) {
        // Any effect other than 0 with a positive opacity draws the plain overlay, including 1
        // when the gradient is missing or disabled.
        if (effectImage == 0 || opacity <= 0) {
            container.setBackground(null);
            return;
        }
        container.setBackgroundColor(addOpacity(light ? Color.WHITE : Color.BLACK, opacity));
    }

    // endregion

    // region Bitmaps

    /** The bitmap's shape in the colour. */
    /** The drawable drawn at its own size into a bitmap, then tinted as the bitmap form does. */
    public static Bitmap createColoredBitmap(Drawable source, int color) {
        if (source == null) {
            return null;
        }
        // Drawables with no intrinsic size, e.g. a plain colour, report -1 and are drawn on 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, source.getIntrinsicWidth()), Math.max(1, source.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        source.draw(canvas);
        return createColoredBitmap(bitmap, color);
    }

    public static Bitmap createColoredBitmap(Bitmap source, int color) {
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source's alpha and replaces its colour, so only the shape takes the
        // colour.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** A small bitmap of the colour, to stand for a missing picture. */
    public static Bitmap generateColorBitmap(int color) {
        // 4x4 is enough since the bitmap is a single colour.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The settings' icon of this name, in black. */
    public static Bitmap generateSettingsIconBitmap(String iconName) {
        return generateSettingsColoredIconBitmap(iconName, Color.BLACK);
    }

    /** The settings' icon of this name, in the colour. */
    public static Bitmap generateSettingsColoredIconBitmap(String iconName, int color) {
        return DataManager.instance().getSettingsIcon(new GBIcon(iconName, color));
    }

    /** The settings' image, its shape in the colour. */
    public static Bitmap generateSettingsImageBitmap(GBSettingsImage image, int color) {
        if (image == null || !image.isValid()) {
            return null;
        }
        // A null bitmap from the data manager gives null.
        return createColoredBitmap(DataManager.instance().getSettingsBitmap(image.getImageUrl()), color);
    }
    // endregion

    // region Text

    /**
     * The bottom line of a card: the author's name in the author's font, then the infos in the
     * text font, e.g. "Jane Doe · 5 min"; either may be empty.
     */
    public static CharSequence formatAuthorAndInfosBottom2Font(String authorName, String infos, GBSettingsFont authorFont, GBSettingsFont textFont) {
        String author = authorName != null ? authorName : "";
        String rest = infos != null ? infos : "";
        SpannableStringBuilder builder = new SpannableStringBuilder(author);
        applyFont(builder, authorFont, 0, author.length());
        if (!rest.isEmpty()) {
            int start = builder.length();
            // The separator falls inside the infos span and takes the text font. For example, an
            // 8-character author and "5 min" give the author font on 0..8 and the text font on
            // 8..16.
            builder.append(author.isEmpty() ? rest : " \u00B7 " + rest);
            applyFont(builder, textFont, start, builder.length());
        }
        return builder;
    }

    private static void applyFont(SpannableStringBuilder builder, GBSettingsFont font, int start, int end) {
        if (font == null || start >= end) {
            return;
        }
        builder.setSpan(new ForegroundColorSpan(font.getColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size is read as dp, since the second argument is true.
        builder.setSpan(new AbsoluteSizeSpan(font.getSize(), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Typeface typeface = font.getTypeFace();
        // Only bold is carried over from the typeface.
        if (typeface != null && typeface.isBold()) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    // endregion
}
