/*
 * Clustered Ehcache store. The constructor copies the limits into inherited fields and builds a
 * non-eternal, memory-only configuration with capacity maxSize, time-to-live maxLiveSecond and
 * Terracotta clustering enabled. It then creates the cache and registers it with the given
 * manager.
 */
package org.pelsator.cache.impl;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.TerracottaConfiguration;

public class TerracottaEhCache extends EhCache {
    public TerracottaEhCache(String name, CacheManager cacheManager, int maxSize, int maxLiveSecond) {
        this.name = name;
        this.cacheManager = cacheManager;
        this.maxSize = maxSize;
        this.maxLiveSecond = maxLiveSecond;

        CacheConfiguration conf = new CacheConfiguration(name, (int) this.maxSize);
        conf.overflowToDisk(false);
        conf.setTimeToLiveSeconds(this.maxLiveSecond);
        conf.setEternal(false);
        conf.setOverflowToDisk(false);
        conf.terracotta(new TerracottaConfiguration().clustered(true));

        ehCache = new Cache(conf);
        // Ehcache rejects a second cache with the same name in one manager, so names must be
        // unique per manager.
        this.cacheManager.addCache(ehCache);
    }
}
