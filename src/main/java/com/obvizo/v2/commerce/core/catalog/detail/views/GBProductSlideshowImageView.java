/*
 * Chooses an ImageView scale type once a bitmap is set and the view has been laid out, by
 * comparing the drawable's intrinsic size with the view's measured size under the configured
 * display mode. setImageBitmap registers a one-shot pre-draw listener, and onPreDraw removes it
 * once it can decide.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.data.SettingsConstants;

public class GBProductSlideshowImageView extends GBImageView implements ViewTreeObserver.OnPreDrawListener {

    private SettingsConstants.DisplayMode displayMode = SettingsConstants.DisplayMode.COVER;

    public GBProductSlideshowImageView(Context context) {
        super(context);
    }

    public GBProductSlideshowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBProductSlideshowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Removing before adding keeps a single registration when bitmaps are set repeatedly
        // before a draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        getViewTreeObserver().addOnPreDrawListener(this);

        super.setImageBitmap(bm);
    }

    @Override
    public boolean onPreDraw() {

        // Until a drawable exists and the view has a height, the listener stays registered and the
        // frame draws normally.
        if (getDrawable() != null && getHeight() > 0) {
            getViewTreeObserver().removeOnPreDrawListener(this);

            // The drawable's intrinsic size is already in pixels, so it is compared directly
            // with the view's measured pixels.
            Rect drawableRect = new Rect(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            Rect imageRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());

            ScaleType scaleType = null;
            switch (displayMode) {
                case COVER:
                    scaleType = retrieveScaleTypeForCoverMode(drawableRect, imageRect);
                    break;
                case CONTAIN:
                    scaleType = retrieveScaleTypeForContainMode(drawableRect, imageRect);
                    break;
            }

            // Returning false cancels this frame so the next draw already uses the new scale type;
            // modes other than COVER and CONTAIN leave the scale type unchanged.
            if (scaleType != null && scaleType != getScaleType()) {
                setScaleType(scaleType);
                invalidate();
                return false;
            }

            return true;
        }
        return true;
    }

    public void setDisplayMode(SettingsConstants.DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * A view 1080x1620 with an 800x1200 image gives CENTER, with no upscaling; a 2000x3000 image
     * gives CENTER_CROP; a 1200x1000 image, wider but shorter, gives FIT_CENTER.
     */
    public ScaleType retrieveScaleTypeForCoverMode(Rect drawableRect, Rect imageRect) {
        if (imageRect.height() > drawableRect.height() && imageRect.width() > drawableRect.width()) {
            return ScaleType.CENTER;
        } else if (imageRect.height() <= drawableRect.height() && imageRect.width() <= drawableRect.width()) {
            return ScaleType.CENTER_CROP;
        } else {
            return ScaleType.FIT_CENTER;
        }
    }

    /**
     * A view larger in both dimensions shows the image unscaled with CENTER; any other size fits
     * the whole image inside the view.
     */
    public ScaleType retrieveScaleTypeForContainMode(Rect drawableRect, Rect imageRect) {
        if (imageRect.height() > drawableRect.height() && imageRect.width() > drawableRect.width()) {
            return ScaleType.CENTER;
        } else if (imageRect.height() <= drawableRect.height() && imageRect.width() <= drawableRect.width()) {
            return ScaleType.FIT_CENTER;
        } else {
            return ScaleType.FIT_CENTER;
        }
    }
}
