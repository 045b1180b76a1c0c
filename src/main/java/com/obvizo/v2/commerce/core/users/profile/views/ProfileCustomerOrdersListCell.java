/*
 * Draws one row of a customer's order list with a thumbnail, order number, status, date and price.
 * initUI finds the views and sets the RTL flag, a transparent background, the thumbnail ratio and
 * shape, and the fonts. Callers fill the texts through the getters and through setPrice. setPrice
 * registers a one-shot pre-draw listener: once the row is laid out, it compares the date and price
 * bounds, moves the price below the date when they overlap and back onto the date's baseline when
 * they fit, then cancels that frame and requests a new layout.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class ProfileCustomerOrdersListCell extends CommonCell2 implements ViewTreeObserver.OnPreDrawListener {

    private final static int ID = R.layout.shop_profile_orders_fragment;

    private GBTextView mPrice;
    private GBTextView mDate;
    private GBTextView mNumber;
    private PercentageImageView mOrderImage;
    private GBTextView mStatus;

    /** is the user language a right-to-left language like arabic. */
    private boolean mIsRtl;
    private GBRelativeLayout mCellView;

    public ProfileCustomerOrdersListCell(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ProfileCustomerOrdersListCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ProfileCustomerOrdersListCell(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public void initUI(final OrderUIParameters uiParameters) {
        // The base class receives the same UI parameters before this cell's own views are set up.
        super.initUI(uiParameters);
        mCellView = (GBRelativeLayout) findViewById(R.id.profile_orders_cell_view);
        mOrderImage = (PercentageImageView) findViewById(R.id.order_image);
        mPrice = (GBTextView) findViewById(R.id.order_price);
        mNumber = (GBTextView) findViewById(R.id.order_number);
        mStatus = (GBTextView) findViewById(R.id.order_status);
        mDate = (GBTextView) findViewById(R.id.order_date);

        mIsRtl = uiParameters.mIsRtl;
        mCellView.setIsRtl(mIsRtl);

        // A transparent background lets the list or screen behind show through the row.
        setBackgroundColor(Color.TRANSPARENT);

        // Parameterize elements format
        final ViewGroup.LayoutParams params = mOrderImage.getLayoutParams();
        mOrderImage.setPercentageEnabled(true);
        // Square and 4:3 thumbnails share ratio 1, wide uses 0.7 and portrait uses 1.45; any other
        // format keeps the view's current ratio.
        switch (uiParameters.mThumbFormat) {
            case SQUARE:
            case RATIO_43:
                mOrderImage.setVerticalPercentageRatio(1);
                break;
            case WIDE:
                mOrderImage.setVerticalPercentageRatio(.7f);
                break;
            case PORTRAIT:
                mOrderImage.setVerticalPercentageRatio(1.45f);
                break;
        }
        mOrderImage.setLayoutParams(params);
        mOrderImage.setGBSettingsShape(uiParameters.mThumbShape);

        // Typefaces
        mNumber.setGBSettingsFont(uiParameters.mInfosFont);
        mPrice.setGBSettingsFont(uiParameters.mPriceFont);
        // Keeps the formatted price in left-to-right order even in an RTL row.
        mPrice.setTextDirection(View.TEXT_DIRECTION_LTR);
        mDate.setGBSettingsFont(uiParameters.mTextFont);
        mStatus.setGBSettingsFont(uiParameters.mTitleFont);
    }

    public ImageView getOrderImage() {
        return mOrderImage;
    }

    public GBTextView getPrice() {
        return mPrice;
    }

    public GBTextView getDate() {
        return mDate;
    }

    public GBTextView getNumber() {
        return mNumber;
    }

    public GBTextView getStatus() {
        return mStatus;
    }

    /**
     * Each call re-arms the overlap check for the next draw, so a new price that is longer or
     * shorter can move the price view.
     */
    public void setPrice(final double price) {
        mPrice.setVisibility(View.VISIBLE);
        mPrice.setText(CommerceUtils.getFormattedPrice(price));
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first so the check runs once per setPrice; the layout
        // requested below does not trigger it again.
        getViewTreeObserver().removeOnPreDrawListener(this);
        final boolean areInfosTooLong = areInfosTooLong();
        final boolean isPriceBelowDate = isPriceBelowDate();
        // Returning false cancels the current frame so the price is never drawn in its old
        // position, and requestLayout draws it again in the new one.
        if (areInfosTooLong && !isPriceBelowDate) {
            // Infos are not displayable and price is next to the date. Make it displayed below date.
            putPriceBelowDate();
            requestLayout();
            return false;
        } else if (!areInfosTooLong && isPriceBelowDate) {
            // Price was placed below date and we have enough space. Realign price with the date.
            putPriceAlignedWithDate();
            requestLayout();
            return false;
        } else {
            return true;
        }
    }

    private boolean areInfosTooLong() {
        // Infos are not displayable if the date overlaps the price.
        if (mIsRtl) {
            // In RTL the date sits to the right of the price, so they overlap when the date's left
            // edge passes the price's right edge.
            return mDate.getLeft() < mPrice.getRight();
        } else {
            // In LTR, a date ending at x=300 with the price starting at x=280 overlaps and returns
            // true.
            return mDate.getRight() > mPrice.getLeft();
        }
    }

    private boolean isPriceBelowDate() {
        // getRules holds the anchor view id for each verb, so the price is below the date only
        // when the BELOW anchor is the date's id.
        return (((RelativeLayout.LayoutParams) mPrice.getLayoutParams()).getRules()[RelativeLayout.BELOW] == mDate
                .getId());
    }

    private void putPriceBelowDate() {
        final RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
        priceParams.addRule(RelativeLayout.BELOW, mDate.getId());
        // The baseline rule is dropped because it would conflict with placing the price below the
        // date.
        priceParams.removeRule(RelativeLayout.ALIGN_BASELINE);
        mPrice.setLayoutParams(priceParams);
    }

    private void putPriceAlignedWithDate() {
        final RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
        // This undoes putPriceBelowDate, restoring baseline alignment with the date.
        priceParams.removeRule(RelativeLayout.BELOW);
        priceParams.addRule(RelativeLayout.ALIGN_BASELINE, mDate.getId());
        mPrice.setLayoutParams(priceParams);
    }
}
