/*
 * Shows one catalog product as a card cell with a thumbnail, a title, sale and strike prices, a
 * sold-out label and a quick-buy container, all inflated into the content area of the base cell.
 * Callers build a CatalogListItemUIParameters from a section's commerce design settings and pass
 * it to initUI, which applies alignment, thumbnail proportions, fonts and colors. They then fill
 * in data with setPrice and setQuickBuy. setPrice registers the view as a one-shot pre-draw
 * listener, so onPreDraw can use the measured widths to put the two prices on one row or two
 * lines. The margin helper keeps the gap between the prices in step with that orientation.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

public class CatalogListItemView extends CommonCell2 implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Holds the design values for one section, all read with the COMMERCE design type.
     * generateParameters fills the inherited fields first, then overwrites and extends them, and
     * returns itself so calls can be chained.
     */
    public static class CatalogListItemUIParameters extends CommonListCellBaseUIParameters {
        public GBSettingsFont mSalePriceFont;
        public GBSettingsFont mStrikePriceFont;
        public GBSettingsFont mNoStockFont;
        public SettingsConstants.HorizontalAlign horizontalAlign;

        public CatalogListItemUIParameters generateParameters(String sectionId) {
            super.generateParameters(sectionId);
            DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE;
            mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionId, designType);
            mBorderColor = DesignSettings.getGbsettingsSectionsDesignBordercolor(sectionId, designType);
            mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, designType);
            mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, designType);
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, designType);
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, designType);
            horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, designType);
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, designType);
            mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, designType);
            mNoStockFont = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionId, designType);
            // Cleared after the super call, so any default bitmap the base class may have set does
            // not survive.
            mDefaultBitmap = null;
            return this;
        }
    }

    /**
     * The grid variant reads the same design values but reports horizontal margins. Its
     * generateParameters override exists only to narrow the return type.
     */
    public static class CatalogListGridItemUIParameters extends CatalogListItemUIParameters {

        @Override
        public CatalogListGridItemUIParameters generateParameters(String sectionId) {
            super.generateParameters(sectionId);
            return this;
        }

        @Override
        public boolean hasHorizontalMargins() {
            return true;
        }
    }

    private static final int LAYOUT_ID = R.layout.catalog_list_card_item_view;

    public PercentageImageView mIVThumbnail;
    public GBTextView mTVTitle;
    public GBTextView mTVSalePrice;
    public GBTextView mTVStrikePrice;
    public LinearLayout mPriceContainer;
    public GBLinearLayout mInfosContainer;
    public QuickBuyContainer mQuickBuyContainer;
    public GBTextView mTVSoldOutLabel;

    /**
     * Stays -1 until initUI stores the gravity derived from the horizontal alignment.
     */
    private int mContentGravity = -1;

    public CatalogListItemView(Context context) {
        super(context);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        // Inflates with attachToRoot set to true under the inherited mContent, so the findViewById
        // lookups below can reach the new children.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);

        mIVThumbnail = (PercentageImageView) findViewById(R.id.cell_thumbnail);
        mTVTitle = (GBTextView) findViewById(R.id.cell_title);
        mTVSalePrice = (GBTextView) findViewById(R.id.cell_salePrice);
        mTVStrikePrice = (GBTextView) findViewById(R.id.cell_strikePrice);
        mPriceContainer = (LinearLayout) findViewById(R.id.cell_pricecontainer);
        mInfosContainer = (GBLinearLayout) findViewById(R.id.cell_infos_container);
        mQuickBuyContainer = (QuickBuyContainer) findViewById(R.id.cell_quick_buy_container);
        mTVSoldOutLabel = (GBTextView) findViewById(R.id.cell_sold_out_label);

        // FIXME Maybe not a good idea to override views params here
        ViewGroup.LayoutParams contentParams = mContent.getLayoutParams();
        contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mContent.setLayoutParams(contentParams);
    }

    /**
     * Call this after construction and before the cell is shown. It also hides the sold-out label
     * again, so a cell that is reinitialised starts without it.
     */
    public void initUI(CatalogListItemUIParameters parameters) {
        super.initUI(parameters.mBorderColor, parameters.mDividerType, parameters.mDividerColor, parameters.mSectionId, parameters.mCellBackgroundColor);
        mInfosContainer.setIsRtl(parameters.mIsRtl);

        // This single gravity value is applied to the title, the price row (combined with BOTTOM),
        // the infos container and the sold-out label.
        int gravity = parameters.horizontalAlign.getGravityRTL();
        mContentGravity = gravity;

        RelativeLayout.LayoutParams infos_lp = (RelativeLayout.LayoutParams) mInfosContainer.getLayoutParams(); // Layout param
        // RIGHT only adds a layout rule and leaves the title's text alignment as it was. The
        // title's alignment is later copied to the sold-out label, so the label inherits it too.
        switch (parameters.horizontalAlign) {
            case CENTER:
                infos_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                break;
            case LEFT:
                infos_lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                break;
            case RIGHT:
                infos_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        mInfosContainer.setLayoutParams(infos_lp);

        mTVTitle.setGravity(gravity);
        mPriceContainer.setGravity(gravity | Gravity.BOTTOM);
        mInfosContainer.setGravity(gravity);

        ViewGroup.LayoutParams lp = mIVThumbnail.getLayoutParams();

        mIVThumbnail.setPercentageEnabled(true);

        // Sets the thumbnail height as a ratio of its width. SQUARE and RATIO_43 both use 1, WIDE
        // uses 0.7 and PORTRAIT uses 1.45. Any other format keeps the previous ratio.
        switch (parameters.mThumbFormat) {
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
        // The same params object is set again, so that setLayoutParams triggers a new layout with
        // the percentage settings.
        mIVThumbnail.setLayoutParams(lp);

        mTVTitle.setGBSettingsFont(parameters.mTitleFont);
        mTVSalePrice.setGBSettingsFont(parameters.mSalePriceFont);
        mTVStrikePrice.setGBSettingsFont(parameters.mStrikePriceFont);

        // The outer view is transparent and only mContent is colored, so the top padding added by
        // applyCellBottomSpacing shows as a transparent gap.
        setBackgroundColor(Color.TRANSPARENT);
        mContent.setBackgroundColor(parameters.mCellBackgroundColor);

        mTVSoldOutLabel.setText(Languages.getCommerceProductNoStock());
        mTVSoldOutLabel.setGBSettingsFont(parameters.mNoStockFont);
        mTVSoldOutLabel.setTextAlignment(mTVTitle.getTextAlignment());
        mTVSoldOutLabel.setGravity(gravity);
        mTVSoldOutLabel.setVisibility(View.GONE);
    }

    /**
     * A strikePrice of zero or less hides the strike view. For example, setPrice(19.9, 0) shows
     * only the sale price with no left margin. setPrice(19.9, 25) shows both prices, and while the
     * row is horizontal there is a product_list_price_margin gap between them.
     */
    public void setPrice(double salePrice, double strikePrice) {
        mPriceContainer.setVisibility(View.VISIBLE);
        // Set the sale price
        mTVSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));
        // if strike price is set
        if (strikePrice > 0) {
            // set it up and strike it out
            mTVStrikePrice.setVisibility(View.VISIBLE);
            mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
            // The strike-through flag is added with OR, which keeps the other paint flags. Nothing
            // here clears the flag.
            mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // hide a potential strike price
            mTVStrikePrice.setVisibility(View.GONE);
        }

        // Init the margin beetween sale price and strike price
        putCorrectMarginsOnSalePrice();

        // Add price changes listener to refresh display
        mPriceContainer.getViewTreeObserver().addOnPreDrawListener(this);

        // Add sale price change listener to force parent refresh
        mTVSalePrice.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Asks the parent to lay out again after the price text changes, so the container
                // measures with the new width.
                mTVSalePrice.getParent().requestLayout();
                // The listener removes itself, so it runs once for each setPrice call.
                mTVSalePrice.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * The listener is removed first, so this check runs once per setPrice call. The prices need
     * two lines when sale width + strike width + margin ≥ container width. For example, 120 + 90 +
     * 8 = 218 ≥ 200, so the container switches to VERTICAL. If the orientation already matches,
     * the frame is drawn as it is.
     */
    @Override
    public boolean onPreDraw() {
        mPriceContainer.getViewTreeObserver().removeOnPreDrawListener(this);
        // Compare the available space against the price container needed space
        boolean requiredSpaceForPrices = mTVSalePrice.getMeasuredWidth() + mTVStrikePrice.getMeasuredWidth() + getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin) >= mPriceContainer.getMeasuredWidth();

        // Call the changement callback if there is a space needed orientation mismatch
        if (mPriceContainer.getOrientation() != (requiredSpaceForPrices ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL)) {
            if (requiredSpaceForPrices) {
                putPricesViewsOnTwoLines();
            } else {
                putPricesViewsOnTheSameLines();
            }
            // Returning false cancels this frame so the next pass draws with the new orientation.
            // Because the listener is already removed, that next pass is not checked again.
            return false;
        }

        return true;
    }

    /**
     * Uses the section's quick-buy button settings. If they are JSON null, it falls back to the
     * commerce design settings, and the container is then built from those settings and the
     * variant.
     */
    public void setQuickBuy(String sectionId, GBVariant pVariant) {
        GBSettingsButton quickBuyButtonSettings = Settings.getGbsettingsSectionsQuickBuyButton(sectionId);

        if (quickBuyButtonSettings.isJsonNull()) {
            quickBuyButtonSettings = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignSettings.DesignType.COMMERCE);
        }

        mQuickBuyContainer.initUI(new UIParams(sectionId, quickBuyButtonSettings), pVariant);
    }


    /**
     * The spacing is applied as top padding. Any non-zero spacing is replaced by
     * parameters.mMarginLeft, and a positive value below general_cell_spacing_min is raised to
     * that minimum. For example, a mMarginLeft of 2px with a 4px minimum gives 4px. A spacing of 0
     * gives no padding.
     */
    public void applyCellBottomSpacing(int spacing, CommonListCellBaseUIParameters parameters) {
        int realSpacing = 0;
        if (spacing != 0) {
            realSpacing = parameters.mMarginLeft;
            //Here we apply a gravity to the spacing in order to avoid some
            //problems due to some designs that require the real spacing
            //in order to not have spacing at all in the design (if the design spacing
            //is not specified or is at zero).
            if (realSpacing > 0 && realSpacing < getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.general_cell_spacing_min))
                realSpacing = getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.general_cell_spacing_min);
        }
        setPadding(0, realSpacing, 0, 0);
    }

    /**
     * Changes the orientation first, because the margin helper reads it.
     */
    private void putPricesViewsOnTwoLines() {
        mPriceContainer.setOrientation(LinearLayout.VERTICAL);
        putCorrectMarginsOnSalePrice();
    }

    /**
     * Returns the prices to one row. Recomputing the margin restores the gap between them.
     */
    private void putPricesViewsOnTheSameLines() {
        mPriceContainer.setOrientation(LinearLayout.HORIZONTAL);
        putCorrectMarginsOnSalePrice();
    }

    /**
     * The sale price gets a left margin only while the strike price is visible and the row is
     * horizontal. The params are reset only when the value changes, which avoids an extra layout
     * request.
     */
    private void putCorrectMarginsOnSalePrice() {
        int leftMargin = getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin);
        if (mTVStrikePrice.getVisibility() != View.VISIBLE || mPriceContainer.getOrientation() == LinearLayout.VERTICAL) {
            leftMargin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTVSalePrice.getLayoutParams();
        if (leftMargin != lp.leftMargin) {
            lp.leftMargin = leftMargin;
            mTVSalePrice.setLayoutParams(lp);
        }
    }
}
