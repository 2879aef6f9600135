/*
 * A Cache implementation that stores nothing. Writes report failure (false or 0), reads return
 * null, and removals do nothing. getType reports LOCAL_MAP and getName reports "NULL". Some
 * collection getters return empty collections while others return null, so callers must handle
 * both. With this cache every CacheAspect lookup is a miss, so the target method always runs.
 */
package org.pelsator.aopcache.mock;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheType;

public class MockCache implements Cache {
    @Override
    public boolean put(Serializable key, Object value) {
        // Returning false signals that nothing was stored; CacheAspect ignores this return value.
        return false;
    }

    @Override
    public boolean put(Serializable key, Object value, int liveSeconds) {
        return false;
    }

    @Override
    public int putMulti(List<String> keys, List values) {
        return 0;
    }

    @Override
    public Object get(Serializable key) {
        // Always null, so CacheAspect never finds a hit through this cache.
        return null;
    }

    @Override
    public Object remove(Serializable key) {
        return null;
    }

    @Override
    public int getDefaultMaxLiveSeconds() {
        return 0;
    }

    @Override
    public CacheType getType() {
        // Because the type is LOCAL_MAP rather than MEMCACHED, FlushAspect logs a full flush on
        // this cache as a whole-cache clear.
        return CacheType.LOCAL_MAP;
    }

    @Override
    public String getName() {
        return "NULL";
    }

    @Override
    public boolean put(String key, Object value) {
        return false;
    }

    @Override
    public boolean put(String key, Object value, int TTL) {
        return false;
    }

    @Override
    public Object get(String key) {
        return null;
    }

    @Override
    public Object remove(String key) {
        return null;
    }

    @Override
    public void removeKeyStartWith(String keyPrefix) {

    }

    @Override
    public boolean clear() {
        return false;
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public Set<String> keySet() {
        // keySet and values return null, unlike findAll and getMultiList(keys), which return empty
        // collections.
        return null;
    }

    @Override
    public Collection<Object> values() {
        return null;
    }

    @Override
    public boolean containsKey(String key) {
        return false;
    }

    @Override
    public void destroy() {

    }

    @Override
    public int putMulti(List<String> keys, List values, int liveSeconds) {
        return 0;
    }

    @Override
    public int putMulti(List<String> keys, List values, List<Integer> liveSeconds) {
        return 0;
    }

    @Override
    public Map getMulti(List<String> keys) {
        return null;
    }

    @Override
    public <T> List<T> getMultiList(List<String> keys) {
        return Collections.emptyList();
    }

    @Override
    public Object get(Serializable key, boolean update) {
        return null;
    }

    @Override
    public Object get(String key, boolean update) {
        return null;
    }

    @Override
    public Map<String, Object> getMulti(List<String> keys, boolean update) {
        return Collections.emptyMap();
    }

    @Override
    public List<Object> removeMulti(Collection<String> keys) {
        return null;
    }

    @Override
    public <T> List<T> getMultiList(List<String> keys, boolean update) {
        return null;
    }

    @Override
    public Map<String, Object> findAll() {
        return Collections.emptyMap();
    }

    @Override
    public <T> List<T> findAllList() {
        return Collections.emptyList();
    }

    @Override
    public Map<String, Object> findAll(boolean update) {
        return Collections.emptyMap();
    }

    @Override
    public <T> List<T> findAllList(boolean update) {
        return Collections.emptyList();
    }
}
