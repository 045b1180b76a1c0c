/*
 * Builds commerce API bag URLs and runs bag requests on the shared thread pool: fetching the
 * current bag, adding or updating an item, and repeating a past order. Each public request method
 * builds its URL on the calling thread, then hands a DownloadRunnable to GBThreadPoolExecutor.
 * That runnable's run method makes an authenticated JWT call with the current UTM parameters,
 * parses the reply into a CommerceAPIResponse and passes it to the listener on the worker thread.
 * Fetching a bag and repeating an order also save the returned bag to CommerceCacheManager when
 * the call succeeds. Repeating an order additionally updates the bag repository.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import org.json.JSONObject;

/**
 * GB Commerce API requests for management of a bag (shopping cart, etc...)
 */
public class BagAPIManager
{
    private static final String TAG = "BagAPIManager";

    /**
     * @return url of current user bag
     */
    public static String getBagURL()
    {
        String uuid = StatsManager.getInstance().getDeviceUdid();
        // Logged-in users get their user id appended after the device id: webzine 12, device abc
        // and user 7 give .../front/bag/12/bag/abc/7/, while a guest gets
        // .../front/bag/12/bag/abc/.
        String bagURL = GBAppUser.instance().isValid() ?
                CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/bag/%s/bag/%s/%s/", Settings.getWebzineid(), uuid, GBAppUser.instance().getUserId()) :
                CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/bag/%s/bag/%s/", Settings.getWebzineid(), uuid);
        return bagURL;
    }

    /**
     * @return url of current user bag to add a new item
     */
    public static String getAddToCartURL(String itemId)
    {
        // The bag id is read from the repository when the URL is built, so the item targets
        // whichever bag the repository holds at that moment, not when the request later runs.
        String currentCartId = CommerceRepository.getInstance().getBagRepository().getBagId().getValue();
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/bag/%s/item/%s/%s/", Settings.getWebzineid(), currentCartId, itemId);
    }

    /**
     * @return url to repeat a past order
     */
    public static String getRepeatOrderURL(String orderId)
    {
        // This URL depends on neither user nor device; the device id travels in the request body
        // instead.
        return "https://commerce.api.example" + String.format("/commerceapi/v1.4/front/bag/%s/repeat/%s/", Settings.getWebzineid(), orderId);
    }

    /**
     * Get a non-cached bag from API
     */
    public static void getBag(CommerceAPIManagerListener listener)
    {
        String url = getBagURL();
        // No cache lookup happens here, so the bag is always requested from the network and the
        // cache is only written afterwards.
        GBThreadPoolExecutor.instance().execute(new GetBagRunnable(-1, url, listener));
    }

    /**
     * Add item to user's cart
     */
    public static void addToCart(String itemId, int quantity, BagRequestType requestType, CommerceAPIManagerListener listener)
    {
        String addToCartURL = getAddToCartURL(itemId);
        GBThreadPoolExecutor.instance().execute(new CatalogAddToCartRunnable(addToCartURL, quantity, requestType, listener));
    }

    /**
     * Repeat a past order and set it as current bag
     */
    public static void repeatOrder(String orderId, CommerceAPIManagerListener<GBBag> listener)
    {
        String url = getRepeatOrderURL(orderId);
        // Built once on the calling thread and captured by the runnable below; if adding the
        // device id fails, the error is logged and the request is still sent with an empty body.
        JSONObject paramJSON = new JSONObject();
        try
        {
            paramJSON.put("uuid", StatsManager.getDeviceUdid());
        }
        catch (Exception e)
        {
            GBLog.e(TAG, e.getMessage(), e);
        }
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url)
        {
            @Override
            public void run()
            {
                UTMParamsManager utmParamsManager = UTMParamsManager.getInstance();
                // The buy-again UTM marker must be set before getUTMParams is read, so that the
                // repeat-order request is tagged with it.
                utmParamsManager.setBuyAgainUtm();
                HttpResultAuth httpResource = AuthJWTRequests.post(mUrl, paramJSON, utmParamsManager.getUTMParams(), -1);
                CommerceAPIResponse<GBBag> apiResponse = CommerceAPIResponse.handleAPIResponse(httpResource, GBBag.class, false, new CommerceAPIResponse<GBBag>());
                // Both success and a non-null bag are required before the repository, cache and
                // stats are touched; otherwise the error response is passed to the banner manager.
                if (apiResponse.isSuccess() && apiResponse.getDataResponse() != null)
                {
                    CommerceRepository.getInstance().getBagRepository().setGBBag(apiResponse.getDataResponse());
                    CommerceCacheManager.getInstance().saveCommerceBag(apiResponse.getDataResponse());
                    // The commerce stats manager may be absent, in which case tracking is simply
                    // skipped.
                    if (StatsManager.getInstance().getCommerceStatsManager() != null) StatsManager.getInstance().getCommerceStatsManager().trackAddToCartRepeatOrder(apiResponse.getDataResponse());
                }
                else BannerMessageManager.getInstance().onAPIResponse(apiResponse.getErrorResponse());
                // The listener is called in both outcomes, after any repository and cache updates
                // have finished.
                listener.onRequestResponse(apiResponse);
            }
        });
    }

    /**
     * DownloadRunnable that get a shopping cart
     */
    private static class  GetBagRunnable extends DownloadRunnable
    {
        private CommerceAPIManagerListener listener = null;

        public GetBagRunnable(int method, String url, CommerceAPIManagerListener listener)
        {
            super(method, url);
            this.listener = listener;
        }

        @Override
        public void run()
        {
            HttpResultAuth httpResource = AuthJWTRequests.get(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1);
            CommerceAPIResponse<GBBag> apiResponse = (new CommerceAPIResponse<GBBag>()).handleAPIResponse(httpResource, GBBag.class, false);
            // Only successful responses are cached, but the listener receives the response whether
            // or not the call succeeded.
            if (apiResponse.isSuccess()) CommerceCacheManager.getInstance().saveCommerceBag(apiResponse.getDataResponse());
            listener.onRequestResponse(apiResponse);
        }
    }

    /**
     * DownloadRunnable that add an item to a shopping cart
     */
    private static class CatalogAddToCartRunnable extends DownloadRunnable
    {
        private CommerceAPIManagerListener mListener = null;
        private BagRequestType requestType;
        private int quantity;

        public CatalogAddToCartRunnable(String url, int quantity, BagRequestType requestType, CommerceAPIManagerListener listener)
        {
            super(0, url);
            mListener = listener;
            this.quantity = quantity;
            this.requestType = requestType;
        }

        @Override
        public void run()
        {
            JSONObject paramJSON = new JSONObject();
            // The quantity is sent as a string, so 3 becomes "3".
            try { paramJSON.put("quantity", String.valueOf(quantity)); }
            catch (Exception e) { GBLog.e(TAG, e.getMessage(), e); }

            HttpResultAuth httpResource = null;
            // PATCH selects an HTTP PATCH; every other request type falls through to a PUT.
            switch (requestType)
            {
                case PATCH:
                {
                    httpResource = AuthJWTRequests.patch(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
                } break;
                default:
                {
                    httpResource = AuthJWTRequests.put(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
                }
            }

            // The reply is parsed as a single bag variant rather than a whole bag, and, unlike the
            // other requests, nothing is cached or stored in the repository.
            CommerceAPIResponse<GBBagVariant> apiResponse = CommerceAPIResponse.handleAPIResponse(httpResource, GBBagVariant.class, false, new CommerceAPIResponse<GBBagVariant>());
            // A null listener is allowed here: the request still runs and its result is dropped.
            if (mListener != null) mListener.onRequestResponse(apiResponse);
        }
    }
}
