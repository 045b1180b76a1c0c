/*
 * Shows one customer push message with its date as a list row. initUI passes the separator
 * settings and filter to the base cell, keeps the filter, finds the two text views, applies their
 * fonts and insets the bottom border. refresh then writes the message and a date formatted with
 * the application context, so initUI must run before refresh.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.v1.list.views.UsersListClassicCell;
import com.obvizo.v2.data.SettingsConstants;

/**
 * A cell displaying a customer push
 */
public class ProfileCustomerPushsListCell extends CommonCell2 {

    @SuppressWarnings("unused")
    private static final String TAG = UsersListClassicCell.class.getSimpleName();

    private final static int ID = R.layout.shop_profile_push_fragment;

    protected GBTextView mMessage;
    protected GBTextView mDate;
    /**
     * Holds the filter given to initUI.
     */
    private String       mSectionId;

    public ProfileCustomerPushsListCell(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ProfileCustomerPushsListCell(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public ProfileCustomerPushsListCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public void initUI(final GBSettingsFont messageFont, final GBSettingsFont dateFont, final SettingsConstants.SeparatorType separatorType, final int bottomSeparatorAlpha, final String filter) {
        // The separator type, bottom separator alpha and filter go to the base cell's setup.
        super.initUI(-1, separatorType, bottomSeparatorAlpha, filter, 0);
        mSectionId = filter;

        mMessage = (GBTextView) findViewById(R.id.customer_push_message);
        mDate = (GBTextView) findViewById(R.id.customer_push_date);

        mMessage.setGBSettingsFont(messageFont);
        mDate.setGBSettingsFont(dateFont);

        // Paddings & margins
        ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) mBottomBorder.getLayoutParams();
        // Margins are in raw pixels, so their on-screen width changes with screen density.
        params.setMargins(24, 0, 24, 0);
        mBottomBorder.setLayoutParams(params);
    }

    /**
     * Each call overwrites both texts, so a reused row shows only the latest push.
     */
    public void refresh(final GBPush item) {
        mMessage.setText(item.getMessage());
        mDate.setText(item.getFormattedDate(GBApplication.getAppContext()));
    }
}
