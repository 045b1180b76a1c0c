/*
 * Fetches the list of shipping countries, or the regions of one country, from the commerce API on
 * an executor thread and passes the parsed GBGeoRegion list to a caller's listener. Each public
 * method builds a GeoRunnable with the right URL and options and queues it. The runnable first
 * tries the country caches in CommerceCacheManager; otherwise it performs the HTTP GET with
 * optional retries, parses the "results" array and, when asked, stores countries in memory. The
 * listener is held only weakly and is called on the thread that runs the runnable, with a flag
 * telling countries from regions.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoAPIManager {
    private static final String TAG = GeoAPIManager.class.getSimpleName();

    /*************************************************************************/
    // Singleton
    /*************************************************************************/
    public static synchronized GeoAPIManager instance() {
        // Lazy creation happens under the class lock of this synchronized method, so concurrent
        // first calls still share one instance.
        if (mInstance == null) {
            mInstance = new GeoAPIManager();
        }
        return mInstance;
    }

    /* CONSTRUCTOR */
    private GeoAPIManager() {

    }


    /*************************************************************************/
    // Interface for listener
    /*************************************************************************/
    public interface GeoAPIManagerListener {
        /**
         * isCountries is true for shipping-country requests and false for region requests, so one
         * listener can serve both. The list may be empty when the response had no "results" or
         * could not be parsed.
         */
        public void onRequestResponse(List<GBGeoRegion> regionList, boolean isCountries);
    }


    /*************************************************************************/
    // public methods
    /*************************************************************************/

    /**
     * Get shipping countries
     * @param listener - listener for response
     */
    public void getShippingCountries(GeoAPIManagerListener listener) {
        // Countries are cached in memory and retried: with two retries a failing server is tried
        // at most three times before the request ends without calling the listener.
        GeoRunnable runnable = new GeoRunnable(GeoAPIUtils.getShippingCountriesUrl(), listener, true).saveInMemoryCache().setMaxRetries(2);
        GBThreadPoolExecutor.instance().execute(runnable);
    }

    /**
     * Get states (or regions) when known country
     * @param listener - listener for response
     * @param countryCode - code of the country
     */
    public void getStates(GeoAPIManagerListener listener, String countryCode) {
        // Regions are not cached and, with the default of zero retries, are requested exactly
        // once.
        GeoRunnable runnable = new GeoRunnable(GeoAPIUtils.getRegionsUrl(countryCode), listener, false);
        GBThreadPoolExecutor.instance().execute(runnable);
    }


    /*************************************************************************/
    // private methods
    /*************************************************************************/

    /**
     * Class to get countries (or regions)
     */
    private class GeoRunnable extends DownloadRunnable {
        /**
         * The runnable does not keep the listener reachable; once the listener is collected, the
         * result is dropped.
         */
        private WeakReference<GeoAPIManagerListener> mListenerRef;
        private boolean mIsCountries;
        private boolean mSaveInCache;
        private boolean mSaveInMemoryCache;
        /**
         * Number of extra attempts after the first failed one; 0 means a single attempt.
         */
        private int mMaxRetries = 0;

        GeoRunnable(String url, GeoAPIManagerListener listener, boolean isCountries) {
            super(0, url);

            mListenerRef = new WeakReference<>(listener);
            mIsCountries = isCountries;
        }

        public GeoRunnable saveInMemoryCache() {
            mSaveInMemoryCache = true;
            return this;
        }

        public GeoRunnable setMaxRetries(int maxRetries) {
            mMaxRetries = maxRetries;
            return this;
        }

        @Override
        public void run() {
            // restore from persistent cache
            if (mSaveInCache && mIsCountries) {
                JSONObject jsonCountries = CommerceCacheManager.getInstance().getGeoCountriesJsonIfValid();
                if (jsonCountries != null) {
                    notifyRequestFinished(parseJson(jsonCountries), mIsCountries);
                    return;
                }
            }

            // restore cache in memory
            if (mSaveInMemoryCache && mIsCountries) {
                List<GBGeoRegion> regionList = CommerceCacheManager.getInstance().getGeoCountriesFromMemory();
                // An empty memory cache means no countries, or an empty list, were stored, so the
                // request falls through to the network.
                if (!regionList.isEmpty()) {
                    notifyRequestFinished(regionList, mIsCountries);
                    return;
                }
            }

            doNetworkRequest(0);
        }

        private void doNetworkRequest(final int nbRetry) {
            HttpResult httpResult = GBNetworkManager.instance().get(mUrl, null);
            try {
                if (!httpResult.is2XX()) {
                    GBLog.e(TAG, "Error in geo request.");
                    // Retries recurse with an incremented counter. With mMaxRetries 2, attempts
                    // run with nbRetry 0, 1 and 2, and the third failure stops; no listener call
                    // follows a final failure.
                    if (mMaxRetries > 0 && nbRetry < mMaxRetries) {
                        doNetworkRequest(nbRetry + 1);
                    }
                    return;
                }
            }
            catch (Exception e) {
                // Exceptions while checking the result, such as a null HttpResult, end the request
                // at once without a retry or a notification.
                GBLog.e(TAG, "Error on geo request", e);
                return;
            }


            JSONObject jsonObject = null;
            List<GBGeoRegion> regionList = null;
            try {
                try
                {
                    String jsonString = Utils.getTextFromStream(httpResult.getDownloadStream());
                    jsonObject = new JSONObject(jsonString);
                }
                catch (Exception e)
                {
                    // An unreadable body becomes a stub without "results", so parseJson returns an
                    // empty list that is still stored and delivered.
                    jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                }

                GBLog.d(TAG, jsonObject.toString());
                regionList = parseJson(jsonObject);

                if (mSaveInCache) {
                    CommerceCacheManager.getInstance().saveGeoCountriesJson(jsonObject);
                }

                if (mSaveInMemoryCache) {
                    // Stored after a parse so that later country requests are answered from memory
                    // in run().
                    CommerceCacheManager.getInstance().saveGeoCountriesInMemory(regionList);
                }

                notifyRequestFinished(regionList, mIsCountries);
            }
            catch (Exception e) {
                GBLog.e(TAG, "error while parsing json while geo", e);
            }
        }

        private void notifyRequestFinished(List<GBGeoRegion> regionList, boolean isCountries) {
            if (mListenerRef.get() != null) {
                mListenerRef.get().onRequestResponse(regionList, isCountries);
            }
        }

        private List<GBGeoRegion> parseJson(JSONObject jsonObject) {
            List<GBGeoRegion> regionList = new ArrayList<>();
            // Without a "results" key the list stays empty rather than null.
            if (jsonObject.has("results")) {
                JSONArray regionsArray = jsonObject.optJSONArray("results");
                for (int i=0; i<regionsArray.length(); i++) {
                    JSONObject jObj = regionsArray.optJSONObject(i);
                    // Entries are converted in array order; a non-object entry yields null from
                    // optJSONObject and is passed to GBGeoRegion as is.
                    GBGeoRegion region = new GBGeoRegion(jObj);
                    regionList.add(region);
                }
            }
            return regionList;
        }
    }


    /*************************************************************************/
    // private member
    /*************************************************************************/
    private static GeoAPIManager mInstance;
}
