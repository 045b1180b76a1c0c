/*
 * A product card for catalog widgets: thumbnail, title, sale and strike-through prices, an
 * out-of-stock label and a quick-buy container, all inflated into the inherited mContent. initUI
 * applies fonts, alignment, thumbnail aspect and background opacity from CatalogCellUIparams, and
 * joins a WidgetCatalogCellViewModel keyed by widget id in the activity, so all cells of one
 * widget share one height value. Each cell reports its info-container height on its first laid-out
 * pre-draw and stretches to the height the view model publishes through LiveData. setPrice fills
 * the prices, then on the next pre-draw switches the price row between horizontal and vertical so
 * both prices fit.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer;
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.widgets.catalog.data.WidgetCatalogCellViewModel;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class WCatalogCell extends WidgetCommonCell implements OnPreDrawListener
{
	private final static String TAG = WCatalogCell.class.getSimpleName();

    private final static int LAYOUT_ID = R.layout.widget_catalog_card_cell;

    private PercentageImageView viewImageThumbnail;
    private GBTextView viewTextTitle;
    private GBTextView viewTextSalePrice;
    private GBTextView viewTextStrikePrice;

    private LinearLayout viewLinearInfosContainer;
    private LinearLayout mPriceContainer;
    private QuickBuyContainer mQuickBuyContainer;

    private GBTextView viewSoldOutLabel;

    private WidgetCatalogCellViewModel mViewModel;

    private int mContentGravity = -1;
    /**
     * When false, updateNewHeight resets the info container's minimum height to zero instead of
     * applying the shared height; changed through setShouldUpdateHeight.
     */
    private boolean shouldUpdateHeight = true;



    public WCatalogCell(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    @Override
    protected void findViews()
    {
        viewImageThumbnail = (PercentageImageView) findViewById(R.id.view_widget_cell_thumbnail);
        viewTextTitle = (GBTextView) findViewById(R.id.view_widget_cell_title);
        viewTextSalePrice = (GBTextView) findViewById(R.id.widget_cell_salePrice);
        viewTextStrikePrice = (GBTextView) findViewById(R.id.widget_cell_strikePrice);

        viewLinearInfosContainer = (LinearLayout) findViewById(R.id.view_widget_cell_infos_container);
        mPriceContainer = (LinearLayout) findViewById(R.id.widget_cell_pricecontainer);
        mQuickBuyContainer = (QuickBuyContainer) findViewById(R.id.widget_cell_quick_buy_container);

        viewSoldOutLabel = (GBTextView) findViewById(R.id.view_widget_cell_sold_out_label);
    }

    public void initUI(CatalogCellUIparams aUIparams)
    {
        super.initUI(aUIparams);

        // getContext() must be a FragmentActivity, and a LifecycleOwner for the observer below, or
        // the casts throw ClassCastException. Keying by mWidgetId hands every cell of one widget
        // the same view model instance within that activity.
        mViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(aUIparams.mWidgetId, WidgetCatalogCellViewModel.class);

        viewTextTitle.setGBSettingsFont(aUIparams.mTitleFont);
        viewTextSalePrice.setGBSettingsFont(aUIparams.mSalePrice);
        viewTextStrikePrice.setGBSettingsFont(aUIparams.mStrikePrice);

        int contentGravity = aUIparams.horizontalAlign.getGravityRTL();
        // Prices sit at the bottom of their container while following the same horizontal
        // alignment as the title.
        int priceGravity = Gravity.BOTTOM | contentGravity;

        mContentGravity = contentGravity;

        viewTextTitle.setGravity(contentGravity);
        mPriceContainer.setGravity(priceGravity);

        viewLinearInfosContainer.setGravity(contentGravity);

        viewTextTitle.setTextAlignment(aUIparams.mTextAlign);
        viewTextSalePrice.setTextAlignment(aUIparams.mTextAlign);

        ViewGroup.LayoutParams params = viewImageThumbnail.getLayoutParams();

        // SQUARE and RATIO_43 both use 1, WIDE 0.7 and PORTRAIT 1.45; a format outside these four
        // leaves the ratio as it was.
        viewImageThumbnail.setPercentageEnabled(true);
        switch (aUIparams.mThumbFormat) {
            case SQUARE:
                viewImageThumbnail.setVerticalPercentageRatio(1f);
                break;
            case WIDE:
                viewImageThumbnail.setVerticalPercentageRatio(0.7f);
                break;
            case PORTRAIT:
                viewImageThumbnail.setVerticalPercentageRatio(1.45f);
                break;
            case RATIO_43:
                viewImageThumbnail.setVerticalPercentageRatio(1f);
                break;
        }

        // Reapplying the unchanged params makes the view request a new layout with the ratio just
        // set.
        viewImageThumbnail.setLayoutParams(params);


        mContent.setBackgroundColor(Color.TRANSPARENT);

        // Info area and thumbnail get the same cell color with the cell opacity applied, while
        // mContent itself stays transparent.
        viewLinearInfosContainer.setBackgroundColor(UiUtils.addOpacity(aUIparams.mCellBackgroundColor, aUIparams.mCellBackgroundOpacity));
        viewImageThumbnail.setBackgroundColor(UiUtils.addOpacity(aUIparams.mCellBackgroundColor, aUIparams.mCellBackgroundOpacity));

        // Pre-draws that come before the info container has a real measured height leave this
        // listener in place and let drawing go on.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewLinearInfosContainer.getMeasuredHeight() > 0) {
                    try {
                        // The value read back from the view model, not the local measurement,
                        // drives this cell's minimum height. The listener is removed only after
                        // this succeeds, so a thrown exception is logged and the next pre-draw
                        // tries again.
                        mViewModel.setCellHeight(viewLinearInfosContainer.getMeasuredHeight());
                        int savedHeight = mViewModel.getCellHeight();
                        updateNewHeight(savedHeight);

                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }catch (Exception e){
                        GBLog.e(TAG, e.getMessage(), e);
                    }
                }
                return true;
            }
        });

        // Height changes pushed by any cell of the same widget arrive here, so cells already laid
        // out grow to match; the observer is tied to the activity's lifecycle, not the view's.
        mViewModel.getCellHeightLiveData().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer observedHeight) {
                updateNewHeight(observedHeight);
            }
        });

        viewSoldOutLabel.setText(Languages.getCommerceProductNoStock());
        viewSoldOutLabel.setGBSettingsFont(aUIparams.mNoStockFont);
        viewSoldOutLabel.setTextAlignment(aUIparams.mTextAlign);
        viewSoldOutLabel.setGravity(contentGravity);
        // The sold-out label starts hidden; callers reach it through getViewSoldOutLabel to show
        // it.
        viewSoldOutLabel.setVisibility(View.GONE);
    }

    /**
     * Uses the widget's own quick-buy button settings, falling back to the section's commerce
     * design button when the widget setting is JSON null.
     */
    public void setQuickBuy(String aWidgetId, GBVariant defaultVariant)
    {
        GBSettingsButton widgetQuickBuyButton = WidgetsSettings.getGbsettingsWidgetsWidgetQuickBuyButton(aWidgetId);
        String sectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(aWidgetId);
        GBSettingsButton quickBuyButton = widgetQuickBuyButton;
        if(widgetQuickBuyButton.isJsonNull())
            quickBuyButton = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignSettings.DesignType.COMMERCE);
        UIParams params = new UIParams(sectionId, quickBuyButton);
        mQuickBuyContainer.initUI(params, defaultVariant);
    }

    private void updateNewHeight(int newHeight){

        // Only grows: nothing changes when newHeight is zero or negative or the container is
        // already at least that tall. For example a container measuring 120 px that receives 150
        // gets a 150 px minimum, while receiving 100 does nothing.
        if (newHeight > 0 && viewLinearInfosContainer.getMeasuredHeight() < newHeight) {
            if (viewLinearInfosContainer.getLayoutParams() == null)
                return;

            // Align the infos container on the shared cell height, or reset it
            if(shouldUpdateHeight){
                viewLinearInfosContainer.setMinimumHeight(newHeight);
            }else{
                viewLinearInfosContainer.setMinimumHeight(0);
            }

            // Both this cell and the info container are invalidated and relaid out so the new
            // minimum height is applied on the next layout.
            invalidate();
            requestLayout();
            viewLinearInfosContainer.requestLayout();
            viewLinearInfosContainer.invalidate();
        }
    }


    public void setShouldUpdateHeight(boolean aShouldUpdateHeight)
    {
        shouldUpdateHeight = aShouldUpdateHeight;
    }

    public GBTextView getViewTextSalePrice() {
        return viewTextSalePrice;
    }

    public GBTextView getViewTextStrikePrice() {
        return viewTextStrikePrice;
    }

    public GBTextView getViewTextTitle() {
        return viewTextTitle;
    }

    public GBImageView getViewImageThumbnail()
    {
        return viewImageThumbnail;
    }

    public LinearLayout getmPriceContainer() {
        return mPriceContainer;
    }

    public QuickBuyContainer getmQuickBuyContainer() {
        return mQuickBuyContainer;
    }

    public GBTextView getViewSoldOutLabel()
    {
        return viewSoldOutLabel;
    }


    /**
     * Prices are formatted by CommerceUtils and forced left-to-right so digits and currency keep
     * their order in right-to-left layouts; a strike price of zero or less hides the strike view.
     */
    public void setPrice(double aSalePrice, double aStrikePrice)
    {
        mPriceContainer.setVisibility(View.VISIBLE);

        viewTextSalePrice.setText(CommerceUtils.getFormattedPrice(aSalePrice));
        viewTextSalePrice.setTextDirection(View.TEXT_DIRECTION_LTR);

        if (aStrikePrice > 0) {
            viewTextStrikePrice.setVisibility(VISIBLE);
            viewTextStrikePrice.setText(CommerceUtils.getFormattedPrice(aStrikePrice));
            viewTextStrikePrice.setPaintFlags(viewTextStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewTextStrikePrice.setVisibility(View.GONE);
        }

        // Sets the sale price margin for the current orientation and strike visibility; onPreDraw
        // may later change the orientation and redo it.
        putCorrectMarginsOnSalePrice();

        // Registers this cell as a pre-draw listener on the price container; onPreDraw removes it
        // as its first step, so it runs once per registration.
        mPriceContainer.getViewTreeObserver().addOnPreDrawListener(this);

        // One-shot listener that asks the strike price's parent for a new layout on its first
        // pre-draw, then removes itself.
        viewTextStrikePrice.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                viewTextStrikePrice.getParent().requestLayout();
                viewTextStrikePrice.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Picks the price row orientation: if sale width plus strike width plus the price margin
     * reaches the container width, the prices stack. For example 90 + 80 + 8 = 178 against a 170
     * px container gives VERTICAL, against 200 px it stays HORIZONTAL. Returning false cancels
     * this frame so the relaid-out row is drawn instead; when the orientation already matches,
     * drawing goes on.
     */
    @Override
    public boolean onPreDraw() {
        mPriceContainer.getViewTreeObserver().removeOnPreDrawListener(this);

        int orientation = LinearLayout.HORIZONTAL;
        if (viewTextSalePrice.getMeasuredWidth() + viewTextStrikePrice.getMeasuredWidth() +
                getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin) >= mPriceContainer.getMeasuredWidth()) {
            orientation = LinearLayout.VERTICAL;
        }

        if (mPriceContainer.getOrientation() != orientation) {
            if (orientation == LinearLayout.VERTICAL) {
                putPricesViewsOnTwoLines();
            } else {
                putPricesViewsOnTheSameLines();
            }
            return false;
        }

        return true;
    }

    private void putPricesViewsOnTwoLines() {
        mPriceContainer.setOrientation(LinearLayout.VERTICAL);
        putCorrectMarginsOnSalePrice();
    }

    private void putPricesViewsOnTheSameLines()
    {
        mPriceContainer.setOrientation(LinearLayout.HORIZONTAL);
        putCorrectMarginsOnSalePrice();
    }

    /**
     * The margin separates sale price from strike price only when both share one line, so a hidden
     * strike price or a vertical stack gives zero. The cast needs the sale price to sit in a
     * LinearLayout, and params are reset only on change to avoid an extra layout request.
     */
    private void putCorrectMarginsOnSalePrice()
    {
        int margin = getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin);
        if(viewTextStrikePrice.getVisibility() != VISIBLE || mPriceContainer.getOrientation() == LinearLayout.VERTICAL)
            margin = 0;

        LinearLayout.LayoutParams priceLayoutParams = (LinearLayout.LayoutParams) viewTextSalePrice.getLayoutParams();
        if (margin != priceLayoutParams.getMarginStart()) {
            priceLayoutParams.setMarginStart(margin);
            viewTextSalePrice.setLayoutParams(priceLayoutParams);
        }
    }


    /**
     * Settings for this cell, read per widget id; generateWidgetParameters returns this for
     * chaining, and mCellOpacity and mCellBackgroundOpacity are read from the same setting.
     */
    public static class CatalogCellUIparams extends WidgetCommonBaseUIParameters {
        public GBSettingsFont mSalePrice;
        public GBSettingsFont mStrikePrice;
        public int mTextAlign;
        public SettingsConstants.HorizontalAlign horizontalAlign;

        public float mCellOpacity;
        public float mWidgetBackgroundOpacity;
        public float mCellBackgroundOpacity;

        public GBSettingsFont mNoStockFont;

        @Override
        public CatalogCellUIparams generateWidgetParameters(String sectionId, String widgetId) {
            super.generateWidgetParameters(sectionId, widgetId);

            mSalePrice = WidgetsSettings.getGbsettingsWidgetSalepricefont(widgetId);
            mStrikePrice = WidgetsSettings.getGbsettingsWidgetStrikepricefont(widgetId);
            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId);
            mTextAlign = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, Gravity.RIGHT);

            mCellOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            mWidgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            mCellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);

            mNoStockFont = WidgetsSettings.getGbsettingsWidgetsNoStockFont(widgetId);

            // mDefaultBitmap is an inherited field, filled through DataManager from the widget's
            // default thumbnail image URL.
            mDefaultBitmap = DataManager.instance().getSettingsBitmap(WidgetsSettings.getGbsettingsWidgetsDefaultthumbImageurl(widgetId));

            return this;
        }
    }
}
