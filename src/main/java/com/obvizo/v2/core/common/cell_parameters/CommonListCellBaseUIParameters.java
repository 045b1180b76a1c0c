package com.obvizo.v2.core.common.cell_parameters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The look of a list's cells read from a section's design: colours, border, separator, margins,
 * shapes, shadow, fonts and thumbnail. generateParameters reads the design of the section's own
 * type; subclasses read their own design type on top of it.
 */
public class CommonListCellBaseUIParameters extends BaseUIParameters {

    public String mSectionId;
    public boolean mIsRtl;

    public int mCellBackgroundColor = Color.TRANSPARENT;
    public int mBorderColor = Color.TRANSPARENT;
    /** In pixels. */
    public int mBorderSize;
    public int mDividerColor = Color.TRANSPARENT;
    public SettingsConstants.SeparatorType mDividerType;

    /** Horizontal margins of the cells, in pixels. */
    public int mMarginLeft;
    public int mMarginRight;
    /** The settings' gutter, in dp (getDynamicGutter gives it in pixels). */
    public int mCommonGutter;

    public GBSettingsShape mBackgroundShape;
    public GBSettingsShape mThumbShape;
    public GBSettingsShadow mShadow;

    public GBSettingsFont mTitleFont;
    public GBSettingsFont mSubtitleFont;
    public GBSettingsFont mTextFont;

    public SettingsConstants.ThumbFormat mThumbFormat;
    public SettingsConstants.ThumbPosition mThumbPosition;
    public boolean mShowThumb = true;

    /** Template of the infos line, with tags replaced by the item's values. */
    public String mInfosContentType;
    public boolean mShowInfos;

    /** Shown while a thumbnail loads, or when it has none. */
    public Bitmap mDefaultBitmap;

    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        // Always NONE here, which is the section's base design.
        DesignSettings.DesignType designType = DesignSettings.DesignType.NONE;
        mSectionId = sectionId;
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
        // Kept in dp, unlike the margins.
        mCommonGutter = Settings.getGbsettingsGutter();

        // Without a margin setting, the margins keep their current values, 0 on a new object.
        GBSettingsMargin margin = DesignSettings.getGbsettingsSectionsDesignMargin(sectionId, designType, false);
        if (margin != null) {
            mMarginLeft = margin.getMarginLeft();
            mMarginRight = margin.getMarginRight();
        }

        mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionId, designType);
        mBorderColor = DesignSettings.getGbsettingsSectionsDesignBorderColor(sectionId, designType);
        mBorderSize = DesignSettings.getGbsettingsSectionsDesignBorderSize(sectionId, designType, true);
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, designType);
        mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, designType);

        mBackgroundShape = DesignSettings.getGbsettingsSectionsDesignShape(sectionId, designType);
        // The thumbnail takes the same shape as the cell background.
        mThumbShape = mBackgroundShape;
        mShadow = DesignSettings.getGbsettingsSectionsDesignShadow(sectionId, designType);

        mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, designType);
        mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionId, designType);
        mTextFont = DesignSettings.getGbsettingsSectionsDesignTextfont(sectionId, designType);

        mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, designType);
        mThumbPosition = DesignSettings.getGbsettingsSectionsDesignThumbposition(sectionId, designType);
        Boolean showThumb = DesignSettings.getGbsettingsSectionsDesignShowthumb(sectionId, designType);
        // Only an explicit false hides thumbnails; a missing setting shows them.
        mShowThumb = showThumb == null || showThumb;
        // Returns this so callers can chain it after the constructor.
        return this;
    }

    /**
     * True when the cells stand apart from the list's edges (cards), false when they span it.
     */
    public boolean hasHorizontalMargins() {
        // One side is enough: left 0 and right 8 give true.
        return mMarginLeft > 0 || mMarginRight > 0;
    }
}
