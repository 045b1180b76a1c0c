/*
 * Shows an order's delivery and billing addresses in a list cell, with a button to view the bill.
 * The constructors inflate the layout into mContent, which CommonCell2 provides. initUI must be
 * called before any getter returns a view, because the fields are looked up only there. It applies
 * the RTL direction, subtitle and text fonts, level-3 button styling and padding. Callers then
 * fill in the texts, or hide the containers, through the getters.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class OrderDetailAddressCell extends CommonCell2 {

    private static final int ID = R.layout.shop_order_detail_address_cell;

    LinearLayout billAddressContainer, deliveryAddressContainer;
    GBTextView deliveryAdressLabelView, deliveryAdressValueView, billAdressLabelView, billAdressValueView;
    GBLinearLayout cellView;
    GBButtonIcon seeBillButtonView;

    public OrderDetailAddressCell(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        // Inflates into mContent rather than into this view, so the layout sits inside the base
        // cell's content area.
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public OrderDetailAddressCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public OrderDetailAddressCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public void initUI(OrderUIParameters params){
        // The base cell is set up first, before the child views are looked up and styled.
        super.initUI(params);
        cellView = (GBLinearLayout) findViewById(R.id.detail_address_cell_view);
        billAddressContainer = (LinearLayout) findViewById(R.id.view_bill_address_container);
        deliveryAddressContainer = (LinearLayout) findViewById(R.id.view_delivery_address_container);
        deliveryAdressLabelView = (GBTextView) findViewById(R.id.order_details_delivery_address);
        deliveryAdressValueView = (GBTextView) findViewById(R.id.order_details_delivery_address_content);
        billAdressValueView = (GBTextView) findViewById(R.id.order_details_bill_address_content);
        billAdressLabelView = (GBTextView) findViewById(R.id.order_details_bill_address);
        seeBillButtonView = (GBButtonIcon) findViewById(R.id.order_details_see_bill);

        cellView.setIsRtl(params.mIsRtl);
        deliveryAdressLabelView.setGBSettingsFont(params.mSubtitleFont);
        deliveryAdressValueView.setGBSettingsFont(params.mTextFont);
        billAdressLabelView.setGBSettingsFont(params.mSubtitleFont);
        billAdressValueView.setGBSettingsFont(params.mTextFont);

        // The bill button uses style level 3 with its own invoice button settings.
        seeBillButtonView.styleButtonWithLevel(3, params.mInvoiceButtonsettings);

        this.setBackgroundColor(Color.TRANSPARENT);
        // One dimension gives horizontal padding on the cell and vertical padding on its content.
        // For example, 12px becomes 12px left and right outside and 12px top and bottom inside.
        int sidePadding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        this.setPadding(sidePadding, 0, sidePadding, 0);
        mContent.setPadding(0, sidePadding, 0, sidePadding);

    }

    /**
     * Each getter returns null until initUI has run.
     */
    public GBTextView getDeliveryAdressLabelView() {
        return deliveryAdressLabelView;
    }

    public LinearLayout getBillAddressContainer() {
        return billAddressContainer;
    }

    public LinearLayout getDeliveryAddressContainer() {
        return deliveryAddressContainer;
    }

    public GBTextView getBillAdressLabelView() {
        return billAdressLabelView;
    }

    public GBTextView getDeliveryAdressValueView() {
        return deliveryAdressValueView;
    }

    public GBTextView getBillAdressValueView() {
        return billAdressValueView;
    }

    public GBButtonIcon getSeeBillButton() {
        return seeBillButtonView;
    }
}
