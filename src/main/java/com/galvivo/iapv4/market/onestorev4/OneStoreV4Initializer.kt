/*
 * Connects OneStoreV4 to module startup. androidx.startup runs the listed dependencies first and
 * then create, which passes this object to HiveModuleManager.discover. Afterwards callers can read
 * OneStoreV4 as the market API, along with a map of version strings.
 */
package com.galvivo.iapv4.market.onestorev4

import android.content.Context

import androidx.startup.Initializer

import com.galvivo.base.HiveInitializer
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Initializer
import com.galvivo.iapv4.IapV4Module
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.iapv4.market.MarketOneStoreV4

internal class OneStoreV4Initializer: Initializer<OneStoreV4Initializer>, MarketOneStoreV4, IapV4Module {
    override fun create(context: Context): OneStoreV4Initializer {
        HiveModuleManager.discover(this)

        return this
    }

    /**
     * androidx.startup runs these initializers before create here.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
        HiveCoreInitializer::class.java,
        HiveInitializer::class.java,
        IapV4Initializer::class.java
    )

    override fun getHiveModuleName(): String? {
        return super<MarketOneStoreV4>.getHiveModuleName()
    }

    override fun getMarketModuleInstance(): BaseMarketAPI = OneStoreV4

    override fun getVersionInfo(): Map<String, String?> {
        val versions = mutableMapOf<String, String?>()

        versions[ModuleCheckName.hive_Iapv4_Onestorev4] = "24.1.1"
        // If this second entry throws, the exception is caught and the map is still returned with
        // its first entry.
        runCatching { versions[ModuleCheckName.skplanet_Dodo_Iapplugin] = "16.05.00" }

        return versions
    }
}
