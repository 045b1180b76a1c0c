/*
 * Runs commerce product searches over HTTP on AsyncTasks and reports the results to a listener on
 * the main thread. One shared instance keeps the pending task and the URL of the last GET. Each
 * new search or load-more cancels the previous task, and inside the new task it disconnects the
 * previous URL before sending its own request. If a response carries a no-cache URL, that first
 * response is published as progress and a second GET to the no-cache URL supplies the final
 * result. Load-more follows the previous response's next-page URL and flags its callbacks as
 * load-more.
 */
package com.obvizo.v2.commerce.core.search;

import android.os.AsyncTask;

import com.obvizo.v2.core.common.utils.ParamsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.models.settings.GBCommerceSearchResponseData;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CommerceSearchManagerAPI
{

    /**
     * Set by both doGetSearchResults overloads and cleared by cleanRequest. disconnectLastRequest
     * reads it to drop the open connection of an earlier request.
     */
    private String lastUrlRequest;
    /**
     * Replaced on every execute call. forceStopLastRequest cancels it before the replacement.
     */
    private AsyncTask mPendingAsyncTask;

    /**
     * Can be called twice for one request: once with the cached response during progress, and once
     * with the final response.
     */
    public interface OnSearchAPIResponse{
        void onAPIResponse(GBCommerceSearchResponseData searchResponseData, boolean isLoadMore);
    }

    private static CommerceSearchManagerAPI instance;

    private CommerceSearchManagerAPI(){}


    /**
     * Created on the first call. Every caller then shares the same pending task and last URL,
     * which is how a new request can stop the old one.
     */
    public static CommerceSearchManagerAPI getInstance() {
        if (instance == null) {
            instance = new CommerceSearchManagerAPI();
        }
        return instance;
    }

    /**
     * Built only from the webzine id in Settings.
     */
    private String getAPISearchURL(String sectionId)
    {
        return "https://commerce.shop-api.example/commerceapi/v1.4/front/" + Settings.getWebzineid() + "/items/";
    }

    private Map<String, String> getAPISearchParams(String sectionId, String searchType, String keywords)
    {
        Map<String, String> params = new HashMap<String, String>();
        // Runs of whitespace become commas; for example, "red  wool scarf" becomes
        // "red,wool,scarf". If the keyword fails isStringValid, it is sent unchanged.
        params.put("keyword", (Utils.isStringValid(keywords))? keywords.replaceAll("\\s+", ","):keywords);
        // restrict the search to the searchable collections if any are set
        Set<String> collectionIds = Settings.getGbsettingsSectionsSearchablecollectionsids(sectionId);
        // The collection filter is added only when at least one searchable collection id is
        // configured for the section.
        if (collectionIds != null && collectionIds.isEmpty() == false)
        {
            params.put("collection", ParamsUtils.getArrayParamsAsMultipleValues(collectionIds));
        }
        return params;
    }


    /**
     * With addParams false, no query map is sent. The keywords and the "PRODUCT" type are stored
     * on the response so that a later load-more can reuse the keywords.
     */
    public GBCommerceSearchResponseData doGetSearchResults(String sectionId, String url, String searchType, String keywords, boolean addParams)
    {
        lastUrlRequest = url;
        HttpResult httpResult = GBNetworkManager.instance().get(url, (addParams)? getAPISearchParams(sectionId, searchType, keywords):null, null, -1);

        GBCommerceSearchResponseData searchResult = new GBCommerceSearchResponseData(httpResult);
        searchResult.setSearchKeywords(keywords);
        searchResult.setSearchType("PRODUCT");
        return searchResult;
    }

    /**
     * Used for absolute URLs (next page, no-cache) that already carry their query. Only the
     * keywords are copied onto the response.
     */
    public GBCommerceSearchResponseData doGetSearchResults(String url, String keywords)
    {
        lastUrlRequest = url;
        HttpResult httpResult = GBNetworkManager.instance().get(url, null, null, 60 * 1000);
        GBCommerceSearchResponseData searchResult = new GBCommerceSearchResponseData(httpResult);
        searchResult.setSearchKeywords(keywords);
        return searchResult;
    }

    public void executeSearchRequest(final String sectionId, final String searchType, final String keywords, OnSearchAPIResponse listener, final boolean buildSearchParams)
    {
        // Held weakly so the task does not keep the listener alive. If the listener has been
        // collected, the results are dropped without a callback.
        final WeakReference<OnSearchAPIResponse> wrListener = new WeakReference<OnSearchAPIResponse>(listener);
        // Must run before the new task is created, because it sets mPendingAsyncTask to null.
        forceStopLastRequest();
        mPendingAsyncTask = new AsyncTask<Object, GBCommerceSearchResponseData, GBCommerceSearchResponseData>()
        {
            @Override
            protected GBCommerceSearchResponseData doInBackground(Object... objects)
            {
                // cancel last request
                disconnectLastRequest();
                // get response
                GBCommerceSearchResponseData searchResponseData = doGetSearchResults(sectionId, getAPISearchURL(sectionId), searchType, keywords, true);
                // Check if we have to skip cache
                if (Utils.isStringNonNull(searchResponseData.getNoCacheUrl()))
                {
                    // publish cache result, then repeat the search with the no_cache url
                    publishProgress(searchResponseData);
                    // get NoCache result
                    searchResponseData = doGetSearchResults(searchResponseData.getNoCacheUrl(), keywords);
                }
                return searchResponseData;
            }

            @Override
            protected void onProgressUpdate(GBCommerceSearchResponseData... values)
            {
                super.onProgressUpdate(values);
                // check for listener and values
                if (wrListener != null && wrListener.get() != null && values != null && values.length > 0)
                {
                    GBCommerceSearchResponseData response = values[0];
                    // The cached result is forwarded only when isOk. The final result in
                    // onPostExecute is forwarded whatever its status.
                    if (response.isOk())
                        wrListener.get().onAPIResponse(response, false);
                }
            }

            @Override
            protected void onPostExecute(GBCommerceSearchResponseData searchResponseData)
            {
                if (wrListener != null && wrListener.get() != null)
                    wrListener.get().onAPIResponse(searchResponseData, false);
                // Clearing the URL after delivery means the next request will not try to
                // disconnect a finished one.
                cleanRequest();
                super.onPostExecute(searchResponseData);
            }
        };
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        mPendingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void executeLoadMoreRequest(final GBCommerceSearchResponseData lastSearchResponse, OnSearchAPIResponse listener)
    {
        final WeakReference<OnSearchAPIResponse> wrListener = new WeakReference<OnSearchAPIResponse>(listener);

        // No next-page URL means the last page has been reached. The method returns without any
        // callback.
        if (lastSearchResponse == null || Utils.isStringNonNull(lastSearchResponse.getNextPage()) == false)
            return; // nothing more to display
        forceStopLastRequest();
        mPendingAsyncTask = new AsyncTask<Object, GBCommerceSearchResponseData, GBCommerceSearchResponseData>()
        {
            @Override
            protected GBCommerceSearchResponseData doInBackground(Object... filters)
            {
                // cancel last request
                disconnectLastRequest();
                // get response
                GBCommerceSearchResponseData searchResponseData = doGetSearchResults(lastSearchResponse.getNextPage(), lastSearchResponse.getSearchKeywords());
                // Check if we have to skip cache
                if (Utils.isStringNonNull(searchResponseData.getNoCacheUrl()))
                {
                    // publish cache result, then repeat the search with the no_cache url
                    publishProgress(searchResponseData);
                    // get NoCache result
                    searchResponseData = doGetSearchResults(searchResponseData.getNoCacheUrl(), searchResponseData.getSearchKeywords());
                }
                return searchResponseData;
            }

            @Override
            protected void onProgressUpdate(GBCommerceSearchResponseData... values)
            {
                super.onProgressUpdate(values);
                // check for listener and values
                if (wrListener != null && wrListener.get() != null && values != null && values.length > 0)
                {
                    GBCommerceSearchResponseData response = values[0];
                    // Unlike the first search, the cached page is forwarded here without an isOk
                    // check. Both callbacks pass true for isLoadMore.
                    wrListener.get().onAPIResponse(response, true);
                }
            }

            @Override
            protected void onPostExecute(GBCommerceSearchResponseData searchResponseData)
            {
                if (wrListener != null && wrListener.get() != null)
                    wrListener.get().onAPIResponse(searchResponseData, true);
                cleanRequest();
                super.onPostExecute(searchResponseData);
            }
        };
        // execute() uses AsyncTask's default serial executor, unlike the first search.
        mPendingAsyncTask.execute();
    }

    /**
     * Runs on the new task's background thread before its own GET. If the cancelled task already
     * started a request, its URL is still stored here and that connection is closed.
     */
    private void disconnectLastRequest()
    {
        if (Utils.isStringNonNull(lastUrlRequest) == true)
        {
            GBNetworkManager.instance().disconnectHTTPConnection(lastUrlRequest);
            cleanRequest();
        }
    }

    private void forceStopLastRequest()
    {
        // cancel(true) interrupts the old task. A cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so the old listener receives no final result.
        if (mPendingAsyncTask != null && mPendingAsyncTask.getStatus() != AsyncTask.Status.FINISHED && !mPendingAsyncTask.isCancelled())
            mPendingAsyncTask.cancel(true);
        mPendingAsyncTask = null;
    }

    private void cleanRequest()
    {
        lastUrlRequest = null;
    }
}
