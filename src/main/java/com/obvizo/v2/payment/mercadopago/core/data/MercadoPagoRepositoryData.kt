/*
 * Keeps one process-wide LiveData slot for the result of a Mercado Pago payment. The callback
 * activity posts into it, observers read getLiveMercadoPagoResponse, and initData clears it to
 * null.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse

/**
 * Singleton where we will put data like the [MercadoPagoPaymentResponse] after finishing the payment processing.
 */
object MercadoPagoRepositoryData {
    private var mMercadoPagoResponseLiveData: MutableLiveData<MercadoPagoPaymentResponse> = MutableLiveData()

    fun initData() {
        // setValue applies immediately but must run on the main thread.
        mMercadoPagoResponseLiveData.value = null
    }

    val getLiveMercadoPagoResponse: MutableLiveData<MercadoPagoPaymentResponse>
        get() {
            return mMercadoPagoResponseLiveData
        }

    fun setLiveMercadoPagoResponse(mercadoPagoPaymentResponse: MercadoPagoPaymentResponse) {
        mMercadoPagoResponseLiveData.postValue(mercadoPagoPaymentResponse)
    }
}
