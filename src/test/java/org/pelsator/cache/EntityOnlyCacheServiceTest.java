/*
 * Exercises EntityOnlyCacheService over an EhCacheService: null mode, entity puts and reads, lazy
 * creation, lifetime refresh on read, removal, and the check thread of
 * LoopCheckEntityRemoveEventCacheService. start must initialise the shared EhCacheService before
 * the entity service receives it and runs its own init. The @After hook shuts the EhCache manager
 * down between tests.
 */
package org.pelsator.cache;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.pelsator.cache.impl.EhCacheService;
import org.pelsator.jorm.jdbc.Identifier;

public class EntityOnlyCacheServiceTest {
    /**
     * Minimal entity: its identifier is the id field, and isIdModified is fixed at false.
     */
    public static class Item implements Identifier<Integer> {
        Integer id;

        public Item() {
        }

        Item(Integer id) {
            this.id = id;
        }

        public Integer getIdentifier() {
            return id;
        }

        public void setIdentifier(Integer id) {
            this.id = id;
        }

        public boolean isIdModified() {
            return false;
        }
    }

    /**
     * A second entity class, so its service gets a cache apart from the one for Item.
     */
    public static class Other extends Item {
    }

    private final EhCacheService cacheService = new EhCacheService();

    @After
    public void shutdown() {
        if (cacheService.getEhcacheManager() != null) {
            cacheService.getEhcacheManager().shutdown();
        }
    }

    /**
     * Generic in S so callers keep the concrete service type, which loopCheckThread needs in order
     * to reach eventThread.
     */
    private <S extends EntityOnlyCacheService<Integer, ?>> S start(S s) {
        cacheService.init();
        s.setCacheService(cacheService);
        s.init();
        return s;
    }

    @Test
    public void nullMode() {
        // Set before init; afterwards every cache is NULL_CACHE, puts report false, reads and
        // clear find nothing, and getCache does not return the cache made by addCache.
        cacheService.setNullMode(true);
        EntityOnlyCacheService<Integer, Item> s = start(new EntityOnlyCacheService<Integer, Item>(Item.class));
        assertEquals(0, s.getMultiList(Arrays.asList(1)).size());
        Cache c = cacheService.addCache("nullTest");
        assertEquals(CacheType.NULL_CACHE, c.getType());
        assertEquals(CacheType.NULL_CACHE, cacheService.getDefaultCache().getType());
        assertNull(cacheService.getCache("nullTest"));
        assertFalse(c.put("k", "v"));
        assertNull(c.get("k"));
        assertEquals(0, cacheService.clear());
    }

    @Test
    public void entities() throws Exception {
        EntityOnlyCacheService<Integer, Item> s = start(new EntityOnlyCacheService<Integer, Item>(Item.class));
        Item one = new Item(1), two = new Item(2), three = new Item(3);
        assertSame(one, s.put(one));
        assertSame(one, s.get(1));
        assertNull(s.get(5));
        // a plain service for another entity class has a cache of its own
        assertNull(start(new EntityOnlyCacheService<Integer, Other>(Other.class)).get(1));
        assertEquals(2, s.putMulti(Arrays.asList(two, three)));
        // Misses are dropped and hits keep the request order: ids 3, 5, 1 give three, then one.
        assertEquals(Arrays.asList(three, one), s.getMultiList(Arrays.asList(3, 5, 1)));

        // With no entry for 9, getOrCreate builds an Item with identifier 9 and stores it; the
        // second call returns that same instance.
        Item created = s.getOrCreate(9, 60);
        assertEquals(Integer.valueOf(9), created.getIdentifier());
        assertSame(created, s.get(9));
        assertSame(created, s.getOrCreate(9, 60));

        // getAndUpdate stores a hit again with the service's lifetime; a miss stays a miss
        s.put(two, 1);
        s.put(three, 1);
        // two and three were stored for 1 s, but only two is read through getAndUpdate, so after
        // the 1.5 s sleep two remains and three has expired.
        assertSame(two, s.getAndUpdate(2));
        assertNull(s.getAndUpdate(4));
        Thread.sleep(1500);
        assertSame(two, s.get(2));
        assertNull(s.get(3));
        assertFalse(s.containsKey(4));

        assertTrue(s.remove(one));
        assertNull(s.get(1));
        assertFalse(s.remove(1));
        // Counts only the entities still present: two and created are removed, and three had
        // already expired, so the result is 2.
        assertEquals(2, s.removes(Arrays.asList(two, created, three)));
        assertNull(s.get(9));
    }

    @Test
    public void loopCheckThread() throws Exception {
        LoopCheckEntityRemoveEventCacheService<Integer, Item> s =
                start(new LoopCheckEntityRemoveEventCacheService<Integer, Item>(Item.class));
        s.startCheck();
        LoopCheckEntityRemoveEventCacheService.LoopCheckEntityRemoveEventThread t = s.eventThread;
        // A second start while the thread runs keeps the same thread; after stopCheck, start makes
        // a new one, which the last line stops.
        s.startCheck();
        assertSame(t, s.eventThread);
        assertTrue(t.isAlive());
        s.stopCheck();
        t.join(3000);
        assertFalse(t.isAlive());
        s.startCheck(); // a new thread after stopCheck
        assertTrue(s.eventThread.isAlive());
        s.stopCheck();
    }
}
