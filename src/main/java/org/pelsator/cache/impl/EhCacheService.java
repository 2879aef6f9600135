/*
 * Cache service that builds a local EhCache for each name on ehcacheManager. A manager can be set
 * before init (one configured for Terracotta, say); init creates a plain one when none was set.
 */
package org.pelsator.cache.impl;

import javax.annotation.PostConstruct;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;

import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;

public class EhCacheService extends CacheService {
    protected CacheManager ehcacheManager;

    @Override
    @PostConstruct
    public void init() {
        if (ehcacheManager == null) {
            // each service gets a manager of its own, under a name unique in this JVM
            ehcacheManager = new CacheManager(new Configuration().name(toString()));
        }
        super.init();
    }

    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        return new EhCache(name, ehcacheManager, maxSize, maxLiveSecond);
    }

    public CacheManager getEhcacheManager() {
        return ehcacheManager;
    }

    public void setEhcacheManager(CacheManager ehcacheManager) {
        this.ehcacheManager = ehcacheManager;
    }
}
