/*
 * Sends a sandbox payment request for one order: the URL is the commerce API base URL joined to a
 * path filled with Settings.getWebzineid() and the order id. The POST runs as a DownloadRunnable
 * task on GBThreadPoolExecutor, so payOrderSandbox returns at once. The reply is parsed into a
 * CommerceAPIResponse of GBPaymentResponse by handleAPIResponse and passed to the listener from
 * inside that task.
 */
package com.obvizo.v2.payment.sandbox.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object SandboxPaymentAPIManager {

    private val TAG = SandboxPaymentAPIManager::class.java.simpleName

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.4/front/payment/"

    /**
     * Two %s slots, filled in order with the webzine id and then the order id; webzine "w1" and
     * order "42" give "/commerceapi/v1.4/front/payment/w1/order/42/sandbox/pay/".
     */
    private val COMMERCE_PAY_SANDBOX_ORDER =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sandbox/pay/"

    private fun getPaymentSandboxURL(orderId: String?): String {
        val COMMERCEAPI_BASE_URL: String = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        // String.format writes a null orderId as the text "null", so a URL is still built.
        val path = String.format(COMMERCE_PAY_SANDBOX_ORDER, Settings.getWebzineid(), orderId)
        return COMMERCEAPI_BASE_URL + path
    }

    fun payOrderSandbox(orderId: String?,  listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        // No fields are ever added, so the POST body is an empty JSON object.
        val params = JSONObject()
        val url = getPaymentSandboxURL(orderId)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val response = AuthJWTRequests.post(mUrl, params, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val paymentResponse = CommerceAPIResponse.handleAPIResponse(response, GBPaymentResponse::class.java, false, CommerceAPIResponse<GBPaymentResponse>())
                // The listener is called from the submitted task's run(), not from the thread that
                // called payOrderSandbox.
                listener.onRequestResponse(paymentResponse)
            }
        })
    }

}
