/*
 * Builds commerce API URLs for the webzine set in Settings and runs catalog requests on the shared
 * GBThreadPoolExecutor. Each request is a DownloadRunnable subclass that fetches a URL, turns the
 * HttpResult into a response object and hands it to a listener. The products, base-infos and
 * aggregate runnables read CommerceCacheManager first and deliver any usable cached data before or
 * instead of the network result, so one call can reach its listener twice. The aggregate and
 * image-size runnables post their callbacks to the main looper, while the other runnables call
 * their listener directly from the thread running them.
 */
package com.obvizo.v2.commerce.core.data.requests;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CacheCommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CatalogListProductsAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.data.OptionValuesAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only static methods and nested classes; all request state lives in the runnable instances.
 */
public class CatalogAPIManager {

    private static final String TAG = "CatalogAPIManager";

    /****************************************************************************************************************
     * PUBLIC METHODS
     ***************************************************************************************************************/

    public static void getCommerceInfos(CommerceAPIManagerListener listener) {
        // Uses the webzine id currently stored in Settings.
        getCommerceInfos(Settings.getWebzineid(), listener);
    }

    public static void getCommerceInfos(String webzineId, CommerceAPIManagerListener listener) {
        // Returns at once after queueing; the listener is called later, possibly twice, once with
        // cached infos and once with the network result.
        GBThreadPoolExecutor.instance().execute(new CommerceInfosRunnable(
                CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                "/commerceapi/v1.4/front/front_url/" + webzineId, listener));
    }

    /**
     * Example: slug "red-shirt" with variantId "42" gives ".../item_by_slug/red-shirt/variant/42",
     * and an invalid variantId gives a URL ending in ".../item_by_slug/red-shirt/".
     */
    private static String getProductBySlugURL(String slug, String variantId) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +

                String.format("/commerceapi/v1.4/front/%s/item_by_slug/%s/",
                        Settings.getWebzineid(),
                        slug) +
                        (Utils.isStringValid(variantId) ?
                                "variant/" + variantId
                                : "");
    }

    /**
     * The page, and the filter query parameters when filters is not null, are set on the source
     * object that Settings returns for the section, and that object then renders the query onto
     * the items URL.
     */
    public static String getProductsURL(String sectionId,
                                        int page,
                                        CommerceFilters filters) {
        String url =  CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                String.format("/commerceapi/v1.4/front/%s/items/",
                        Settings.getWebzineid());

        GBCommerceSource sources = Settings.getGbsettingsSectionsCommercesource(sectionId);
        sources.setPage(page);

        if (filters != null) {
            sources.addAllParams(filters.toQParamsString());
        }

        return sources.getRequestStringWithBaseUrl(url);
    }

    /**
     * Same items endpoint as getProductsURL, but sets the per-page count and adds no filter
     * parameters.
     */
    public static String getProductsItemsURL(String sectionId, int nbItems, int page) {
        String url =  CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                String.format("/commerceapi/v1.4/front/%s/items/",
                        Settings.getWebzineid());

        GBCommerceSource sources = Settings.getGbsettingsSectionsCommercesource(sectionId);
        sources.setPerpageValue(nbItems);
        sources.setPage(page);

        return sources.getRequestStringWithBaseUrl(url);
    }

    /**
     * Bare items endpoint with no query, page or section parameters.
     */
    public static String getCollectionURL() {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                String.format("/commerceapi/v1.4/front/%s/items/",
                        Settings.getWebzineid());

    }

    public static String getOptionValuesURL(String sectionId) {
        String url = CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                String.format("/commerceapi/v1.4/front/%s/options/",
                        Settings.getWebzineid());

        Map<String, String> params = new HashMap<>();

        StringBuilder param = new StringBuilder();
        // Criteria are visited in the section's configured order, so option names appear in the
        // same order in the query.
        for (String criteria : Settings.getGbsettingsSectionsFiltersCriteriaOrder(sectionId)) {
            // Disabled criteria and criteria of any type other than OPTIONS add nothing.
            if (Settings.getGbsettingsSectionsFiltersCriteriaEnabled(sectionId, criteria)) {
                switch(Settings.getGbsettingsSectionsFiltersCriteriaType(sectionId, criteria)) {
                    case OPTIONS:
                        // Option names are separated by commas, so two enabled criteria named
                        // color and size give color,size.
                        if (param.length() > 0) param.append(",");
                        param.append(Settings
                                .getGbsettingsSectionsFiltersCriteriaOptionname(sectionId, criteria));
                        break;
                    default:
                        break;
                }
            }
        }

        // The key is set even when no criterion matched, in which case its value is an empty
        // string.
        params.put("option_names", param.toString());

        // The base URL has no query, so "?" always starts the query string here.
        url += "?" + Utils.getParamsToString(params);

        return url;
    }

    public static void getProducts(String url,
                                   CommerceAPIManagerListener listener,
                                   String sectionId,
                                   boolean shouldUseCache,
                                   boolean shouldSaveIntoCache,
                                   boolean saveWithURL) {
        // Delegates with the last flag false, which gives the runnable priority 1.
        getProducts(url,
                listener,
                sectionId,
                shouldUseCache,
                shouldSaveIntoCache,
                saveWithURL,
                false);

    }

    public static void getProducts(String url,
                                   CommerceAPIManagerListener listener,
                                   String sectionId,
                                   boolean shouldUseCache,
                                   boolean shouldSaveIntoCache,
                                   boolean saveWithURL,
                                   boolean extendedTimeout) {

        // The last flag reaches ProductsRunnable as forceDownload and only picks the priority:
        // true gives 0, false gives 1.
        GBThreadPoolExecutor.instance().execute(new ProductsRunnable(
                url,
                listener,
                sectionId,
                shouldUseCache,
                shouldSaveIntoCache,
                saveWithURL,
                extendedTimeout));
    }

    public static void getProductDetailsBySlug(String slug, String productId, CommerceAPIManagerListener<GBVariant> listener) {
        // The product id is passed as the variant segment, so a valid id adds "variant/<id>" to
        // the slug URL.
        String url = getProductBySlugURL(slug, productId);

        GBThreadPoolExecutor.instance().execute(new ProductDetailsRunnable(url, listener));
    }

    public static void getAggregateProducts(ProductsAggregatListener listener,
                                            Map<String, String> urls,
                                            boolean shouldUseCache,
                                            boolean shouldUseForcedUrl,
                                            boolean forcedTimeout) {
        // Each entry of urls maps a caller key to a products URL; the whole map is posted in one
        // request to the aggregator URL, always with priority 0.
        String url = CommerceAPIUtils.getAggregatorUrl();
        GBThreadPoolExecutor.instance().execute(new ProductsAggregateDownloadRunnable(url,
                                                                                     listener,
                                                                                     urls,
                                                                                     0,
                                                                                     shouldUseCache,
                                                                                     shouldUseForcedUrl,
                                                                                     forcedTimeout));
    }

    public static void getProductImageSize(String url, OnProductImageSizeListener listener) {
        GBThreadPoolExecutor.instance().execute(new ProductImageSizeRunnable(url, listener));
    }

    public static void getOptionValues(String url, String sectionId, CommerceAPIManagerListener listener) {
        GBThreadPoolExecutor.instance().execute(new CatalogFiltersOptionValues(sectionId, url, listener));
    }

    /****************************************************************************************************************
     * HELPERS METHODS
     ***************************************************************************************************************/
    public static String getSectionCacheId(String sectionId) {
        // Example: section "shoes" with sort "price" gives "shoes:price", so each sort of a
        // section has its own cache entry.
        StringBuilder sb = new StringBuilder();
        sb.append(sectionId);
        sb.append(":");
        sb.append(Settings.getGbsettingsSectionsCommercesource(sectionId).getSort());

        return sb.toString();
    }

    /****************************************************************************************************************
    * runnable to get commerce base infos
    * **************************************************************************************************************/
    private static class CommerceInfosRunnable extends DownloadRunnable {
        /**
         * Called from the worker thread without null checks, so a null listener fails inside run.
         */
        private CommerceAPIManagerListener mListener;
        CommerceInfosRunnable(String url, CommerceAPIManagerListener listener) {
            super(0, url);
            this.mListener = listener;
        }

        @Override
        public void run() {
            // get cache
            GBCommerceBaseInfos cachedInfos = CommerceCacheManager.getInstance().getCommerceBaseInfos();
            // Cached infos are sent first, but the network call below always follows, so the
            // listener receives a second response.
            if (cachedInfos != null) {
                CommerceAPIResponse<GBCommerceBaseInfos> responseCache = new CacheCommerceAPIResponse<>();
                responseCache.setDataResponse(cachedInfos);
                responseCache.setSuccess(true);
                notifyRequestFinished(responseCache);
            }

            HttpResult result = GBNetworkManager.instance()
                    .get(mUrl, null);
            CommerceAPIResponse<GBCommerceBaseInfos> response = CommerceAPIResponse.handleAPIResponse(result,
                                                                                                      GBCommerceBaseInfos.class ,
                                                                                                      false ,
                                                                                                      new CommerceAPIResponse<GBCommerceBaseInfos>());

            // save cache
            if (response.isSuccess()) {
                // Only a successful response replaces the cached infos; a failed one leaves the
                // cache as it was.
                CommerceCacheManager.getInstance().saveCommerceBaseInfos(response.getDataResponse());
            }

            // Sent whether or not the request succeeded; the listener must check isSuccess.
            notifyRequestFinished(response);
        }

        private void notifyRequestFinished(CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }
    }

    /****************************************************************************************************************
     * runnable to get products
     * **************************************************************************************************************/
    private static class ProductsRunnable extends DownloadRunnable {
        private CommerceAPIManagerListener mListener;
        private String sectionId;
        private boolean useCache;
        private boolean saveToCache;
        private boolean saveByURL;
        private String cacheId;

        ProductsRunnable(final String url,
                         CommerceAPIManagerListener listener,
                         String sectionId,
                         boolean shouldUseCache,
                         boolean shouldSaveIntoCache,
                         boolean saveWithURL,
                         boolean forceDownload) {
            // Priority 1 normally and 0 when forceDownload is true.
            super(!forceDownload ? 1 : 0, url);
            this.mListener = listener;
            this.useCache = shouldUseCache;
            this.saveToCache = shouldSaveIntoCache;
            this.sectionId = sectionId;
            this.saveByURL = saveWithURL;
            // The cache key is the URL itself when saveWithURL is true, otherwise the
            // "section:sort" key from getSectionCacheId.
            this.cacheId = !saveWithURL ? getSectionCacheId(sectionId) : url;
        }

        @Override
        public void run() {
            // Stays null when useCache is false, which forces the network call below.
            CommerceCatalogCacheResponse responseCache = null;

            // get cache
            if (useCache) {
                try {
                    responseCache = CommerceCacheManager.getInstance().getVariantsByUrl(cacheId);
                    // An empty cached list is not sent out, so the network call is then made.
                    if (responseCache != null && !responseCache.getListVariants().isEmpty()) {
                        // notify request finished with cache response
                        CacheCommerceAPIResponse<GBVariant> response = new CacheCommerceAPIResponse<>();
                        response.setListDataResponse(responseCache.getListVariants());
                        // The count is looked up by the URL stored in the cached entry, not by
                        // cacheId.
                        response.setCount(CommerceCacheManager.getInstance().getVariantsCount(responseCache.getUrl()));
                        response.setSuccess(true);
                        // A fresh entry is flagged with setCache(false) because no network
                        // response will follow; when renewal is due the flag keeps the value
                        // CacheCommerceAPIResponse gives it and a second response comes.
                        if (!responseCache.isShouldRenewCache()) {
                            response.setCache(false);
                        }
                        notifyRequestFinished(response);
                    }
                } catch (Exception e) {
                    // If the cache read itself threw, responseCache is still null and the network
                    // path runs; if the throw came after it was set, the checks below use that
                    // entry.
                    GBLog.e(TAG, "impossible to get products from cache" + e.getMessage());
                }
            }

            // if there is no cache or we have to renew cache, then refresh list
            if (responseCache == null || responseCache.getListVariants().isEmpty()
                    || responseCache.isShouldRenewCache()) {
                HttpResult result = GBNetworkManager.instance()
                        .get(mUrl, null);
                CatalogListProductsAPIResponse<GBVariant> response =
                        (CatalogListProductsAPIResponse<GBVariant>) CommerceAPIResponse.handleAPIResponse(
                                result,
                                GBVariant.class,
                                true,
                                new CatalogListProductsAPIResponse<GBVariant>());

                // Saved under cacheId, the same key read above, together with the server's total
                // count.
                if (response.isSuccess() && saveToCache) {
                    try {
                        CommerceCacheManager.getInstance().saveVariantsBySectionId(cacheId, response.getListDataResponse(), true, response.getCount());
                    } catch (Exception e) {
                        GBLog.e(TAG, "impossible to load products" + e.getMessage());
                    }
                }
                // Sent even on failure; the listener must check isSuccess.
                notifyRequestFinished(response);
            }
        }

        private void notifyRequestFinished(CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }
    }

    /****************************************************************************************************************
     * Runnable to get product details
     ***************************************************************************************************************/
    private static class ProductDetailsRunnable extends DownloadRunnable {
        private CommerceAPIManagerListener mListener;

        ProductDetailsRunnable(String url, CommerceAPIManagerListener listener) {
            super(0, url);
            this.mListener = listener;
        }

        @Override
        public void run() {
            HttpResult result = GBNetworkManager.instance()
                    .get(mUrl, null);
            CommerceAPIResponse<GBVariant> response =
                    CommerceAPIResponse.handleAPIResponse(result,
                                                          GBVariant.class,
                                                          false,
                                                          new CommerceAPIResponse<GBVariant>());

            // Single network call with no cache; the parsed variant is given to the listener on
            // the worker thread.
            mListener.onRequestResponse(response);
        }
    }

    /****************************************************************************************************************
     * Runnable to aggregate products
     ***************************************************************************************************************/
    private static class ProductsAggregateDownloadRunnable extends DownloadRunnable {

        private int mSubsectionIndex = -1;

        private String mSortingName = "";
        /**
         * Shadows the outer TAG, so logs from this runnable carry the nested class name.
         */
        private final String TAG = ProductsAggregateDownloadRunnable.class.getSimpleName();

        /**
         * Created with the main looper, so both notify methods run their listener calls on the UI
         * thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Held weakly so a queued request does not keep the listener alive; if it has been
         * collected, results are dropped silently.
         */
        private WeakReference<ProductsAggregatListener> mListener;

        Map<String, String> aggregatedParams;
        private boolean useCache;
        private boolean saveCorrespondancyList;
        private boolean useExtendedTimeout;

        public ProductsAggregateDownloadRunnable(String url,
                                                 ProductsAggregatListener listener,
                                                 Map<String, String> params,
                                                 int priority,
                                                 boolean shouldUseCache,
                                                 boolean shouldUseForcedUrl,
                                                 boolean forcedTimeout) {
            super(priority, url);
            this.mListener = new WeakReference<ProductsAggregatListener>(listener);
            this.useCache = shouldUseCache;
            this.saveCorrespondancyList = shouldUseForcedUrl;
            this.useExtendedTimeout = forcedTimeout;
            // Copied, so later changes to the caller's map do not affect the request; a null map
            // fails here.
            this.aggregatedParams = new HashMap<>(params);
        }

        @Override
        public void run() {

            // Returns without any callback, so the listener gets neither itemsRetrieved nor
            // itemsNotRetrieved.
            if (!Utils.isStringValid(mUrl)) {
                GBLog.w(TAG, "No url valid for Aggregation system");
                return;
            }

            Set<String> paramsKeys = this.aggregatedParams.keySet();

            CommerceCatalogCacheResponse responseCache = null;
            boolean shouldRefresh = false;

            // get cache
            if (useCache) {
                ProductsAggregatedContainer productsAggregated = new ProductsAggregatedContainer();

                Map<String, List<GBVariant>> cachedProductsByKey = new HashMap<>();

                // Any key that is missing from the cache, cached empty or due for renewal makes the
                // network call below run.
                for (String key : paramsKeys) {
                    String url = this.aggregatedParams.get(key);

                    // Overwritten on each key, so after the loop responseCache holds only the last
                    // key's entry, which the condition below also checks.
                    responseCache = CommerceCacheManager.getInstance().getVariantsByUrl(url);
                    if (responseCache != null && !responseCache.getListVariants().isEmpty()) {
                        cachedProductsByKey.put(key, responseCache.getListVariants());
                    }
                    if (responseCache == null || responseCache.getListVariants().isEmpty()
                            || responseCache.isShouldRenewCache()) {
                        shouldRefresh = true;
                    }
                }

                // Partial results are sent; keys missing or empty in the cache are simply absent
                // from the map.
                if (!cachedProductsByKey.isEmpty()) {
                    productsAggregated.productsByIdMap = cachedProductsByKey;
                    notifyItemsRetrieved(productsAggregated);
                }
            }

            // With useCache false, responseCache is still null, so this block always runs.
            if (shouldRefresh || responseCache == null || responseCache.isShouldRenewCache()) {
                // 10000 when the extended timeout was asked for, otherwise -1, which is passed
                // through to postWithJson unchanged.
                int aggregatorTimeout = (this.useExtendedTimeout ? 10000 : -1);
                // The body is the key-to-URL map as JSON, and the response is expected to hold one
                // array per key.
                HttpResult result = GBNetworkManager.instance().postWithJson(getUrl(),
                        Utils.convertMapToJson(this.aggregatedParams),
                        null,
                        aggregatorTimeout);

                // Any non-2XX status ends the request with the failure callback, even if cached
                // items were already sent.
                if (!result.is2XX()) {
                    notifyItemsNotRetrieved();
                    return;
                }

                try {
                    JSONObject json;
                    try {
                        json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                    } catch (Exception ex) {
                        // An unreadable body becomes a "ko" object with no key arrays, so the
                        // first getJSONArray below throws and the outer catch reports failure;
                        // with an empty key map nothing throws and an empty result is sent.
                        json = new JSONObject("{\"stat\" : \"ko\"}");
                    }

                    ProductsAggregatedContainer productsAggregated = new ProductsAggregatedContainer();
                    Map<String, List<GBVariant>> productsByKey = new HashMap<>();


                    for (String key : paramsKeys) {
                        // Every requested key must be present as an array, otherwise the whole
                        // response is treated as failed.
                        JSONArray variantArray = json.getJSONArray(key);

                        List<GBVariant> variants = new LinkedList<GBVariant>();
                        for (int i = 0; i< variantArray.length(); i++) {
                            GBVariant variant = new GBVariant(variantArray.getJSONObject(i));
                            variants.add(variant);
                        }
                        // Empty lists are left out of the result map but are still written to the
                        // cache below.
                        if (!variants.isEmpty()) {
                            productsByKey.put(key, variants);
                        }

                        try {
                            String url = this.aggregatedParams.get(key);
                            // Saved by the key's URL, which is what the cache loop above reads,
                            // with the list size as the count.
                            CommerceCacheManager.getInstance().saveVariantByUrl(url, variants,
                                    true, variants.size());
                        } catch (Exception e) {
                            GBLog.e(TAG, "impossible to load products" + e.getMessage());
                        }
                    }

                    // A new map built from productsByKey is handed to the listener.
                    productsAggregated.productsByIdMap = new HashMap<>(productsByKey);

                    notifyItemsRetrieved(productsAggregated);
                } catch (Exception e) {
                    GBLog.e(TAG, "Problem downloading items", e);
                    notifyItemsNotRetrieved();
                }
            }
        }

        private void notifyItemsRetrieved(final ProductsAggregatedContainer productsAggregated) {
            // Resolved when the callback is posted, so a listener collected before this point is
            // never called.
            final ProductsAggregatListener listener = mListener.get();
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GBLog.d(TAG, "Notify items retrieved");
                        listener.itemsRetrieved(productsAggregated);
                    }
                });
            }
        }

        private void notifyItemsNotRetrieved() {
            final ProductsAggregatListener listener = mListener.get();
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GBLog.d(TAG, "Notify items not retrieved");
                        listener.itemsNotRetrieved();
                    }
                });
            }
        }
    }

    /**
     * Maps each caller key from the aggregate request to its non-empty list of variants.
     */
    public static class ProductsAggregatedContainer {
        public Map<String, List<GBVariant>> productsByIdMap;
    }

    /****************************************************************************************************************
     * Runnable to get product images sizes
     ***************************************************************************************************************/
    public interface OnProductImageSizeListener {
        /**
         * Called on the main thread with the URL asked for and a Rect whose right and bottom are
         * width and height.
         */
        void onImageSizeResquestSuccess(String url, Rect imageSize);
        void onImageSizeResquestFailed(String url);
    }

    private static class ProductImageSizeRunnable extends DownloadRunnable {
        private OnProductImageSizeListener mListener;

        ProductImageSizeRunnable(String url, OnProductImageSizeListener listener) {
            super(0, url);
            mListener = listener;
        }

        @Override
        public void run() {

            // Returns without notifying the listener.
            if (!Utils.isStringValid(mUrl)) {
                GBLog.w(TAG, "Impossible to check image size: url is null ");
                return;
            }

            Map<String, String> params = new HashMap<>();

            // force json response
            params.put("json", "1");
            HttpResult result = GBNetworkManager.instance()
                    .get(getUrl(), params);

            // A non-2XX status is logged with its HTTP code and reported as failure.
            if (!result.is2XX()) {
                GBLog.e(TAG, "Items download went wrong, HTTP code " + result.getHTTPCode());
                notifyRequestFailed();
                return;
            }

            try {
                JSONObject json;
                try {
                    json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                } catch (Exception ex) {
                    // A body that cannot be parsed becomes a "ko" status, which leads to the
                    // failure callback below.
                    json = new JSONObject("{\"stat\" : \"ko\"}");
                }

                // A missing "stat" makes getString throw, which the outer catch turns into
                // failure.
                if ("ok".equals(json.getString("stat")) && json.has("pict")) {

                    JSONObject picturePara = json.optJSONObject("pict");

                    if (null == picturePara) { // pict may be sent as a JSON string
                        picturePara = new JSONObject(json.optString("pict"));
                    }

                    // Example: "800x600" splits into "800" and "600" and gives Rect(0, 0, 800,
                    // 600); a missing field gives "0x0" and a zero Rect reported as success; "800"
                    // alone fails the length check; non-numeric parts throw and are reported as
                    // failure.
                    String[] size = picturePara.optString("input_size", "0x0").split("x");
                    if (size.length == 2) {
                        notifyRequestSuccess(new Rect(0,
                                                      0,
                                                      Integer.valueOf(size[0]),
                                                      Integer.valueOf(size[1])));
                        return;
                    }
                }
                notifyRequestFailed();
            } catch (Exception e) {
                GBLog.e(TAG, "Problem downloading items", e);
                notifyRequestFailed();
            }
        }

        private void notifyRequestSuccess(final Rect imageSize) {
            if (mListener != null) {
                // A new main-looper Handler is made for each callback, so the listener runs on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onImageSizeResquestSuccess(mUrl, imageSize);
                    }
                });
            }
        }

        private void notifyRequestFailed() {
            // With a null listener nothing is posted.
            if (mListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onImageSizeResquestFailed(mUrl);
                    }
                });
            }
        }
    }

    /****************************************************************************************************************
     * catalog filter productOptions values
     ***************************************************************************************************************/
    private static class CatalogFiltersOptionValues extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;
        private String sectionId;

        CatalogFiltersOptionValues(String sectionId,
                                   String url,
                                   CommerceAPIManagerListener listener) {
            super(0, url);
            this.mListener = listener;
            this.sectionId = sectionId;
        }

        @Override
        public void run() {
            HttpResult result = GBNetworkManager.instance()
                    .get(mUrl, null);
            // Parsed with String as the item class into an OptionValuesAPIResponse built for this
            // section.
            CommerceAPIResponse response =
                    CommerceAPIResponse.handleAPIResponse(result,
                                                          String.class,
                                                          false,
                                                          new OptionValuesAPIResponse(sectionId));

            // Sent on the worker thread whether or not parsing succeeded.
            notifyRequestFinished(response);
        }

        private void notifyRequestFinished(CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }
    }
}
