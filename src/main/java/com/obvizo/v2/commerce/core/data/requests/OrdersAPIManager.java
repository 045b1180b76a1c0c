/*
 * Fetches a user's order list or a single order's details with an authenticated JWT GET inside an
 * AsyncTask, and returns a CommerceAPIResponse to the caller's listener. The two public methods
 * differ only in the isArray flag. That flag decides whether the body is read as a paginated
 * "results" list or as one GBOrder object.
 */
package com.obvizo.v2.commerce.core.data.requests;

import android.os.AsyncTask;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.OrderListAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

public class OrdersAPIManager {

    /*************************************************************************/
    // public static
    /*************************************************************************/
    public static void getOrderList(CommerceAPIManagerListener listener, String url) {
        // AsyncTask.execute must be called from the main thread; onPostExecute then delivers the
        // result on that thread.
        OrdersListAsynckTask task = new OrdersListAsynckTask(listener, url,true);
        task.execute();
    }

    public static void getOrderDetails(CommerceAPIManagerListener listener, String url) {
        OrdersListAsynckTask task = new OrdersListAsynckTask(listener, url,false);
        task.execute();
    }




    /*************************************************************************/
    // private static
    /*************************************************************************/
    private static CommerceAPIResponse handleAPIResponse(HttpResultAuth result, Class cls,boolean isList,  CommerceAPIResponse apiResponse) {
        // Delegates to the instance method, which fills and returns the same response object.
        return apiResponse.handleAPIResponse(result, cls, isList);
    }


    /*************************************************************************/
    // Class AsyncTask
    /*************************************************************************/
    private static class OrdersListAsynckTask extends AsyncTask<Void, Void, CommerceAPIResponse> {
        private String url;
        private int TIMEOUT = 15 * 1000;
        private CommerceAPIManagerListener listener;

        private boolean isArray ;

        OrdersListAsynckTask(CommerceAPIManagerListener listener, String url, boolean isArray) {
            this.listener = listener;
            this.url = url;
            this.isArray = isArray;
        }

        @Override
        protected CommerceAPIResponse doInBackground(Void... params) {

            CommerceAPIResponse apiResponse = null;

            try {
                HttpResultAuth result = AuthJWTRequests.get(this.url, null);

                // Non-2XX replies are not parsed here, so the listener gets null instead of a
                // response carrying the server's error.
                if (!result.is2XX()) {
                    GBLog.w(TAG, "Impossible to do " + OrdersListAsynckTask.class.getSimpleName());
                    return apiResponse;
                }

                apiResponse = new OrderListAPIResponse();
                // With isArray true, the "results" array and the "next" page URL are read; with
                // false, the whole body maps to one GBOrder.
                apiResponse = handleAPIResponse(result, GBOrder.class, isArray,  apiResponse);

            }
            catch (Exception ex) {
                GBLog.e(TAG, "Error while " + OrdersListAsynckTask.class.getSimpleName() + " ", ex);
                // Any failure, including network errors from AuthJWTRequests, also yields null.
                apiResponse = null;
            }

            return apiResponse;
        }

        @Override
        protected void onPostExecute(CommerceAPIResponse result) {

            // Runs on the UI thread; listeners must handle a null result from every failure path
            // above.
            if (this.listener != null) {
                this.listener.onRequestResponse(result);
            }

        }
    }


    /*************************************************************************/
    // private static member
    /*************************************************************************/
    private static final String TAG = OrdersAPIManager.class.getSimpleName();
}
