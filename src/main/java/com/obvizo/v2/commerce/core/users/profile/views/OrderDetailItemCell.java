/*
 * Shows one ordered product in a list cell: image, title, details, quantity and prices. The
 * constructors inflate the layout into mContent. initUI looks up the views, sets the thumbnail
 * ratio from the thumbnail format, and applies fonts and padding. It must run before setPrice or
 * any getter is used. setPrice always shows the sale price, and shows a struck-through second
 * price only when a positive reduction price is given.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class OrderDetailItemCell extends CommonCell2 {

    private static final int ID = R.layout.shop_order_detail_item_cell;

    private GBTextView mTitle;
    private GBTextView mInfos;
    private PercentageImageView mOrderImage;
    private ViewGroup mOrderImageContainer;
    private GBTextView mStrikePrice;
    private GBTextView mSalePrice;
    private GBTextView mQuantity;
    private GBLinearLayout mCellView;

    public OrderDetailItemCell(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public OrderDetailItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public OrderDetailItemCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public void initUI(OrderUIParameters params){
        super.initUI(params);

        mOrderImageContainer = (ViewGroup) findViewById(R.id.order_details_item_image_container);
        mOrderImage = (PercentageImageView) findViewById(R.id.order_details_item_image);
        mTitle = (GBTextView) findViewById(R.id.order_details_item_title);
        mInfos = (GBTextView) findViewById(R.id.order_details_item_infos);
        mStrikePrice = (GBTextView) findViewById(R.id.order_details_item_strike_price);
        mSalePrice = (GBTextView) findViewById(R.id.order_details_item_sale_price);
        mQuantity = (GBTextView) findViewById(R.id.order_details_item_quantity);
        mCellView = (GBLinearLayout) findViewById(R.id.detail_item_cell_view);

        mCellView.setIsRtl(params.mIsRtl);
       //set image ratio

        ViewGroup.LayoutParams layoutparams = mOrderImage.getLayoutParams();

        // Percentage mode is switched on before the ratio is chosen from the thumbnail format.
        mOrderImage.setPercentageEnabled(true);
        // Square and 4:3 formats share ratio 1, wide uses 0.7 and portrait uses 1.45. Any other
        // format leaves the ratio unchanged.
        switch (params.mThumbFormat) {
            case SQUARE:
            case RATIO_43:
                mOrderImage.setVerticalPercentageRatio(1);
                break;
            case WIDE:
                mOrderImage.setVerticalPercentageRatio(0.7f);
                break;
            case PORTRAIT:
                mOrderImage.setVerticalPercentageRatio(1.45f);
                break;
        }

        // Reapplies the layout params that were read before the ratio change.
        mOrderImage.setLayoutParams(layoutparams);
        mOrderImage.setGBSettingsShape(params.mThumbShape);


        // Both prices are forced left-to-right, so formatted amounts keep their character order in
        // RTL layouts.
        mSalePrice.setTextDirection(TEXT_DIRECTION_LTR);
        mStrikePrice.setTextDirection(TEXT_DIRECTION_LTR);
        mTitle.setGBSettingsFont(params.mItemTitleFont);
        mQuantity.setGBSettingsFont(params.mItemTextFont);
        mInfos.setGBSettingsFont(params.mItemSubtitleFont);
        mStrikePrice.setGBSettingsFont(params.mItemStrikePriceFont);
        mSalePrice.setGBSettingsFont(params.mItemSalePriceFont);

        // Same transparent background and padding scheme as the other order cells: the dimension
        // is horizontal padding on the cell and vertical padding on mContent.
        this.setBackgroundColor(Color.TRANSPARENT);
        int sidePadding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        this.setPadding(sidePadding, 0, sidePadding, 0);
        mContent.setPadding(0, sidePadding, 0, sidePadding);

    }

    /**
     * Both amounts are formatted by CommerceUtils.getFormattedPrice.
     */
    public void setPrice(double price, double reductionPrice){
        mSalePrice.setText(CommerceUtils.getFormattedPrice(price));
        // A zero or negative reduction hides the strike price with GONE, so it takes no space. For
        // example, setPrice(20, 25) shows 20 plus a struck 25, while setPrice(20, 0) shows only
        // 20.
        if(reductionPrice > 0) {
            mStrikePrice.setVisibility(View.VISIBLE);
            mStrikePrice.setText(CommerceUtils.getFormattedPrice(reductionPrice));
            // The strike flag is OR'd onto the existing paint flags, so other flags stay set.
            mStrikePrice.setPaintFlags(mStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else
            mStrikePrice.setVisibility(View.GONE);

    }

    /**
     * Each getter returns null until initUI has run.
     */
    public GBTextView getTitle() {
        return mTitle;
    }

    public GBTextView getInfos() {
        return mInfos;
    }

    public ImageView getOrderImage() {
        return mOrderImage;
    }

    public ViewGroup getOrderImageContainer() {
        return mOrderImageContainer;
    }

    public GBTextView getQuantity() {
        return mQuantity;
    }

    public GBTextView getSalePrice() {
        return mSalePrice;
    }

    public GBTextView getStrikePrice() {
        return mStrikePrice;
    }
}
