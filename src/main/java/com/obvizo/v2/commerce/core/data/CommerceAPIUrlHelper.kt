package com.obvizo.v2.commerce.core.data

/**
 * Base URL of the shop backend API.
 */
object CommerceAPIUrlHelper {

    /**
     * This is the one value every call returns, whatever forceReload is.
     */
    private const val COMMERCE_API_BASE_URL = "https://commerce.api.example"

    /**
     * The shop has a single API host, so catalog calls (forceReload true) and bag, order and
     * payment calls (false) get the same base.
     */
    @JvmStatic
    fun getCommerceApiBaseUrl(forceReload: Boolean): String = COMMERCE_API_BASE_URL
}
