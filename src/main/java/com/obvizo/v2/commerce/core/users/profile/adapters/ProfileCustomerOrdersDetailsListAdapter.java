/*
 * Turns one order into a single-column list of rows. The order supplies the summary, address,
 * optional note and totals rows, and the item list given to addListData supplies one row in
 * between for each ordered variant. setOrder must come before addListData, since rows are built
 * only there from whatever mOrder holds at that moment. Each row type creates its cell, styles it
 * in initCell with the section's OrderUIParameters, and fills it in refreshCell from the order or
 * item it holds. The summary row can also repeat the order and open the bag screen.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer;
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsCustomerNoteIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.ProfileCustomerOrdersIndicator;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailAddressCell;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailItemCell;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailSummaryCell;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailTotalCell;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.AddressFormatter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of an order's detail: summary (status, shipping, payment, buy again), one row per item,
 * the addresses, the customer's note when there is one, and the totals.
 */
public class ProfileCustomerOrdersDetailsListAdapter extends GBBaseRecyclerAdapter<GBVariantOrder> {

    /**
     * Set by setOrder; while it is null, addListData produces item rows only.
     */
    private GBOrder mOrder;

    public ProfileCustomerOrdersDetailsListAdapter(Context context, String sectionId) {
        super(context, sectionId);
    }

    /**
     * Only stores the order; rows already shown stay as they are until addListData runs again.
     */
    public void setOrder(GBOrder order) {
        mOrder = order;
    }

    @Override
    public void addListData(List<GBVariantOrder> items, boolean shouldClearExistingData) {
        // Rows come in this order: summary, items, addresses, note, totals. An order with two
        // items and a customer note gives six rows; without the note it gives five.
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        if (mOrder != null) indicators.add(new SummaryIndicator(mOrder));
        if (items != null) {
            for (GBVariantOrder item : items) indicators.add(new ItemIndicator(item));
        }
        if (mOrder != null) {
            indicators.add(new AddressIndicator(mOrder));
            // The note row is added only when Utils.isStringValid accepts the note.
            if (Utils.isStringValid(mOrder.customerNote)) indicators.add(new OrderDetailsCustomerNoteIndicator(mOrder));
            indicators.add(new TotalIndicator(mOrder));
        }
        // All rows go to the base adapter in one call, with shouldClearExistingData passed on
        // unchanged.
        addGBListIndicators(indicators, shouldClearExistingData);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        // One column, matching the linear layout above.
        return 1;
    }

    /**
     * Base of the rows, which all take the order design of the section.
     */
    private abstract static class OrderRowIndicator<V extends View, T> extends GBRecyclerViewIndicator<V, T, OrderUIParameters> {
        OrderRowIndicator(T data) {
            super(data);
        }

        @Override
        public OrderUIParameters getUIParameters(String sectionId) {
            // Builds a new OrderUIParameters from the section each time it is asked, so every row
            // type gets the same design settings.
            return new OrderUIParameters().generateParameters(sectionId);
        }
    }

    /**
     * Status, date, shipping method, payment method, and "buy again", which makes the order's items the
     * bag and opens it.
     */
    private static class SummaryIndicator extends OrderRowIndicator<OrderDetailSummaryCell, GBOrder> {
        SummaryIndicator(GBOrder order) {
            super(order);
        }

        @Override
        public OrderDetailSummaryCell getViewCell(Context context, ViewGroup parent) {
            return new OrderDetailSummaryCell(context);
        }

        @Override
        public void initCell(GBRecyclerViewHolder<OrderDetailSummaryCell> holder, OrderUIParameters uiParameters) {
            // initCell applies the section's design; refreshCell fills in the data on each bind.
            holder.getView().initUI(uiParameters);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<OrderDetailSummaryCell> holder, GBBaseRecyclerAdapter adapter,
                                OrderUIParameters uiParameters, int position, int column) {
            final OrderDetailSummaryCell cell = holder.getView();
            final GBOrder order = getObjectData();
            // PENDING has its own string. Any other status is looked up under
            // commerce_order_status_ plus its lowercased name, with the raw name as the fallback;
            // a status named ABC reads key commerce_order_status_abc and shows ABC if that key is
            // missing.
            cell.getStatusView().setText(order.getStatusType() == GBOrder.StatusType.PENDING
                    ? Languages.getCommerceOrderStatusPending()
                    : Languages.getLanguageByKey("commerce_order_status_" + order.getStatusType().name().toLowerCase(), order.getStatusType().name()));
            cell.getDateView().setText(ProfileCustomerOrdersIndicator.getOrderDate(order));
            // Empty strings are set when there is no shipping method, so a reused cell does not
            // keep the previous order's values.
            cell.getDeliveryModeView().setText(order.shippingMethod != null ? order.shippingMethod.name : "");
            cell.getDeliveryTimeView().setText(order.shippingMethod != null && order.shippingMethod.deliveryTime != null
                    ? order.shippingMethod.deliveryTime : "");
            cell.getPaymentMethodView().setText(CommerceCheckoutPaymentContainer.getPaymentMethodName(order.paymentMethod));
            // the order gives neither a tracking link nor payment instructions
            cell.getTrackOrderButtonView().setVisibility(View.GONE);
            cell.getInstructionsView().setVisibility(View.GONE);
            // Both branches set the visibility, since cells are reused between bindings.
            if (uiParameters.mBuyAgainButtonEnabled) {
                cell.getBuyAgainButtonView().setVisibility(View.VISIBLE);
                cell.getBuyAgainButtonView().setText(Languages.getCommerceOrdersBuyAgain());
                cell.getBuyAgainButtonView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The progress dialog is optional on the cell; it is shown before the
                        // request and dismissed in the response whatever the outcome.
                        if (cell.getProgressDialog() != null) cell.getProgressDialog().show();
                        // Only the success flag of the response is used here; the returned bag
                        // itself is not read.
                        BagAPIManager.repeatOrder(order.id, new CommerceAPIManagerListener<GBBag>() {
                            @Override
                            public void onRequestResponse(final CommerceAPIResponse<GBBag> response) {
                                // View.post runs the block on the UI thread, where the dialog and
                                // the activity start are touched. On failure the dialog closes and
                                // nothing else is shown.
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cell.getProgressDialog() != null) cell.getProgressDialog().dismiss();
                                        if (response.isSuccess()) openBag(v.getContext());
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                cell.getBuyAgainButtonView().setVisibility(View.GONE);
            }
        }

        private static void openBag(Context context) {
            // The bag opens as its own section of the home activity, found by module type.
            String bagSectionId = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG);
            Intent intent = new Intent(context, com.obvizo.v2.core.common.activities.HomeRootActivity.class);
            intent.putExtra("sectionId", bagSectionId);
            // CLEAR_TOP removes the activities above an existing HomeRootActivity in the task, so
            // the home screen is reused instead of stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // Only an Activity context is finished; with any other context the new screen simply
            // starts.
            if (context instanceof Activity) ((Activity) context).finish();
        }
    }

    /**
     * One item: picture, product, options, quantity and price.
     */
    private static class ItemIndicator extends OrderRowIndicator<OrderDetailItemCell, GBVariantOrder> {
        ItemIndicator(GBVariantOrder item) {
            super(item);
        }

        @Override
        public OrderDetailItemCell getViewCell(Context context, ViewGroup parent) {
            return new OrderDetailItemCell(context);
        }

        @Override
        public void initCell(GBRecyclerViewHolder<OrderDetailItemCell> holder, OrderUIParameters uiParameters) {
            holder.getView().initUI(uiParameters);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<OrderDetailItemCell> holder, GBBaseRecyclerAdapter adapter,
                                OrderUIParameters uiParameters, int position, int column) {
            OrderDetailItemCell cell = holder.getView();
            GBVariantOrder item = getObjectData();
            cell.getTitle().setText(item.product != null ? item.product.title : "");
            StringBuilder options = new StringBuilder();
            // Options are joined as key: value pairs separated by commas, in the map's iteration
            // order. Size→M and Color→Red give "Size: M, Color: Red", and an empty map gives an
            // empty line.
            for (Map.Entry<String, String> option : item.nameToValueOptionMap.entrySet()) {
                if (options.length() > 0) options.append(", ");
                options.append(option.getKey()).append(": ").append(option.getValue());
            }
            cell.getInfos().setText(options.toString());
            // Shown as x followed by the count, such as x3.
            cell.getQuantity().setText("x" + item.quantity);
            cell.setPrice(item.totalPrice, item.totalStrikePrice);
            // Quarter-screen-width thumbnail in the section's format. Without media or a valid
            // URL, the default bitmap is set explicitly so a reused cell does not keep another
            // item's picture.
            String imageUrl = item.media != null ? item.media.getMediaUrl(uiParameters.mThumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH) : null;
            if (Utils.isStringValid(imageUrl)) {
                DataManager.instance().loadItemImage(imageUrl, cell.getOrderImage(), uiParameters.mDefaultBitmap);
            } else {
                cell.getOrderImage().setImageBitmap(uiParameters.mDefaultBitmap);
            }
        }
    }

    /**
     * Shipping and billing addresses.
     */
    private static class AddressIndicator extends OrderRowIndicator<OrderDetailAddressCell, GBOrder> {
        AddressIndicator(GBOrder order) {
            super(order);
        }

        @Override
        public OrderDetailAddressCell getViewCell(Context context, ViewGroup parent) {
            return new OrderDetailAddressCell(context);
        }

        @Override
        public void initCell(GBRecyclerViewHolder<OrderDetailAddressCell> holder, OrderUIParameters uiParameters) {
            holder.getView().initUI(uiParameters);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<OrderDetailAddressCell> holder, GBBaseRecyclerAdapter adapter,
                                OrderUIParameters uiParameters, int position, int column) {
            OrderDetailAddressCell cell = holder.getView();
            GBOrder order = getObjectData();
            cell.getDeliveryAdressLabelView().setText(Languages.getCommerceOrderShippinggAdress());
            cell.getBillAdressLabelView().setText(Languages.getCommerceOrderBillingAdress());
            // Each container is hidden when its address is missing, while its text is still set
            // from the formatter.
            cell.getDeliveryAddressContainer().setVisibility(order.shippingAddress != null ? View.VISIBLE : View.GONE);
            cell.getDeliveryAdressValueView().setText(AddressFormatter.getFormattedAddress(order.shippingAddress));
            cell.getBillAddressContainer().setVisibility(order.billingAddress != null ? View.VISIBLE : View.GONE);
            // Only the billing address is formatted with the order's VAT number.
            cell.getBillAdressValueView().setText(AddressFormatter.getFormattedAddress(order.billingAddress, order.vatNumber));
            // The bill button is always hidden in this row.
            cell.getSeeBillButton().setVisibility(View.GONE);
        }
    }

    /**
     * Subtotal, shipping, taxes, discount and total.
     */
    private static class TotalIndicator extends OrderRowIndicator<OrderDetailTotalCell, GBOrder> {
        TotalIndicator(GBOrder order) {
            super(order);
        }

        @Override
        public OrderDetailTotalCell getViewCell(Context context, ViewGroup parent) {
            return new OrderDetailTotalCell(context);
        }

        @Override
        public void initCell(GBRecyclerViewHolder<OrderDetailTotalCell> holder, OrderUIParameters uiParameters) {
            holder.getView().initUI(uiParameters);
        }

        @Override
        public void refreshCell(GBRecyclerViewHolder<OrderDetailTotalCell> holder, GBBaseRecyclerAdapter adapter,
                                OrderUIParameters uiParameters, int position, int column) {
            // The whole order is handed to the cell's setPrice rather than separate amounts.
            holder.getView().setPrice(getObjectData());
        }
    }
}
