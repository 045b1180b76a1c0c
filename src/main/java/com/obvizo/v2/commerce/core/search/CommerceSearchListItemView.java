/*
 * A list cell that shows one commerce search result: a thumbnail, a title, sale and strike prices,
 * a sold-out label and a quick-buy button. The constructor inflates a card layout into the parent
 * cell's content area and looks up these views. The nested parameters class reads the section's
 * COMMERCE_SEARCH design settings once per section. initUI applies those settings to alignment,
 * thumbnail ratio, fonts and background, and hides the sold-out label. setPrice and setQuickBuy
 * then fill the per-item data.
 */
package com.obvizo.v2.commerce.core.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer;
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class CommerceSearchListItemView extends CommonCell2 {

    //region static values
    private static final int LAYOUT_ID = R.layout.catalog_list_card_item_view;

    //region extensions
    public static class CommerceSearchListCardItemUIParameters extends CommonListCellBaseUIParameters
    {
        public GBSettingsFont mNoStockFont;
        public SettingsConstants.HorizontalAlign horizontalAlign;
        public GBSettingsFont mSalePriceFont, mStrikePriceFont;

        @Override
        public boolean hasHorizontalMargins() {
            return true;
        }

        /**
         * Calls super first so the base fields (section id, RTL flag, border and divider) are set.
         * It then replaces background, title font and thumb format with search-specific values and
         * adds the price, alignment and no-stock fonts. It returns this so a call can be chained
         * right after construction.
         */
        @Override
        public CommerceSearchListCardItemUIParameters generateParameters(String sectionId) {
            super.generateParameters(sectionId);

            mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            // Overrides whatever the base generator put in mDefaultBitmap with null.
            mDefaultBitmap = null;
            mNoStockFont = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionId, DesignSettings.DesignType.COMMERCE_SEARCH);

            return this;
        }
    }
    //endregion

    public GBLinearLayout mInfosContainer;
    public PercentageImageView mIVThumbnail;
    public GBTextView mTVTitle, mTVSalePrice, mTVStrikePrice, mTVSoldOutLabel;
    public LinearLayout mPriceContainer;

    public QuickBuyContainer mQuickBuyContainer;

    //region constructor
    public CommerceSearchListItemView(Context context) {
        super(context);
        initializeLayout(context);
    }

    //endregion

    //region private methods
    private void initializeLayout(Context context) {
        // The card is attached to mContent from CommonCell2 rather than to this view, so the base
        // class's border, divider and background wrap it; the lookups below still find the views
        // through this view's hierarchy.
        LayoutInflater.from(context)
                .inflate(LAYOUT_ID, mContent, true);

        mIVThumbnail = (PercentageImageView) findViewById(R.id.cell_thumbnail);
        mTVTitle = (GBTextView) findViewById(R.id.cell_title);
        mTVSalePrice = (GBTextView) findViewById(R.id.cell_salePrice);
        mTVStrikePrice = (GBTextView) findViewById(R.id.cell_strikePrice);
        mPriceContainer = findViewById(R.id.cell_pricecontainer);
        mInfosContainer = (GBLinearLayout) findViewById(R.id.cell_infos_container);
        mQuickBuyContainer = (QuickBuyContainer) findViewById(R.id.cell_quick_buy_container);
        mTVSoldOutLabel = findViewById(R.id.cell_sold_out_label);
    }

    //endregion

    //region public methods
    public void initUI(CommerceSearchListCardItemUIParameters params) {
        // The base cell styles border, divider and background first; the calls below only touch
        // the card's own views.
        super.initUI(params.mBorderColor, params.mDividerType, params.mDividerColor, params.mSectionId, params.mCellBackgroundColor);

        mInfosContainer.setIsRtl(params.mIsRtl);

        // One RTL-aware gravity is reused for the title, price row, info column and sold-out
        // label, so all of them line up the same way.
        int gravity = params.horizontalAlign.getGravityRTL();
        // The cast requires the info container's parent in the card layout to be a RelativeLayout.
        RelativeLayout.LayoutParams infoContainerParams = (RelativeLayout.LayoutParams) mInfosContainer.getLayoutParams();
        // LEFT and CENTER also set the title's text alignment. RIGHT only positions the container
        // and relies on the gravity set below.
        switch (params.horizontalAlign)
        {
            case LEFT:
                infoContainerParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                break;
            case CENTER:
                infoContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                break;
            case RIGHT:
                infoContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        // Setting the params again makes the added rule take effect in the next layout pass.
        mInfosContainer.setLayoutParams(infoContainerParams);

        mTVTitle.setGravity(gravity);
        // Gravity.BOTTOM is ORed in so the prices also sit at the bottom of their row.
        mPriceContainer.setGravity(gravity | Gravity.BOTTOM);
        mInfosContainer.setGravity(gravity);

        ViewGroup.LayoutParams thumbnailParams = mIVThumbnail.getLayoutParams();

        mIVThumbnail.setPercentageEnabled(true);

        // SQUARE and RATIO_43 both map to 1, WIDE to 0.7 and PORTRAIT to 1.45. Any other format
        // keeps the view's current ratio.
        switch (params.mThumbFormat) {
            case SQUARE:
            case RATIO_43:
                mIVThumbnail.setVerticalPercentageRatio(1);
                break;
            case WIDE:
                mIVThumbnail.setVerticalPercentageRatio(0.7f);
                break;
            case PORTRAIT:
                mIVThumbnail.setVerticalPercentageRatio(1.45f);
                break;
        }
        // The params object is unchanged; setting it again requests a layout so the new ratio is
        // applied.
        mIVThumbnail.setLayoutParams(thumbnailParams);
        mTVTitle.setGBSettingsFont(params.mTitleFont);
        mTVSalePrice.setGBSettingsFont(params.mSalePriceFont);
        mTVStrikePrice.setGBSettingsFont(params.mStrikePriceFont);
        // The cell itself is transparent and the color goes on mContent, so only the card area is
        // painted, not the horizontal margins.
        setBackgroundColor(Color.TRANSPARENT);
        mContent.setBackgroundColor(params.mCellBackgroundColor);
        mTVSoldOutLabel.setText(Languages.getCommerceProductNoStock());
        mTVSoldOutLabel.setGBSettingsFont(params.mNoStockFont);
        // Copies the title's alignment, so the label follows the LEFT/CENTER choice made above.
        // Callers must make it visible for out-of-stock items.
        mTVSoldOutLabel.setTextAlignment(mTVTitle.getTextAlignment());
        mTVSoldOutLabel.setGravity(gravity);
        mTVSoldOutLabel.setVisibility(GONE);
    }

    /**
     * Always shows the price row. The strike price is shown only when it is strictly positive. For
     * example, (19.9, 29.9) shows both prices with the second crossed out, while (19.9, 0) hides
     * the strike view.
     */
    public void setPrice(double salePrice, double strikePrice) {
        mPriceContainer.setVisibility(VISIBLE);
        mTVSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));

        if (strikePrice > 0) {
            mTVStrikePrice.setVisibility(View.VISIBLE);
            mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));

            // ORing keeps the existing paint flags. Applying it again to a reused cell leaves the
            // flag set once.
            mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else mTVStrikePrice.setVisibility(View.GONE);
    }

    /**
     * Section-level quick-buy button settings take priority. If they are a JSON null, the design
     * settings of the general COMMERCE type are used instead of COMMERCE_SEARCH.
     */
    public void setQuickBuy(String sectionId, GBVariant variant) {
        GBSettingsButton settingsButton = Settings.getGbsettingsSectionsQuickBuyButton(sectionId);
        if (settingsButton.isJsonNull())
            settingsButton = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignSettings.DesignType.COMMERCE);
        mQuickBuyContainer.initUI(new UIParams(sectionId,  settingsButton), variant);
    }


    //endregion
}
