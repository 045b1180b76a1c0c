/*
 * Loads the user's loyalty points, the loyalty program settings and the user's rewards from remote
 * endpoints, using cached JSON from CommerceCacheManager where there is any. Each of the three
 * flow functions first emits the cached value, if present, and then makes the network call. When
 * the call succeeds, it saves the response under the same cache filename and emits the fresh
 * value. flowOn(Dispatchers.IO) runs both the cache reads and the network work on the IO
 * dispatcher, so a collector may receive one or two values. getRewardForId makes a single request
 * and has no cache.
 */
package com.obvizo.v2.commerce.core.data.repository

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager
import com.obvizo.v2.commerce.core.data.requests.data.CacheCommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.data.LoyaltyProgramInfo
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.data.requests.data.rewardFromJson
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.network.GBNetworkManager
import com.obvizo.v2.data.Settings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import org.json.JSONObject

object LoyaltyRepository {

    /**
     * Emits the cached count first, then the server count. For example, with 120 cached and 150
     * returned, the collector sees 120 and then 150. When the request fails, 0 is emitted only if
     * nothing came from the cache, so exactly one value reaches the collector in that case.
     */
    suspend fun getLoyaltyPointsForUser(userId: String): Flow<Int> {
        return flow {
            var cacheDataPresent = false
            //emit cache first
            val cachedData: JSONObject? =
                CommerceCacheManager.getInstance().getJsonWithFilename("loyalty_points_cache")
            // An empty JSON object counts as no cache, so cacheDataPresent stays false and a
            // failure path still emits a fallback.
            if (cachedData != null && cachedData.length() > 0) {
                cacheDataPresent = true
                // optInt gives 0 when the key is missing, so a cache file without points_count
                // shows zero points.
                val cachedPointsCount = cachedData.optInt("points_count")
                emit(cachedPointsCount)
            }

            val call = String.format(
                "https://users.service.example/userapi/v2/front/loyalty/%s/user/%s/",
                Settings.getWebzineid(),
                userId
            )

            val response = AuthJWTRequests.get(call, null)
            if (!response.is2XX()) {
                // cache was already emitted, otherwise fall back to 0
                if (!cacheDataPresent) emit(0)
                return@flow
            }
            try {
                val responseBody = response.jsonBody
                // The whole body is stored before points_count is read. If reading jsonBody
                // throws, nothing is saved and the catch block handles the fallback.
                CommerceCacheManager.getInstance().saveJsonWithFilename(
                    "loyalty_points_cache",
                    responseBody
                )
                val pointsCount = responseBody.optInt("points_count")
                emit(pointsCount)
            } catch (e: Exception) {
                // cache was already emitted, otherwise fall back to 0
                if (!cacheDataPresent) emit(0)
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Follows the same cache-then-network order as the points flow. The request goes through
     * GBNetworkManager instead of AuthJWTRequests, and the body is read from the download stream.
     * When there is neither cache nor a usable response, LoyaltyProgramInfo() is emitted with its
     * default values.
     */
    suspend fun getLoyaltyInfo(): Flow<LoyaltyProgramInfo> {
        return flow {
            var cacheDataPresent = false
            //emit cache first
            val cachedData: JSONObject? =
                CommerceCacheManager.getInstance().getJsonWithFilename("loyalty_infos_cache")
            if (cachedData != null && cachedData.length() > 0) {
                cacheDataPresent = true
                val cachedPointsLabel = cachedData.optString("points_label")
                val cachedRequiredLoyaltyPoints = cachedData.optInt("required_loyalty_points")
                emit(LoyaltyProgramInfo(cachedPointsLabel, cachedRequiredLoyaltyPoints))
            }

            val call = String.format(
                "https://commerce.service.example/commerceapi/v1.4/front/loyalty/%s/program/", Settings.getWebzineid()
            )

            val response = GBNetworkManager.instance().get(call, null)
            if (!response.is2XX()) {
                // cache was already emitted, otherwise fall back to default info
                if (!cacheDataPresent) emit(LoyaltyProgramInfo())
                return@flow
            }
            try {
                val responseString = Utils.getTextFromStream(response.downloadStream)
                // A body that is not valid JSON throws here, before anything is cached, and ends
                // up in the catch block.
                val jsonObject = JSONObject(responseString)

                CommerceCacheManager.getInstance().saveJsonWithFilename(
                    "loyalty_infos_cache",
                    jsonObject
                )
                val cachedPointsLabel = jsonObject.optString("points_label")
                val cachedRequiredLoyaltyPoints = jsonObject.optInt("required_loyalty_points")
                emit(LoyaltyProgramInfo(cachedPointsLabel, cachedRequiredLoyaltyPoints))
            } catch (e: Exception) {
                // cache was already emitted, otherwise fall back to default info
                if (!cacheDataPresent) emit(LoyaltyProgramInfo())
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Only page 1 reads and writes my_rewards_cache, so later pages always wait for the network.
     * On a non-2XX status or an exception, an empty CommerceAPIResponse is emitted even when
     * cached data was already emitted, so the collector can receive cached rewards followed by an
     * empty response.
     */
    suspend fun getRewardsList(userId: String, page: Int = 1, perPage: Int = 10): Flow<CommerceAPIResponse<Reward>> {
        return flow {
            //emit cache first
            if (page == 1) {
                val cachedData: JSONObject? =
                    CommerceCacheManager.getInstance().getJsonWithFilename("my_rewards_cache")
                if (cachedData != null && cachedData.length() > 0) {
                    val data: CacheCommerceAPIResponse<Reward> = CacheCommerceAPIResponse()
                    data.initDataWithJson(
                        cachedData,
                        true,
                        Reward::class.java
                    )
                    emit(data)
                }
            }
            val additionalParams = HashMap<String, String>()
            additionalParams["page"] = page.toString()
            additionalParams["per_page"] = perPage.toString()

            val call = String.format(
                "https://commerce.service.example/commerceapi/v1.4/front/loyalty/%s/user/%s/rewards/", Settings.getWebzineid(), userId
            )

            val response = AuthJWTRequests.get(
                call,
                additionalParams
            )
            if (!response.is2XX()) {
                emit(CommerceAPIResponse<Reward>())
                return@flow
            }
            try {
                val data : CommerceAPIResponse<Reward> = CommerceAPIResponse<Reward>().handleAPIResponse(
                    response,
                    Reward::class.java,
                    true
                )

                // The first page is saved only when it has rewards, so an empty result leaves the
                // earlier cached list in place.
                if (page == 1 && data.listDataResponse != null && data.listDataResponse.isNotEmpty()) {
                    // Save cache
                    CommerceCacheManager.getInstance().saveJsonWithFilename(
                        "my_rewards_cache",
                        data.jsonResponse
                    )
                }
                emit(data)
            } catch (e: Exception) {
                emit(CommerceAPIResponse<Reward>())
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Makes a direct request with no caching. Any non-2XX status or parsing exception returns a
     * fresh default CommerceAPIResponse. isSuccess is set to true only after rewardFromJson has
     * produced the reward.
     */
    suspend fun getRewardForId(userId: String, rewardId: String): CommerceAPIResponse<Reward> {
        val call = String.format(
            "https://commerce.service.example/commerceapi/v1.4/front/loyalty/%s/user/%s/rewards/%s/", Settings.getWebzineid(), userId, rewardId
        )

        val response = AuthJWTRequests.get(call, null)
        if (!response.is2XX()) {
            return CommerceAPIResponse<Reward>()
        }
        try {
            val data : CommerceAPIResponse<Reward> = CommerceAPIResponse()
            val body = response.jsonBody
            data.dataResponse = rewardFromJson(body)
            data.isSuccess = true
            return data
        } catch (e: Exception) {
            return CommerceAPIResponse<Reward>()
        }
    }
}
