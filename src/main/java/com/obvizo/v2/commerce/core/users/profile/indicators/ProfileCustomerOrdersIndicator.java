/*
 * Binds one order to a cell in the profile's order list and opens that order's detail on tap. The
 * order is handed to the superclass and read back with getObjectData when the cell is refreshed.
 * initCell applies the UI parameters from getUIParameters to the cell, and refreshCell fills in
 * the number, status, date, total and picture. The two static helpers turn the order's creation
 * date and status into display text, and getOrderDate is public so callers outside the row can use
 * it.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.views.ProfileCustomerOrdersListCell;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * A row of the user's orders: first item's picture, number, status, date, total; a tap opens the
 * order's detail.
 */
public class ProfileCustomerOrdersIndicator extends GBRecyclerViewIndicator<ProfileCustomerOrdersListCell, GBOrder, OrderUIParameters> {

    /**
     * Section the row belongs to, passed on to the detail screen so it opens in the same section.
     */
    private final String mSectionId;

    public ProfileCustomerOrdersIndicator(GBOrder order, String sectionId) {
        super(order);
        mSectionId = sectionId;
    }

    @Override
    public ProfileCustomerOrdersListCell getViewCell(Context context, ViewGroup parent) {
        return new ProfileCustomerOrdersListCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<ProfileCustomerOrdersListCell> holder, OrderUIParameters uiParameters) {
        holder.getView().initUI(uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<ProfileCustomerOrdersListCell> holder, GBBaseRecyclerAdapter adapter,
                            OrderUIParameters uiParameters, int position, int column) {
        final ProfileCustomerOrdersListCell cell = holder.getView();
        final GBOrder order = getObjectData();
        // For example, order number 1042 is shown as "#1042".
        cell.getNumber().setText("#" + order.getOrderNumber());
        cell.getStatus().setText(getStatusLabel(order));
        cell.getDate().setText(getOrderDate(order));
        cell.setPrice(order.getTotal());
        // Only the first item's picture is used; an order with no items has no picture and gets
        // the default bitmap.
        GBVariantOrder firstItem = order.getItems().isEmpty() ? null : order.getItems().get(0);
        String imageUrl = firstItem != null && firstItem.media != null
                ? firstItem.media.getMediaUrl(uiParameters.mThumbFormat, com.obvizo.v2.CommonConstants.ImageSize.QUARTERSCREEN_WIDTH) : null;
        if (Utils.isStringValid(imageUrl)) {
            DataManager.instance().loadItemImage(imageUrl, cell.getOrderImage(), uiParameters.mDefaultBitmap);
        } else {
            // The default bitmap is set explicitly so that a reused cell does not keep the
            // previous order's picture.
            cell.getOrderImage().setImageBitmap(uiParameters.mDefaultBitmap);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order captured here is the one bound at this refresh, so a reused cell's
                // listener is replaced along with its data.
                ProfileOrderDetailActivity.startActivity(v.getContext(), mSectionId, order);
            }
        });
    }

    /** The day the order was made, in the shop's date format. */
    public static String getOrderDate(GBOrder order) {
        GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        // When the shop's infos have not been loaded yet, the formatter is built with a null date
        // format.
        return Utils.getFormattedDate(new CommonConstants.CommonFormater(infos != null ? infos.gbCommerceDateTimeFormat.dateFormat : null), order.createdAt);
    }

    private static String getStatusLabel(GBOrder order) {
        if (order.getStatusType() == GBOrder.StatusType.PENDING) {
            return Languages.getCommerceOrderStatusPending();
        }
        // Every status other than pending is looked up by key: a constant FOO_BAR gives the key
        // "commerce_order_status_foo_bar", and the name FOO_BAR is the fallback text.
        return Languages.getLanguageByKey("commerce_order_status_" + order.getStatusType().name().toLowerCase(),
                order.getStatusType().name());
    }

    @Override
    public OrderUIParameters getUIParameters(String sectionId) {
        // A new parameter set is generated for the section on each call.
        return new OrderUIParameters().generateParameters(sectionId);
    }
}
