package com.obvizo.v2.core.data.models.content;

import org.json.JSONObject;

/**
 * A place: GBItem and JSON {"address", "lat", "lng", "distance" (metres from the user, when the
 * server knows it)}.
 */
public class GBMaps extends GBItem {

    public String address;
    public double lat;
    public double lng;
    public String distanceString;

    public GBMaps(JSONObject json) {
        super(json);
        address = optString(json, "address");
        // 0 when missing or not a number, so an item without coordinates sits at 0,0.
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
        if (!json.isNull("distance")) {
            double metres = json.optDouble("distance", 0);
            // 850 gives "850 m" and 1234 gives "1.2 km", with the decimal separator of the default
            // locale. A missing or null distance leaves distanceString null.
            distanceString = metres < 1000 ? Math.round(metres) + " m" : String.format(java.util.Locale.getDefault(), "%.1f km", metres / 1000);
        }
    }

    /** GBItem's tags, [ADDRESS] and [DISTANCE]. */
    @Override
    public String replaceTagsInString(String template) {
        if (template == null) return null;
        return super.replaceTagsInString(template.replace("[ADDRESS]", address != null ? address : "")
                .replace("[DISTANCE]", distanceString != null ? distanceString : ""));
    }
}
