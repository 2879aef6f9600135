/*
 * Memcached-backed cache built on the spymemcached MemcachedClient. init must run first: it turns
 * serverURLs into addresses and opens the client. Every stored key gets the prefix name plus "_"
 * from generateKey, and parseKey strips it from returned keys. Each operation sends an
 * asynchronous request and waits a set number of milliseconds for it. On timeout or failure the
 * request is cancelled and a CacheException is thrown, except in doGetMulti, which calls onError
 * and falls back to the superclass. The update flag writes fetched values back with maxLiveSecond.
 */
package org.pelsator.cache.impl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import net.spy.memcached.MemcachedClient;

import org.apache.commons.collections.CollectionUtils;
import org.pelsator.cache.CacheException;
import org.pelsator.cache.CacheType;

public class SpyMemCache extends AbstractToleranceCache {
    boolean tolerance = true;
    MemcachedClient client;
    String serverURLs;
    int putDelayMilliSeconds = 2000;
    int getDelayMilliSeconds = 1000;
    int removeDelayMilliSeconds = 2000;

    /**
     * Filled by init with one address per entry in serverURLs, in the order the entries are
     * listed.
     */
    List<InetSocketAddress> servers;

    public SpyMemCache(String name, String serverURLs, int putDelayMilliSeconds, int getDelayMilliSeconds, int removeDelayMilliSeconds) {
        this.name = name;
        this.serverURLs = serverURLs;
        this.putDelayMilliSeconds = putDelayMilliSeconds;
        this.getDelayMilliSeconds = getDelayMilliSeconds;
        this.removeDelayMilliSeconds = removeDelayMilliSeconds;
    }

    @PostConstruct
    public void init() {
        try {
            // Expects entries like "hostA:11211;hostB:11212". An entry without a colon, or with a
            // port that is not a number, throws inside the loop and is reported as CacheException
            // code 1.
            String[] urls = serverURLs.split(";");
            this.servers = new ArrayList<InetSocketAddress>(urls.length);
            for (String url : urls) {
                String[] hostAndPort = url.split(":");
                servers.add(new InetSocketAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1])));
            }
        } catch (Exception e) {
            throw new CacheException(CacheException.ConfigurationError, e);
        }

        try {
            // Failure to open the client is reported as code 2, the same code the operations use.
            client = new MemcachedClient(servers);
        } catch (IOException e) {
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public CacheType getType() {
        return CacheType.MEMCACHED;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected Map<String, Object> doGetMulti(List<String> keys, boolean update) {
        // A null or empty key list returns an immutable empty map without contacting the server.
        if (CollectionUtils.isEmpty(keys)) return Collections.emptyMap();

        List<String> cacheKeys = new ArrayList<String>(keys.size());
        for (String key : keys) {
            cacheKeys.add(generateKey(key));
        }
        // All keys go in one bulk request, so a single getDelayMilliSeconds wait covers the whole
        // batch.
        Future<Map<String, Object>> future = client.asyncGetBulk(cacheKeys);
        try {
            Map<String, Object> tmp = future.get(getDelayMilliSeconds, TimeUnit.MILLISECONDS);
            onSuccess();
            // The result is keyed by the caller's unprefixed keys and holds only the entries the
            // server returned.
            Map<String, Object> ret = new HashMap<String, Object>(tmp.size());
            for (Map.Entry<String, Object> entry : tmp.entrySet()) {
                ret.put(parseKey(entry.getKey()), entry.getValue());
                if (entry.getValue() != null && update) {
                    // parseKey is needed here because doPut applies generateKey again. Passing the
                    // prefixed key would store it under "name_name_key".
                    doPut(parseKey(entry.getKey()), entry.getValue(), maxLiveSecond);
                }
            }

            return ret;
        } catch (Exception e) {
            onError();
            logger.info(String.format(""), e);
            // The pending request is cancelled so it does not keep running after the wait has been
            // abandoned.
            future.cancel(false);

            return super.doGetMulti(keys, update);
        }
    }

    @Override
    public Object doGet(String key, boolean update) throws CacheException {
        Future<Object> future = client.asyncGet(generateKey(key));
        try {
            Object ret = future.get(getDelayMilliSeconds, TimeUnit.MILLISECONDS);
            // After a successful read, the inherited failure counter is lowered by one while it is
            // above zero.
            if (failedAmount.get() > 0) failedAmount.decrementAndGet();
            if (ret != null && update) {
                logger.debug(String.format("UPDATE OBJECT FROM CACHE[%s] for key[%s]", this, key));
                doPut(key, ret, maxLiveSecond);
            }
            return ret;
        } catch (Exception e) {
            future.cancel(false);
            // A single-key failure is thrown, not answered from the superclass as doGetMulti does.
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public boolean doPut(String key, Object value, int TTL) throws CacheException {
        // A null value is skipped and reported as false without contacting the server.
        if (value == null) return false;

        Future<Boolean> future = client.set(generateKey(key), TTL, value);
        try {
            // The Boolean result of set is not inspected, so true means only that the request
            // finished within putDelayMilliSeconds.
            future.get(putDelayMilliSeconds, TimeUnit.MILLISECONDS);
            return true;
        } catch (Exception e) {
            future.cancel(false);
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public Object doRemove(String key) throws CacheException {
        Future<Boolean> f = client.delete(generateKey(key));
        try {
            // Returns the server's Boolean delete result as an Object.
            return f.get(removeDelayMilliSeconds, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            f.cancel(false);
            throw new CacheException(CacheException.ServerError, e);
        }
    }

    @Override
    public boolean clear() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns an empty set, unlike clear, size and values, which throw.
     */
    @Override
    public Set<String> keySet() {
        return Collections.emptySet();
    }

    @Override
    public Collection<Object> values() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containsKey(String key) {
        // Uses the client's blocking get, so getDelayMilliSeconds does not limit this call. A key
        // counts as present only if its value is non-null.
        return client.get(generateKey(key)) != null;
    }

    @Override
    public void destroy() {
        client.shutdown();
    }

    protected String generateKey(String key) {
        return name + "_" + key;
    }

    /**
     * Assumes the key starts with name plus "_". For name "users", "users_42" gives "42".
     */
    protected String parseKey(String cacheKey) {
        return cacheKey.substring(name.length() + 1);
    }

    @Override
    protected void finalize() throws Throwable {
        client.shutdown();
        super.finalize();
    }

    public boolean isTolerance() {
        return tolerance;
    }

    public void setTolerance(boolean tolerance) {
        this.tolerance = tolerance;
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

    /**
     * Checks parseKey's arithmetic: "xxx.aaa.y" has length 9, so substring(10) of "xxx.aaa.y_haha"
     * prints "haha".
     */
    public static void main(String[] args) {
        String name = "xxx.aaa.y";
        String s = name + "_haha";
        System.out.println(s.substring(name.length() + 1));
    }
}
