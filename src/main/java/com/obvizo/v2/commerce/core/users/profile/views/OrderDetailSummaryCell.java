/*
 * Summarises an order in a list cell: status, date, delivery mode and time, payment method, and
 * three buttons for tracking the order, buying again and seeing instructions. The constructors
 * inflate the layout into mContent. initUI creates a non-cancelable spinner progress dialog and
 * looks up the views. It then applies the RTL direction, fonts, localized button labels from
 * Languages, button levels and padding. Every getter returns null until initUI has run, and each
 * call to initUI creates a new dialog.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.languages.Languages;

public class OrderDetailSummaryCell extends CommonCell2 {
	
	private static final int ID = R.layout.shop_order_detail_summary_cell;

    GBTextView statusView, dateView, deliveryModeView, deliveryTimeView, paymentMethodView;
    GBButtonIcon trackOrderButtonView, buyAgainButtonView, instructionsView;
    GBLinearLayout cellView;
    /**
     * Created in initUI and exposed through getProgressDialog. The cell itself never shows or
     * dismisses it.
     */
    ProgressDialog progressDialog;

    public OrderDetailSummaryCell(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    
    public OrderDetailSummaryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    
    public OrderDetailSummaryCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    
    public void initUI(OrderUIParameters params){
        super.initUI(params);
        // Uses the view's context, so that context must be able to host a dialog when it is shown.
        // Because setCancelable(false) is set, the back key does not close the dialog, and whoever
        // shows it must dismiss it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        cellView =  (GBLinearLayout) findViewById(R.id.detail_summary_cell_view);
        statusView = (GBTextView) findViewById(R.id.order_details_status);
        dateView = (GBTextView) findViewById(R.id.order_details_date);
        deliveryModeView = (GBTextView) findViewById(R.id.order_details_delivery_mode);
        deliveryTimeView = (GBTextView) findViewById(R.id.order_details_delivery_time);
        paymentMethodView = (GBTextView) findViewById(R.id.order_details_payment_method);
        trackOrderButtonView = (GBButtonIcon) findViewById(R.id.order_details_track_order);
        buyAgainButtonView = (GBButtonIcon) findViewById(R.id.order_details_buy_again);
        instructionsView = (GBButtonIcon) findViewById(R.id.order_details_instructions);

        cellView.setIsRtl(params.mIsRtl);
        // Status takes the title font, while the other four text views share the text font.
        statusView.setGBSettingsFont(params.mTitleFont);
        deliveryModeView.setGBSettingsFont(params.mTextFont);
        deliveryTimeView.setGBSettingsFont(params.mTextFont);
        dateView.setGBSettingsFont(params.mTextFont);
        paymentMethodView.setGBSettingsFont(params.mTextFont);
        trackOrderButtonView.setText(Languages.getCommerceOrdersTrackOrder());
        // Track order and instructions use level 1 and buy again uses level 2, each with its own
        // button settings from params.
        trackOrderButtonView.styleButtonWithLevel(1, params.mTrackingButtonsettings);
        buyAgainButtonView.setText(Languages.getCommerceOrdersBuyAgain());
        buyAgainButtonView.styleButtonWithLevel(2, params.mBuyAgainButtonsettings);
        instructionsView.setText(Languages.getCommerceOrdersSeeInstructions());
        instructionsView.styleButtonWithLevel(1, params.mInstructionsButtonsettings);

        this.setBackgroundColor(Color.TRANSPARENT);
        // One dimension gives horizontal padding on the cell and vertical padding on mContent,
        // matching the other order detail cells.
        int sidePadding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        this.setPadding(sidePadding, 0, sidePadding, 0);
        mContent.setPadding(0, sidePadding, 0, sidePadding);

    }

    public GBTextView getStatusView() {
        return statusView;
    }

    public GBTextView getDateView() {
        return dateView;
    }

    public GBTextView getDeliveryModeView() {
        return deliveryModeView;
    }

    public GBTextView getDeliveryTimeView() {
        return deliveryTimeView;
    }

    public GBTextView getPaymentMethodView() {
        return paymentMethodView;
    }

    public GBButtonIcon getTrackOrderButtonView() {
        return trackOrderButtonView;
    }

    public GBButtonIcon getBuyAgainButtonView() {
        return buyAgainButtonView;
    }

    public GBButtonIcon getInstructionsView() {
        return instructionsView;
    }

    /**
     * Returns the dialog built in initUI, or null before initUI has run.
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
