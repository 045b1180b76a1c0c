/*
 * Reads a country or one of its regions from JSON, keeping null for missing or JSON-null codes and
 * names. Its comparator sorts regions by name using the collation rules of the default locale.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

/**
 * A country or one of its regions: JSON {"country_code", "country_name", "region_code",
 * "region_name", "nb_regions" (regions of the country)}.
 */
public class GBGeoRegion implements Serializable {

    public String countryCode;
    public String countryName;
    public String regionCode;
    public String regionName;
    /**
     * Gives 0 when the key is missing or not a number.
     */
    public int nbRegions;

    public GBGeoRegion(JSONObject json) {
        countryCode = json.isNull("country_code") ? null : json.optString("country_code");
        countryName = json.isNull("country_name") ? null : json.optString("country_name");
        regionCode = json.isNull("region_code") ? null : json.optString("region_code");
        regionName = json.isNull("region_name") ? null : json.optString("region_name");
        nbRegions = json.optInt("nb_regions");
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getNbRegions() {
        return nbRegions;
    }

    /** Orders regions by name, as the locale sorts text. */
    public static class RegionNameComparator implements Comparator<GBGeoRegion> {
        /**
         * Takes the default locale once, when the comparator is created. Names are then ordered by
         * that locale's rules rather than by raw character codes.
         */
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(GBGeoRegion a, GBGeoRegion b) {
            // A null name compares as the empty string, so unnamed regions sort first.
            String nameA = a.regionName != null ? a.regionName : "";
            String nameB = b.regionName != null ? b.regionName : "";
            return collator.compare(nameA, nameB);
        }
    }
}
