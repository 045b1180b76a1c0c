package com.obvizo.v2.core.geopush;

import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the push server's API (https://api.appmaker.example/pushapi/).
 */
public class PushAPIUtils {

    public static final String PUSH_API_URL = "https://api.appmaker.example/pushapi/";

    /** The headers that identify the app and the device to the push server. */
    public static Map<String, String> getAuthHeaders() {
        // A new map is made on each call, so callers may add headers to it.
        Map<String, String> headers = new HashMap<>();
        headers.put("Webzine-Id", Settings.getWebzineid());
        // The device id is made and stored on first use, then stays the same for the installation.
        headers.put("Device-Id", StatsManager.getDeviceUdid());
        return headers;
    }
}
