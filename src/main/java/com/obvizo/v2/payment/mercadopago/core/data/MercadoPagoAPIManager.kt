package com.obvizo.v2.payment.mercadopago.core.data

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

/**
 * Class to create requests with the Commerce API to pay an order with Mercado Pago.
 */
object MercadoPagoAPIManager {

    private val TAG = MercadoPagoAPIManager::class.java.simpleName

    /**
     * Commerce API url prefix.
     */
    private const val COMMERCE_API_PAYMENT_ENDPOINT: String = "https://shop-api.example/commerceapi/v1.4/front/payment/"

    /**
     * Mercado Pago preference endpoint.
     */
    private const val COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/createPayment/"
    private const val COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/executePayment/"

    /**
     * Api call to request a Mercado Pago payment web page location for the wanted order.
     * @param orderId Order id.
     * @param listener Request response callback
     */
    fun payOrderMercadoPago(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paramsJSON = JSONObject()
        val mercadoPagoCreatePaymentURL: String = getMercadoPagoCreatePaymentURL(orderId)

        try {
            // The return URL carries orderId and sectionId so the callback activity can read
            // sectionId back out of the redirect.
            paramsJSON.put("return_url", "${CommerceAPIUtils.getPaymentReturnBaseUrl()}?orderId=$orderId&sectionId=$sectionId")
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }
        // Request method 1: POST
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, mercadoPagoCreatePaymentURL) {
            override fun run() {
                val headerParams = UTMParamsManager.getInstance().utmParams
                // The -1 argument is passed as it stands; unlike the execute call, no timeout
                // value is given here.
                val httpData = AuthJWTRequests.post(mUrl, paramsJSON, headerParams, -1)
                val response = CommerceAPIResponse.handleAPIResponse(
                    httpData,
                    GBPaymentResponse::class.java,
                    false,
                    CommerceAPIResponse<GBPaymentResponse>()
                )
                listener.onRequestResponse(response)
            }
        })
    }

    /**
     * Return the Mercado Create Payment url endpoint
     * @param orderId The order id wanted to process.
     * @return the formated URL for this purpose.
     */
    private fun getMercadoPagoCreatePaymentURL(orderId: String?): String {
        // The URL is built as payment/<webzine id>/order/<order id>/mercado/createPayment/; a null
        // orderId is formatted as the text "null".
        return String.format(COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT, Settings.getWebzineid(), orderId)
    }

    /**
     * Api call to exceute a Mercado Pago payment.
     * @param orderId Order id.
     * @param collectionId The collection id send by the Mercado Pago Api. Param send from the callback activity.
     * @param collectionSatus The collection status.
     * @param paymentType The payment type.
     * @param preferenceId The preference id to execute.
     * @param listener Request response callback
     */
    fun postMercadoPagoExecutePayment(orderId: String, collectionId: String, collectionSatus: String, paymentType: String, preferenceId: String, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val mercadoPagoExecutePaymentURL: String = getMercadoPagoExecutePaymentURL(orderId)
        val paramsJSON = JSONObject()

        try {
            paramsJSON.put("collection_id", collectionId)
            paramsJSON.put("collection_status", collectionSatus)
            // The order id is sent both in the URL path and as external_reference, matching the
            // field the callback URL provided.
            paramsJSON.put("external_reference", orderId)
            paramsJSON.put("payment_type", paymentType)
            paramsJSON.put("preference_id", preferenceId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        // Request method 1: POST
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, mercadoPagoExecutePaymentURL) {
            override fun run() {
                val headerParams = UTMParamsManager.getInstance().utmParams
                // The execute call uses a 30000 ms value and an extra argument of 2, unlike the
                // create call.
                val httpData = AuthJWTRequests.post(mUrl, paramsJSON, headerParams, 30000, 2)
                val response = CommerceAPIResponse.handleAPIResponse(
                    httpData,
                    GBPaymentResponse::class.java,
                    false,
                    CommerceAPIResponse<GBPaymentResponse>()
                )
                listener.onRequestResponse(response)
            }
        })
    }

    /**
     * Return the Mercado Pago Execute Payment url endpoint
     * @param orderId The order id wanted to process.
     * @return the formated URL for this purpose.
     */
    private fun getMercadoPagoExecutePaymentURL(orderId: String): String {
        // The URL is built as payment/<webzine id>/order/<order id>/mercado/executePayment/.
        return String.format(COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }
}
