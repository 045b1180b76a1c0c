/*
 * Calls the commerce API for two PayPal steps on an order. payOrderPaypal posts to the transaction
 * path with a return URL that carries the order and section ids. postPaypalExecutePayment patches
 * the path of one transaction, named by a token, with a payer id. Both methods build their URL
 * from the commerce API base URL plus a path whose first two placeholders are the
 * Settings.getWebzineid() value and the order id. Both run the request on the shared thread pool
 * and hand the parsed GBPaymentResponse to the listener from inside that pool task.
 */
package com.obvizo.v2.payment.paypal.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings
import org.json.JSONObject

object PaypalPaymentAPIManager {

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.4/front/payment/"
    /**
     * This is the create path with the token as a third segment. For example, values w, 42 and t
     * give .../w/order/42/paypal/v2/transaction/t/.
     */
    private val COMMERCE_GET_PAYPAL_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/paypal/v2/transaction/%s/"
    private val COMMERCE_GET_PAYPAL_CREATEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/paypal/v2/transaction/"
    private val TAG = PaypalPaymentAPIManager::class.java.simpleName

    /**
     * With webzine value w and order 42, the path ends in
     * /commerceapi/v1.4/front/payment/w/order/42/paypal/v2/transaction/.
     */
    private fun getPaypalCreatePaymentURL(orderId: String?): String = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_GET_PAYPAL_CREATEPAYMENT, Settings.getWebzineid(), orderId)

    /**
     * Pay the order
     *
     * @param orderId     Order id to pay
     * @param sectionId   Section id passed back through the return url
     * @param listener    Result listener
     */
    fun payOrderPaypal(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val jsonParams = JSONObject()
        val url = getPaypalCreatePaymentURL(orderId)
        try {
            // For example, order 42 and section 7 append ?orderId=42&sectionId=7 to the return
            // base URL. Null ids appear as the text null.
            jsonParams.put("return_url", CommerceAPIUtils.getPaymentReturnBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {

            override fun run() {
                val response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, jsonParams, UTMParamsManager.getInstance().getUTMParams(), -1), GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>())
                // The listener is called from the pool thread, not from the thread that called
                // payOrderPaypal.
                listener.onRequestResponse(response)
            }
        })
    }

    /**
     * Returns execute payment URL
     *
     * @param orderId   Order id to pay
     * @param token     The payment token
     * @return Paypal execute payment url
     */
    private fun getPaypalExecutePaymentURL(orderId: String?, token: String?): String = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(COMMERCE_GET_PAYPAL_EXECUTEPAYMENT, Settings.getWebzineid(), orderId, token)

    /**
     * Execute paypal payment
     *
     * @param orderId   Order id to execute payment
     * @param payerId   The payer id
     * @param token     The payment token
     * @param listener  result listener
     */
    fun postPaypalExecutePayment(orderId: String?, payerId: String?, token: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = getPaypalExecutePaymentURL(orderId, token)
        val jsonParams = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so a null payer id sends an empty
            // body.
            jsonParams.put("payer_id", payerId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // Sent as a PATCH to the transaction's own path rather than as a post to the
                // collection path used by payOrderPaypal.
                val response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, jsonParams, UTMParamsManager.getInstance().getUTMParams(), 30 * 1000, 2), GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>())
                listener.onRequestResponse(response)
            }
        })
    }
}
