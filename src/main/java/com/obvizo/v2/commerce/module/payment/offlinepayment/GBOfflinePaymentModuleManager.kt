/*
 * Singleton tying the offline payment module to the shared module-manager base by supplying its
 * module name and bridge class name as strings.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment

import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.modules.AbsBaseModuleManager

object GBOfflinePaymentModuleManager : AbsBaseModuleManager<IOfflinePaymentModuleInterface>() {
    override fun getModuleName() = "GBOfflinePaymentModule"
    override fun getBridgeClassName() = "com.obvizo.v2.payment.offlinepayment.module.GBOfflinePaymentModuleBridge"
}
