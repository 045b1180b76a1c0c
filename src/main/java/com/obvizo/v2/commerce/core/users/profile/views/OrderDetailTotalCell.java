/*
 * Shows an order's price breakdown (subtotal, taxes, shipping, promotion and total) in a cell
 * whose layout is inflated into the base cell's mContent when it is constructed. initUI must run
 * first: it looks up every label and value view, then applies the RTL flag, divider colour, fonts,
 * fixed label texts and padding. setPrice then fills the values from a GBOrder and hides the rows
 * whose amount is missing or not positive. All values are forced left-to-right so that formatted
 * prices keep their order in right-to-left languages.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;

public class OrderDetailTotalCell extends CommonCell2 {

    /**
     * Layout inflated by every constructor; the view fields stay null until initUI looks them up.
     */
    private final static int ID = R.layout.shop_order_detail_total_cell;

    GBLinearLayout mCellView;

    GBTextView      subTotLabel;
    GBTextView      taxesLabel;
    GBTextView      deliveryLabel;
    GBTextView      promoLabel;
    GBTextView      totLabel;

    GBTextView      subTotValue;
    GBTextView      taxesValue;
    GBTextView      deliveryValue;
    GBTextView      promoValue;
    GBTextView      totValue;

    LinearLayout    mListContainers;

    ViewGroup       mContainerShipping;
    ViewGroup       mContainerTaxes;
    ViewGroup       mContainerPromo;

    public OrderDetailTotalCell(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout under mContent, the content container of CommonCell2, so
        // findViewById in initUI can reach its views.
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public OrderDetailTotalCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public OrderDetailTotalCell(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    /**
     * Must be called before setPrice, since setPrice dereferences the fields assigned here. The
     * casts assume the layout declares these exact view types.
     */
    public void initUI(final OrderUIParameters uiParams) {
        subTotLabel = (GBTextView) findViewById(R.id.order_details_subtot);
        taxesLabel = (GBTextView) findViewById(R.id.order_details_taxes);
        deliveryLabel = (GBTextView) findViewById(R.id.order_details_delivery);
        promoLabel = (GBTextView) findViewById(R.id.order_details_promo);
        totLabel = (GBTextView) findViewById(R.id.order_details_tot);

        subTotValue = (GBTextView) findViewById(R.id.order_details_subtot_content);
        taxesValue = (GBTextView) findViewById(R.id.order_details_taxes_content);
        deliveryValue = (GBTextView) findViewById(R.id.order_details_delivery_content);
        promoValue = (GBTextView) findViewById(R.id.order_details_promo_content);
        totValue = (GBTextView) findViewById(R.id.order_details_tot_content);

        mListContainers = (LinearLayout) findViewById(R.id.order_totals_containers);
        mContainerShipping = (ViewGroup) findViewById(R.id.order_details_shipping_container);
        mContainerTaxes = (ViewGroup) findViewById(R.id.order_details_taxes_container);
        mContainerPromo = (ViewGroup) findViewById(R.id.order_details_promo_container);

        mCellView = (GBLinearLayout) findViewById(R.id.detail_total_cell_view);
        // Lets the container mirror its children for right-to-left users.
        mCellView.setIsRtl(uiParams.mIsRtl);

        // The divider colour comes from the UI parameters and is not taken from the layout.
        findViewById(R.id.separator).setBackgroundColor(uiParams.mDividerColor);

        // Labels
        subTotLabel.setText(Languages.getCommerceCheckoutSubtotal());
        // Labels use the item text font and amounts use the sale price font; the same pairing is
        // repeated for each row below.
        subTotLabel.setGBSettingsFont(uiParams.mItemTextFont);
        subTotValue.setGBSettingsFont(uiParams.mItemSalePriceFont);
        // Forcing left-to-right keeps a currency symbol and a minus sign on the same side in
        // right-to-left layouts.
        subTotValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        deliveryLabel.setGBSettingsFont(uiParams.mItemTextFont);
        deliveryValue.setGBSettingsFont(uiParams.mItemSalePriceFont);
        deliveryValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        // The delivery label gets no text here because setPrice chooses it from the shipping tax.
        taxesLabel.setText(CommerceUtils.getTaxesModeString());
        taxesLabel.setGBSettingsFont(uiParams.mItemTextFont);
        taxesValue.setGBSettingsFont(uiParams.mItemSalePriceFont);
        taxesValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        promoLabel.setText(Languages.getCommerceCheckoutPromotionLabel());
        promoLabel.setGBSettingsFont(uiParams.mItemTextFont);
        promoValue.setGBSettingsFont(uiParams.mItemSalePriceFont);
        promoValue.setTextDirection(View.TEXT_DIRECTION_LTR);
        totLabel.setText(Languages.getCommerceOrdersTotal());
        totLabel.setGBSettingsFont(uiParams.mItemTextFont);
        totValue.setGBSettingsFont(uiParams.mItemSalePriceFont);
        totValue.setTextDirection(View.TEXT_DIRECTION_LTR);

        // Paddings & margins
        int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        // One dimension serves both axes: horizontal padding on the cell itself and vertical
        // padding on its content.
        setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);
    }

    public void setPrice(final GBOrder order) {
        // Any negative subtotal counts as missing and hides the row, while zero is still shown as
        // a formatted price; for example -1 hides the row and 0 displays a zero amount.
        if (order.getSubtotal() > -1) {
            subTotValue.setText(CommerceUtils.getFormattedPrice(order.getSubtotal()));
        } else {
            // Only the label and value are hidden here, not a container, unlike the promotion row.
            subTotLabel.setVisibility(View.GONE);
            subTotValue.setVisibility(View.GONE);
        }
        // The tax row needs pricing details and a strictly positive tax amount, so a tax of 0
        // hides the row.
        if (order.getPricingDetails() != null && order.getPricingDetails().getTaxAmount() > 0) {
            taxesValue.setText(CommerceUtils.getFormattedPrice(order.getPricingDetails().getTaxAmount()));
        } else {
            taxesLabel.setVisibility(View.GONE);
            taxesValue.setVisibility(View.GONE);
        }

        if (order.getShippingCost() > 0) {
            deliveryValue.setText(CommerceUtils.getFormattedPrice(order.getShippingCost()));
        } else {
            deliveryValue.setText(Languages.getCommerceCheckoutFree());
        }

        // This repeats the block above and also sets the label. Reading pricingDetails.shipping is
        // reached only with a positive shipping cost, and like the tax check it is null guarded.
        if (order.getShippingCost() > 0) {
            deliveryValue.setText(CommerceUtils.getFormattedPrice(order.getShippingCost()));
            // Manage TaxeMode display
            deliveryLabel.setText(order.pricingDetails != null && order.pricingDetails.shipping != null && order.pricingDetails.shipping.tax_amount > 0 ? Languages.getCommerceCheckoutOrderShippingTaxIncl() : Languages.getCommerceCheckoutOrderShipping());
        } else {
            deliveryValue.setText(Languages.getCommerceCheckoutFree());
            // Free shipping takes the tax-included shipping label.
            deliveryLabel.setText(Languages.getCommerceCheckoutOrderShippingTaxIncl());
        }

        // Without pricing details or a positive discount, the whole promotion container is hidden.
        if (order.getPricingDetails() != null && order.getPricingDetails().discount > 0) {
            // The discount is stored as a positive amount and shown negated; a discount of 5
            // displays as "-" followed by the formatted 5.
            promoValue.setText("-" + CommerceUtils.getFormattedPrice(order.getPricingDetails().discount));
        } else {
            mContainerPromo.setVisibility(View.GONE);
        }
        // The total is always shown, with no check for a missing value.
        totValue.setText(CommerceUtils.getFormattedPrice(order.getTotal()));
    }
}
