/*
 * Promo banner cell that inflates a layout holding a title, a background image, an action button
 * and an overlay container, then styles them from a PromoCellUIparams. findViews fills the view
 * fields that initUI uses. initUI also sets the heightBasedOnImage flag that the pre-draw listener
 * reads to choose a height rule. PromoCellUIparams gathers its values from WidgetsSettings by
 * group id, and the indicator builds it and hands it to initUI.
 */
package com.obvizo.v2.commerce.core.widgets.promo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.settingsfocalpoint.SettingsFocalPointImagesManager;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.data.SettingsConstants;

public class WPromoCell extends WidgetCommonCell {
    private static final int LAYOUT_ID = R.layout.widget_promo_banner;
    /**
     * Set by initUI and read by the pre-draw listener. It is true only when the setting is on and
     * both the image and its focal-point data are valid.
     */
    private boolean heightBasedOnImage;
    private GBTextView title;
    private GBImageView mViewBackgroundImage;
    private GBButtonIcon mViewButton;
    private FrameLayout effectImageContainer;
    private ViewGroup viewContainerOverlay;

    public WPromoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public WPromoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public WPromoCell(Context context) {
        super(context);
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflates into the inherited mContent container rather than into the cell itself.
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, mContent, true);
        // The listener runs before each draw until the height rule has been applied once. Only
        // the draw in which it applies the rule is cancelled, so the next one has the new height.
        mContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Image-driven height: the overlay is centred vertically on the first pre-draw and
                // the listener is removed, with no wait for measurement.
                if(heightBasedOnImage) {
                    setHeightOnContent();
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                else {
                    // Content-driven height: until both the cell and the overlay have a nonzero
                    // measured height, the frame is let through and the check repeats. Once both
                    // are measured, the image takes the content's height.
                    if(getMeasuredHeight() > 0 && viewContainerOverlay.getMeasuredHeight() > 0) {
                        setHeightOnImage();
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    else
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void findViews() {
        title = findViewById(R.id.title);
        mViewBackgroundImage = findViewById(R.id.view_background_image);
        mViewButton = findViewById(R.id.promo_button);
        effectImageContainer = findViewById(R.id.view_effect_container);
        viewContainerOverlay = findViewById(R.id.layoutWPromoCellOverlay);
    }

    public void initUI(PromoCellUIparams params) {
        super.initUI(params);

        // Short-circuit order matters here. backgroundImage is dereferenced only when the setting
        // is on, so a null image with the setting off does not throw.
        heightBasedOnImage = params.heightBasedOnImage && params.backgroundImage.isValid() && SettingsFocalPointImagesManager.getInstance().isImageDataValid(params.backgroundImage.getImageId());

        // Title
        title.setText(params.mTitle);
        title.setGBSettingsFont(params.mTitleFont);
        // The RTL-aware gravity is reused below to place the button.
        int gravity = params.horizontalAlign.getGravityRTL();
        title.setGravity(gravity);
        title.setTextAlignment(params.mTextAlignment);

        mContent.setBackgroundColor(Color.TRANSPARENT);

        // Button
        if(params.actionButtonDisplay) {
            mViewButton.setVisibility(View.VISIBLE);
            mViewButton.setText(params.actionButtonTitle);
            mViewButton.styleButtonWithLevel(2, params.actionButton);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mViewButton.getLayoutParams();
            // Only START, CENTER_HORIZONTAL and END add a rule. For example, START adds
            // ALIGN_PARENT_START, while any other gravity leaves the button's rules as they are.
            if(gravity == Gravity.START)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            else if(gravity == Gravity.CENTER_HORIZONTAL)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            else if(gravity == Gravity.END)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            mViewButton.setLayoutParams(layoutParams);
        }
        else
            mViewButton.setVisibility(View.GONE);

        // The gradient overlay goes over the background image only when the gradient is enabled
        // and the effect value is 1. Any other case, such as effect 1 with the gradient off, uses
        // the plain overlay on the overlay container.
        if(params.mGradient.isEnabled() && params.mEffectImage == 1)
            UiUtils.generateEffectImageOverlay(params.mEffectImage, effectImageContainer, mViewBackgroundImage, params.mOverlayOpacity, params.mGradient);
        else
            UiUtils.generateEffectImageOverlay(params.mEffectImage, viewContainerOverlay, false, params.mOverlayOpacity);
        // This is keyed on the raw setting, not the combined flag, so cropping applies even when
        // the image data fail the checks above.
        if(params.heightBasedOnImage) {
            mViewBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewBackgroundImage.setAdjustViewBounds(true);
        }
    }

    public GBImageView getViewBackgroundImage() { return mViewBackgroundImage; }
    public GBButtonIcon getViewButton() { return mViewButton; }
    public GBTextView getTitleTextView() { return title; }

    private void setHeightOnImage() {
        ViewGroup.LayoutParams params = mViewBackgroundImage.getLayoutParams();
        // Gives the background image the content's measured height, so the image matches the
        // height the text and button produce.
        params.height = mContent.getMeasuredHeight();
        mViewBackgroundImage.setLayoutParams(params);
    }

    /**
     * Assumes the overlay container is a RelativeLayout; any other type throws ClassCastException.
     */
    private void setHeightOnContent() {
        ((RelativeLayout) viewContainerOverlay).setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Holder of the banner's settings, filled by generateWidgetParameters. Its public fields are
     * read directly by the cell and the indicator.
     */
    public static class PromoCellUIparams extends WidgetCommonBaseUIParameters {
        public String mTitle;
        public int mTextAlignment;
        public int mEffectImage;
        /**
         * The 0.5 default holds only until generateWidgetParameters overwrites it from settings.
         */
        public float mOverlayOpacity = 0.5f;
        public GBSettingsGradient mGradient;
        public SettingsConstants.HorizontalAlign horizontalAlign;
        public GBSettingsImage backgroundImage;
        public GBSettingsButton actionButton;
        public String actionButtonTitle;
        public boolean actionButtonDisplay;
        public boolean heightBasedOnImage = false;

        @Override
        public PromoCellUIparams generateWidgetParameters(String sectionId, String groupId) {
            super.generateWidgetParameters(sectionId, groupId);
            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(groupId);
            mTextAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(groupId, View.TEXT_ALIGNMENT_VIEW_START);
            mTitle = WidgetsSettings.getGbsettingsWidgetsPromobannertitle(groupId);
            backgroundImage = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundimage(groupId);

            // Button
            actionButton = WidgetsSettings.getGbsettingsWidgetsActionbutton(groupId);
            actionButtonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(groupId);
            actionButtonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(groupId);
            // With no valid background image the effect is forced to 0, which sends initUI to the
            // plain overlay call. isValid is called on the result, so a null image would throw
            // here.
            mEffectImage = backgroundImage.isValid() ? WidgetsSettings.getGbsettingsWidgetsEffectimage(groupId) : 0;
            mOverlayOpacity = WidgetsSettings.getGbsettingsWidgetsEffectimageopacity(groupId);
            mGradient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(groupId);
            heightBasedOnImage = WidgetsSettings.getGbsettingsWidgetsheightBasedOnImage(groupId);
            // Returns itself so callers can chain the call, as getUIParameters does.
            return this;
        }
    }
}
