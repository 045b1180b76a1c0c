package com.obvizo.v2.commerce.core.data.cache

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

import java.util.ArrayList

object CommerceMemoryCache {


    private val mSavedCountries = ArrayList<GBGeoRegion>()

    /**
     * Record when countries were saved in memory to ensure that they are always up-to-date
     */
    private var mCountriesSaveTime: Long = 0

    /**
     * Replaces the whole list and restarts the two-minute window; before any save the time is 0,
     * so an update is always due.
     */
    fun saveCountries(countries: List<GBGeoRegion>) {
        mSavedCountries.clear()
        mSavedCountries.addAll(countries)
        mCountriesSaveTime = System.currentTimeMillis()
    }

    fun getSavedCountries(): List<GBGeoRegion> {
        // Returns the backing list, so a later save or clear changes what callers hold.
        return mSavedCountries
    }

    fun clearCountriesCache(): List<GBGeoRegion> {
        mSavedCountries.clear()
        return mSavedCountries
    }

    /**
     * We don't want to keep the country cache in memory for a long time, so at every 2 minutes the countries are reloaded.
     * @return true if element should be deleted or updated
     */
    fun shouldUpdateCountriesList(): Boolean {
        // 2 minutes = 1000 * 60 * 2
        return System.currentTimeMillis() >= (mCountriesSaveTime + (1000 * 60 * 2))
    }
}
