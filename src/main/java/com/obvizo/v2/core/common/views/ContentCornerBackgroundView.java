package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.v2.data.DesignSettings;

/**
 * The strip behind the rounded top corners of a detail screen's content: transparent over a
 * slideshow, filled with the screen's background colour when there is none above it.
 */
public class ContentCornerBackgroundView extends View {

    /**
     * Transparent until initUI has read the section's colour. displayBackground shows nothing
     * before that.
     */
    private int mBackgroundColor = Color.TRANSPARENT;

    public ContentCornerBackgroundView(Context context) {
        super(context);
    }

    public ContentCornerBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentCornerBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initUI(String sectionId) {
        // Read once. Call this again when the section changes.
        mBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
    }

    public void displayBackground() {
        setBackgroundColor(mBackgroundColor);
    }

    public void hideBackground() {
        // The stored colour is kept, so displayBackground can bring it back.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
