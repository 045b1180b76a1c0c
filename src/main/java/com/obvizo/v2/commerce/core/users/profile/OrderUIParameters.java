/*
 * Collects the design values used to draw the order list of the commerce profile screen.
 * generateParameters first lets the base list-cell parameters load. It then pulls each font,
 * button style, colour and flag for the given section from DesignSettings under the
 * COMMERCE_PROFILE design type, and stores them in public fields that renderers read directly. The
 * thumbnail format is the exception: it comes from the commerce bag module's section instead of
 * the given one. The method returns the same instance, so an object can be created and filled in
 * one expression.
 */
package com.obvizo.v2.commerce.core.users.profile;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Holds values only after generateParameters has run; before that every object field here is null,
 * the numbers are zero and mBuyAgainButtonEnabled is false.
 */
public class OrderUIParameters extends CommonListCellBaseUIParameters {

    public GBSettingsFont mInfosFont;
    public GBSettingsFont mItemSalePriceFont;
    public GBSettingsFont mItemStrikePriceFont;
    public GBSettingsFont mItemSubtitleFont;
    public GBSettingsFont mItemTextFont;
    public GBSettingsFont mItemTitleFont;
    public GBSettingsFont mNoOrderTitleFont;
    public GBSettingsFont mPageTitleFont;
    public GBSettingsFont mPriceFont;
    public GBSettingsFont mSubtitleFont;
    public GBSettingsFont mTitleFont;

    public GBSettingsButton mInvoiceButtonsettings;
    public GBSettingsButton mTrackingButtonsettings;
    public GBSettingsButton mBuyAgainButtonsettings;
    public GBSettingsButton mInstructionsButtonsettings;

    /**
     * Taken from its own setting, separate from the button style held in mBuyAgainButtonsettings.
     */
    public boolean mBuyAgainButtonEnabled;

    public int mIconColor;
    public int mListBackgroundColor;
    public float mListBackgroundOpacity;
    public int mNoOrderIcon;

    @Override
    public OrderUIParameters generateParameters(String sectionId) {
        // Runs first so that the order-specific values assigned below replace whatever the base
        // class sets for the inherited fields mTextFont, mDividerColor, mThumbShape, mThumbFormat
        // and mDefaultBitmap.
        super.generateParameters(sectionId);

        // Every lookup below except mThumbFormat uses this design type together with the caller's
        // sectionId.
        DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE_PROFILE;

        mInfosFont = DesignSettings.getGbsettingsSectionsDesignOrderInfosfont(sectionId, designType);
        mItemSalePriceFont = DesignSettings.getGbsettingsSectionsDesignOrderItemSalePricefont(sectionId, designType);
        mItemStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignOrderItemStrikePricefont(sectionId, designType);
        mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignOrderItemSubtitlefont(sectionId, designType);
        mItemTextFont = DesignSettings.getGbsettingsSectionsDesignOrderItemTextfont(sectionId, designType);
        mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderItemTitlefont(sectionId, designType);
        mNoOrderTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderNoordertitlefont(sectionId, designType);
        mPageTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderPagetitlefont(sectionId, designType);
        mPriceFont = DesignSettings.getGbsettingsSectionsDesignOrderPricefont(sectionId, designType);
        mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignOrderSubtitlefont(sectionId, designType);
        mTextFont = DesignSettings.getGbsettingsSectionsDesignOrderTextfont(sectionId, designType);
        mTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderTitlefont(sectionId, designType);

        mInvoiceButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderInvoicebutton(sectionId, designType);
        mTrackingButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderTrackingbutton(sectionId, designType);
        mBuyAgainButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderBuyagainbutton(sectionId, designType);
        mInstructionsButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderInstructionsbutton(sectionId, designType);
        mBuyAgainButtonEnabled = DesignSettings.getGbsettingsSectionsDesignOrderBuyagainbuttonenabled(sectionId, designType);

        mIconColor = DesignSettings.getGbsettingsSectionsDesignOrderIconcolor(sectionId, designType);
        mListBackgroundColor = DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(sectionId, designType);
        mListBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(sectionId, designType);
        mNoOrderIcon = DesignSettings.getGbsettingsSectionsDesignOrderNoordericoncolor(sectionId, designType);
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignOrderSeparatorcolor(sectionId, designType);
        mThumbShape = DesignSettings.getGbsettingsSectionsDesignOrderShape(sectionId, designType);
        // Uses the section id that Settings maps to the COMMERCE_BAG module, with the bag design
        // type, instead of the sectionId argument, so order thumbnails follow the bag's thumbnail
        // format.
        mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG), DesignSettings.DesignType.COMMERCE_BAG);
        // Cleared on each call, so no default bitmap carries over from the base parameters.
        mDefaultBitmap = null;

        return this;
    }
}
