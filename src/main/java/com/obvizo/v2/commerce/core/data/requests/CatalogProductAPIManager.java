/*
 * Builds item and variant URLs for the webzine set in Settings and fetches one variant's details
 * on the shared thread pool. The runnable does a GET, turns the result into a CommerceAPIResponse
 * through the private helper, and passes it to the listener from the worker thread.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.net.URLEncoder;
import java.util.List;

public class CatalogProductAPIManager {

    private static final String TAG = "CatalogProductAPIManager";

    /****************************************************************************************************************
     * PUBLIC METHODS
     ***************************************************************************************************************/
    public static String getVariantDetailsURL(String productId,
                                              String variantId) {
        // Example: product "P1" with variant "V2" gives ".../items/P1/variant/V2/"; an invalid
        // variantId falls back to ".../items/P1/".
        return
                !Utils.isStringValid(variantId) ?
                        getProductDetailsURL(productId) :
                CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                String.format("/commerceapi/v1.4/front/%s/items/",
                        Settings.getWebzineid()) +
                String.format("%s/variant/%s/",
                        productId,
                        variantId);
    }

    public static String getProductDetailsURL(String productId) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                String.format("/commerceapi/v1.4/front/%s/items/",
                        Settings.getWebzineid()) +
                String.format("%s/",
                        productId);
    }

    public static String getVariantDetailsByOptionSelectionURL(String productId, List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionDisplays) {
        StringBuilder sb = new StringBuilder(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) +
                String.format("/commerceapi/v1.4/front/%s/items/",
                        Settings.getWebzineid()) +
                String.format("%s/",
                        productId));

        try {
            for (int i = 0; i < optionDisplays.size(); i++) {
                CatalogProductDetailsRepositoryData.DropdownOptionDisplay optionDisplay = optionDisplays.get(i);
                // The first option opens the query with "?" and each later one adds "&".
                String firstSeparator = i == 0 ? "?" : "&";
                sb.append(firstSeparator)
                        .append("option=")
                        .append(optionDisplay.getId())
                        .append(":")
                        .append(URLEncoder.encode(optionDisplay.getSelectedValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // Any exception is logged and the URL built so far is returned, so later options are
            // left out.
            GBLog.e(TAG, e.getMessage(), e);
        }

        return sb.toString();
    }

    public static void getVariantDetails(String url, CommerceAPIManagerListener listener) {
        // Returns at once; the listener is called later from the pool thread.
        GBThreadPoolExecutor.instance().execute(new CatalogVariantDetailsRunnable(url, listener));
    }

    /****************************************************************************************************************
     * HELPERS METHODS
     ***************************************************************************************************************/
    private static CommerceAPIResponse handleAPIResponse(HttpResult result,
                                                         Class apiInfosClass,
                                                         boolean isList,
                                                         CommerceAPIResponse apiResponse) {
        // Delegates to the instance method of the response object passed in, which fills and
        // returns that object.
        return apiResponse.handleAPIResponse(result, apiInfosClass, isList);
    }

    /****************************************************************************************************************
     * runnable to get variant details
     * **************************************************************************************************************/
    private static class CatalogVariantDetailsRunnable extends DownloadRunnable {
        private CommerceAPIManagerListener mListener;

        public CatalogVariantDetailsRunnable(String url, CommerceAPIManagerListener listener) {
            super(0, url);
            this.mListener = listener;
        }

        @Override
        public void run() {
            HttpResult result = GBNetworkManager.instance()
                    .get(mUrl, null);
            CommerceAPIResponse<GBVariant> response =
                    handleAPIResponse(result,
                                      GBVariant.class,
                                      false,
                                      new CommerceAPIResponse<GBVariant>());

            // Called on the worker thread whether or not the request succeeded; the listener must
            // check isSuccess.
            mListener.onRequestResponse(response);
        }
    }
}
