/*
 * Exercises SpyMemCacheService against the memcached server on the port taken from TestDb.PROPS.
 * It covers puts, reads, multi reads, removal and refresh on read, then a server list without a
 * port, then a single cache pointed at a closed port. The @After hook destroys the caches only
 * when init got as far as a default cache.
 */
package org.pelsator.cache.impl;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.pelsator.TestDb;
import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheException;

public class SpyMemCacheServiceTest {
    private static final String SERVER = "127.0.0.1:" + TestDb.PROPS.getProperty("memcached.port");
    /** Unique per run, so keys left by earlier runs or other helpers never match. */
    private final String prefix = "cacheTest" + System.nanoTime();
    private SpyMemCacheService service;

    @After
    public void shutdown() {
        if (service != null && service.getDefaultCache() != null) {
            for (Cache c : service.getAllCaches()) {
                c.destroy();
            }
        }
    }

    private SpyMemCacheService start(String urls) {
        service = new SpyMemCacheService();
        service.setServerURLs(urls);
        service.setDefaultCacheName(prefix + "Default");
        service.init();
        return service;
    }

    @Test
    public void putGetRemoveAndUpdate() throws Exception {
        start(SERVER);
        Cache c = service.addCache(prefix + "A", 100, 60);
        Cache other = service.getDefaultCache();
        assertTrue(c.put("a", "va"));
        assertTrue(c.put(2, "vb"));
        assertTrue(other.put("a", "other"));
        assertEquals("va", c.get("a"));
        assertEquals("vb", c.get(2));
        assertEquals("other", other.get("a"));
        // A String key finds the entry stored with the Integer 2, and the miss is left out of the
        // map.
        Map<String, Object> found = c.getMulti(Arrays.asList("a", "2", "none"));
        assertEquals(2, found.size());
        assertEquals("va", found.get("a"));
        // Request order is kept and misses are dropped: keys 2, none, a give vb, va.
        assertEquals(Arrays.asList("vb", "va"), c.getMultiList(Arrays.asList("2", "none", "a")));

        // Removal answers Boolean.TRUE here, not the removed value.
        assertEquals(Boolean.TRUE, c.remove("a"));
        assertNull(c.get("a"));
        assertTrue(c.containsKey("2"));

        // with update, a read stores the value again with the cache's 60 s lifetime
        c.put("u1", "1", 2);
        c.put("u2", "2", 2);
        c.put("gone", "3", 1);
        // Reads with true store u1 and u2 again for the cache's 60 s, so both outlive their 2 s
        // lifetime across the 3.2 s sleep, while gone expires.
        assertEquals("1", c.get("u1", true));
        assertEquals(1, c.getMulti(Arrays.asList("u2"), true).size());
        Thread.sleep(3200);
        assertEquals("1", c.get("u1"));
        assertEquals("2", c.get("u2"));
        assertNull(c.get("gone"));
    }

    @Test
    public void malformedServerList() {
        try {
            start("127.0.0.1");
            fail();
        } catch (CacheException e) {
            assertEquals(CacheException.ConfigurationError, e.getType());
        }
    }

    @Test
    public void noServerAnswering() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a local port with nothing listening on
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        SpyMemCache c = new SpyMemCache(prefix + "Dead", "127.0.0.1:" + port, 200, 200, 200);
        c.init();
        try {
            // The read fails, returns null and is counted once in failedAmount.
            assertNull(c.get("k"));
            assertEquals(1, c.failedAmount.get());
        } finally {
            c.destroy();
        }
    }
}
