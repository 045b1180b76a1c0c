package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Guesses the state (region) of an address from its zip code: for the United States from the
 * zip code's first three digits, elsewhere by asking the geo API.
 */
public class AddressStateGuesser {

    private static final String TAG = "AddressStateGuesser";

    /**
     * Told the state code found for a zip code (only when one is found).
     */
    public interface ShippingStateListener {
        void onStateFound(String stateCode);
    }

    /** US zip code prefixes (first three digits, from - to) and their states. */
    private static final Object[][] US_ZIP_PREFIXES = {
            {6, 9, "PR"}, {10, 27, "MA"}, {28, 29, "RI"}, {30, 38, "NH"}, {39, 49, "ME"},
            {50, 59, "VT"}, {60, 69, "CT"}, {70, 89, "NJ"}, {100, 149, "NY"}, {150, 196, "PA"},
            {197, 199, "DE"}, {200, 205, "DC"}, {206, 219, "MD"}, {220, 246, "VA"}, {247, 268, "WV"},
            {270, 289, "NC"}, {290, 299, "SC"}, {300, 319, "GA"}, {320, 349, "FL"}, {350, 369, "AL"},
            {370, 385, "TN"}, {386, 397, "MS"}, {398, 399, "GA"}, {400, 427, "KY"}, {430, 459, "OH"},
            {460, 479, "IN"}, {480, 499, "MI"}, {500, 528, "IA"}, {530, 549, "WI"}, {550, 567, "MN"},
            {570, 577, "SD"}, {580, 588, "ND"}, {590, 599, "MT"}, {600, 629, "IL"}, {630, 658, "MO"},
            {660, 679, "KS"}, {680, 693, "NE"}, {700, 714, "LA"}, {716, 729, "AR"}, {730, 749, "OK"},
            {750, 799, "TX"}, {800, 816, "CO"}, {820, 831, "WY"}, {832, 838, "ID"}, {840, 847, "UT"},
            {850, 865, "AZ"}, {870, 884, "NM"}, {889, 898, "NV"}, {900, 961, "CA"}, {967, 968, "HI"},
            {970, 979, "OR"}, {980, 994, "WA"}, {995, 999, "AK"}
    };

    /**
     * @return true when the state of this country's addresses is found here, without a request
     */
    public static boolean isLocallyDetected(String countryCode) {
        return "US".equalsIgnoreCase(countryCode);
    }

    /**
     * @return the state code of a zip code of a locally detected country, or null
     */
    public static String getState(String countryCode, String zipcode) {
        // A country other than the US or a null zip code gives null, and no request is made here.
        if (!isLocallyDetected(countryCode) || zipcode == null) return null;
        String digits = zipcode.trim();
        // Trimmed first, so " 10001 " reads as prefix 100, which is in the NY range 100-149.
        if (digits.length() < 3) return null;
        int prefix;
        try {
            // Leading zeros are kept by the three-character cut but dropped by the parse: "02139"
            // gives 21, which is in the MA range 10-27.
            prefix = Integer.parseInt(digits.substring(0, 3));
        } catch (NumberFormatException e) {
            return null;
        }
        // The ranges do not overlap but leave gaps (714 to 716 skips 715). A prefix in a gap, or
        // above 999 after a sign, finds nothing and gives null.
        for (Object[] range : US_ZIP_PREFIXES) {
            if (prefix >= (int) range[0] && prefix <= (int) range[1]) return (String) range[2];
        }
        return null;
    }

    /**
     * Asks the geo API for the region of a zip code; the listener is called, from a worker
     * thread, only when a region is found.
     */
    public static void getShippingStateFromCountryZipcode(String countryCode, String zipcode, final ShippingStateListener listener) {
        // With a blank country or zip code, or no listener, nothing is sent and the listener is
        // never called.
        if (!Utils.isStringValid(countryCode) || !Utils.isStringValid(zipcode) || listener == null) return;
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(0, GeoAPIUtils.getShippingRegionFromCountryZipcodeUrl(countryCode, zipcode.trim())) {
            @Override
            public void run() {
                HttpResult result = GBNetworkManager.instance().get(mUrl, null);
                // A non-2xx answer ends here silently; the listener only hears of found regions.
                if (!result.is2XX()) return;
                try {
                    JSONObject json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                    JSONArray results = json.optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        // Only the first result is read, even when several regions share the zip
                        // code.
                        GBGeoRegion region = new GBGeoRegion(results.getJSONObject(0));
                        if (Utils.isStringValid(region.getRegionCode())) {
                            listener.onStateFound(region.getRegionCode());
                        }
                    }
                } catch (Exception e) {
                    // Unreadable JSON is only logged, and the listener is not called.
                    GBLog.e(TAG, "Impossible to read the region of a zip code", e);
                }
            }
        });
    }
}
