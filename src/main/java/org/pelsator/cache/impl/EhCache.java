/*
 * Local cache over a net.sf.ehcache.Cache registered in a CacheManager. The four-argument
 * constructor builds a memory-only cache of maxSize entries whose entries live maxLiveSecond
 * seconds unless a put gives its own lifetime; subclasses such as TerracottaEhCache build their
 * own configuration through the no-argument constructor.
 */
package org.pelsator.cache.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.pelsator.cache.CacheException;
import org.pelsator.cache.CacheType;

public class EhCache extends AbstractToleranceCache {
    protected CacheManager cacheManager;
    /**
     * The four-argument constructor sets both fields. The no-argument constructor leaves them null
     * for a subclass to fill.
     */
    protected Cache ehCache;

    public EhCache() {
    }

    public EhCache(String name, CacheManager cacheManager, int maxSize, int maxLiveSecond) {
        this.name = name;
        this.cacheManager = cacheManager;
        this.maxSize = maxSize;
        this.maxLiveSecond = maxLiveSecond;

        CacheConfiguration conf = new CacheConfiguration(name, maxSize);
        // The cache is not eternal, so the configured time to live applies to entries that do not
        // set their own.
        conf.setTimeToLiveSeconds(maxLiveSecond);
        conf.setEternal(false);

        ehCache = new Cache(conf);
        // The manager rejects a second cache with the same name, so each name can be built only
        // once per manager.
        this.cacheManager.addCache(ehCache);
    }

    @Override
    public CacheType getType() {
        return CacheType.EHCACHE;
    }

    @Override
    protected Object doGet(String key, boolean update) throws CacheException {
        try {
            Element element = ehCache.get(key);
            Object ret = element == null ? null : element.getObjectValue();
            // An update re-puts the value with the default lifetime, which restarts its clock. An
            // entry put for 60 seconds in a cache whose default is 300 then lives 300 seconds from
            // this read.
            if (ret != null && update) {
                doPut(key, ret, maxLiveSecond);
            }
            return ret;
        } catch (RuntimeException e) {
            // Runtime failures become CacheException so that the base class can tolerate them.
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    protected boolean doPut(String key, Object value, int TTL) throws CacheException {
        try {
            Element element = new Element(key, value);
            // The element's own lifetime overrides the configured one.
            element.setTimeToLive(TTL);
            ehCache.put(element);
            return true;
        } catch (RuntimeException e) {
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    protected Object doRemove(String key) throws CacheException {
        try {
            // The value is read before removal so it can be returned; the result is null when the
            // key held nothing.
            Element element = ehCache.get(key);
            ehCache.remove(key);
            return element == null ? null : element.getObjectValue();
        } catch (RuntimeException e) {
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public boolean clear() {
        // Not routed through tolerate, so a failure here reaches the caller even in a tolerant
        // cache.
        ehCache.removeAll();
        return true;
    }

    @Override
    public int size() {
        // Counts only keys whose entries have not expired, checking each one.
        return ehCache.getKeysWithExpiryCheck().size();
    }

    @Override
    public Set<String> keySet() {
        return new LinkedHashSet<String>(ehCache.getKeysWithExpiryCheck());
    }

    @Override
    public Collection<Object> values() {
        List<Object> ret = new ArrayList<Object>();
        for (String key : keySet()) {
            // Goes through get, so failures are tolerated and entries that expire after keySet was
            // taken are skipped.
            Object value = get(key);
            if (value != null) ret.add(value);
        }
        return ret;
    }

    @Override
    public boolean containsKey(String key) {
        // Also bypasses tolerate; an expired entry reads as absent.
        return ehCache.get(key) != null;
    }

    @Override
    public void destroy() {
        cacheManager.removeCache(name);
    }
}
