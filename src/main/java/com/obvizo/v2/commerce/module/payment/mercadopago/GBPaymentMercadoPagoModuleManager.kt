/*
 * Singleton tying the Mercado Pago payment module to the shared module-manager base by supplying
 * its module name and bridge class name as strings.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago

import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.modules.AbsBaseModuleManager

object GBPaymentMercadoPagoModuleManager : AbsBaseModuleManager<IPaymentMercadoPagoModuleInterface>() {
    override fun getModuleName() = "GBPaymentMercadoPagoModule"
    override fun getBridgeClassName() = "com.obvizo.v2.payment.mercadopago.module.GBPaymentMercadoPagoModuleBridge"
}
