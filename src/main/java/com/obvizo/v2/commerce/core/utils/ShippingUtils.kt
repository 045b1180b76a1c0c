package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

object ShippingUtils {

    /**
     * Searches a country code in a list of geoRegions
     * @param geoRegionsList
     * @param countryName
     * @return the countryCode corresponding to the geoRegions being sought.
     */
    fun getCountryCodeByName(
        geoRegionsList: List<GBGeoRegion>?,
        countryName: String
    ): String {
        // Matching is exact and case-sensitive; the first match wins. An empty string means no
        // match or a null list.
        geoRegionsList?.forEach {
            if (it.countryName.contentEquals(countryName)) {
                return it.countryCode
            }
        }
        return ""
    }

    /**
     * Searches a country name in a list of geoRegions
     * @param geoRegionsList
     * @param countryCode
     * @return the country name corresponding to the geoRegions being sought.
     */
    fun getCountryNameByCode(geoRegionsList: List<GBGeoRegion>?, countryCode: String): String {
        geoRegionsList?.forEach {
            if (it.countryCode.contentEquals(countryCode)) {
                return it.countryName
            }
        }
        return ""
    }

    /**
     * Searches a state code in a list of geoRegions
     * @param geoRegionsList
     * @param stateCode
     * @return the index of the geoRegion with the state code being sought, or -1.
     */
    fun getIndexOfStateCode(geoRegionsList: List<GBGeoRegion>?, stateCode : String): Int {
        geoRegionsList?.forEach {
            if(it.regionCode.contentEquals(stateCode)){
                // indexOf returns the first element equal to it, which can differ from the matched
                // element if the list holds duplicates.
                return geoRegionsList.indexOf(it)
            }
        }
        return -1
    }

    /**
     * @param geoRegionsList
     * @return the list of all geoRegions's names.
     */    
    fun getCountriesNameList(geoRegionsList: List<GBGeoRegion>?): List<String> {
        // Names are returned in list order, duplicates included; a null list gives an empty list.
        val list = ArrayList<String>()
        geoRegionsList?.forEach {
            list.add(it.countryName)
        }
        return list
    }

     /**
     * Searches the GBGeoRegion in a list of geoRegions
     * @param geoRegionsList
     * @param countryCode
     * @return the GBGeoRegion corresponding to the country being sought.
     */
    fun getGeoRegionFromCountryCode(geoRegionsList: List<GBGeoRegion>?, countryCode: String): GBGeoRegion? {
        // Returns null when nothing matches or the list is null; the first match wins.
        geoRegionsList?.forEach {
            if (it.countryCode.contentEquals(countryCode)) {
                return it
            }
        }
        return null
    }
}
