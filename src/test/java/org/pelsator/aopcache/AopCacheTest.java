/*
 * Runs CacheAspect and FlushAspect against an EhCacheService inside a fresh Spring context per
 * test. The assertions show the behaviour through the static run counter and the cache contents. A
 * result whose number did not advance came from a cache. Keys are the annotation name, "_" and the
 * extension value, such as "get_a". A chain reuses a cached result and copies it into the named
 * cache. A flush removes entries before or after the body, or empties the whole cache. A key
 * expression that yields no key raises CacheException before the body runs. A failing flush lets
 * the method run.
 */
package org.pelsator.aopcache;

import static org.junit.Assert.*;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pelsator.aopcache.annotation.CacheChain;
import org.pelsator.aopcache.annotation.Cacheable;
import org.pelsator.aopcache.annotation.DefineSet;
import org.pelsator.aopcache.annotation.FlushChain;
import org.pelsator.aopcache.annotation.Flushable;
import org.pelsator.aopcache.aop.CacheAspect;
import org.pelsator.aopcache.aop.FlushAspect;
import org.pelsator.cache.CacheException;
import org.pelsator.cache.CacheService;
import org.pelsator.cache.impl.EhCacheService;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/** Both aspects over an EhCacheService in a Spring context with AspectJ auto-proxying. */
public class AopCacheTest {
    /**
     * Counts real body executions and is appended to each result, so "a1" means the first run; it
     * is reset in setUp.
     */
    static int runs;

    /**
     * Declares caches by id for chains to refer to; "set" stores under "set_<arg>" outside the
     * default cache, and "setf" flushes those keys.
     */
    @DefineSet(cacheable = {@Cacheable(id = "set", name = "set", useDefaultCache = false, extension = "#args[0]"),
            @Cacheable(id = "other", name = "other", useDefaultCache = false)},
            flushable = @Flushable(id = "setf", name = "set", useDefaultCache = false, extension = "#args[0]"))
    public static class Svc {
        // Injected from the context's CacheService bean, so the methods inspect the same cache the
        // aspects use.
        @Resource
        CacheService cacheService;

        @Cacheable(name = "get", extension = "#args[0]")
        public String get(String a) {
            return a + ++runs;
        }

        // Looks up "get_<arg>" first and stores the result in the "set" cache as well.
        @CacheChain(cacheable = @Cacheable(name = "get", extension = "#args[0]"), cacheId = "set")
        public String chain(String a) {
            return a + ++runs;
        }

        /** whether get_a is still cached while the body runs */
        @Flushable(name = "get", extension = "#args[0]")
        public boolean evictAfter(String a) {
            return cacheService.getDefaultCache().get("get_" + a) != null;
        }

        // Flushing first means the body already sees the entry gone.
        @Flushable(name = "get", extension = "#args[0]", flushBeforeExecution = true)
        public boolean evictBefore(String a) {
            return cacheService.getDefaultCache().get("get_" + a) != null;
        }

        // Empties the entire cache behind "get", not one key.
        @Flushable(name = "get", flushFullCache = true)
        public void evictAll() {
        }

        @FlushChain(flushId = "setf")
        public void evictSet(String a) {
        }

        // The method has one argument, so "#args[1]" cannot produce a key.
        @Cacheable(name = "bad", extension = "#args[1]")
        public String bad(String a) {
            return a + ++runs;
        }

        @Flushable(name = "bad", extension = "#args[1]")
        public String badFlush(String a) {
            return a + ++runs;
        }
    }

    /**
     * Svc has no interface, so auto-proxying subclasses it and the aspects wrap its public
     * methods.
     */
    @Configuration
    @EnableAspectJAutoProxy
    static class Config {
        @Bean public CacheService cacheService() { return new EhCacheService(); }
        @Bean public CacheAspect cacheAspect() { return new CacheAspect(); }
        @Bean public FlushAspect flushAspect() { return new FlushAspect(); }
        @Bean public Svc svc() { return new Svc(); }
    }

    AnnotationConfigApplicationContext ctx;
    Svc svc;
    CacheService cs;

    @Before
    public void setUp() {
        // The counter is static and survives between tests, so it must be reset before each
        // context is built.
        runs = 0;
        ctx = new AnnotationConfigApplicationContext(Config.class);
        svc = ctx.getBean(Svc.class);
        cs = ctx.getBean(CacheService.class);
    }

    @After
    public void tearDown() {
        // Closing discards the context, so the next test starts with empty caches.
        ctx.close();
    }

    @Test
    public void cachesByKeyAndChain() {
        assertEquals("a1", svc.get("a"));
        // Same argument, so the counter does not move and the cached "a1" returns.
        assertEquals("a1", svc.get("a"));
        assertEquals("b2", svc.get("b"));
        assertEquals("a1", cs.getDefaultCache().get("get_a"));
        // hit in the default cache, stored into the @DefineSet cache named "set"
        assertEquals("a1", svc.chain("a"));
        assertEquals(2, runs);
        assertEquals("a1", cs.getCache("set").get("set_a"));
        // Declaring "other" in @DefineSet does not create it; it is absent until used.
        assertNull(cs.getCache("other"));
        // a miss runs once and fills both caches
        assertEquals("c3", svc.chain("c"));
        // The chain miss filled the default cache too, so get("c") returns "c3" without running.
        assertEquals("c3", svc.get("c"));
        assertEquals("c3", cs.getCache("set").get("set_c"));
        assertEquals(3, runs);
    }

    @Test
    public void flushes() {
        svc.evictSet("c"); // a flush does not create the named cache
        assertNull(cs.getCache("set"));
        svc.get("a");
        // True shows the entry survived until the body finished; the next get then misses and
        // runs.
        assertTrue(svc.evictAfter("a"));
        assertEquals("a2", svc.get("a"));
        assertFalse(svc.evictBefore("a"));
        assertEquals("a3", svc.get("a"));
        svc.get("b");
        svc.evictAll();
        // After the full flush both "a" and "b" run again, taking counts 5 and 6.
        assertEquals("a5", svc.get("a"));
        assertEquals("b6", svc.get("b"));
        svc.chain("c");
        svc.evictSet("c");
        // Only the "set" entry is removed; the default cache still holds "c7".
        assertNull(cs.getCache("set").get("set_c"));
        assertEquals("c7", cs.getDefaultCache().get("get_c"));
    }

    @Test
    public void badExtension() {
        try {
            svc.bad("x");
            fail();
        } catch (CacheException e) {
            // The exception comes before the body, so the counter stays at 0.
            assertEquals(0, runs);
        }
        try {
            svc.get(null); // the expression gives no key
            fail();
        } catch (CacheException e) {
            assertEquals(0, runs);
        }
        // a flush that fails is only logged
        assertEquals("x1", svc.badFlush("x"));
    }
}
