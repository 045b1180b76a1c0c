/*
 * Gives one shared StatsManager holding a tracking flag and a commerce recorder made with it.
 * startTracking and stopTracking switch the flag, and getIfStatManagerIsTracking reads it.
 * getDeviceUdid is static and does not depend on the instance. On its first call it reads or
 * creates a random UUID in a private preferences file and caches it for the rest of the process.
 * Push requests use that id as their Device-Id header.
 */
package com.obvizo.v2.core.data.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface;

import java.util.List;
import java.util.UUID;

/**
 * The app's statistics. No statistics service is part of this app: tracking calls only keep the
 * tracking state; what callers read back is real (the device id, kept in the stats preferences).
 */
public class StatsManager {

    public enum ContentType {
        PRODUCT, COLLECTION
    }

    public enum CheckoutPath {
        ONE_CLICK, REGULAR
    }

    public enum PaymentMethod {
        CREDIT_CARD, STRIPE_ELEMENTS, MERCADOPAGO, OFFLINE
    }

    public enum LoginOrSignupMethod {
        /**
         * valueName holds the lowercase text form of each method, separate from the constant's
         * name.
         */
        STANDARD("standard");

        public final String valueName;

        LoginOrSignupMethod(String valueName) {
            this.valueName = valueName;
        }
    }

    /** A search, for the stats services. */
    public static class SearchStatsItem {
        public String searchTerms;
        public String contentType;
        public boolean success;
    }

    /** A shared item, for the stats services. */
    public static class SharedStatsItem {
        public String itemId;
        public String itemName;
        public String contentType;
        public String sectionId;
    }

    /**
     * This is the key of the id in the stats preferences. Changing it would make every
     * installation create and store a new id on its next call.
     */
    private static final String DEVICE_UDID_KEY = "deviceUdid";
    private static StatsManager sInstance;
    /**
     * A process-wide cache of the id, so the preferences are read at most once per process.
     */
    private static String sDeviceUdid;

    /**
     * Written only by startTracking and stopTracking, and false until the first startTracking.
     */
    private boolean mIsTracking;
    /**
     * Final and built with the manager, so getCommerceStatsManager returns the same object on
     * every call.
     */
    private final ICommerceStatsInterface mCommerceStatsManager = new CommerceStatsManager();

    /**
     * Creates the single instance on first use. The method is synchronized so two threads asking
     * at once cannot make two managers.
     */
    public static synchronized StatsManager getInstance() {
        if (sInstance == null) sInstance = new StatsManager();
        return sInstance;
    }

    /**
     * The id of this installation: made once, then kept in the stats preferences.
     */
    public static synchronized String getDeviceUdid() {
        // Only the first call in a process gets past this check. Because the method is
        // synchronized, two threads cannot each create and store a different UUID.
        if (sDeviceUdid == null) {
            Context context = GBApplication.getAppContext();
            // The file name starts with the sandbox prefix, so a different prefix reads a
            // different file and gets its own id.
            SharedPreferences preferences = context.getSharedPreferences(
                    GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String udid = preferences.getString(DEVICE_UDID_KEY, null);
            // On first launch, or after app data is cleared, a random 36-character UUID is made.
            // apply saves it in the background, and the caching below happens at once, so callers
            // never wait for the disk write.
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                preferences.edit().putString(DEVICE_UDID_KEY, udid).apply();
            }
            sDeviceUdid = udid;
        }
        return sDeviceUdid;
    }

    public ICommerceStatsInterface getCommerceStatsManager() {
        return mCommerceStatsManager;
    }

    public boolean getIfStatManagerIsTracking() {
        return mIsTracking;
    }

    public void startTracking() {
        mIsTracking = true;
    }

    public void stopTracking() {
        mIsTracking = false;
    }

    public void startTrackingExternStats(Activity activity) {
    }

    public void stopTrackingExternStats(Activity activity) {
    }

    public void trackPageViewForSectionId(String sectionId) {
    }

    /** A page view of a screen that is no section (e.g. the login modal), by its name. */
    public void trackPageView(String pageName) {
    }

    public void trackEvent(String category, String action, String label) {
    }

    public void trackItemFavorite(GBItem item, String sectionId, String thumbnail) {
    }

    /** The shop's events: no stats service here, they go nowhere. */
    private static class CommerceStatsManager implements ICommerceStatsInterface {
        @Override
        public void trackSelectContent(String contentType, String itemId) {
        }

        @Override
        public void trackViewItemList(String listName) {
        }

        @Override
        public void trackViewItem(String productId, String productName, String listName, String variantName, double price, String currency) {
        }

        @Override
        public void trackViewSearchResults(String keyword) {
        }

        @Override
        public void trackCartEvent(GBVariant variant, int quantity, BagActionType actionType) {
        }

        @Override
        public void trackAddToCartRepeatOrder(GBBag bag) {
        }

        @Override
        public void trackBeginCheckout(double subtotal, String currency, String orderNumber, List<GBBagVariant> items) {
        }

        @Override
        public void trackAddPaymentInfo() {
        }

        @Override
        public void trackEcommercePurchaseEvent(GBCommerceBaseInfos commerceInfos, GBOrder order, CheckoutPath checkoutPath,
                                                PaymentMethod paymentMethod, List<GBBagVariant> items) {
        }
    }
}
