package com.obvizo.v2.modules.externalStats

import com.obvizo.v2.modules.AbsBaseModuleManager
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface

/**
 * Manager of the external stats module; its bridge is looked up by name and is not part of this
 * build, so the module is off.
 */
object ExternalStatsModuleManager : AbsBaseModuleManager<IExternalStatsModuleInterface>() {
    /**
     * A Kotlin object, so there is one manager and one bridge lookup for the whole process.
     */
    override fun getModuleName() = "GBExternalStatsModule"
    /**
     * This must match the bridge's fully qualified name. Otherwise the module is off without
     * error.
     */
    override fun getBridgeClassName() = "com.obvizo.externalstats.module.GBExternalStatsModuleBridge"
}
