package com.obvizo.v2.core.users.v1.list.views;

import android.content.Context;

import com.obvizo.v2.core.common.views.cells.CommonCell2;

/**
 * A cell of the app's own (non-shop) users list. The shop's push cell, ProfileCustomerPushsListCell,
 * is built the same way; the shop only names this class (for its log tag).
 */
public class UsersListClassicCell extends CommonCell2 {

    /**
     * Only the context constructor; the cell adds nothing to CommonCell2.
     */
    public UsersListClassicCell(Context context) {
        super(context);
    }
}
