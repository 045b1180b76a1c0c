package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of settings nodes already looked up, by key (see DesignSettings).
 */
public class CacheSettingsManager {

    private static CacheSettingsManager sInstance;

    private final Map<String, JsonNode> mCache = new HashMap<>();

    /**
     * Made on first use; synchronized so two threads cannot make two instances.
     */
    public static synchronized CacheSettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheSettingsManager();
        }
        return sInstance;
    }

    public synchronized JsonNode getCacheKeyNode(String key) {
        // Null both for a key never stored and for one stored with a null node.
        return mCache.get(key);
    }

    public synchronized void putJsonNodeOnCache(String key, JsonNode node) {
        mCache.put(key, node);
    }

    /** Forgets every cached node, e.g. when the settings are loaded again. */
    public synchronized void clear() {
        mCache.clear();
    }
}
