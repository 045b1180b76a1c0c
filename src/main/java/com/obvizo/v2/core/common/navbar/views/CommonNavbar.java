package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.toolbar.GBNavigationToolbar;
import com.obvizo.v2.data.Settings;

/**
 * The bar at the top of a screen: left buttons, the title (text or logo image), the section's
 * action buttons and the right buttons. It publishes its visible height, which the screens use to
 * keep their content below it; a collapsible navbar slides away as its content scrolls down.
 */
public class CommonNavbar extends LinearLayout {

    private final LinearLayout leftButtons;
    private final TextView title;
    private final ImageView titleImage;
    private final GBNavigationToolbar navigationToolbar;
    private final LinearLayout rightButtons;
    private final FrameLayout titleContainer;
    private final int navbarHeight;
    private final MutableLiveData<Integer> navbarHeightLiveData;
    private boolean collapsible;

    public CommonNavbar(Context context, String sectionId) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Uses the same 56 dp as NavbarUtils.NAVBAR_HEIGHT_DP; the two values must change
        // together.
        navbarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
        // Holds the full height from the start, so an observer attached right away receives a
        // value.
        navbarHeightLiveData = new MutableLiveData<>(navbarHeight);
        setBackgroundColor(NavbarSettings.getGbsettingsNavbarBackgroundcolor());

        leftButtons = new LinearLayout(context);
        leftButtons.setId(R.id.navbar_left_buttons);
        addView(leftButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleContainer = new FrameLayout(context);
        // The title font comes from the app's navbar settings, not from the section's.
        JsonNode titleFont = Settings.getObject(Settings.getObject(Settings.getGbsettings(), "navbar"), "titleFont");
        title = new TextView(context);
        title.setId(R.id.navbar_title);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Settings.getColor(titleFont, "color", Color.BLACK));
        // Defaults to 17 sp, in scaled pixels, so it follows the user's font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Settings.getInt(titleFont, "size", 17));
        title.setText(Settings.getGbsettingsSectionsTitle(sectionId));
        // Uses the section's alignment, LEFT by default, mapped through getGravityRTL so it
        // follows the layout direction.
        title.setGravity(NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(sectionId).getGravityRTL() | Gravity.CENTER_VERTICAL);
        titleContainer.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        titleImage = new ImageView(context);
        titleImage.setId(R.id.navbar_title_image);
        titleImage.setVisibility(GONE);
        // Centred and hidden; a caller must make it visible to show a logo.
        titleContainer.addView(titleImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Width 0 with weight 1 makes the title take the space the buttons and the toolbar leave,
        // and a long title is cut with an ellipsis.
        addView(titleContainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        navigationToolbar = new GBNavigationToolbar(context);
        navigationToolbar.setId(R.id.navbar_toolbar);
        navigationToolbar.setSectionId(sectionId);
        addView(navigationToolbar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        rightButtons = new LinearLayout(context);
        rightButtons.setId(R.id.navbar_right_buttons);
        addView(rightButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        setMinimumHeight(navbarHeight);
        // As a clickable view, the navbar consumes touches, so they do not reach the content
        // underneath.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly navbarHeight whatever the parent offers, so MATCH_PARENT
        // children get that height. setMinimumHeight alone would not cap it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(navbarHeight, MeasureSpec.EXACTLY));
    }

    /** Whether the navbar slides away when its content scrolls; a collapsed navbar stays. */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setTitle(String text, boolean centered) {
        title.setText(text);
        // Overrides the section's alignment setting: the title is either centred or at the start.
        title.setGravity((centered ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
        title.setVisibility(VISIBLE);
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getTitleImage() {
        return titleImage;
    }

    public GBNavigationToolbar getNavigationToolbar() {
        return navigationToolbar;
    }

    public void addLeftButton(View button, OnClickListener listener) {
        button.setOnClickListener(listener);
        leftButtons.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addLeftView(View view) {
        leftButtons.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addRightButton(View button, OnClickListener listener) {
        button.setOnClickListener(listener);
        rightButtons.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void removeRightButtons() {
        rightButtons.removeAllViews();
    }

    /** The title and logo no longer take the user back to the first section. */
    public void removeClickOnNavbarLogo() {
        titleContainer.setOnClickListener(null);
        titleContainer.setClickable(false);
    }

    /** Tints the navbar with the given colour (e.g. while a search field has the focus). */
    public void setBackgroundOverlayColor(int color) {
        // This replaces the settings colour. To restore it, use
        // NavbarSettings.getGbsettingsNavbarBackgroundcolor().
        setBackgroundColor(color);
    }

    /** The height of the navbar, which the content keeps clear of. */
    public LiveData<Integer> getNavbarHeightLiveData() {
        return navbarHeightLiveData;
    }

    public int getCurrentNavbarHeightValue() {
        Integer height = navbarHeightLiveData.getValue();
        // getValue is null only when no value is set, and then falls back to the fixed height.
        return height == null ? navbarHeight : height;
    }

    /**
     * Follows the content's scroll: a collapsible navbar slides up by as much as the content went
     * down, and comes back when it goes up.
     */
    public void notifyScrollChanged(int scrollY, int oldScrollY, int threshold) {
        // A navbar that is not collapsible keeps its current translation.
        if (!collapsible) {
            return;
        }
        // A content scroll down by some amount moves the navbar up by the same amount, e.g.
        // translation -10 with a scroll from 100 to 130 gives -40.
        float translation = getTranslationY() - (scrollY - oldScrollY);
        // At or above the threshold, near the top of the content, the navbar snaps back fully,
        // whatever the delta.
        if (scrollY <= threshold) {
            translation = 0;
        }
        // Clamped to [-navbarHeight, 0], e.g. -200 becomes -168 when navbarHeight is 168, so the
        // navbar is never more than fully hidden and never below its place.
        setTranslationY(Math.max(-navbarHeight, Math.min(0, translation)));
    }
}
