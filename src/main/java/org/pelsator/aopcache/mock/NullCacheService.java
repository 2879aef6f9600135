/*
 * A CacheService that resolves every cache request to a single shared MockCache. Most setters and
 * cache-registry changes are ignored, so caching through it is effectively turned off.
 */
package org.pelsator.aopcache.mock;

import java.util.Set;

import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;
import org.pelsator.cache.NullCache;

public class NullCacheService extends CacheService{
    Cache nullCache = new MockCache();
    @Override
    protected Cache doAddCache(String name, int maxSize, int maxLiveSecond) {
        // Only used by the base class when it creates a cache. The getters below still always
        // return the MockCache, not this NullCache.
        return new NullCache(name);
    }

    @Override
    public void init() {
        // super.addCache is called because this class's own addCache override discards its
        // argument.
        super.addCache(nullCache);
        defaultCache = nullCache;
    }

    @Override
    public Cache getDefaultCache() {
        return nullCache;
    }

    @Override
    public Cache getCache(String name) {
        return nullCache;
    }

    /**
     * Ignoring added caches keeps the registry holding only the mock registered in init.
     */
    @Override
    public void addCache(Cache cache) {

    }

    @Override
    public void removeCache(String name) {

    }

    @Override
    public Set<String> getCacheNameSet() {
        return super.getCacheNameSet();
    }

    @Override
    public Set<Cache> getAllCaches() {
        return super.getAllCaches();
    }

    @Override
    public void setMaxLiveSecond(int maxLiveSecond) {

    }

    @Override
    public void setMaxSize(int maxSize) {

    }

    @Override
    public void setNullMode(boolean nullMode) {

    }
}
