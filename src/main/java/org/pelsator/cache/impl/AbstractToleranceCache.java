/*
 * Base of the cache backends: a subclass supplies doGet, doPut and doRemove (and may batch
 * doGetMulti); every other Cache method is built on them here. A failing do-method throws
 * CacheException; a tolerant cache logs it, counts it with onError and answers as a miss, a cache
 * that is not tolerant rethrows it.
 */
package org.pelsator.cache.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must also supply keySet, which findAll and removeKeyStartWith rely on, along with
 * methods such as clear, size and getType.
 */
public abstract class AbstractToleranceCache implements Cache {
    /**
     * getClass() names the logger after the concrete backend rather than this base class.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());
    protected String name;
    protected long maxSize;
    /**
     * Default lifetime in seconds for puts that give none; getDefaultMaxLiveSeconds also reports
     * it.
     */
    protected int maxLiveSecond;

    /**
     * Failures counted by onError, lowered by one on each success.
     */
    protected AtomicInteger failedAmount = new AtomicInteger(0);

    protected abstract Object doGet(String key, boolean update) throws CacheException;

    protected abstract boolean doPut(String key, Object value, int TTL) throws CacheException;

    protected abstract Object doRemove(String key) throws CacheException;

    /**
     * Misses are simply absent from the map. One failing doGet aborts the whole loop: for keys a
     * and b with b failing, getMulti answers an empty map in tolerant mode, not a map holding a.
     */
    protected Map<String, Object> doGetMulti(List<String> keys, boolean update) throws CacheException {
        Map<String, Object> ret = new HashMap<String, Object>(keys.size());
        for (String key : keys) {
            Object value = doGet(key, update);
            if (value != null) {
                ret.put(key, value);
            }
        }
        return ret;
    }

    /**
     * Always true here. A subclass that returns false makes every guarded call rethrow instead of
     * answering a miss.
     */
    public boolean isTolerance() {
        return true;
    }

    protected void onSuccess() {
        // Decrements only when the count it reads is above zero.
        if (failedAmount.get() > 0) failedAmount.decrementAndGet();
    }

    protected void onError() {
        failedAmount.incrementAndGet();
    }

    /**
     * Rethrows e unless the cache is tolerant; then logs and counts it and gives the miss value.
     */
    protected <T> T tolerate(CacheException e, T miss) {
        // Rethrowing without a throws clause compiles only because CacheException is unchecked.
        if (!isTolerance()) throw e;
        onError();
        logger.warn(String.format("cache[%s] failed, answered as a miss", name), e);
        return miss;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getDefaultMaxLiveSeconds() {
        return maxLiveSecond;
    }

    @Override
    public boolean put(Serializable key, Object obj) {
        // String.valueOf makes the Integer 5 and the String "5" address the same entry.
        return put(String.valueOf(key), obj);
    }

    @Override
    public boolean put(Serializable key, Object obj, int maxLiveSeconds) {
        return put(String.valueOf(key), obj, maxLiveSeconds);
    }

    @Override
    public boolean put(String key, Object obj) {
        return put(key, obj, maxLiveSecond);
    }

    @Override
    public boolean put(String key, Object obj, int maxLiveSeconds) {
        try {
            return doPut(key, obj, maxLiveSeconds);
        } catch (CacheException e) {
            // A failed store answers false.
            return tolerate(e, false);
        }
    }

    @Override
    public int putMulti(List<String> keys, List objs) {
        return putMulti(keys, objs, maxLiveSecond);
    }

    @Override
    public int putMulti(List<String> keys, List objs, int maxLiveSeconds) {
        int ret = 0;
        for (int i = 0; i < keys.size(); i++) {
            if (put(keys.get(i), objs.get(i), maxLiveSeconds)) ret++;
        }
        return ret;
    }

    @Override
    public int putMulti(List<String> keys, List objs, List<Integer> maxLiveSeconds) {
        int ret = 0;
        for (int i = 0; i < keys.size(); i++) {
            if (put(keys.get(i), objs.get(i), maxLiveSeconds.get(i))) ret++;
        }
        return ret;
    }

    @Override
    public Object get(Serializable key) {
        return get(String.valueOf(key));
    }

    @Override
    public Object get(String key) {
        // Plain reads pass update as false. With true, a backend may renew the entry's lifetime,
        // as EhCache does by putting the value again.
        return get(key, false);
    }

    @Override
    public Object get(Serializable key, boolean update) {
        return get(String.valueOf(key), update);
    }

    @Override
    public Object get(String key, boolean update) {
        try {
            return doGet(key, update);
        } catch (CacheException e) {
            return tolerate(e, null);
        }
    }

    @Override
    public Map<String, Object> getMulti(List<String> keys) {
        return getMulti(keys, false);
    }

    @Override
    public Map<String, Object> getMulti(List<String> keys, boolean update) {
        try {
            return doGetMulti(keys, update);
        } catch (CacheException e) {
            // A fresh empty map, so a tolerated failure looks the same as every key missing.
            return tolerate(e, new HashMap<String, Object>(0));
        }
    }

    @Override
    public <T> List<T> getMultiList(List<String> keys) {
        return getMultiList(keys, false);
    }

    /**
     * The values found, in the order of the keys.
     */
    @Override
    public <T> List<T> getMultiList(List<String> keys, boolean update) {
        // Misses are skipped, so positions need not line up with the keys: for keys a, b, c with b
        // absent, the list is [A, C].
        Map<String, Object> found = getMulti(keys, update);
        List<T> ret = new ArrayList<T>(found.size());
        for (String key : keys) {
            Object value = found.get(key);
            if (value != null) ret.add((T) value);
        }
        return ret;
    }

    @Override
    public Map<String, Object> findAll() {
        return findAll(false);
    }

    @Override
    public Map<String, Object> findAll(boolean update) {
        // Reads a copy of keySet taken at this moment; keys that expire before the read are just
        // missing from the result.
        return getMulti(new ArrayList<String>(keySet()), update);
    }

    @Override
    public <T> List<T> findAllList() {
        return findAllList(false);
    }

    @Override
    public <T> List<T> findAllList(boolean update) {
        return getMultiList(new ArrayList<String>(keySet()), update);
    }

    @Override
    public Object remove(Serializable key) {
        return remove(String.valueOf(key));
    }

    @Override
    public Object remove(String key) {
        try {
            return doRemove(key);
        } catch (CacheException e) {
            return tolerate(e, null);
        }
    }

    /**
     * The results of the removals that removed something.
     */
    @Override
    public List<Object> removeMulti(Collection<String> keys) {
        List<Object> ret = new ArrayList<Object>(keys.size());
        for (String key : keys) {
            Object removed = remove(key);
            // A null or Boolean.FALSE result counts as nothing removed and is left out.
            if (removed != null && !Boolean.FALSE.equals(removed)) ret.add(removed);
        }
        return ret;
    }

    @Override
    public void removeKeyStartWith(String keyPrefix) {
        // Iterates over a copy of keySet, so removing entries does not touch the collection being
        // walked.
        for (String key : new ArrayList<String>(keySet())) {
            if (key.startsWith(keyPrefix)) remove(key);
        }
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Affects later puts that give no lifetime and EhCache's refresh on read. Entries already
     * stored keep their own lifetime.
     */
    public void setMaxLiveSecond(int maxLiveSecond) {
        this.maxLiveSecond = maxLiveSecond;
    }
}
