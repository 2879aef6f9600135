/*
 * Cache service that backs every named cache with a NullCache, ignoring the size and lifetime
 * arguments and registering each in the inherited caches map under its name.
 */
package org.pelsator.cache.impl;

import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;
import org.pelsator.cache.NullCache;

public class NullCacheService extends CacheService {
    @Override
    public void init() {
        super.init();
    }

    @Override
    public Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        Cache ret = new NullCache(name);
        caches.put(name, ret);

        return ret;
    }
}
