/*
 * Clips the image to a rounded rectangle through the view's outline. setImageRadius stores the
 * share, installs an outline provider that reads it, and turns clipping on only for a share above
 * 0.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Image view with corners rounded by a share of its size: 0 square, 1 a circle (or pill).
 */
public class RoundedImageView extends GBImageView {

    private float mImageRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageRadius(float radius) {
        // Clamps to 0..1, e.g. 1.5 becomes 1.
        mImageRadius = Math.max(0f, Math.min(1f, radius));
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Corner = share × half the shorter side, e.g. 200×100 px at 0.5 gives 0.5 × 100 /
                // 2 = 25 px; at 1 it gives 50, round ends.
                float corner = mImageRadius * Math.min(view.getWidth(), view.getHeight()) / 2f;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
            }
        });
        setClipToOutline(mImageRadius > 0);
        // Makes the provider run again, so the new share shows at once.
        invalidateOutline();
    }
}
