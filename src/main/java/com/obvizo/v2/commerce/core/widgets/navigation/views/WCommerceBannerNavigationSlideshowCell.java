/*
 * A slideshow page cell that shows a background image, an effect overlay, a title, a description
 * and an action button. Each constructor inflates the layout into mContent, and findViews caches
 * the child views from it. initUI sizes the content and styles it from a parameters object, which
 * is filled by generateWidgetParameters from the widget's settings. initUnderNavbarMode and
 * initStandardMode differ only in the overlay's top padding.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetUnderNavbarCommonCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class WCommerceBannerNavigationSlideshowCell extends WidgetUnderNavbarCommonCell {

    private static final int LAYOUT_ID = R.layout.widget_banner_navigation_commerce_slideshow_layout;

    private GBImageView viewImageBackground;
    private ViewGroup viewContainerOverlay;
    private GBTextView viewTextTitle;
    private GBTextView viewTextDescription;
    private GBButtonIcon viewButton;
    private FrameLayout effectImageContainer;

    public WCommerceBannerNavigationSlideshowCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // The layout goes into mContent, the inherited container, so every view id that findViews
        // looks up must exist in this layout.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCommerceBannerNavigationSlideshowCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCommerceBannerNavigationSlideshowCell(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    @Override
    protected void findViews() {
        viewImageBackground = (GBImageView) findViewById(R.id.ivWListNavigationCellBackgroundImage);
        viewContainerOverlay = (ViewGroup) findViewById(R.id.layoutWListNavigationCellOverlay);
        viewTextTitle = (GBTextView) findViewById(R.id.tvWListNavigationCellTitle);
        viewTextDescription = (GBTextView) findViewById(R.id.tvWListNavigationCellDescription);
        viewButton = (GBButtonIcon) findViewById(R.id.tvWListNavigationCellButton);
        effectImageContainer = (FrameLayout) findViewById(R.id.view_effect_container);
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters params) {
        super.initUI(params);

        // The cast assumes the caller passes this cell's own parameter type. Any other subclass of
        // WidgetCommonBaseUIParameters throws ClassCastException here.
        WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters mParams = (WCommerceBannerNavigationSlideshowCell.WCommerceBannerNavigationSlideshowUIParameters) params;

        //force exact width among boundaries.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        // The content is forced to the screen width minus the side margins. For example, 1080 px
        // with 16 px margins on each side gives 1048 px. The cast above assumes mContent sits
        // inside a FrameLayout.
        layoutParams.width = UiUtils.getScreenWidth(getContext()) - params.mMarginLeft - params.mMarginRight;
        mContent.setLayoutParams(layoutParams);
        invalidate();

        viewTextTitle.setGBSettingsFont(mParams.mTitleFont);
        viewTextDescription.setGBSettingsFont(mParams.mSubtitleFont);
        viewButton.styleButtonWithLevel(1, mParams.mActionButtonSettings);

        // The gradient overload runs only when the gradient is enabled and mEffectImage equals 1.
        // Every other combination uses the overload that takes false and the opacity.
        if (mParams.mGradient.isEnabled() && mParams.mEffectImage == 1) {
            UiUtils.generateEffectImageOverlay(mParams.mEffectImage, effectImageContainer, viewImageBackground, mParams.mOverlayOpacity, mParams.mGradient);
        } else {
            UiUtils.generateEffectImageOverlay(mParams.mEffectImage, effectImageContainer, false, mParams.mOverlayOpacity);
        }

        // Only a centered alignment changes gravity, and it does so on both texts, the button and
        // the overlay. The overlay cast assumes it is a LinearLayout. Other alignments leave the
        // existing gravity as it is.
        if (mParams.horizontalAlign.getGravityRTL() == Gravity.CENTER_HORIZONTAL) {
            viewTextTitle.setGravity(Gravity.CENTER);
            viewTextDescription.setGravity(Gravity.CENTER);
            viewButton.setGravity(Gravity.CENTER);
            ((LinearLayout) viewContainerOverlay).setGravity(Gravity.CENTER);
        }


        // Text alignment is applied in every case. It comes from mTextAlignment, which defaults to
        // View.TEXT_ALIGNMENT_CENTER.
        viewTextTitle.setTextAlignment(mParams.mTextAlignment);
        viewTextDescription.setTextAlignment(mParams.mTextAlignment);
    }

    @Override
    public void initUnderNavbarMode() {
        int padding = getResources().getDimensionPixelOffset(com.obvizo.v2.R.dimen.widget_common_padding);
        // The collapsed navbar height is added to the top padding so the overlay content starts
        // below the navbar. For example, a 56 px navbar with 16 px padding gives a 72 px top
        // padding.
        viewContainerOverlay.setPadding(padding, NavbarUtils.getCollapsedNavbarHeight(mSectionId) + padding, padding, padding);

    }

    @Override
    public void initStandardMode() {
        int padding = getResources().getDimensionPixelOffset(com.obvizo.v2.R.dimen.widget_common_padding);
        // Standard mode uses the same padding on all four sides, undoing the extra top inset that
        // under-navbar mode adds.
        viewContainerOverlay.setPadding(padding,padding, padding,padding);
    }



    public GBImageView getViewImageBackground() {
        return viewImageBackground;
    }

    public ViewGroup getViewContainerOverlay() {
        return viewContainerOverlay;
    }

    public GBTextView getViewTextTitle() {
        return viewTextTitle;
    }

    public GBTextView getViewTextDescription() {
        return viewTextDescription;
    }

    public GBButtonIcon getViewButton() {
        return viewButton;
    }

    public ViewGroup getViewContent() {
        return mContent;
    }



    /**
     * Holds the cell's styling values, read per widget id in generateWidgetParameters and consumed
     * by initUI.
     */
    public static class WCommerceBannerNavigationSlideshowUIParameters extends WidgetCommonBaseUIParameters {

        public GBSettingsButton mActionButtonSettings;
        public int mEffectImage;
        public float mOverlayOpacity;
        public GBSettingsGradient mGradient;
        public int mTextAlignment;
        public SettingsConstants.HorizontalAlign horizontalAlign;

        public WCommerceBannerNavigationSlideshowUIParameters() {
            super();
            // The opacity stays 0.5 only until generateWidgetParameters replaces it with the
            // configured value.
            mOverlayOpacity = 0.5f;
        }

        @Override
        public WCommerceBannerNavigationSlideshowUIParameters generateWidgetParameters(final String widgetSectionID, final String widgetID) {
            // The superclass fills its base fields first, including the margins and fonts that
            // initUI reads.
            super.generateWidgetParameters(widgetSectionID, widgetID);

            mActionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetID);
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetID);
            mOverlayOpacity = WidgetsSettings.getGbsettingsWidgetsEffectimageopacity(widgetID);
            mGradient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetID);
            // CENTER is passed as the fallback value for the "horizontalAlign" key.
            horizontalAlign = Settings.getHorizontalAlign(WidgetsSettings.getGbsettingsWidgets(widgetID), "horizontalAlign", SettingsConstants.HorizontalAlign.CENTER);
            mTextAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetID, View.TEXT_ALIGNMENT_CENTER);
            // Returning this lets the call be chained straight into initUI.
            return this;
        }
    }
}
