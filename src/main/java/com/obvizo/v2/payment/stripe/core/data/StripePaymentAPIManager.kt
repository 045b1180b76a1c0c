/*
 * Calls the commerce API's payment endpoints for an order. Each URL helper joins the commerce API
 * base URL to a template filled with Settings.getWebzineid() and the order id. getPaymentStatus
 * sends a GET and returns a GBPaymentResponse through a listener. getAutomaticPaymentIntent sends
 * a POST with a return URL, a payment label and an optional user id, then hands a
 * GBStripePaymentIntent result to a lambda. Both requests run as DownloadRunnable tasks on
 * GBThreadPoolExecutor, so their callbacks fire from inside those tasks and not on the caller's
 * thread.
 */
package com.obvizo.v2.payment.stripe.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object StripePaymentAPIManager {

    private val TAG = StripePaymentAPIManager::class.java.simpleName

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.4/front/payment/"

    private val COMMERCE_PAY_CREDITCARD_ORDER =
            COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/pay/"

    /**
     * As with the other templates, webzine "w1" and order "42" give
     * "/commerceapi/v1.4/front/payment/w1/order/42/cb/getPaymentStatus/".
     */
    private val COMMERCE_GET_PAYMENT_STATUS =
            COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/getPaymentStatus/"

    private val COMMERCE_PAY_CREDITCARD_ORDER_3D_SECURE =
            COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sca/cb/pay/"

    private val COMMERCE_AUTOMATIC_PAYMENT_INTENT =
            COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/automatic/pay/"

    private fun getPaymentStatusURL(orderId: String?): String {
        val COMMERCEAPI_BASE_URL = CommerceAPIUrlHelper.getCommerceApiBaseUrl(forceReload = false)
        val path = String.format(COMMERCE_GET_PAYMENT_STATUS, Settings.getWebzineid(), orderId)
        return COMMERCEAPI_BASE_URL + path
    }

    /**
     * Returns nothing; the status is only delivered through the listener once the background task
     * finishes.
     */
    fun getPaymentStatus(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val url = getPaymentStatusURL(orderId)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                // GET with no parameters; the answer, success or not, goes through
                // handleAPIResponse, which builds the result handed to the listener.
                val response = AuthJWTRequests.get(mUrl, null, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val paymentResponse = CommerceAPIResponse.handleAPIResponse(
                    response,
                    GBPaymentResponse::class.java,
                    false,
                    CommerceAPIResponse<GBPaymentResponse>()
                )
                listener.onRequestResponse(paymentResponse)
            }
        })
    }

    private fun getAutomaticPaymentUrl(orderId: String?): String {
        val COMMERCEAPI_BASE_URL = CommerceAPIUrlHelper.getCommerceApiBaseUrl(forceReload = false)
        val path = String.format(COMMERCE_AUTOMATIC_PAYMENT_INTENT, Settings.getWebzineid(), orderId)
        return COMMERCEAPI_BASE_URL + path
    }

    /**
     * orderId and sectionId also go into the return URL's query string, and userId is sent only
     * when it is present.
     */
    fun getAutomaticPaymentIntent(orderId: String?, sectionId: String?, userId: String?, apiResponse: (CommerceAPIResponse<GBStripePaymentIntent>) -> Unit) {
        val url = getAutomaticPaymentUrl(orderId)
        val params = JSONObject()
        // Values are appended as they are, with no encoding, so base "B", order "42" and section
        // "7" give "B?orderId=42&sectionId=7", and a null id appears as the text "null".
        params.put("return_url", StringBuilder().append(CommerceAPIUtils.getPaymentReturnBaseUrl()).append("?orderId=").append(orderId).append("&sectionId=").append(sectionId))
        params.put("payment_label", "stripe_elements")

        // A null or empty userId leaves user_id out of the body altogether, rather than sending an
        // empty value.
        if (!userId.isNullOrEmpty()) {
            params.put("user_id", userId)
        }
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val response = AuthJWTRequests.post(mUrl, params, UTMParamsManager.getInstance().utmParams, 30000, 2)
                // Parsed with the same handleAPIResponse call as the status request, but typed as
                // GBStripePaymentIntent, and passed to the apiResponse lambda from within the
                // task.
                val paymentResponse: CommerceAPIResponse<GBStripePaymentIntent> = CommerceAPIResponse.handleAPIResponse(response, GBStripePaymentIntent::class.java, false, CommerceAPIResponse<GBStripePaymentIntent>())
                apiResponse(paymentResponse)
            }
        })
    }
}
