/*
 * Sends the request that pays an order by offline payment. payOrderOfflinePayment fills the
 * Settings.getWebzineid() value and the order id into the path template, then posts an empty JSON
 * body along with the UTM parameters on the shared thread pool. The listener is called from inside
 * that pool task, so the caller must not expect the result on its own thread.
 */
package com.obvizo.v2.payment.offlinepayment.core.data

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings
import org.json.JSONObject

object OfflinePaymentAPIManager {

    private val COMMERCE_API_PAYMENT_ENDPOINT = "https://shop-api.example/commerceapi/v1.4/front/payment/"
    /**
     * The first %s takes the Settings.getWebzineid() value and the second takes the order id. A
     * null order id is formatted as the text null.
     */
    private val COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/offline/pay/"
    private val TAG = OfflinePaymentAPIManager::class.java.simpleName

    /**
     * Pay the order
     *
     * @param orderId           Order id to pay
     * @param listener          Result listener
     */
    fun payOrderOfflinePayment(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = getOfflinePaymentURL(orderId)
        // Nothing is ever added to this body, so the order is named only by the URL.
        val paramsJSON = JSONObject()

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), 30 * 1000, 2), GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>())
                // Receives the parsed response, whether the request succeeded or failed.
                listener.onRequestResponse(response)
            }
        })
    }

    /**
     * Returns offline payment URL
     *
     * @param orderId The order Id
     * @return Offline payment url
     */
    private fun getOfflinePaymentURL(orderId: String?): String {
        return String.format(COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }

}
