/*
 * Ehcache service variant that builds clustered TerracottaEhCache instances on the inherited
 * ehcacheManager and records each in caches by name.
 */
package org.pelsator.cache.impl;

import org.pelsator.cache.Cache;

public class TerracottaEhCacheService extends EhCacheService {
    @Override
    public Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        Cache ret = new TerracottaEhCache(name, ehcacheManager, maxSize, maxLiveSecond);
        caches.put(name, ret);

        return ret;
    }
}
