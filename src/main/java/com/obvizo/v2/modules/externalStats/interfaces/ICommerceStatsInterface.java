/*
 * Declares the shop's events for the stats, one call per event, and none of them returns a value.
 * Callers pass plain ids, names, prices and currencies, or the shop's bag, variant and order
 * models.
 */
package com.obvizo.v2.modules.externalStats.interfaces;

import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import java.util.List;

/**
 * The shop's events for the stats.
 */
public interface ICommerceStatsInterface {
    void trackSelectContent(String contentType, String itemId);

    void trackViewItemList(String listName);

    void trackViewItem(String productId, String productName, String listName, String variantName, double price, String currency);

    void trackViewSearchResults(String keyword);

    /**
     * The action type says what the change does to the bag, and BagActionType only has ADD.
     */
    void trackCartEvent(GBVariant variant, int quantity, BagActionType actionType);

    void trackAddToCartRepeatOrder(GBBag bag);

    void trackBeginCheckout(double subtotal, String currency, String orderNumber, List<GBBagVariant> items);

    void trackAddPaymentInfo();

    /**
     * The checkout path and payment method are StatsManager types, passed next to the shop infos,
     * the order and its bag lines.
     */
    void trackEcommercePurchaseEvent(GBCommerceBaseInfos commerceInfos, GBOrder order, StatsManager.CheckoutPath checkoutPath, StatsManager.PaymentMethod paymentMethod, List<GBBagVariant> items);
}
