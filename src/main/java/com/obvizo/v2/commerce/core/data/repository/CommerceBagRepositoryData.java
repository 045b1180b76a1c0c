package com.obvizo.v2.commerce.core.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.ConsumableData;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The current bag: the bag itself, its items, the order being paid for, and the state of the bag
 * screen (loading, quantities being edited, row removed, last checkout error).
 */
public class CommerceBagRepositoryData {

    /**
     * The order being paid for, with how the payment was started (for the purchase statistics).
     */
    public static class PendingOrder {
        public final GBOrder statsOrder;
        public final StatsManager.CheckoutPath statsCheckoutPath;
        public final StatsManager.PaymentMethod statsPaymentMethod;

        PendingOrder(GBOrder statsOrder, StatsManager.CheckoutPath statsCheckoutPath, StatsManager.PaymentMethod statsPaymentMethod) {
            this.statsOrder = statsOrder;
            this.statsCheckoutPath = statsCheckoutPath;
            this.statsPaymentMethod = statsPaymentMethod;
        }
    }

    private final MutableLiveData<GBBag> mGbBagLive = new MutableLiveData<>();
    private final MutableLiveData<String> mBagId = new MutableLiveData<>();
    /** No bag loaded yet: no items (so no bag reminder either). */
    private final MutableLiveData<List<GBBagVariant>> mListBagVariants = new MutableLiveData<>(new ArrayList<GBBagVariant>());
    private final MutableLiveData<Boolean> mIsLoadingDisplayed = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mIsBagEditingQuantity = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> mNotifyItemPositionRemoved = new MutableLiveData<>();
    private final MutableLiveData<PendingOrder> mPendingOrder = new MutableLiveData<>();

    /**
     * Volatile copy of the editing state, readable at once from any thread, while the live data
     * below is only posted.
     */
    private volatile boolean mIsBagEditingQty = false;
    private volatile boolean mIsPaymentFinish = false;
    /**
     * The live data itself is kept, so hasPendingOrder and registStartPaymentFlow read its value
     * at the moment they are called.
     */
    private LiveData<GBOrder> mPendingOrderLive;
    private ConsumableData<ErrorAPIResponse> mCheckoutError;

    /*************************************************************************/
    // bag
    /*************************************************************************/
    public MutableLiveData<GBBag> getGbBagLive() {
        return mGbBagLive;
    }

    /**
     * Publishes a bag and its items; may be called from any thread.
     */
    public void setGBBag(GBBag bag) {
        // postValue works from any thread, but when several bags are posted before the main thread
        // runs, observers see only the last one.
        mGbBagLive.postValue(bag);
        // The items are copied, so removing a row from the shown list does not alter this list; a
        // null bag or item list gives an empty list.
        mListBagVariants.postValue(bag != null && bag.items != null ? new ArrayList<>(bag.items) : new ArrayList<GBBagVariant>());
    }

    public MutableLiveData<String> getBagId() {
        return mBagId;
    }

    /**
     * Set at once when called on the main thread, so a request queued right after uses this id.
     */
    public void setBagId(String bagId) {
        // postValue would apply only on a later pass of the main loop, leaving getValue with the
        // old id until then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mBagId.setValue(bagId);
        } else {
            mBagId.postValue(bagId);
        }
    }

    public MutableLiveData<List<GBBagVariant>> getListBagVariants() {
        return mListBagVariants;
    }

    /**
     * @return the items of the current bag (for the statistics of a purchase)
     */
    public List<GBBagVariant> getListBagItems() {
        GBBag bag = mGbBagLive.getValue();
        // The bag's own list is returned, not a copy, so it reflects rows removed by
        // removeVariantFromLocalBag.
        return bag != null && bag.items != null ? bag.items : new ArrayList<GBBagVariant>();
    }

    /**
     * Removes an item from the bag shown, and tells the bag screen which row went away.
     * @param bagVariantId id of the bag item
     */
    public void removeVariantFromLocalBag(String bagVariantId) {
        // Posted even from the main thread, because setValue and the getValue reads below must run
        // there; the removal takes effect later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<GBBagVariant> items = mListBagVariants.getValue();
                if (items == null || bagVariantId == null) return;
                for (int i = 0; i < items.size(); i++) {
                    // Only the first item with that id is removed; an unknown or null id changes
                    // nothing.
                    if (bagVariantId.equals(items.get(i).id)) {
                        List<GBBagVariant> newItems = new ArrayList<>(items);
                        newItems.remove(i);
                        GBBag bag = mGbBagLive.getValue();
                        if (bag != null && bag.items != null) {
                            // The bag keeps its own list, so the item is removed there too,
                            // matched by equality with the old list's element.
                            bag.items.remove(items.get(i));
                        }
                        // The removed position goes out before the shorter list, so an observer of
                        // both gets the index before the list changes.
                        mNotifyItemPositionRemoved.setValue(i);
                        mListBagVariants.setValue(newItems);
                        return;
                    }
                }
            }
        });
    }

    public MutableLiveData<Integer> getNotifyItemPositionRemoved() {
        return mNotifyItemPositionRemoved;
    }

    /*************************************************************************/
    // bag screen state
    /*************************************************************************/
    public MutableLiveData<Boolean> getIsLoadingDisplayed() {
        return mIsLoadingDisplayed;
    }

    public void setIsLoadingDisplayed(boolean isLoading) {
        mIsLoadingDisplayed.postValue(isLoading);
    }

    public MutableLiveData<Boolean> getIsBagEditingQuantity() {
        return mIsBagEditingQuantity;
    }

    /**
     * @return true while a quantity change made from the bag is on its way to the server
     */
    public boolean isBagEditingQty() {
        return mIsBagEditingQty;
    }

    public void setBagEditingQuantity(boolean isEditing) {
        // The flag changes at once, the live data only when the main thread runs the post.
        mIsBagEditingQty = isEditing;
        mIsBagEditingQuantity.postValue(isEditing);
    }

    public void setCheckoutError(ConsumableData<ErrorAPIResponse> checkoutError) {
        mCheckoutError = checkoutError;
    }

    /**
     * @return the last checkout error if it is still fresh; it is given once
     */
    public ErrorAPIResponse getCheckoutError() {
        ConsumableData<ErrorAPIResponse> checkoutError = mCheckoutError;
        // Cleared before it is consumed, so a second call gives null.
        mCheckoutError = null;
        return checkoutError != null ? checkoutError.consumeData() : null;
    }

    /*************************************************************************/
    // order and payment
    /*************************************************************************/
    public void setPendingOrder(LiveData<GBOrder> orderLive) {
        mPendingOrderLive = orderLive;
        // A non-null order publishes nothing here; a pending order reaches observers only through
        // registStartPaymentFlow.
        if (orderLive == null) {
            mPendingOrder.postValue(null);
        }
    }

    /**
     * @return true while an order made from the bag waits for its payment
     */
    public boolean hasPendingOrder() {
        return mPendingOrderLive != null && mPendingOrderLive.getValue() != null;
    }

    /**
     * Records how the payment of the pending order was started.
     */
    public void registStartPaymentFlow(StatsManager.PaymentMethod paymentMethod, StatsManager.CheckoutPath checkoutPath) {
        // The order is taken as it is now, and is null when none is pending.
        GBOrder order = mPendingOrderLive != null ? mPendingOrderLive.getValue() : null;
        mPendingOrder.postValue(new PendingOrder(order, checkoutPath, paymentMethod));
    }

    public LiveData<PendingOrder> getPendingOrder() {
        return mPendingOrder;
    }

    public boolean isPaymentFinish() {
        return mIsPaymentFinish;
    }

    public void setPaymentFinish(boolean isPaymentFinish) {
        mIsPaymentFinish = isPaymentFinish;
    }

    /**
     * Forgets the bag (on logout or module reset).
     */
    public void reset() {
        // The payment-finished and quantity-editing flags are left as they are.
        setBagId(null);
        setGBBag(null);
        mPendingOrderLive = null;
        mPendingOrder.postValue(null);
        mCheckoutError = null;
    }

    /*************************************************************************/
    // stock checks
    /*************************************************************************/

    /**
     * Lowers each quantity above its variant's stock to that stock; out-of-stock items keep theirs
     * so that they show as such.
     */
    public static void adjustBagQuantities(List<GBBagVariant> bagVariants) {
        if (bagVariants == null) return;
        for (GBBagVariant bagVariant : bagVariants) {
            // Items without a variant are left untouched.
            if (bagVariant.variant == null) continue;
            int stock = bagVariant.variant.getStock();
            // A stock of 0 keeps the quantity so the item stays out of stock; e.g. quantity 5 with
            // stock 3 becomes 3, with stock 0 stays 5.
            if (stock > 0 && bagVariant.quantity > stock) {
                bagVariant.quantity = stock;
            }
        }
    }

    /**
     * @return true when an item of the bag is out of stock
     */
    public static boolean hasOutOfStockProduct(List<GBBagVariant> bagVariants) {
        if (bagVariants == null) return false;
        for (GBBagVariant bagVariant : bagVariants) {
            // Rows with a zero quantity are ignored; an item without a variant counts as out of
            // stock.
            if (bagVariant.quantity > 0 && isOutOfStock(bagVariant)) return true;
        }
        return false;
    }

    /**
     * @return true when an item in stock is asked in a quantity above its stock
     */
    public static boolean hasNotEnoughQuantityProduct(List<GBBagVariant> bagVariants) {
        if (bagVariants == null) return false;
        for (GBBagVariant bagVariant : bagVariants) {
            if (bagVariant.variant == null || isOutOfStock(bagVariant)) continue;
            int stock = bagVariant.variant.getStock();
            // A negative stock never counts as too low; e.g. quantity 4 with stock 2 returns true.
            if (stock >= 0 && bagVariant.quantity > stock) return true;
        }
        return false;
    }

    /**
     * @return true when the bag has items and every one is out of stock
     */
    public static boolean isWholeBagOutOfStock(List<GBBagVariant> bagVariants) {
        if (bagVariants == null) return false;
        boolean hasItem = false;
        for (GBBagVariant bagVariant : bagVariants) {
            if (bagVariant.quantity <= 0) continue;
            hasItem = true;
            if (!isOutOfStock(bagVariant)) return false;
        }
        // An empty bag, or one whose rows all have quantity 0 or less, gives false.
        return hasItem;
    }

    private static boolean isOutOfStock(GBBagVariant bagVariant) {
        // A missing variant counts as out of stock.
        return bagVariant.variant == null || !bagVariant.variant.hasStock();
    }
}
