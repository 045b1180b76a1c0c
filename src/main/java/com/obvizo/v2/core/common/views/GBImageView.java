package com.obvizo.v2.core.common.views;

import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.SettingsConstants;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

/**
 * ImageView clipped to a shape of the settings, able to show an image of the settings.
 */
public class GBImageView extends AppCompatImageView {

    private int mCornerRadius;

    private boolean mRoundBottomCorners = true;

    private boolean mHeightBasedOnImage;

    public GBImageView(Context context) {
        super(context);
    }

    public GBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clips the image to the shape's corners.
     */
    public void setGBSettingsShape(GBSettingsShape shape) {
        // A null shape gives radius 0, so the image is not clipped. All four corners are rounded.
        setCornerRadius(shape != null ? shape.getRadiusBasedOnType(true) : 0, true);
    }

    /**
     * Clips the image to the shape's corners that the cell's content, at that position, does not
     * touch (content under the image: the top corners only).
     */
    public void setGBSettingsShape(GBSettingsShape shape, SettingsConstants.ContentPosition contentPosition) {
        // Only BOTTOM_OF_IMAGE keeps the bottom corners sharp; every other position rounds all
        // four.
        setCornerRadius(shape != null ? shape.getRadiusBasedOnType(true) : 0, contentPosition != SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
    }

    /** Shows the image of the settings (its URL), from the image cache when useCache. */
    public void setGBSettingsImage(GBSettingsImage image, boolean useCache) {
        setGBSettingsImage(image, useCache, false);
    }

    /**
     * Shows the image of the settings; when heightBasedOnImage, the view takes the image's
     * proportions.
     */
    public void setGBSettingsImage(GBSettingsImage image, boolean useCache, boolean heightBasedOnImage) {
        mHeightBasedOnImage = heightBasedOnImage;
        if (heightBasedOnImage) {
            setAdjustViewBounds(true);
        }
        // A missing or invalid image clears the drawable, so a reused view keeps nothing from
        // before.
        if (image == null || !image.isValid()) {
            setImageDrawable(null);
            return;
        }
        GBImageLoader loader = GBImageLoader.Companion.init().url(image.getImageUrl()).displayInto(this);
        // The cache is used only when asked for.
        if (useCache) {
            loader.useCache();
        }
        loader.loadImage();
    }

    /**
     * Clips the image to rounded corners of this radius in pixels, the bottom ones too or not.
     */
    protected void setCornerRadius(int radius, boolean roundBottomCorners) {
        mCornerRadius = radius;
        mRoundBottomCorners = roundBottomCorners;
        // For a radius of 0 or less, clipping is turned off and the outline goes back to the
        // background's, the view's default.
        if (radius <= 0) {
            setClipToOutline(false);
            setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            return;
        }
        // The provider reads the fields on each call, so later radius changes and the current size
        // are both used.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int width = view.getWidth();
                int height = view.getHeight();
                // Capped at half the shorter side, so corners never overlap. A radius of 40 on a
                // 60×100 view gives 30.
                float r = Math.min(mCornerRadius, Math.min(width, height) / 2f);
                // Sharp bottom corners: the rounded rectangle goes on below the view.
                outline.setRoundRect(0, 0, width, mRoundBottomCorners ? height : height + Math.round(r), r);
            }
        });
        setClipToOutline(true);
        // Applies the new outline at once instead of waiting for a change of size.
        invalidateOutline();
    }

}
