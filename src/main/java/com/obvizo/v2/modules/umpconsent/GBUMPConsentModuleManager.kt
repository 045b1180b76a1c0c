/*
 * Binds the UMP consent module to the base module manager by supplying its module name and bridge
 * class name, typed against ITcfv2PopupManager.
 */
package com.obvizo.v2.modules.umpconsent

import com.obvizo.v2.modules.AbsBaseModuleManager
import com.obvizo.v2.modules.umpconsent.interfaces.ITcfv2PopupManager

object GBUMPConsentModuleManager : AbsBaseModuleManager<ITcfv2PopupManager>() {
  override fun getModuleName(): String {
    return "GBUMPConsentModule"
  }

  override fun getBridgeClassName(): String {
    return "com.obvizo.umpconsent.module.GBUMPConsentModuleBridge"
  }
}
