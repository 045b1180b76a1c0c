package com.obvizo.v2.core.data.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * The UTM values that go with the shop's bag, checkout and payment calls (as request headers).
 */
public class UTMParamsManager {

    private static UTMParamsManager sInstance;

    private final Map<String, String> mUtmParams = new HashMap<>();

    public static synchronized UTMParamsManager getInstance() {
        if (sInstance == null) sInstance = new UTMParamsManager();
        return sInstance;
    }

    /** A copy of the current UTM values. */
    public synchronized Map<String, String> getUTMParams() {
        // Returns a copy, so callers may add headers to it and read it outside this lock.
        return new HashMap<>(mUtmParams);
    }

    /** Marks the following calls as coming from "buy again" (an order repeated). */
    public synchronized void setBuyAgainUtm() {
        // put overwrites, so repeated calls leave the same two values.
        mUtmParams.put("utm_source", "app");
        mUtmParams.put("utm_medium", "buy_again");
    }
}
