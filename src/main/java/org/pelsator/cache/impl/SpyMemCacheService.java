/*
 * Cache service that creates a SpyMemCache for each name and hands it the server list and the put,
 * get and remove timeouts stored here. Each cache copies these values when it is built, so set
 * them before any cache is added.
 */
package org.pelsator.cache.impl;

import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;

public class SpyMemCacheService extends CacheService {
    String serverURLs;
    /**
     * These 1000 ms values are the ones caches actually receive, because SpyMemCache's constructor
     * overwrites its own field defaults.
     */
    int putDelayMilliSeconds = 1000;
    int getDelayMilliSeconds = 1000;
    int removeDelayMilliSeconds = 1000;

    @Override
    public void init() {
        super.init();
    }

    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        SpyMemCache cache = new SpyMemCache(name, serverURLs, putDelayMilliSeconds, getDelayMilliSeconds, removeDelayMilliSeconds);
        cache.setMaxLiveSecond(maxLiveSecond);
        cache.setMaxSize(maxSize);
        // Connects at once, so serverURLs must already be set. A malformed list raises
        // CacheException here.
        cache.init();

        return cache;
    }

    public String getServerURLs() {
        return serverURLs;
    }

    public void setServerURLs(String serverURLs) {
        this.serverURLs = serverURLs;
    }

    public int getPutDelayMilliSeconds() {
        return putDelayMilliSeconds;
    }

    public void setPutDelayMilliSeconds(int putDelayMilliSeconds) {
        this.putDelayMilliSeconds = putDelayMilliSeconds;
    }

    public int getGetDelayMilliSeconds() {
        return getDelayMilliSeconds;
    }

    public void setGetDelayMilliSeconds(int getDelayMilliSeconds) {
        this.getDelayMilliSeconds = getDelayMilliSeconds;
    }

    public int getRemoveDelayMilliSeconds() {
        return removeDelayMilliSeconds;
    }

    public void setRemoveDelayMilliSeconds(int removeDelayMilliSeconds) {
        this.removeDelayMilliSeconds = removeDelayMilliSeconds;
    }
}
