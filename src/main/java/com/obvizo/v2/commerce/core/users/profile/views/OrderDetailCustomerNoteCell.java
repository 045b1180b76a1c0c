/*
 * A cell of the order detail that shows a title and the customer's note, styled from the order UI
 * parameters. The constructor inflates the layout into the content area. init must run before the
 * setters, because it looks up the title and text views they write to and sets their fonts and the
 * layout direction.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

/**
 * Order detail cell showing the note the customer left on the order.
 */
public class OrderDetailCustomerNoteCell extends CommonCell2 {

    private static final int ID = R.layout.shop_order_detail_customer_note_cell;

    private GBTextView mTitleView;
    private GBTextView mTextView;

    public OrderDetailCustomerNoteCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    /**
     * Calling setCustomerNoteTitle or setCustomerNoteText before this would find the view fields
     * still null.
     */
    public void init(OrderUIParameters params) {
        super.initUI(params);
        GBLinearLayout cellView = findViewById(R.id.customer_note_cell_view);
        cellView.setIsRtl(params.mIsRtl);
        mTitleView = findViewById(R.id.order_details_customer_note_title);
        mTextView = findViewById(R.id.order_details_customer_note_text);
        mTitleView.setGBSettingsFont(params.mItemTitleFont);
        mTextView.setGBSettingsFont(params.mItemTextFont);
    }

    public void setCustomerNoteTitle(String title) {
        mTitleView.setText(title);
    }

    public void setCustomerNoteText(String text) {
        mTextView.setText(text);
    }

    public void showDivider(boolean show) {
        // GONE also removes the border's space from the layout, not just its drawing.
        mBottomBorder.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
