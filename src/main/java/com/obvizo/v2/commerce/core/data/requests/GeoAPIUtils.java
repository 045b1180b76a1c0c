/*
 * Builds the commerce API URLs for geo requests: regions of a country, regions for a country and
 * postcode, and shipping countries keyed by the webzine id from Settings, inserting values
 * verbatim through String.format.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.data.Settings;

public class GeoAPIUtils {

    static String getRegionsUrl(String countryCode) {
        return String.format("https://api.example/commerceapi/v1.4/front/geo/regions/%s/", countryCode);
    }

    static String getShippingCountriesUrl() {
        return String.format("https://api.example/commerceapi/v1.4/front/shipping/countries/%s/", Settings.getWebzineid());
    }

    static String getShippingRegionFromCountryZipcodeUrl(String countryCode, String postCode) {
        return String.format("https://api.example/commerceapi/v1.4/front/geo/regions/%s/%s/", countryCode, postCode);
    }
}
