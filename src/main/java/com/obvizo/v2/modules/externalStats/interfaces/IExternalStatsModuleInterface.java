package com.obvizo.v2.modules.externalStats.interfaces;

import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * Events the app sends to an external stats service.
 */
public interface IExternalStatsModuleInterface {
    /**
     * method names the way the user logged in.
     */
    void trackLogin(String method);

    void trackSignUp(String method);

    void trackSearch(StatsManager.SearchStatsItem searchStatsItem);
}
