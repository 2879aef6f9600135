/*
 * Exercises EhCacheService: named and default caches, key handling, prefix removal, clearing, and
 * per-cache and per-entry lifetimes. It also covers the Terracotta variant, whose manager is
 * supplied before init. Each test sets service through start, which the @After hook needs in order
 * to reach the manager.
 */
package org.pelsator.cache.impl;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.TerracottaClientConfiguration;

import org.junit.After;
import org.junit.Test;
import org.pelsator.cache.Cache;

public class EhCacheServiceTest {
    private EhCacheService service;

    @After
    public void shutdown() {
        service.getEhcacheManager().shutdown();
    }

    private EhCacheService start(EhCacheService s) {
        service = s;
        s.init();
        return s;
    }

    @Test
    public void namedAndDefaultCaches() {
        start(new EhCacheService());
        Cache def = service.getDefaultCache();
        Cache named = service.addCache("ehTestNamed");
        // Adding an existing name returns the same cache, and the default cache is registered
        // under the service class name.
        assertSame(named, service.addCache("ehTestNamed"));
        assertSame(named, service.getCache("ehTestNamed"));
        assertSame(def, service.getCache(EhCacheService.class.getName()));

        assertTrue(def.put("a", "defA"));
        assertTrue(named.put("a", "namedA"));
        assertTrue(named.put(7, "seven"));
        assertEquals("defA", def.get("a"));
        assertEquals("namedA", named.get("a"));
        // The entry put with the Integer 7 is found with the String "7".
        assertEquals("seven", named.get("7"));
        assertEquals("namedA", named.remove("a"));
        assertNull(named.get("a"));
        assertNull(named.remove("a"));

        named.put("user.1", "u1");
        named.put("user.2", "u2");
        named.put("group.1", "g1");
        Map<String, Object> found = named.getMulti(Arrays.asList("user.1", "nope", "group.1"));
        assertEquals(2, found.size());
        assertEquals("g1", found.get("group.1"));
        // After a is removed, the cache holds 7, user.1, user.2 and group.1, so 4.
        assertEquals(4, named.findAll().size());
        // Drops user.1 and user.2 and leaves 7 and group.1; the assertion prints the key set if it
        // fails.
        named.removeKeyStartWith("user.");
        assertEquals(named.keySet().toString(), 2, named.size());
        assertEquals("g1", named.get("group.1"));

        // clear returns 2 here and empties both the named and the default cache.
        assertEquals(2, service.clear());
        assertEquals(0, named.size());
        assertNull(def.get("a"));
    }

    @Test
    public void lifetimeExpiry() throws Exception {
        start(new EhCacheService());
        // The last argument sets this cache's default lifetime to 1 s; a per-put lifetime of 60 s
        // overrides it.
        Cache c = service.addCache("ehTestShort", 100, 1);
        c.put("default", "x");
        c.put("long", "y", 60);
        service.getDefaultCache().put("short", "z", 1);
        Thread.sleep(1500);
        assertNull(c.get("default"));
        assertEquals("y", c.get("long"));
        assertNull(service.getDefaultCache().get("short"));
        // Only "long" outlives the 1.5 s sleep.
        assertEquals(1, c.size());
        // the default lifetime is five minutes in seconds
        assertEquals(300, service.getDefaultCache().getDefaultMaxLiveSeconds());
    }

    @Test
    public void terracottaThroughStandIn() {
        TerracottaEhCacheService s = new TerracottaEhCacheService();
        // The manager is set before start, so init works with this manager configured for a
        // Terracotta client.
        s.setEhcacheManager(new CacheManager(new Configuration().name("ehTestTerracotta")
                .terracotta(new TerracottaClientConfiguration().url("127.0.0.1:9510"))));
        start(s);
        // Caches from this service are TerracottaEhCache instances, and their EhCache
        // configuration is Terracotta-clustered.
        EhCache c = (EhCache) s.addCache("ehTestClustered");
        assertTrue(c instanceof TerracottaEhCache);
        assertTrue(c.ehCache.getCacheConfiguration().isTerracottaClustered());
        assertSame(c, s.getCache("ehTestClustered"));
        assertTrue(c.put("k", "v"));
        assertEquals("v", c.get("k"));
        assertEquals("v", c.remove("k"));
        assertNull(c.get("k"));
        assertTrue(s.getDefaultCache().put("d", "w"));
        assertEquals("w", s.getDefaultCache().get("d"));
    }
}
